/*
 * JSON and XML form of a stylesheet in REST responses, carrying the same four values as Stylesheet
 * but with a boxed id. Jackson maps the properties through the annotated getters and setters,
 * while JAXB reads the fields directly because of the FIELD access type. Each fluent method sets
 * one field and returns the same instance, so a DTO can be built in one chained expression.
 * equals, hashCode and toString each cover all four fields.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@JsonTypeName("Stylesheet")
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class StylesheetDto {

    /**
     * Boxed, so a JSON body without an id binds to null rather than to 0.
     */
    private Long id;

    private String name;

    private String description;

    private String css;

    /**
     * Returns this for chaining, e.g. new StylesheetDto().id(1L).name("print").css("h1{}").
     */
    public StylesheetDto id(Long id) {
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

    public StylesheetDto name(String name) {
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

    public StylesheetDto description(String description) {
        this.description = description;
        return this;
    }

    /**
     * Get description
     *
     * @return description
     */
    @ApiModelProperty(example = "description", value = "")
    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    public StylesheetDto css(String css) {
        this.css = css;
        return this;
    }

    /**
     * Get css
     *
     * @return css
     */
    @ApiModelProperty(example = "css", value = "")
    @JsonProperty("css")
    public String getCss() {
        return css;
    }

    @JsonProperty("css")
    public void setCss(String css) {
        this.css = css;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        StylesheetDto stylesheet = (StylesheetDto) o;
        // Objects.equals treats two nulls as equal, so two DTOs with every field unset compare
        // equal. The getClass check above means a subclass instance never equals a StylesheetDto.
        return Objects.equals(this.id, stylesheet.id) &&
                Objects.equals(this.name, stylesheet.name) &&
                Objects.equals(this.description, stylesheet.description) &&
                Objects.equals(this.css, stylesheet.css);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields equals compares, so equal DTOs always share a hash code.
        return Objects.hash(id, name, description, css);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class StylesheetDto {\n");

        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    description: ").append(toIndentedString(description)).append("\n");
        sb.append("    css: ").append(toIndentedString(css)).append("\n");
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
        // Pushes every continuation line of a multi-line value under its label. For example, css
        // "a{}\nb{}" prints as "a{}" followed by "    b{}".
        return o.toString().replace("\n", "\n    ");
    }
}
