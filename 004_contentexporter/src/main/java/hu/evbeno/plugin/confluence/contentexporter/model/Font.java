package hu.evbeno.plugin.confluence.contentexporter.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Groups a font's identifiers with its FontFile entries. Files are added only through addFile, and
 * getFiles hands out a read-only view.
 */
public class Font implements IdAware<Long> {
	private Long id;
	private String name;
	private String cssName;
	/**
	 * The final list is created once here, and since getFiles exposes no mutable reference,
	 * addFile is the only way to change it.
	 */
	private final List<FontFile> files = new ArrayList<>();
	/**
	 * Set separately from files and not derived from them, so it can disagree with the FontFile
	 * entries.
	 */
	private String fileNames;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public Long getId() {
		return id;
	}
	
	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public List<FontFile> getFiles() {
		// Returns a read-only view of the live list, so files added later appear in it, while add
		// or remove on the view throws UnsupportedOperationException.
		return Collections.unmodifiableList(files);
	}

	public void addFile(FontFile file) {
		this.files.add(file);
	}

	public String getFileNames() {
		return fileNames;
	}

	public void setFileNames(String fileNames) {
		this.fileNames = fileNames;
	}

	public String getCssName() {
		return cssName;
	}

	public void setCssName(String cssName) {
		this.cssName = cssName;
	}
}
