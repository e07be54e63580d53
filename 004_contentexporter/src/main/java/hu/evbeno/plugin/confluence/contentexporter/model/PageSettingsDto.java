/*
 * Describes the page format for JSON/XML exchange: a named size, a width and a height as whole
 * numbers, and an orientation. Each field has a fluent method that returns this for chained
 * building, plus a getter and setter Jackson maps by @JsonProperty; JAXB reads the fields
 * directly. The enum fields go through the enums' own @JsonValue and fromValue, so an unknown size
 * or orientation string fails when the body is read. equals, hashCode and toString cover all four
 * fields.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@JsonTypeName("PageSettings")
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class PageSettingsDto {

    /**
     * May be null when the body omits it. Nothing here ties it to width or height, so a size of A4
     * can travel with any width and height.
     */
    private PageSizeDto size;

    /**
     * A boxed Long, so it holds whole numbers only and is null when absent.
     */
    private Long width;

    /**
     * Uses the same type and null handling as width; the two are not compared with each other, so
     * height may be smaller than width.
     */
    private Long height;

    private PageOrientationDto orientation;

    public PageSettingsDto size(PageSizeDto size) {
        this.size = size;
        return this;
    }

    /**
     * Get size
     *
     * @return size
     */
    @ApiModelProperty(value = "")
    @JsonProperty("size")
    public PageSizeDto getSize() {
        return size;
    }

    @JsonProperty("size")
    public void setSize(PageSizeDto size) {
        this.size = size;
    }

    public PageSettingsDto width(Long width) {
        this.width = width;
        return this;
    }

    /**
     * Get width
     *
     * @return width
     */
    @ApiModelProperty(example = "210", value = "")
    @JsonProperty("width")
    public Long getWidth() {
        return width;
    }

    @JsonProperty("width")
    public void setWidth(Long width) {
        this.width = width;
    }

    public PageSettingsDto height(Long height) {
        this.height = height;
        return this;
    }

    /**
     * Get height
     *
     * @return height
     */
    @ApiModelProperty(example = "297", value = "")
    @JsonProperty("height")
    public Long getHeight() {
        return height;
    }

    @JsonProperty("height")
    public void setHeight(Long height) {
        this.height = height;
    }

    public PageSettingsDto orientation(PageOrientationDto orientation) {
        this.orientation = orientation;
        return this;
    }

    /**
     * Get orientation
     *
     * @return orientation
     */
    @ApiModelProperty(value = "")
    @JsonProperty("orientation")
    public PageOrientationDto getOrientation() {
        return orientation;
    }

    @JsonProperty("orientation")
    public void setOrientation(PageOrientationDto orientation) {
        this.orientation = orientation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PageSettingsDto pageSettings = (PageSettingsDto) o;
        // Inside Objects.equals the enum fields compare by identity and width and height by Long
        // value, so settings built from separate but equal Long objects still match.
        return Objects.equals(this.size, pageSettings.size) &&
                Objects.equals(this.width, pageSettings.width) &&
                Objects.equals(this.height, pageSettings.height) &&
                Objects.equals(this.orientation, pageSettings.orientation);
    }

    @Override
    public int hashCode() {
        return Objects.hash(size, width, height, orientation);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class PageSettingsDto {\n");

        sb.append("    size: ").append(toIndentedString(size)).append("\n");
        sb.append("    width: ").append(toIndentedString(width)).append("\n");
        sb.append("    height: ").append(toIndentedString(height)).append("\n");
        // The orientation prints through the enum's toString, which gives its string value, e.g. "
        // orientation: PORTRAIT".
        sb.append("    orientation: ").append(toIndentedString(orientation)).append("\n");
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
