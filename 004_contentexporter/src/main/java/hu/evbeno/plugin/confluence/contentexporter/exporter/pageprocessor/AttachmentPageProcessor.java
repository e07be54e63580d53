/*
 * Removes upload widgets from attachment listings in the page's HTML tree. process finds every
 * element at any depth whose class value matches "plugin_attachments_container", ignoring case.
 * For each one it detaches the first descendant whose class matches
 * "plugin_attachments_upload_container". The other arguments are not used, and a null root does
 * nothing.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceContent;
import hu.evbeno.plugin.confluence.contentexporter.model.Statistics;

import java.util.ArrayList;
import java.util.List;

import org.htmlcleaner.TagNode;

public class AttachmentPageProcessor extends PageProcessor {

	/**
	 * Flags passed to HtmlCleaner's searches: look through all descendants, not only direct
	 * children, and compare the attribute value without regard to case.
	 */
	public final static boolean RECURSIVE = true;
	public final static boolean NON_CASE_SENSITIVE = false;


	@Override
	public void process(ConfluenceContent page, TagNode rootNode, TagNode viewNode, ExportContext exportContext, Statistics statistics) {
		for(TagNode attachmentContainer : getAttachmentContainers(rootNode)) {
			process(attachmentContainer);
		}
	}

	/**
	 * Returns an empty list for a null root, so the loop in process runs zero times instead of
	 * failing.
	 */
	private static List<? extends TagNode> getAttachmentContainers(TagNode rootNode) {
		List<TagNode> result = new ArrayList<>();
		if (rootNode!=null)
			result.addAll(rootNode.getElementListByAttValue("class", "plugin_attachments_container", RECURSIVE, NON_CASE_SENSITIVE));
		return result;
	}

	private void process(TagNode attachmentContainer) {
		TagNode uploadFiles = getUploadFiles(attachmentContainer);
		removeUploadFiles(uploadFiles);
	}

	private void removeUploadFiles(TagNode uploadFiles) {
		// A null value means the container had no upload section.
		if (uploadFiles!=null)
			uploadFiles.removeFromTree();
	}

	/**
	 * Only the first match is returned, so any further upload containers inside the same container
	 * stay in the tree.
	 */
	private TagNode getUploadFiles(TagNode attachmentContainer) {
		TagNode result = null;
		List<? extends TagNode> uploadFiles = attachmentContainer.getElementListByAttValue("class", "plugin_attachments_upload_container", RECURSIVE, NON_CASE_SENSITIVE);
		if (!uploadFiles.isEmpty()) {
			result = uploadFiles.get(0);
		}
		return result;
	}

}
