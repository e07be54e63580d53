/*
 * Carries a label's id, namespace prefix and name in REST payloads. Jackson binds JSON through the
 * @JsonProperty getters and setters, JAXB binds XML through the fields, and the fluent id, prefix
 * and name methods return this, so a DTO can be built in one chain, e.g. new
 * ConfluenceLabelDto().id(1L).prefix("global").name("name"). Unlike ConfluenceLabel, all three
 * values are mutable and may be null.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@JsonTypeName("ConfluenceLabel")
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ConfluenceLabelDto {

    /**
     * Boxed, unlike ConfluenceLabel's primitive id, so a payload without an id deserializes to
     * null rather than 0.
     */
    private Long id;

    private String prefix;

    private String name;

    public ConfluenceLabelDto id(Long id) {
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

    public ConfluenceLabelDto prefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    /**
     * Get prefix
     *
     * @return prefix
     */
    @ApiModelProperty(example = "global", value = "")
    @JsonProperty("prefix")
    public String getPrefix() {
        return prefix;
    }

    @JsonProperty("prefix")
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public ConfluenceLabelDto name(String name) {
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

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ConfluenceLabelDto confluenceLabel = (ConfluenceLabelDto) o;
        // Null-tolerant comparison of all three fields, so two DTOs with nothing set are equal.
        return Objects.equals(this.id, confluenceLabel.id) &&
                Objects.equals(this.prefix, confluenceLabel.prefix) &&
                Objects.equals(this.name, confluenceLabel.name);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal DTOs always hash alike and can serve as keys in
        // hash-based collections.
        return Objects.hash(id, prefix, name);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ConfluenceLabelDto {\n");

        // Each field goes through toIndentedString, so an unset one prints as null, and a value
        // spanning two lines keeps its second line shifted four spaces so it stays under its key.
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    prefix: ").append(toIndentedString(prefix)).append("\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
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
