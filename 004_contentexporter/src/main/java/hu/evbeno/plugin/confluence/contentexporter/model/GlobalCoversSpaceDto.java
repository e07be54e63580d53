/*
 * Wraps a single nullable Boolean, exists, as a JSON/XML body. Jackson maps it through the
 * annotated getter and setter, JAXB through the field, and exists(...) sets it and returns this
 * for chaining. A body such as {"exists": true} reads into an instance whose equals and hashCode
 * depend on that one value.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@JsonTypeName("GlobalCoversSpace")
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class GlobalCoversSpaceDto {

    /**
     * Has three states: true, false, or null when the body leaves the property out; null and false
     * compare unequal.
     */
    private Boolean exists;

    public GlobalCoversSpaceDto exists(Boolean exists) {
        this.exists = exists;
        return this;
    }

    /**
     * Get exists
     *
     * @return exists
     */
    @ApiModelProperty(example = "true", value = "")
    @JsonProperty("exists")
    public Boolean getExists() {
        return exists;
    }

    @JsonProperty("exists")
    public void setExists(Boolean exists) {
        this.exists = exists;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GlobalCoversSpaceDto globalCoversSpace = (GlobalCoversSpaceDto) o;
        return Objects.equals(this.exists, globalCoversSpace.exists);
    }

    @Override
    public int hashCode() {
        return Objects.hash(exists);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class GlobalCoversSpaceDto {\n");

        // A missing value prints as "null" through toIndentedString instead of throwing.
        sb.append("    exists: ").append(toIndentedString(exists)).append("\n");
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
