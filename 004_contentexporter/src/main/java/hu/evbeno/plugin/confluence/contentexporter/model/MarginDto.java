/*
 * Carries the four page margins as BigDecimal values for JSON/XML exchange. Each side has a fluent
 * method that sets it and returns this, and a getter and setter that Jackson reads and writes
 * through; any side may be null when the body leaves it out. equals and hashCode rely on
 * BigDecimal's own equality, which also compares scale. A margin with top 10 and one with top 10.0
 * are therefore not equal and may hash differently.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;
import java.util.Objects;

import javax.validation.Valid;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@JsonTypeName("Margin")
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class MarginDto {

    /**
     * BigDecimal keeps the decimal digits exactly, so 12.5 stays 12.5 instead of becoming a binary
     * double.
     */
    private BigDecimal top;

    private BigDecimal right;

    private BigDecimal bottom;

    private BigDecimal left;

    public MarginDto top(BigDecimal top) {
        this.top = top;
        return this;
    }

    /**
     * Get top
     *
     * @return top
     */
    @ApiModelProperty(example = "10", value = "")
    @JsonProperty("top")
    @Valid
    public BigDecimal getTop() {
        // Returns the stored BigDecimal; BigDecimal is immutable, so callers cannot change the
        // margin through it.
        return top;
    }

    @JsonProperty("top")
    public void setTop(BigDecimal top) {
        this.top = top;
    }

    public MarginDto right(BigDecimal right) {
        this.right = right;
        return this;
    }

    /**
     * Get right
     *
     * @return right
     */
    @ApiModelProperty(example = "10", value = "")
    @JsonProperty("right")
    @Valid
    public BigDecimal getRight() {
        return right;
    }

    @JsonProperty("right")
    public void setRight(BigDecimal right) {
        this.right = right;
    }

    public MarginDto bottom(BigDecimal bottom) {
        this.bottom = bottom;
        return this;
    }

    /**
     * Get bottom
     *
     * @return bottom
     */
    @ApiModelProperty(example = "10", value = "")
    @JsonProperty("bottom")
    @Valid
    public BigDecimal getBottom() {
        return bottom;
    }

    @JsonProperty("bottom")
    public void setBottom(BigDecimal bottom) {
        this.bottom = bottom;
    }

    public MarginDto left(BigDecimal left) {
        this.left = left;
        return this;
    }

    /**
     * Get left
     *
     * @return left
     */
    @ApiModelProperty(example = "10", value = "")
    @JsonProperty("left")
    @Valid
    public BigDecimal getLeft() {
        return left;
    }

    @JsonProperty("left")
    public void setLeft(BigDecimal left) {
        this.left = left;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MarginDto margin = (MarginDto) o;
        // Objects.equals treats two nulls as equal, so two margins with every side absent are
        // equal; otherwise BigDecimal.equals applies, under which 10 and 10.00 differ.
        return Objects.equals(this.top, margin.top) &&
                Objects.equals(this.right, margin.right) &&
                Objects.equals(this.bottom, margin.bottom) &&
                Objects.equals(this.left, margin.left);
    }

    @Override
    public int hashCode() {
        // Stays consistent with equals because it hashes the same four objects, scale included.
        return Objects.hash(top, right, bottom, left);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class MarginDto {\n");

        // Each side prints in BigDecimal's toString form, so a value of 10.50 keeps its trailing
        // zero.
        sb.append("    top: ").append(toIndentedString(top)).append("\n");
        sb.append("    right: ").append(toIndentedString(right)).append("\n");
        sb.append("    bottom: ").append(toIndentedString(bottom)).append("\n");
        sb.append("    left: ").append(toIndentedString(left)).append("\n");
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
