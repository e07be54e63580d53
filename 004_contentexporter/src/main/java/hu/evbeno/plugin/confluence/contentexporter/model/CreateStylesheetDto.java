/*
 * Request body for creating a stylesheet: a name, a description and the CSS text. Only css carries
 * a constraint, so name and description may be null or empty as far as this class goes; Jackson
 * binds JSON through the @JsonProperty accessors, JAXB binds XML through the fields, and the
 * fluent methods return this for chaining.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import hu.evbeno.plugin.confluence.contentexporter.model.constraint.CustomCssConstraint;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@JsonTypeName("CreateStylesheet")
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class CreateStylesheetDto {

    private String name;

    private String description;

    @CustomCssConstraint
    private String css;

    public CreateStylesheetDto name(String name) {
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

    public CreateStylesheetDto description(String description) {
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

    public CreateStylesheetDto css(String css) {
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

    /**
     * No check happens on set; an invalid css value stays until validation runs.
     */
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
        CreateStylesheetDto createStylesheet = (CreateStylesheetDto) o;
        // All three fields, including the whole css text, take part in equality.
        return Objects.equals(this.name, createStylesheet.name) &&
                Objects.equals(this.description, createStylesheet.description) &&
                Objects.equals(this.css, createStylesheet.css);
    }

    @Override
    public int hashCode() {
        // Same fields as equals, keeping equal DTOs on equal hashes.
        return Objects.hash(name, description, css);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class CreateStylesheetDto {\n");

        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    description: ").append(toIndentedString(description)).append("\n");
        // A css value spanning several lines keeps every line after the first indented four
        // spaces, so it stays visually under the css key.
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
        return o.toString().replace("\n", "\n    ");
    }
}
