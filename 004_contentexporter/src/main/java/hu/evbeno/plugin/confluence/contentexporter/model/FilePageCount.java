/*
 * Holds, without any setters, a file name with its page count and starting page number.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

public class FilePageCount {
	private final String fileName;
	private final Integer pageCount;
	private final Integer startPageNumber;

	public FilePageCount(String fileName, Integer pageCount, Integer startPageNumber) {
		this.fileName = fileName;
		this.pageCount = pageCount;
		this.startPageNumber = startPageNumber;
	}

	public String getFileName() {
		return fileName;
	}

	public Integer getPageCount() {
		return pageCount;
	}

	public Integer getStartPageNumber() {
		return startPageNumber;
	}
}
