// Part of the stand-in host: serves the site's attachments at
// [context path]/download/attachments/<pageId>/<file name>, to users who may view the page.
package host.site;

import com.atlassian.confluence.importexport.resource.DownloadResourceManager;
import com.atlassian.confluence.importexport.resource.DownloadResourceNotFoundException;
import com.atlassian.confluence.importexport.resource.DownloadResourceReader;
import com.atlassian.confluence.importexport.resource.UnauthorizedDownloadResourceException;
import com.atlassian.confluence.pages.Page;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SiteDownloadResourceManager implements DownloadResourceManager {

    private static final String PREFIX = "/download/attachments/";
    private static final Pattern ATTACHMENT = Pattern.compile("/download/attachments/(\\d+)/([^/?#]+)(?:[?#].*)?");

    private final SiteStore store;
    private final String contextPath;

    /**
     * @param contextPath the host's context path, "" at the root
     */
    public SiteDownloadResourceManager(SiteStore store, String contextPath) {
        this.store = store;
        this.contextPath = contextPath == null ? "" : contextPath;
    }

    @Override
    public boolean matches(String resourcePath) {
        return resourcePath != null && withoutContextPath(resourcePath).startsWith(PREFIX);
    }

    /**
     * The parameters map is ignored, so a version asked for in the query string changes nothing
     * and the one stored file is always served; Confluence's attachment download manager reads it
     * to pick an older version.
     */
    @Override
    public DownloadResourceReader getResourceReader(String userName, String resourcePath, Map<String, ?> parameters)
            throws UnauthorizedDownloadResourceException, DownloadResourceNotFoundException {
        Matcher m = ATTACHMENT.matcher(resourcePath == null ? "" : withoutContextPath(resourcePath));
        if (!m.matches()) {
            throw new DownloadResourceNotFoundException("Not an attachment: " + resourcePath);
        }
        Page page = store.getPage(Long.parseLong(m.group(1)));
        if (page == null) {
            throw new DownloadResourceNotFoundException("No page " + m.group(1));
        }
        if (!store.canView(store.getUserByName(userName), page)) {
            throw new UnauthorizedDownloadResourceException("User " + userName + " may not view page " + page.getId());
        }
        String fileName = m.group(2);
        byte[] data = store.getAttachment(page.getId(), fileName);
        if (data == null) {
            data = store.getAttachment(page.getId(), decode(fileName));
        }
        if (data == null) {
            throw new DownloadResourceNotFoundException("Page " + page.getId() + " has no attachment " + fileName);
        }
        final byte[] bytes = data;
        return () -> new ByteArrayInputStream(bytes);
    }

    private String withoutContextPath(String path) {
        return !contextPath.isEmpty() && path.startsWith(contextPath + "/") ? path.substring(contextPath.length()) : path;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
