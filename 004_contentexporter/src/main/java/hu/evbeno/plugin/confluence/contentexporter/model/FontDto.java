/*
 * Describes a font for JSON/XML exchange: a numeric id, a display name, a CSS name, a fileNames
 * string and a list of FontFile entries. Each field has a fluent method that sets it and returns
 * this, plus a getter and setter that Jackson maps by @JsonProperty; JAXB reads the fields
 * directly. equals and hashCode use all five fields. Two fonts therefore match only when their ids
 * and names match and their file lists match element by element, in order.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@JsonTypeName("Font")
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class FontDto {

    /**
     * Boxed, so a request may leave the id absent (null), and two null ids compare equal.
     */
    private Long id;

    private String name;

    private String cssName;

    private String fileNames;

    /**
     * Starts as an empty list, so a newly built font reports no files rather than null; files(...)
     * and setFiles can still replace it with null.
     */
    private List<FontFile> files = new ArrayList<>();

    public FontDto id(Long id) {
        this.id = id;
        return this;
    }

    /**
     * Get id
     *
     * @return id
     */
    @ApiModelProperty(example = "1", value = "")
    @JsonProperty("id")
    public Long getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(Long id) {
        this.id = id;
    }

    public FontDto name(String name) {
        this.name = name;
        return this;
    }

    /**
     * Get name
     *
     * @return name
     */
    @ApiModelProperty(example = "name", value = "")
    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    public FontDto cssName(String cssName) {
        this.cssName = cssName;
        return this;
    }

    /**
     * Get cssName
     *
     * @return cssName
     */
    @ApiModelProperty(example = "cssName", value = "")
    @JsonProperty("cssName")
    public String getCssName() {
        return cssName;
    }

    @JsonProperty("cssName")
    public void setCssName(String cssName) {
        this.cssName = cssName;
    }

    public FontDto fileNames(String fileNames) {
        this.fileNames = fileNames;
        return this;
    }

    /**
     * Get fileNames
     *
     * @return fileNames
     */
    @ApiModelProperty(example = "fileNames", value = "")
    @JsonProperty("fileNames")
    public String getFileNames() {
        return fileNames;
    }

    @JsonProperty("fileNames")
    public void setFileNames(String fileNames) {
        this.fileNames = fileNames;
    }

    /**
     * Stores the given list itself, so later changes to the caller's list show up in this DTO.
     */
    public FontDto files(List<FontFile> files) {
        this.files = files;
        return this;
    }

    /**
     * Get files
     *
     * @return files
     */
    @ApiModelProperty(value = "")
    @JsonProperty("files")
    public List<FontFile> getFiles() {
        // Returns the live list: adding to it changes this font and its hashCode.
        return files;
    }

    @JsonProperty("files")
    public void setFiles(List<FontFile> files) {
        this.files = files;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FontDto font = (FontDto) o;
        // List.equals takes order into account, so the same FontFile entries in another order make
        // the fonts unequal; a null list equals only another null list.
        return Objects.equals(this.id, font.id) &&
                Objects.equals(this.name, font.name) &&
                Objects.equals(this.cssName, font.cssName) &&
                Objects.equals(this.fileNames, font.fileNames) &&
                Objects.equals(this.files, font.files);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, cssName, fileNames, files);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FontDto {\n");

        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    cssName: ").append(toIndentedString(cssName)).append("\n");
        sb.append("    fileNames: ").append(toIndentedString(fileNames)).append("\n");
        // The files list prints through its own toString, so the entries appear in brackets, and
        // any line breaks inside them are followed by four spaces of indent.
        sb.append("    files: ").append(toIndentedString(files)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
