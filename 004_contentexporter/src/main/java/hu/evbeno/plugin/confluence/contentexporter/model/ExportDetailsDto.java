/*
 * Carries one hash string in REST payloads; Jackson binds it through the @JsonProperty accessors
 * under the name hash, JAXB through the field.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@JsonTypeName("ExportDetails")
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ExportDetailsDto {

    private String hash;

    /**
     * Fluent setter returning this, so a DTO can be built as new ExportDetailsDto().hash(value).
     */
    public ExportDetailsDto hash(String hash) {
        this.hash = hash;
        return this;
    }

    /**
     * Get hash
     *
     * @return hash
     */
    @ApiModelProperty(example = "hash", value = "")
    @JsonProperty("hash")
    public String getHash() {
        return hash;
    }

    @JsonProperty("hash")
    public void setHash(String hash) {
        this.hash = hash;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ExportDetailsDto exportDetails = (ExportDetailsDto) o;
        // Equality rests on the hash value alone, so two DTOs with the same string are
        // interchangeable.
        return Objects.equals(this.hash, exportDetails.hash);
    }

    @Override
    public int hashCode() {
        // Objects.hash wraps the one value in an array, giving 31 plus the string's hashCode, and
        // 31 when hash is null.
        return Objects.hash(hash);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ExportDetailsDto {\n");

        // An unset hash prints as null instead of failing.
        sb.append("    hash: ").append(toIndentedString(hash)).append("\n");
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
