/*
 * Builds and looks up named link targets for exported pages. Each page gets one bookmark, and
 * every element with an id attribute inside its parsed body gets another; all are numbered from
 * one shared counter as Bookmark1, Bookmark2 and so on. Four maps are kept in step: normalized URL
 * to page id to bookmark, page id to page bookmark, bookmark to page id, and bookmark to title.
 * generateBookmarks must run for a page before lookups can find its targets. URLs are normalized
 * the same way when stored and when looked up, so encoded and plain forms match.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter;

import hu.evbeno.logger.api.Logger;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.text.StringEscapeUtils;
import org.htmlcleaner.TagNode;

/**
 * url -> Map<pageId, Bookmark name>
 * pageId -> Bookmark name
 * Bookmark name -> PageId
 * Bookmark name -> title
 */
public class Bookmarks {

    public static final String TABLE_OF_CONTENTS_URL = "http://tableofcontents/";
    public static final String TO_BE_DELETED_BOOKMARK = "tobedeletedbookmarks";

    private Logger logger = Logger.getLogger(Bookmarks.class);

    private static final String BOOKMARK_PREFIX = "Bookmark";

    /**
     * The inner maps are keyed by page id because the same URL may be registered under several
     * page ids.
     */
    protected Map<String, Map<Long, String>> urlBookmarkMap;
    protected Map<Long, String> pageIdBookmarkMap;
    protected Map<String, Long> bookmarkPageIdMap;
    protected Map<String, String> bookmarkTitleMap;
    /**
     * This is the next number to hand out. It starts at 1 and only grows, so names never repeat
     * within one instance.
     */
    protected int bookmarkCounter = 1;


    public Bookmarks() {
        urlBookmarkMap = new HashMap<>();
        pageIdBookmarkMap = new HashMap<>();
        bookmarkPageIdMap = new HashMap<>();
        bookmarkTitleMap = new HashMap<>();
    }

    public void generateBookmarks(ConfluencePage page, TagNode pageNode) {
        generateBookmarks(page, pageNode, page.getTargetId());
    }

    /**
     * For example, on a fresh instance a page at /p with elements id="a" and id="b" gets Bookmark1
     * for /p, Bookmark2 for /p#a and Bookmark3 for /p#b, all under the given id. Only the page
     * bookmark also goes into pageIdBookmarkMap.
     */
    private void generateBookmarks(ConfluencePage page, TagNode pageNode, long id) {
        String pageUrl = page.getUrl();
        String bookmark = generateNextBookmark();

        pageIdBookmarkMap.put(id, bookmark);
        addBookmark(bookmark, id, pageUrl, page.getTitle());

        // The true flag makes the search recursive, so nested elements with an id are found as
        // well as direct children.
        List<? extends TagNode> targets = pageNode.getElementListHavingAttribute("id", true);

        for (TagNode target : targets) {
            bookmark = generateNextBookmark();
            String url = pageUrl + "#" + target.getAttributeByName("id");

            // An anchor's title is the element's text content, which addBookmark then
            // HTML-unescapes.
            addBookmark(bookmark, id, url, target.getText().toString());
        }
    }

    private void addBookmark(String bookmark, long pageId, String url, String title) {
        // The URL is stored normalized so that lookups, which also normalize, match it.
        url = normalizeUrl(url);

        logger.debug("Add {} -> {} in page: {}, title: {}", bookmark, url, pageId, title);

        addBookmarkToUrlMap(bookmark, pageId, url);
        bookmarkPageIdMap.put(bookmark, pageId);
        // For example, "A &amp; B" is stored as "A & B".
        bookmarkTitleMap.put(bookmark, StringEscapeUtils.unescapeHtml4(title));
    }

    private void addBookmarkToUrlMap(String bookmark, long pageId, String url) {
        if (!urlBookmarkMap.containsKey(url)) {
            urlBookmarkMap.put(url, new HashMap<Long, String>());
        }
        // A second bookmark for the same URL and page replaces the first in this map and the clash
        // is logged as an error. The replaced name stays in the other maps.
        String oldBookmark = urlBookmarkMap.get(url).put(pageId, bookmark);
        if (null != oldBookmark) {
            logger.error("New bookmark ({}) added for the same url ({}) on the same page ({})", bookmark, url, pageId);
        }
    }

