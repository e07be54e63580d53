package hu.evbeno.plugin.confluence.contentexporter.exporter;

import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.text.StringEscapeUtils;
import org.htmlcleaner.TagNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gives pages and their id-carrying elements sequential bookmark names and resolves link URLs back
 * to them. Each name is stored in three maps: URL to page, bookmark to page, and bookmark to
 * title.
 */
public class Bookmarks {
    public static final String TABLE_OF_CONTENTS_URL = "http://tableofcontents/";
    public static final String TO_BE_DELETED_BOOKMARK = "tobedeletedbookmarks";
    private static final Logger logger = LoggerFactory.getLogger(Bookmarks.class);
    private static final String BOOKMARK_PREFIX = "Bookmark";

    // map linkHref to bookmark names grouped by page id
    protected Map<String, Map<Long, String>> urlBookmarkMap;

    // map pageId to first bookmark on that page
    protected Map<Long, String> pageIdBookmarkMap;

    // map bookmark to pageId
    protected Map<String, Long> bookmarkPageIdMap;

    // maps bookmark to the title it was generated from
    protected Map<String, String> bookmarkTitleMap;

    /**
     * Starts at 1, so the first name is "Bookmark1". The counter only grows, so one instance never
     * hands out the same name twice.
     */
    protected int bookmarkCounter = 1;

    public Bookmarks() {
        this.urlBookmarkMap = new HashMap<>();
        this.pageIdBookmarkMap = new HashMap<>();
        this.bookmarkPageIdMap = new HashMap<>();
        this.bookmarkTitleMap = new HashMap<>();
    }

    /**
     * Generate bookmarks for the page and its target element for links.
     *
     * @param page     the page
     * @param pageNode the page node
     */
    public void generateBookmarks(ConfluencePage page, TagNode pageNode) {
        // Bookmarks are keyed by the page's target id, which need not be the page's own id.
        generateBookmarks(page, pageNode, page.getTargetId());
    }

    private void generateBookmarks(ConfluencePage page, TagNode pageNode, long id) {
        String pageUrl = page.getUrl();
        String bookmark = generateNextBookmark();
        // The page's own bookmark is always generated first. pageIdBookmarkMap keeps exactly that
        // one per id.
        pageIdBookmarkMap.put(id, bookmark);
        addBookmark(bookmark, id, pageUrl, page.getTitle());

        // check for all elements that may be referenced with url like http://wiki.example/pages/12345#Header
        List<? extends TagNode> targets = pageNode.getElementListHavingAttribute("id", true);
        for (TagNode target : targets) {
            bookmark = generateNextBookmark();
            // A page URL P and an element id Header give the key P#Header.
            String url = pageUrl + "#" + target.getAttributeByName("id");
            addBookmark(bookmark, id, url, target.getText().toString());
        }
    }

    private void addBookmark(String bookmark, long pageId, String url, String title) {
        // Both storing and lookup normalise the URL, so escaped and unescaped forms of one address
        // meet on the same key.
        url = normalizeUrl(url);
        logger.debug("Add {} -> {} in page: {}, title: {}", bookmark, url, pageId, title);
        addBookmarkToUrlMap(bookmark, pageId, url);
        bookmarkPageIdMap.put(bookmark, pageId);
        bookmarkTitleMap.put(bookmark, StringEscapeUtils.unescapeHtml4(title));
    }

    private void addBookmarkToUrlMap(String bookmark, long pageId, String url) {
        if (!urlBookmarkMap.containsKey(url)) {
            urlBookmarkMap.put(url, new HashMap<>());
        }
        // A repeated URL on the same page id replaces the earlier name and is only logged. The old
        // name stays in the other maps but can no longer be reached by URL.
        String oldBookmark = urlBookmarkMap.get(url).put(pageId, bookmark);
        if (null != oldBookmark)
            logger.error("New bookmark ({}) added for the same url ({}) on the same page ({})", bookmark, url, pageId);
    }

    /**
     * Gets bookmark by url and page id.
     *
     * @param pageUrl the page url
     * @param pageId  the page id
     * @return the bookmark by url and page id
     */
    public String getBookmarkByUrlAndPageId(final String pageUrl, final long pageId) {
        String result = null;
        String normalizedUrl = normalizeUrl(pageUrl);

        logger.debug("Finding bookmark for {} (original: {}) on page {}", normalizedUrl, pageUrl, pageId);

        if (urlBookmarkMap.containsKey(normalizedUrl)) {
            // Null when the URL is unknown or was never bookmarked on that page id.
            result = urlBookmarkMap.get(normalizedUrl).get(pageId);
        }

        return result;
    }

