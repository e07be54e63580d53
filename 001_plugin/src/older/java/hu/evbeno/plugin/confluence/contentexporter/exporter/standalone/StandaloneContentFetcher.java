/*
 * Turns Confluence pages into ConfluencePage models for the exporter. getPage loads a page by id
 * and returns null when it is missing or the fixed user may not view it. Otherwise it fills in the
 * parent ids, the rendered body and the version details, depending on which Fetch options were
 * requested. getFilteredPageTree builds the tree under a root page through
 * ConfluenceContentService and narrows it with PageTreeFilter to the given ids. The renderer,
 * user, base URL and context path are set once at construction and shared by every call.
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
import com.atlassian.user.User;

import hu.evbeno.logger.api.Logger;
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

/**
 * A {@link ContentFetcher} implementation for Standalone version.
 *
 */
public class StandaloneContentFetcher implements ContentFetcher {

    private static final Logger logger = Logger.getLogger(StandaloneContentFetcher.class);

    /**
     * Used as both the full name and the username when a page's creator or last modifier is null.
     */
    private static final String UNKNOWN_USER_DISPLAYNAME = "Anonymous";

	private final PageManager pageManager;

	private final PermissionManager permissionManager;

	private final ConfluenceContentService confluenceContentService;

	private final PageTreeFilter pageTreeFilter = new PageTreeFilter();

    private Renderer renderer;

    private User user;

    private String baseUrl;

    private String contextPath;

    public StandaloneContentFetcher(PageManager pageManager, PermissionManager permissionManager,
                                    ConfluenceContentService confluenceContentService, Renderer renderer,
                                    String baseUrl, String contextPath, User user) {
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

		if(null == page) {
			logger.debug("Page not found: {}", pageId);
			return null;
		}

		// A missing page and a denied page both return null, so callers cannot tell them apart;
		// only the debug log differs.
		if(!StandalonePermissionUtil.canUserAccessToPage(user, page, permissionManager)) {
			logger.debug("No view access for page: {} user: {}", pageId, user);
			return null;
		}

		logger.debug("Page URL: {}", page.getUrlPath());
		logger.debug("Page title: {}", page.getTitle());
		logger.debug("Page display title: {}", page.getDisplayTitle());

		// The URL is the context path followed by the page's URL path, for example "/wiki" plus
		// "/display/S/Title" gives "/wiki/display/S/Title".
		ConfluencePage result = new ConfluencePage(pageId, page.getTitle(), contextPath + page.getUrlPath());
		result.setParentHierarchy(getParentPages(page));
		// The last ancestor becomes the parent id, so ancestors [10, 20, 30] give parent 30. A
		// top-level page has no ancestors and its parent id is left unset.
		if(result.getParentHierarchy().size() > 0) {
			result.setParentId(result.getParentHierarchy().get(result.getParentHierarchy().size() - 1));
		}

		if(fetchOptions.contains(Fetch.BODY_IN_EXPORT_VIEW)) {
			// The page context gets the base URL and site root, and the render uses the PDF output
			// type, before the page is converted into the HTML body.
			PageContext context = page.toPageContext();
			context.setBaseUrl(baseUrl);
			context.setSiteRoot(contextPath);
            context.setOutputType(ConversionContextOutputType.PDF.value());

            logger.debug("renderer: " + renderer);
            logger.debug("page: " + page);
            logger.debug("context: " + context);

			String body = renderer.render(page, new DefaultConversionContext(context));
			result.setBody(body);
		}

		if(fetchOptions.contains(Fetch.VERSION_INFO)) {
			// The title was already passed to the constructor; here it is set again together with
			// the version and audit fields.
			result.setTitle(page.getTitle());
			result.setVersion(page.getVersion());
			ConfluenceUser creator = page.getCreator();
			// A null creator or modifier does not fail; both of its name fields fall back to
			// UNKNOWN_USER_DISPLAYNAME.
			result.setCreatorFullName(null != creator ? creator.getFullName() : UNKNOWN_USER_DISPLAYNAME);
			result.setCreatorUsername(null != creator ? creator.getName() : UNKNOWN_USER_DISPLAYNAME);
			result.setCreatedDate(page.getCreationDate());
			ConfluenceUser lastModifier = page.getLastModifier();
			result.setLastModifierFullName(null != lastModifier ? lastModifier.getFullName() : UNKNOWN_USER_DISPLAYNAME);
			result.setLastModifierUsername(null != lastModifier ? lastModifier.getName() : UNKNOWN_USER_DISPLAYNAME);
			result.setLastModifiedDate(page.getLastModificationDate());
		}
		return result;
	}

	/**
	 * Returns the page tree filtered for the exported pages only
	 */
	@Override
	public List<ConfluencePage> getFilteredPageTree(long rootPageId, List<Long> ids) {
		Page page = pageManager.getPage(rootPageId);
		ConfluencePage pageTree = confluenceContentService.getPageTree(page);
		// The single root tree is wrapped in a list because the filter takes a list of root nodes.
		return pageTreeFilter.filter(Collections.singletonList(pageTree), ids);
	}

	/**
	 * Collects the ids of the page's ancestors in the order getAncestors returns them; this is the
	 * order getPage relies on when it takes the last entry as the parent.
	 */
	private List<Long> getParentPages(Page page) {
		List<Long> result = new ArrayList<>();
		List<Page> parents = page.getAncestors();
		for (Page ancestor : parents) {
			result.add(ancestor.getId());
		}
		return result;
	}

}