    /**
     * Most precise version
     *
     * @param pageUrl of a page
     * @param pageId  of another page
     * @return the bookmark for the page, which referenced from pageUrl
     */
    public String getBookmarkByUrlAndPageId(String pageUrl, long pageId) {
        String result = null;
        String normalizedUrl = normalizeUrl(pageUrl);
        logger.debug("Finding bookmark for {} (original: {}) on page {}", normalizedUrl, pageUrl, pageId);

        // The result is null when the URL is unknown or has no bookmark for that page id.
        if (urlBookmarkMap.containsKey(normalizedUrl)) {
            result = urlBookmarkMap.get(normalizedUrl).get(pageId);
        }
        return result;
    }


    /**
     * Less precise version: if the url belongs to several pages, the first bookmark with a positive page id is used.
     */
    public String getBookmarkByUrl(String pageUrl) {
        String result = null;
        String normalizedUrl = normalizeUrl(pageUrl);
        logger.debug("Finding bookmark for {} (original: {})", normalizedUrl, pageUrl);

        if (urlBookmarkMap.containsKey(normalizedUrl)) {
            Map<Long, String> pageIdBookmark = urlBookmarkMap.get(normalizedUrl);

            // With a single entry the page id is not checked, so an entry under a zero or negative
            // id is still returned.
            if (pageIdBookmark.size() == 1) {
                result = pageIdBookmark.entrySet().iterator().next().getValue();
            } else {
                // Iteration follows HashMap order, not insertion order, so with several positive
                // page ids it is unspecified which one wins. If none is positive, the result is
                // null.
                for (Map.Entry<Long, String> entry : pageIdBookmark.entrySet()) {
                    if (entry.getKey() > 0) {
                        result = entry.getValue();
                        break;
                    }
                }
            }
        }
        return result;
    }

    public long getPageIdByBookmark(String bookmark) {
        // The stored Long is unboxed, so a bookmark that was never registered throws
        // NullPointerException instead of returning a value.
        return bookmarkPageIdMap.get(bookmark);
    }

    public String getBookmarkByPageId(long pageId) {
        return pageIdBookmarkMap.get(pageId);
    }

    public String getPageTitleByBookmark(String bookmark) {
        return bookmarkTitleMap.get(bookmark);
    }


    /**
     * A null bookmark gives false; only the exact TO_BE_DELETED_BOOKMARK text gives true.
     */
    public boolean isDeleteAble(String bookmark) {
        return bookmark != null && bookmark.equals(TO_BE_DELETED_BOOKMARK);
    }

    public String generateNextBookmark() {
        String result = BOOKMARK_PREFIX + bookmarkCounter;
        bookmarkCounter++;
        return result;
    }


    /**
     * Only the part before '#' is URL-decoded and then HTML-unescaped. The fragment is kept as
     * written, so element ids match exactly. Example: "a%20b&amp;c#x%20y" becomes "a b&c#x%20y". A
     * '+' before the '#' also becomes a space.
     */
    String normalizeUrl(String url) {
        int hashIndex = url.indexOf('#');
        return hashIndex >= 0 ? unescapeUrl(url.substring(0, hashIndex)) + url.substring(hashIndex) : unescapeUrl(url);
    }

    private String unescapeUrl(String url) {
        try {
            // URLDecoder turns '+' into a space and throws IllegalArgumentException on a malformed
            // escape such as a trailing "%". Decoding runs before unescaping, so "%26amp;" ends up
            // as "&".
            String urlDecoded = URLDecoder.decode(url, StandardCharsets.UTF_8.name());
            return StringEscapeUtils.unescapeHtml4(urlDecoded);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return url;
        }
    }

    public Map<String, Map<Long, String>> getUrlBookmarkMap() {
        // This returns the internal map itself, so a caller's changes affect later lookups.
        return urlBookmarkMap;
    }

    /**
     * Reverse lookup that scans every URL. The result maps each URL to this page's bookmark, for
     * example {"/p": "Bookmark1", "/p#a": "Bookmark2"}, and is empty for an unknown page.
     */
    public Map<String, String> getUrlBookmarksByPageId(long pageId) {
        Map<String, String> result = new HashMap<>();

        for (Map.Entry<String, Map<Long, String>> urlEntry : urlBookmarkMap.entrySet()) {
            if (urlEntry.getValue() != null) {
                for (Map.Entry<Long, String> pageEntry : urlEntry.getValue().entrySet()) {
                    // pageId is boxed to a Long here, so equals compares the numeric values.
                    if (pageEntry.getKey().equals(pageId)) {
                        result.put(urlEntry.getKey(), pageEntry.getValue());
                    }
                }
            }
        }
        return result;
    }
}
