/*
 * Represents a named, per-space export profile that holds a Formatting object. Jackson maps only
 * the four annotated fields, because getter detection is off, and it skips unknown JSON keys.
 * NO_PROFILE is a shared placeholder with id -1.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExportProfile {
	
	/**
	 * Built with the private constructor, so space stays null while formatting gets the field's
	 * default Formatting. Being a shared mutable instance, any setter call on it is seen by every
	 * user.
	 */
	public static final ExportProfile NO_PROFILE = new ExportProfile(-1L, "No profile");

	@JsonProperty("id")
	private Long id;
	
	@JsonProperty("name")
	private String name;
	
	@JsonProperty("space")
	private String space;
	
	/**
	 * The initializer runs before every constructor body, so every constructor except the copy one
	 * leaves a fresh non-null Formatting here.
	 */
	@JsonProperty("formatting")
	private Formatting formatting = new Formatting();
	
	public ExportProfile() {
	}
	
	public ExportProfile(String space) {
		this.space = space;
	}
	
	private ExportProfile(long id, String name) {
		this.id = id;
		this.name = name;
	}
	
	/**
	 * Shares the source's Formatting object rather than copying it, so formatting edits made
	 * through either profile show in both.
	 */
	public ExportProfile(ExportProfile profile) {
		this.id = profile.getId();
		this.name = profile.getName();
		this.space = profile.getSpace();
		this.formatting = profile.getFormatting();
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
