/*
 * Carries a progress report as a JSON/XML body: a phase given as free text and an integer progress
 * value. phase(...) and progressValue(...) set a field and return this for chaining. The annotated
 * getters and setters serve Jackson, and JAXB reads the fields. Both fields may be null, and
 * equals, hashCode and toString take both into account.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@JsonTypeName("ProgressData")
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ProgressDataDto {

    /**
     * A plain String, not an enum, so any text is accepted; the documented example is
     * "FETCHING_PAGES".
     */
    private String phase;

    /**
     * A boxed Integer with no bounds here, so any int or null may be stored.
     */
    private Integer progressValue;

    public ProgressDataDto phase(String phase) {
        this.phase = phase;
        return this;
    }

    /**
     * Get phase
     *
     * @return phase
     */
    @ApiModelProperty(example = "FETCHING_PAGES", value = "")
    @JsonProperty("phase")
    public String getPhase() {
        return phase;
    }

    @JsonProperty("phase")
    public void setPhase(String phase) {
        this.phase = phase;
    }

    public ProgressDataDto progressValue(Integer progressValue) {
        this.progressValue = progressValue;
        return this;
    }

    /**
     * Get progressValue
     *
     * @return progressValue
     */
    @ApiModelProperty(example = "0", value = "")
    @JsonProperty("progressValue")
    public Integer getProgressValue() {
        return progressValue;
    }

    @JsonProperty("progressValue")
    public void setProgressValue(Integer progressValue) {
        this.progressValue = progressValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ProgressDataDto progressData = (ProgressDataDto) o;
        // Phase comparison is case-sensitive String equality, so "fetching_pages" and
        // "FETCHING_PAGES" differ.
        return Objects.equals(this.phase, progressData.phase) &&
                Objects.equals(this.progressValue, progressData.progressValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(phase, progressValue);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ProgressDataDto {\n");

        // A null phase prints as "null" through toIndentedString; a phase containing a line break
        // gets four spaces after each break.
        sb.append("    phase: ").append(toIndentedString(phase)).append("\n");
        sb.append("    progressValue: ").append(toIndentedString(progressValue)).append("\n");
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
