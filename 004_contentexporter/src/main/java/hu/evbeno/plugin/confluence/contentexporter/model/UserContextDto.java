/*
 * JSON and XML form of two flags about the current user, admin and licensed. Jackson binds them
 * through the annotated accessors, and JAXB uses the fields. The boxed types give each flag three
 * states: true, false and null for not set. equals, hashCode and toString cover both flags.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@JsonTypeName("UserContext")
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class UserContextDto {

    /**
     * Boxed Boolean, so a missing JSON property reads as null. Callers that unbox it without a
     * null check get a NullPointerException.
     */
    private Boolean admin;

    private Boolean licensed;

    /**
     * Returns this, so new UserContextDto().admin(true).licensed(false) builds a full DTO in one
     * expression.
     */
    public UserContextDto admin(Boolean admin) {
        this.admin = admin;
        return this;
    }

    /**
     * Get admin
     *
     * @return admin
     */
    @ApiModelProperty(example = "true", value = "")
    @JsonProperty("admin")
    public Boolean getAdmin() {
        return admin;
    }

    @JsonProperty("admin")
    public void setAdmin(Boolean admin) {
        this.admin = admin;
    }

    public UserContextDto licensed(Boolean licensed) {
        this.licensed = licensed;
        return this;
    }

    /**
     * Get licensed
     *
     * @return licensed
     */
    @ApiModelProperty(example = "true", value = "")
    @JsonProperty("licensed")
    public Boolean getLicensed() {
        return licensed;
    }

    @JsonProperty("licensed")
    public void setLicensed(Boolean licensed) {
        this.licensed = licensed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UserContextDto userContext = (UserContextDto) o;
        // null and false count as different here. A DTO with admin null does not equal one with
        // admin false, even though both mean "not admin" to a reader who treats null as false.
        return Objects.equals(this.admin, userContext.admin) &&
                Objects.equals(this.licensed, userContext.licensed);
    }

    @Override
    public int hashCode() {
        return Objects.hash(admin, licensed);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class UserContextDto {\n");

        sb.append("    admin: ").append(toIndentedString(admin)).append("\n");
        sb.append("    licensed: ").append(toIndentedString(licensed)).append("\n");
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
        // For Boolean values this only yields "true", "false" or, by the null branch, "null"; no
        // line breaks occur.
        return o.toString().replace("\n", "\n    ");
    }
}
