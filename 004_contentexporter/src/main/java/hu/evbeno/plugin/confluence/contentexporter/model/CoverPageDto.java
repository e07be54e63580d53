/*
 * Carries a cover page's id, title and global flag in REST payloads; Jackson uses the
 * @JsonProperty accessors, JAXB the fields, and the fluent id, title and global methods return
 * this for chaining. Every field is nullable and nothing is validated here.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@JsonTypeName("CoverPage")
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class CoverPageDto {

    /**
     * Boxed, so an omitted id stays null rather than 0.
     */
    private Long id;

    private String title;

    /**
     * A Boolean rather than boolean, so the flag has three states: true, false, and null when the
     * payload leaves it out.
     */
    private Boolean global;

    public CoverPageDto id(Long id) {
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

    public CoverPageDto title(String title) {
        this.title = title;
        return this;
    }

    /**
     * Get title
     *
     * @return title
     */
    @ApiModelProperty(example = "title", value = "")
    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    public CoverPageDto global(Boolean global) {
        this.global = global;
        return this;
    }

    /**
     * Get global
     *
     * @return global
     */
    @ApiModelProperty(example = "true", value = "")
    @JsonProperty("global")
    public Boolean getGlobal() {
        return global;
    }

    @JsonProperty("global")
    public void setGlobal(Boolean global) {
        this.global = global;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CoverPageDto coverPage = (CoverPageDto) o;
        // Objects.equals treats a null global as different from false, so a DTO with the flag
        // unset never equals one with it set to false.
        return Objects.equals(this.id, coverPage.id) &&
                Objects.equals(this.title, coverPage.title) &&
                Objects.equals(this.global, coverPage.global);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal DTOs always hash alike and can serve as
        // HashMap or HashSet keys.
        return Objects.hash(id, title, global);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class CoverPageDto {\n");

        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    title: ").append(toIndentedString(title)).append("\n");
        // A Boolean prints as true or false, and an unset flag as null via toIndentedString.
        sb.append("    global: ").append(toIndentedString(global)).append("\n");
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
