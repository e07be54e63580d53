/*
 * Holds one nullable attachmentMaxSize for REST payloads: Jackson reads and writes it through the
 * @JsonProperty getter and setter, JAXB through the field itself, and the fluent
 * attachmentMaxSize(Long) setter returns this for chaining.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@JsonTypeName("Attachment")
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class AttachmentDto {

    /**
     * Boxed, so an absent value stays null instead of turning into zero.
     */
    private Long attachmentMaxSize;

    public AttachmentDto attachmentMaxSize(Long attachmentMaxSize) {
        this.attachmentMaxSize = attachmentMaxSize;
        return this;
    }

    /**
     * Get attachmentMaxSize
     *
     * @return attachmentMaxSize
     */
    @ApiModelProperty(example = "100", value = "")
    @JsonProperty("attachmentMaxSize")
    public Long getAttachmentMaxSize() {
        return attachmentMaxSize;
    }

    @JsonProperty("attachmentMaxSize")
    public void setAttachmentMaxSize(Long attachmentMaxSize) {
        this.attachmentMaxSize = attachmentMaxSize;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass() comparison means a subclass instance never equals an AttachmentDto, which
        // keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AttachmentDto attachment = (AttachmentDto) o;
        return Objects.equals(this.attachmentMaxSize, attachment.attachmentMaxSize);
    }

    @Override
    public int hashCode() {
        // Objects.hash wraps the single value in an array, so null hashes to 31 and 100 to 131 (31
        // plus Long.hashCode(100)).
        return Objects.hash(attachmentMaxSize);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class AttachmentDto {\n");

        sb.append("    attachmentMaxSize: ").append(toIndentedString(attachmentMaxSize)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // Unset fields print as the word null instead of throwing a NullPointerException inside
        // toString.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
