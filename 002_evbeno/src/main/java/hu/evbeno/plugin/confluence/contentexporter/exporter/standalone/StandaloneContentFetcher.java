/*
 * Reads pages directly from the running Confluence instance through its page and permission
 * managers and turns them into ConfluencePage models for export. getPage checks the page's status
 * and view permission for one fixed user. It then always fills metadata, and fills body or version
 * data depending on the fetch options. The body is rendered with a PDF-type conversion context
 * built from the base URL and context path given at construction. getFilteredPageTree hands tree
 * building to ConfluenceContentService and pruning to PageTreeFilter, and the user, renderer and
 * URLs are shared by every call.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.standalone;

import com.atlassian.confluence.content.render.xhtml.ConversionContextOutputType;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.Renderer;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.ConfluenceUser;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ContentFetcher;
import hu.evbeno.plugin.confluence.contentexporter.exporter.Fetch;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;
import hu.evbeno.plugin.confluence.contentexporter.model.Statistics;
import hu.evbeno.plugin.confluence.contentexporter.service.ConfluenceContentService;
import hu.evbeno.plugin.confluence.contentexporter.service.PageTreeFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches content from database running an instance of Confluence
 */
public class StandaloneContentFetcher implements ContentFetcher {

    private static final Logger logger = LoggerFactory.getLogger(StandaloneContentFetcher.class);

    /**
     * Used as both the display name and the username when a page has no creator or no last
     * modifier.
     */
    private static final String UNKNOWN_USER_DISPLAYNAME = "Anonymous";

    /**
     * Only pages with this status are returned; it is matched in all-lowercase or all-uppercase
     * form.
     */
    private static final String CURRENT_CONTENT_STATUS = "current";

    private final PageManager pageManager;
    private final PermissionManager permissionManager;
    private final ConfluenceContentService confluenceContentService;
    private final PageTreeFilter pageTreeFilter = new PageTreeFilter();
    private Renderer renderer;
    /**
     * Every permission check in getPage is made for this one user, not for whoever triggers each
     * fetch.
     */
    private ConfluenceUser user;
    private String baseUrl;
    private String contextPath;

    public StandaloneContentFetcher(PageManager pageManager,
                                    PermissionManager permissionManager,
                                    ConfluenceContentService confluenceContentService,
                                    Renderer renderer,
                                    String baseUrl,
                                    String contextPath,
                                    ConfluenceUser user) {
        this.pageManager = pageManager;
        this.permissionManager = permissionManager;
        this.confluenceContentService = confluenceContentService;
        this.baseUrl = baseUrl;
        this.contextPath = contextPath;
        this.renderer = renderer;
        this.user = user;
    }

    @Override
    public ConfluencePage getPage(long pageId, EnumSet<Fetch> fetchOptions, Statistics statistics) {
        Page page = pageManager.getPage(pageId);
        // Missing pages and pages with any other status fall through to the not-found log and
        // return null. Mixed case such as "Current" does not match either comparison.
        if (page != null && (CURRENT_CONTENT_STATUS.equals(page.getContentStatus()) || CURRENT_CONTENT_STATUS.toUpperCase().equals(page.getContentStatus()))) {

            // Null is returned for denied access as well as for missing pages, so callers cannot
            // tell the two apart from the result.
            if (!StandalonePermissionUtil.canUserAccessToPage(user, page, permissionManager)) {
                logger.debug("No view access for page: {} user: {}", pageId, user);
                return null; // No view access for page
            }

            logger.debug("Page URL: {}", page.getUrlPath());
            logger.debug("Page title: {}", page.getTitle());
            logger.debug("Page display title: {}", page.getDisplayTitle());

            // Page metadata is set regardless of the fetch options
            ConfluencePage result = new ConfluencePage(pageId, page.getTitle(), contextPath + page.getUrlPath());
            result.setParentHierarchy(getParentPages(page));
            // The last ancestor ID is stored as the direct parent, which relies on the list ending
            // with the nearest ancestor. For example, ancestors [10, 42] give parent 42. A page
            // without ancestors keeps no parent ID.
            if (!result.getParentHierarchy().isEmpty()) {
                result.setParentId(result.getParentHierarchy().get(result.getParentHierarchy().size() - 1));
            }

            // The body is rendered only when asked for, since rendering is the costly step;
            // metadata above is filled either way.
            if (fetchOptions.contains(Fetch.BODY_IN_EXPORT_VIEW)) {
                PageContext context = page.toPageContext();
                context.setBaseUrl(baseUrl);
                context.setSiteRoot(contextPath);
                // The base URL, site root and PDF output type all go into the conversion context
                // that the renderer reads for this page.
                context.setOutputType(ConversionContextOutputType.PDF.value());

                logger.debug("renderer: {}", renderer);
                logger.debug("page: {}", page);
                logger.debug("context: {}", context);

                result.setBody(renderer.render(page, new DefaultConversionContext(context)));
            }

            if (fetchOptions.contains(Fetch.VERSION_INFO)) {
                // Set title and version info as well
                result.setTitle(page.getTitle()); // Set the original page title
                result.setVersion(page.getVersion());


                // Each missing user is replaced independently, so a page can show a real creator
                // and Anonymous as last modifier.
                ConfluenceUser creator = page.getCreator();
                result.setCreatorFullName(creator != null ? creator.getFullName() : UNKNOWN_USER_DISPLAYNAME);
                result.setCreatorUsername(creator != null ? creator.getName() : UNKNOWN_USER_DISPLAYNAME);
                result.setCreatedDate(page.getCreationDate());

                ConfluenceUser lastModifier = page.getLastModifier();
                result.setLastModifierFullName(lastModifier != null ? lastModifier.getFullName() : UNKNOWN_USER_DISPLAYNAME);
                result.setLastModifierUsername(lastModifier != null ? lastModifier.getName() : UNKNOWN_USER_DISPLAYNAME);
                result.setLastModifiedDate(page.getLastModificationDate());
            }

            return result;
        }
        logger.debug("Page not found: {}", pageId);
        return null;
    }

    /**
     * Fetch hierarchy of pages, but skip pages that are not included in filter criteria
     *
     * @param ids        Selected content
     * @return Tree of pages, but only with filtered sections of content
     */
    @Override
    public List<ConfluencePage> getFilteredPageTree(long rootPageId, List<Long> ids) {
        Page page = pageManager.getPage(rootPageId);
        ConfluencePage pageTree = confluenceContentService.getPageTree(page);
        // The whole tree is wrapped in a one-element list because the filter takes a list of
        // roots; pruning by the selected ids happens inside PageTreeFilter.
        return pageTreeFilter.filter(Collections.singletonList(pageTree), ids);
    }

    /**
     * Collect parent IDs of page
     */
    private List<Long> getParentPages(Page page) {
        // IDs are kept in the order getAncestors returns them, which the parent lookup in getPage
        // depends on.
        List<Long> result = new ArrayList<Long>();
        List<Page> parents = page.getAncestors();
        for (Page ancestor : parents) {
            result.add(ancestor.getId());
        }
        return result;
    }
}
