/*
 * Rewrites the anchors of one exported page so that its links resolve inside the export. process
 * gathers every a element once, then runs three passes over the Bookmarks shared through the
 * export context. updateLinks rewrites each href to a bookmark, an output-format page link or an
 * absolute URL. updateIdsWithBookmarks renames fragment targets on this page to their bookmarks
 * and records their text. setTooltip then titles fragment links from that text. The passes must
 * run in this order, because setTooltip reads the hrefs written by updateLinks and the map filled
 * by updateIdsWithBookmarks.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor;

import hu.evbeno.logger.api.Logger;
import hu.evbeno.plugin.confluence.contentexporter.exporter.Bookmarks;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.exporter.io.HttpUtil;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceContent;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;
import hu.evbeno.plugin.confluence.contentexporter.model.OutputFormat;
import hu.evbeno.plugin.confluence.contentexporter.model.Statistics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.htmlcleaner.BaseToken;
import org.htmlcleaner.TagNode;

public class LinkProcessor extends PageProcessor {

	private static Logger logger = Logger.getLogger(LinkProcessor.class);
	
	/**
	 * Supplies the link prefix placed before '#bookmark' when a link points to another exported
	 * page.
	 */
	private OutputFormat outputFormat;
	
	public LinkProcessor(OutputFormat outputFormat) {
		this.outputFormat = outputFormat;
	}

	@Override
	public void process(ConfluenceContent page, TagNode rootNode,
			TagNode viewNode, ExportContext exportContext, Statistics statistics) {
		
		Bookmarks bookmarks = exportContext.getBookmarks();
		
		List<? extends TagNode> linkNodes = rootNode.getElementListByName("a", true);
		
		String baseUrl = exportContext.getBaseUrl();
		// Scheme and host of the base URL. It is stripped from hrefs so that same-site absolute
		// links are handled as relative, and it is prepended again for links to pages that are not
		// in the export.
		String absoluteUrlPrefix = HttpUtil.extractDomainAndProtocol(baseUrl);
		
		updateLinks(page, bookmarks, absoluteUrlPrefix, linkNodes);
		
		// Maps each bookmark to the text of its target element; it is filled by
		// updateIdsWithBookmarks and read by setTooltip.
		Map<String,String> internalLinkTooltipMap = new HashMap<>();
		
		updateIdsWithBookmarks(page, rootNode, internalLinkTooltipMap, bookmarks);
		setTooltip(internalLinkTooltipMap, linkNodes);
	}
	
	/**
	 * Each href is handled by case. Fragment-only links become '#bookmark'. Relative links to
	 * exported pages go through updateLinkWithBookmark. Other relative links are made absolute.
	 * Absolute links to other hosts keep their href. Links without an href only get the image
	 * hack.
	 */
	private void updateLinks(ConfluenceContent page, Bookmarks bookmarks, String absoluteUrlPrefix, List<? extends TagNode> linkNodes) {
		
		for (TagNode linkNode : linkNodes) {
			addLinkWithImageHack(linkNode);
			String hrefAttribute = linkNode.getAttributeByName("href");
			if (hrefAttribute != null) {
				String hrefUrl = hrefAttribute.replaceFirst(absoluteUrlPrefix, "");
				logger.debug("Absolute URL: {} -> {}", hrefAttribute, hrefUrl);
				if (hrefUrl.startsWith("#")) {
					// For example, page URL /display/S/Page and href #intro give the lookup key
					// /display/S/Page#intro; when there is no entry, a fresh bookmark is generated
					// instead.
					String url = page.getUrl() + hrefUrl;
					String bookmark = bookmarks.getBookmarkByUrl(url);
					if (bookmark == null) {
						bookmark = bookmarks.generateNextBookmark();
					}
					logger.debug("Replace link href: {} -> {}", hrefUrl, bookmark);
					linkNode.addAttribute("href", "#" + bookmark);
				} else if (! HttpUtil.isAbsoluteUrl(hrefUrl)) {
					String bookmark = bookmarks.getBookmarkByUrl(hrefUrl);
					if (bookmark != null) {
						updateLinkWithBookmark(linkNode, bookmarks, bookmark);
						logger.debug("Relative URL to other page href: {} -> {}", hrefUrl, bookmark);
					} else {
						logger.debug("Relative URL to non-exported page: {}", hrefUrl);
						String href = absoluteUrlPrefix + (hrefUrl.startsWith("/") ? hrefUrl : "/" + hrefUrl);
						linkNode.addAttribute("href", href);
						linkNode.addAttribute("title", href);
					}
				}
			}
		}
	}
	
	/**
	 * The bookmark's page id selects the output-format prefix, and the target page's title becomes
	 * the tooltip.
	 */
	private void updateLinkWithBookmark(TagNode linkNode, Bookmarks bookmarks, String bookmark) {
		String tooltip = bookmarks.getPageTitleByBookmark(bookmark);
		linkNode.addAttribute("href", 
				outputFormat.getLinkPrefix(
						bookmarks.getPageIdByBookmark(bookmark)) + "#" + bookmark);
		linkNode.addAttribute("title", tooltip);
	}
	
	
	/**
	 * Only bookmarked URLs of this page (by its target id) with a fragment whose id exists in this
	 * tree are touched. The element's id becomes the bookmark, and its text becomes the tooltip for
	 * links to it.
	 */
	private void updateIdsWithBookmarks(ConfluenceContent page, TagNode rootNode, Map<String,String> internalLinkTooltipMap, Bookmarks bookmarks) {
		
		// Bookmark entries are keyed by page id, so a ConfluencePage is matched by its target id
		// and other content by its own id.
		long pageId = page instanceof ConfluencePage ? ((ConfluencePage) page).getTargetId() : page.getId();
		for (Map.Entry<String, Map<Long, String>> pageIdBookmarkMap : bookmarks.getUrlBookmarkMap().entrySet()) {
			String url = pageIdBookmarkMap.getKey();
			for (Map.Entry<Long, String> entry : pageIdBookmarkMap.getValue().entrySet()) {
				if (url.contains("#") && entry.getKey() == pageId) {
					String targetId = url.substring(url.indexOf("#") + 1);
					TagNode target = rootNode.findElementByAttValue("id", targetId, true, true);
					if (target != null) {
						String bookmark = entry.getValue();
						// Once the id is renamed, a later URL with the old fragment no longer
						// finds this element.
						target.addAttribute("id", bookmark);
						String tooltip = target.getText().toString();
						internalLinkTooltipMap.put(bookmark, tooltip);
						addNamedAnchorHack(target, bookmark);
					}
				}
			}
		}
	}
	
	/**
	 * Only hrefs that are a bare fragment are looked up, with the '#' stripped; links with no map
	 * entry keep any title they already have.
	 */
	private void setTooltip(Map<String,String> internalLinkTooltipMap, List<? extends TagNode> linkNodes) {
		
		for (TagNode linkNode : linkNodes) {
			String href = linkNode.getAttributeByName("href");
			if (href != null && href.startsWith("#")) {
				String bookmark = href.substring(1);
				String tooltip = internalLinkTooltipMap.get(bookmark);
				if (tooltip != null) {
					linkNode.addAttribute("title", tooltip);
				}
			}
		}
	}
	
	/**
	 * When an anchor's only child is an img element, an empty span is inserted before it; any
	 * other content is left unchanged.
	 */
	private void addLinkWithImageHack(TagNode linkNode) {
		
		List<? extends BaseToken> linkChilds = linkNode.getAllChildren();
		
		if (linkChilds.size() == 1 && linkChilds.get(0) instanceof TagNode) {
			TagNode childNode = (TagNode)linkChilds.get(0);
			if ("img".equals(childNode.getName())) {
				linkNode.insertChild(0, new TagNode("span"));
			}
		}
	}
	
	// HACK for confluence internal a anchor
	private void addNamedAnchorHack(TagNode linkedNode, String bookmark) {
		// The target must have a parent, because the new a element named after the bookmark is
		// inserted as its preceding sibling.
		TagNode namedAnchorNode = new TagNode("a");
		namedAnchorNode.addAttribute("name", bookmark);
		linkedNode.getParent().insertChildBefore(linkedNode, namedAnchorNode);
	}
}
