/*
 * Carries the state of an export as a JSON/XML body: a nullable done flag and a nested
 * ProgressDataDto. Jackson reads and writes it through the @JsonProperty getters and setters, and
 * JAXB through the fields. The done(...) and progressData(...) methods set a field and return
 * this, so a response can be built in one chained expression. Equality, hashing and toString all
 * cover both fields.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.validation.Valid;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@JsonTypeName("ExportProgress")
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ExportProgressDto {

    /**
     * Boxed, so an unset flag stays null, and equals treats null as different from false.
     */
    private Boolean done;

    private ProgressDataDto progressData;

    public ExportProgressDto done(Boolean done) {
        this.done = done;
        return this;
    }

    /**
     * Get done
     *
     * @return done
     */
    @ApiModelProperty(example = "true", value = "")
    @JsonProperty("done")
    public Boolean getDone() {
        return done;
    }

    @JsonProperty("done")
    public void setDone(Boolean done) {
        this.done = done;
    }

    public ExportProgressDto progressData(ProgressDataDto progressData) {
        this.progressData = progressData;
        return this;
    }

    /**
     * Get progressData
     *
     * @return progressData
     */
    @ApiModelProperty(value = "")
    @JsonProperty("progressData")
    @Valid
    public ProgressDataDto getProgressData() {
        // The @Valid above makes bean validation cascade into the nested ProgressDataDto; the
        // object returned is the stored one, not a copy.
        return progressData;
    }

    @JsonProperty("progressData")
    public void setProgressData(ProgressDataDto progressData) {
        this.progressData = progressData;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing with getClass means an instance of a subclass never equals an instance of this
        // class, even when every field matches.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ExportProgressDto exportProgress = (ExportProgressDto) o;
        return Objects.equals(this.done, exportProgress.done) &&
                Objects.equals(this.progressData, exportProgress.progressData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(done, progressData);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ExportProgressDto {\n");

        sb.append("    done: ").append(toIndentedString(done)).append("\n");
        // toIndentedString indents the nested object's own multi-line toString, so the output
        // nests: "    progressData: class ProgressDataDto {" is followed by "        phase: ..."
        // at eight spaces.
        sb.append("    progressData: ").append(toIndentedString(progressData)).append("\n");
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
