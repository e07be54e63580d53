/*
 * Request body for creating an export profile: a name, a space with no constraint and the
 * formatting to use. Bean Validation checks the fields: name must be non-empty, formatting
 * non-null, and the @Valid getter cascades into FormattingDto's own constraints. Both constraint
 * messages are the key wrapped in braces, which tells the message interpolator to look the key up
 * in the validation message bundle instead of showing it literally.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import hu.evbeno.plugin.confluence.contentexporter.resource.ErrorMessageKeys;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.validation.Valid;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@JsonTypeName("CreateProfile")
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class CreateProfileDto {

    /**
     * Required, as the profile service requires it: a missing or empty name fails validation.
     */
    @jakarta.validation.constraints.NotEmpty(message = "{" + ErrorMessageKeys.COMMON_REQUIRED_PARAM_ERROR + "}")
    private String name;

    /**
     * Unconstrained, so null or an empty string passes validation.
     */
    private String space;

    /**
     * Required: every reader of a profile's formatting expects one.
     */
    @jakarta.validation.constraints.NotNull(message = "{" + ErrorMessageKeys.COMMON_REQUIRED_PARAM_ERROR + "}")
    private FormattingDto formatting;

    public CreateProfileDto name(String name) {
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

    public CreateProfileDto space(String space) {
        this.space = space;
        return this;
    }

    /**
     * Get space
     *
     * @return space
     */
    @ApiModelProperty(example = "space", value = "")
    @JsonProperty("space")
    public String getSpace() {
        return space;
    }

    @JsonProperty("space")
    public void setSpace(String space) {
        this.space = space;
    }

    public CreateProfileDto formatting(FormattingDto formatting) {
        this.formatting = formatting;
        return this;
    }

    /**
     * Get formatting
     *
     * @return formatting
     */
    @ApiModelProperty(value = "")
    @JsonProperty("formatting")
    @Valid
    public FormattingDto getFormatting() {
        // Because of @Valid, a validator descends into the returned FormattingDto, so a formatting
        // object that is present but itself invalid also fails the request; a null one is caught
        // only by the @NotNull on the field.
        return formatting;
    }

    @JsonProperty("formatting")
    public void setFormatting(FormattingDto formatting) {
        this.formatting = formatting;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CreateProfileDto createProfile = (CreateProfileDto) o;
        // Compares all three fields null-tolerantly; formatting is compared with FormattingDto's
        // own equals.
        return Objects.equals(this.name, createProfile.name) &&
                Objects.equals(this.space, createProfile.space) &&
                Objects.equals(this.formatting, createProfile.formatting);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, space, formatting);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class CreateProfileDto {\n");

        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    space: ").append(toIndentedString(space)).append("\n");
        // formatting is nested, so toIndentedString shifts each of its lines after the first four
        // spaces right to keep it inside this object's braces.
        sb.append("    formatting: ").append(toIndentedString(formatting)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // Returning the text null keeps toString working on a request that has not passed
        // validation yet.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
