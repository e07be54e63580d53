/*
 * Named, space-bound set of export formatting that Jackson reads and writes through its annotated
 * fields, with a shared NO_PROFILE value standing for no selection.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExportProfile {

    /**
     * Sentinel with id -1 and name "No profile". It is one shared instance, so setters called on
     * it affect every holder.
     */
    public static final ExportProfile NO_PROFILE = new ExportProfile(-1L, "No profile");

    @JsonProperty("id")
    private Long id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("space")
    private String space;

    @JsonProperty("formatting")
    private Formatting formatting = new Formatting();

    public ExportProfile() {}

    /**
     * Sets only the space; id and name stay null and formatting is a fresh default Formatting.
     */
    public ExportProfile(String space) {
        this.space = space;
    }

    /**
     * Private, so only NO_PROFILE is built with a fixed id and name this way.
     */
    private ExportProfile(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Formatting getFormatting() {
        return formatting;
    }

    public void setFormatting(Formatting formatting) {
        this.formatting = formatting;
    }

    public String getSpace() {
        return space;
    }

    public void setSpace(String space) {
        this.space = space;
    }
}
