package hu.evbeno.plugin.confluence.contentexporter.model;

/**
 * Plugin configuration object.
 */
public class Configuration {
	private boolean pdfExportEnabled = true;
	private boolean docExportEnabled = true;
	private boolean htmlExportEnabled = true;
	private boolean pageBreakOptionEnabled = false;
	private String exportPermission = ExportPermissions.NONE.toString();
	private String exportPageSelection = ExportPageSelection.ALL.toString();


	public Configuration() {
	}


	public Configuration(boolean pdfExportEnabled, boolean docExportEnabled, boolean htmlExportEnabled,
			boolean pageBreakOptionEnabled, String exportPermission, String exportPageSelection) {
		this.pdfExportEnabled = pdfExportEnabled;
		this.docExportEnabled = docExportEnabled;
		this.htmlExportEnabled = htmlExportEnabled;
		this.pageBreakOptionEnabled = pageBreakOptionEnabled;
		this.exportPermission = exportPermission;
		this.exportPageSelection = exportPageSelection;
	}

	/**
	 * @return <code>true</code> if export to pdf using page breaks is enabled globally; otherwise <code>false</code>
	 */
	public boolean isPageBreakOptionEnabled() {
		return pageBreakOptionEnabled;
	}

	public void setPageBreakOptionEnabled(boolean pageBreakOptionEnabled) {
		this.pageBreakOptionEnabled = pageBreakOptionEnabled;
	}

	/**
	 * @return <code>true</code> if pdf export is enabled; otherwise <code>false</code>
	 */
	public boolean isPdfExportEnabled() {
		return pdfExportEnabled;
	}

	/**
	 * @return <code>true</code> if doc export is enabled; otherwise <code>false</code>
	 */
	public boolean isDocExportEnabled() {
		return docExportEnabled;
	}

	/**
	 * @return <code>true</code> if html export is enabled; otherwise <code>false</code>
	 */
	public boolean isHtmlExportEnabled() {
		return htmlExportEnabled;
	}

	/**
	 * @return Export permission setting.
	 */
	public String getExportPermission() {
		return exportPermission;
	}

	public void setPdfExportEnabled(boolean pdfExportEnabled) {
		this.pdfExportEnabled = pdfExportEnabled;
	}

	public void setDocExportEnabled(boolean docExportEnabled) {
		this.docExportEnabled = docExportEnabled;
	}

	public void setHtmlExportEnabled(boolean htmlExportEnabled) {
		this.htmlExportEnabled = htmlExportEnabled;
	}

	public void setExportPermission(String exportPermission) {
		this.exportPermission = exportPermission;
	}

	public String getExportPageSelection() {
		return exportPageSelection;
	}

	public void setExportPageSelection(String selection) {
		exportPageSelection = selection;
	}

}
