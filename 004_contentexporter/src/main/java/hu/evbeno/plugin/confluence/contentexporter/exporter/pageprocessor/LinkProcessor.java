package hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor;

import hu.evbeno.plugin.confluence.contentexporter.exporter.Bookmarks;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.exporter.io.HttpUtil;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceContent;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;
import hu.evbeno.plugin.confluence.contentexporter.model.OutputFormat;
import hu.evbeno.plugin.confluence.contentexporter.model.Statistics;
import hu.evbeno.plugin.confluence.contentexporter.util.TagUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.htmlcleaner.BaseToken;
import org.htmlcleaner.TagNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rewrites <a> hrefs to bookmarks for exported pages, to absolute links for pages that weren't
 * exported, and adds tooltips and named anchors for same-page sections.
 */
public  class LinkProcessor extends PageProcessor {

    private final static Logger logger = LoggerFactory.getLogger(LinkProcessor.class);

    private OutputFormat outputFormat;

    public LinkProcessor(OutputFormat outputFormat) {
        super();
        this.outputFormat = outputFormat;
    }

    @Override
    public void process(ConfluenceContent page, TagNode rootNode, TagNode viewNode, ExportContext exportContext, Statistics statistics) {
        Bookmarks bookmarks = exportContext.getBookmarks();
        // Collected once and reused by setTooltip, which therefore sees the hrefs already
        // rewritten to "#bookmark".
        List<? extends TagNode> linkNodes = rootNode.getElementListByName("a", true);
        String baseUrl = exportContext.getBaseUrl();
        String absoluteUrlPrefix = HttpUtil.extractDomainAndProtocol(baseUrl);
        updateLinks(page, bookmarks, absoluteUrlPrefix, linkNodes);

        Map<String, String> internalLinkTooltipMap = new HashMap<>();
        // Must run before setTooltip, which reads the tooltip map filled here.
        updateIdsWithBookmarks(page, rootNode, internalLinkTooltipMap, bookmarks);
        setTooltip(internalLinkTooltipMap, linkNodes);
    }

    private void updateLinks(ConfluenceContent page, Bookmarks bookmarks, String absoluteUrlPrefix, List<? extends TagNode> linkNodes) {
        for (TagNode linkNode : linkNodes) {
            addLinkWithImageHack(linkNode);

            String hrefAttribute = linkNode.getAttributeByName("href");
            if (hrefAttribute != null) {
                // Links that start with the base URL's domain and protocol become relative, so
                // they can be matched against the bookmark URLs.
                String hrefUrl = hrefAttribute.replaceFirst(absoluteUrlPrefix, "");
                logger.debug("Absolute URL: {} -> {}", hrefAttribute, hrefUrl);
                if (hrefUrl.startsWith("#")) {
                    // Internal links to the sections on the same page should be changed similar to links to other pages;
                    // internal links have the following structure: RawPageTitle/#InternalLinkTitle
                    String url = page.getUrl() + hrefUrl;              // http://host:port/path/RawPageTitle/#InternalLinkTitle
                    String bookmark = bookmarks.getBookmarkByUrl(url);
                    if (bookmark == null)
                        bookmark = bookmarks.generateNextBookmark();
                    logger.debug("Replace link href: {} -> {}", hrefUrl, bookmark);
                    TagUtil.addOrReplaceAttribute(linkNode, "href", "#" + bookmark);
                } else if (HttpUtil.isAbsoluteUrl(hrefUrl)) {
                    // absolute link, leave href intact
                } else {
                    String bookmark = bookmarks.getBookmarkByUrl(hrefUrl);
                    if (bookmark != null) {
                        // link of other page, replace href using bookmarks
                        updateLinkWithBookmark(linkNode, bookmarks, bookmark);
                        logger.debug("Relative URL to other page href: {} -> {}", hrefUrl, bookmark);
                    } else {
                        // link to a page that wasn't exported
                        // replace href with absolute link to page on confluence
                        logger.debug("Relative URL to non-exported page: {}", hrefUrl);
                        String href = absoluteUrlPrefix + (hrefUrl.startsWith("/") ? hrefUrl : "/" + hrefUrl);
                        TagUtil.addOrReplaceAttribute(linkNode, "href", href);
                        TagUtil.addOrReplaceAttribute(linkNode, "title", href);
                    }
                }
            }
        }
    }

