/*
 * Holds one font file's name, raw bytes and hash string as mutable fields.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

public class FontFile {
	
	String fileName;
	byte[] fontData;
	private String hash;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	/**
	 * Stores the array reference as given, and getFontData hands back that same array.
	 */
	public void setFontData(byte[] fontData) {
		this.fontData = fontData;
	}

	public byte[] getFontData() {
		return fontData;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getHash() {
		return hash;
	}
}