    /**
     * Get a bookmark for a url ignoring the pageId match if possible.
     * 1) Return a bookmark for the exact url if there is only one
     * 2) If there are multiple bookmarks (url is used on multiple pages) return the first one with a positive page id
     * 3) Otherwise return null
     *
     * @param pageUrl to match the bookmark to
     * @return the bookmark associated with the url or null if none
     */
    public String getBookmarkByUrl(String pageUrl) {
        String result = null;
        String normalizedUrl = normalizeUrl(pageUrl);

        logger.debug("Finding bookmark for {} (original: {})", normalizedUrl, pageUrl);

        if (urlBookmarkMap.containsKey(normalizedUrl)) {
            Map<Long, String> pageIdBookmark = urlBookmarkMap.get(normalizedUrl);

            if (pageIdBookmark.size() == 1) {
                // With exactly one page the id is not checked, so a non-positive id is returned as
                // well.
                result = pageIdBookmark.entrySet().iterator().next().getValue();
            } else {

                // HashMap order is unspecified, so with several positive ids any of them may be
                // chosen. If none is positive, the result stays null.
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

    /**
     * Gets page id by bookmark.
     *
     * @param bookmark the bookmark
     * @return the page id by bookmark
     */
    public long getPageIdByBookmark(final String bookmark) {
        // An unknown bookmark gives null, and unboxing it to long throws NullPointerException.
        return bookmarkPageIdMap.get(bookmark);
    }

    public String getBookmarkByPageId(long pageId) {
        return pageIdBookmarkMap.get(pageId);
    }

    public String getPageTitleByBookmark(final String bookmark) {
        return bookmarkTitleMap.get(bookmark);
    }

    /**
     * Is {@code true} when the bookmark will be deleted.
     *
     * @param bookmark the bookmark
     * @return result.
     */
    public boolean isDeleteAble(final String bookmark) {
        // Compares against the constant, so a null bookmark gives false.
        return bookmark != null && bookmark.equals(TO_BE_DELETED_BOOKMARK);
    }

    /**
     * Generate next bookmark id.
     *
     * @return generated bookmark
     */
    public String generateNextBookmark() {
        String result = BOOKMARK_PREFIX + bookmarkCounter;
        bookmarkCounter++;

        return result;
    }

    /**
     * Unescapes the url; if it contains an anchor, only the part before it is unescaped and the fragment is kept as is.
     *
     * @param url the url
     * @return normalized url
     */
    String normalizeUrl(String url) {
        // Only the part before the first '#' is decoded. For example, a%20b#x%20y becomes "a
        // b#x%20y". A null url throws NullPointerException.
        int hashIndex = url.indexOf('#');
        return hashIndex >= 0 ? unescapeUrl(url.substring(0, hashIndex)) + url.substring(hashIndex) : unescapeUrl(url);
    }

    private String unescapeUrl(String url) {
        try {
            // percentage decoding, then HTML unescaping
            String urlDecoded = URLDecoder.decode(url, StandardCharsets.UTF_8.name());
            return StringEscapeUtils.unescapeHtml4(urlDecoded);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // UTF-8 is always supported. A malformed percent escape, as in "50%", leaves the url
            // as it is.
            return url;
        }
    }

    /**
     * Gets url bookmark map where key is the urls, value is a map from ids to bookmarks.
     */
    public Map<String, Map<Long, String>> getUrlBookmarkMap() {
        // Returns the live map, so callers' changes affect later lookups.
        return urlBookmarkMap;
    }

    /**
     * Gets a map of urls with bookmarks associated with the passed in id matching.
     *
     * @param pageId to match
     * @return map - url:bookmark
     */
    public Map<String, String> getUrlBookmarksByPageId(long pageId) {
        Map<String, String> result = new HashMap<>();

        for (Map.Entry<String, Map<Long, String>> urlEntry : urlBookmarkMap.entrySet()) {
            if (urlEntry.getValue() != null) {
                for (Map.Entry<Long, String> pageEntry : urlEntry.getValue().entrySet()) {
                    // pageId is boxed to Long, so entries are compared by value.
                    if (pageEntry.getKey().equals(pageId)) {
                        result.put(urlEntry.getKey(), pageEntry.getValue());
                    }
                }
            }
        }
        return result;
    }
}
