/*
 * Wraps one nullable Boolean, spaceExportPermission, as a JSON/XML body such as
 * {"spaceExportPermission": true}. The fluent spaceExportPermission(...) method sets it and
 * returns this, the annotated getter and setter serve Jackson, and JAXB reads the field directly.
 * equals and hashCode depend on that value alone.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@JsonTypeName("SpaceExportPermission")
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class SpaceExportPermissionDto {

    /**
     * Null, false and true are three distinct states; a body without the property leaves it null.
     */
    private Boolean spaceExportPermission;

    public SpaceExportPermissionDto spaceExportPermission(Boolean spaceExportPermission) {
        this.spaceExportPermission = spaceExportPermission;
        return this;
    }

    /**
     * Get spaceExportPermission
     *
     * @return spaceExportPermission
     */
    @ApiModelProperty(example = "true", value = "")
    @JsonProperty("spaceExportPermission")
    public Boolean getSpaceExportPermission() {
        return spaceExportPermission;
    }

    @JsonProperty("spaceExportPermission")
    public void setSpaceExportPermission(Boolean spaceExportPermission) {
        this.spaceExportPermission = spaceExportPermission;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so a subclass instance never equals an instance of
        // this class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SpaceExportPermissionDto _spaceExportPermission = (SpaceExportPermissionDto) o;
        // Objects.equals makes two null flags equal and a null flag unequal to false.
        return Objects.equals(this.spaceExportPermission, _spaceExportPermission.spaceExportPermission);
    }

    @Override
    public int hashCode() {
        return Objects.hash(spaceExportPermission);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class SpaceExportPermissionDto {\n");

        // Prints true, false, or the literal "null" for an unset flag.
        sb.append("    spaceExportPermission: ").append(toIndentedString(spaceExportPermission)).append("\n");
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