    private void updateLinkWithBookmark(TagNode linkNode, Bookmarks bookmarks, String bookmark) {
        String tooltip = bookmarks.getPageTitleByBookmark(bookmark);
        // The target page's link prefix, chosen by the output format, goes before "#bookmark".
        TagUtil.addOrReplaceAttribute(linkNode, "href", outputFormat.getLinkPrefix(bookmarks.getPageIdByBookmark(bookmark)) + "#" + bookmark);
        TagUtil.addOrReplaceAttribute(linkNode, "title", tooltip);
    }

    private void updateIdsWithBookmarks(ConfluenceContent page, TagNode rootNode, Map<String, String> internalLinkTooltipMap, Bookmarks bookmarks) {
        // relative links inside page (sections of the same page); bookmarks are kept by the page's target id
        long pageId = page instanceof ConfluencePage ? ((ConfluencePage) page).getTargetId() : page.getId();
        for (Map.Entry<String, Map<Long, String>> pageIdBookmarkMap : bookmarks.getUrlBookmarkMap().entrySet()) {
            String url = pageIdBookmarkMap.getKey();
            for (Map.Entry<Long, String> entry : pageIdBookmarkMap.getValue().entrySet()) {
                // Every bookmarked URL with a fragment of this page is checked. The part after the
                // first '#' is looked up as an element id.
                if (url.contains("#") && entry.getKey() == pageId) {
                    String targetId = url.substring(url.indexOf("#") + 1);
                    TagNode target = rootNode.findElementByAttValue("id", targetId, true, true);
                    if (target != null) {
                        String bookmark = entry.getValue();
                        // Once the id is replaced, later entries for the same URL no longer find
                        // this element.
                        TagUtil.addOrReplaceAttribute(target, "id", bookmark);
                        String tooltip = target.getText().toString();
                        internalLinkTooltipMap.put(bookmark, tooltip);
                        addNamedAnchorHack(target, bookmark);
                    }
                }
            }
        }
    }

    private void setTooltip(Map<String, String> internalLinkTooltipMap, List<? extends TagNode> linkNodes) {
        // relative links inside page (sections of the same page)
        for (TagNode linkNode : linkNodes) {
            String href = linkNode.getAttributeByName("href");
            if (href != null && href.startsWith("#")) {
                // Only links whose bookmark was assigned on this page have a tooltip. The others
                // keep their current title.
                String bookmark = href.substring(1);
                String tooltip = internalLinkTooltipMap.get(bookmark);
                if (tooltip != null) {
                    TagUtil.addOrReplaceAttribute(linkNode, "title", tooltip);
                }
            }
        }
    }

    /**
     * HACK: following code adds intermediate span tag to the structure
     * if the only child of the link is img tag without other elements.
     *
     * @param linkNode the link node to process
     */
    private void addLinkWithImageHack(TagNode linkNode) {
        List<? extends BaseToken> linkChilds = linkNode.getAllChildren();

        //check whether the only <a> child is <img>
        if (linkChilds.size() == 1 && linkChilds.get(0) instanceof TagNode) {
            TagNode childNode = (TagNode) linkChilds.get(0);
            if ("img".equals(childNode.getName()))
                linkNode.insertChild(0, new TagNode("span"));
        }
    }

    /**
     * HACK: following method adds bookmark as a named anchor node a
     * directly in front of target linkedNode element (without any wrapping).
     *
     * @param linkedNode the node the anchor is inserted before
     * @param bookmark the name of the anchor
     */
    private void addNamedAnchorHack(TagNode linkedNode, String bookmark) {
        TagNode namedAnchorNode = new TagNode("a");
        TagUtil.addOrReplaceAttribute(namedAnchorNode, "name", bookmark);
        // The anchor is a sibling placed before the target, carrying the same bookmark as the
        // target's new id.
        linkedNode.getParent().insertChildBefore(linkedNode, namedAnchorNode);
    }
}
