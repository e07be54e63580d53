/*
 * Walks Confluence page hierarchies on behalf of the user bound to the current thread, and wraps a
 * few space operations. One walk returns a tree of model pages; the other returns a flat list
 * narrowed by labels. Both recurse through each page's sorted children and consult hasAccess for
 * every page, so the result depends on who is signed in when the call runs.
 */
package hu.evbeno.plugin.confluence.contentexporter.service;

import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.user.User;

import hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.StandalonePermissionUtil;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceContent;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceLabel;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;
import hu.evbeno.plugin.confluence.contentexporter.model.filter.LabelFilter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConfluenceContentService {
	private SpaceManager spaceManager;
	private PermissionManager permissionManager;

	public ConfluenceContentService(SpaceManager spaceManager, PermissionManager permissionManager) {
		this.spaceManager = spaceManager;
		this.permissionManager = permissionManager;
	}

	public ConfluencePage getPageTree(Page root) {
		return internalGetPageTree(root);
	}

	/**
	 * A page the user cannot access yields null, and its children are never visited, so a hidden
	 * page removes its whole subtree. An inaccessible root makes the whole result null.
	 */
	private ConfluencePage internalGetPageTree(Page page) {
		ConfluencePage confluencePage = null;
		if (hasAccess(page)) {
			confluencePage = new ConfluencePage(page.getId(), page.getTitle());
			List<Page> children = page.getSortedChildren();
			if (children != null && !children.isEmpty()) {
				for (Page child : children) {
					ConfluencePage childPage = internalGetPageTree(child);
					if (childPage != null) {
						confluencePage.addChild(childPage);
					}
				}
			}
		}
		return confluencePage;
	}

	public List<ConfluenceContent> getFilteredPageList(final AbstractPage page, String labels) {
		LabelFilter filter = new LabelFilter(labels);
        List<ConfluenceContent> visitedPages = new ArrayList<ConfluenceContent>();
		getFilteredPageList(page, visitedPages, filter);
		return visitedPages;
	}

	/**
	 * Appends in pre-order: the page first, then each sorted child's subtree. Recursion into
	 * children happens whether or not the page itself was accepted, so descendants of a hidden or
	 * unlabelled page can still appear.
	 */
	private void getFilteredPageList(final AbstractPage page, List<ConfluenceContent> visitedPages, LabelFilter filter) {
        ConfluencePage confluencePage = new ConfluencePage(page.getId(), page.getTitle());
        // Labels are attached to this copy so the filter can inspect them. The entry added to the
        // list is built separately and carries only id and title.
        confluencePage.setLabels(getPageLabels(page));
		if (hasAccess(page) && (filter == null || filter.accept(confluencePage))) {
            ConfluenceContent content = new ConfluencePage(page.getId(), page.getTitle());
            visitedPages.add(content);
        }
		List<Page> children = ((Page) page).getSortedChildren();

		if (children != null && !children.isEmpty()) {
			for (Page child : children) {
				getFilteredPageList(child, visitedPages, filter);
			}
		}
	}

	private boolean hasAccess(final AbstractPage page) {
		return StandalonePermissionUtil.canUserAccessToPage(getRemoteUser(), page, permissionManager);
	}

    /**
     * Copies each Confluence label into the plugin's model as id, namespace prefix and name. A
     * null label list gives an empty set rather than null.
     */
    private Set<ConfluenceLabel> getPageLabels(final AbstractPage page) {
        Set<ConfluenceLabel> result = new HashSet<ConfluenceLabel>();
        final List<Label> pageLabels = page.getEntity().getLabels();
        if (pageLabels != null) {
            for (Label pageLabel : pageLabels) {
                result.add(new ConfluenceLabel(pageLabel.getId(), pageLabel.getNamespace().getPrefix(), pageLabel.getName()));
            }
        }
        return result;
    }

	/**
	 * Reads the user bound to the current thread; being protected, it can be overridden by a
	 * subclass to supply another user.
	 */
	protected User getRemoteUser() {
		return AuthenticatedUserThreadLocal.get();
	}

	public void createSpace(final String spaceKey, final String spaceName, final String description,
                            final ExportProfileServiceImpl exportProfileService) {
		spaceManager.createSpace(spaceKey, spaceName, description, getRemoteUser());
	}

	public boolean isSpaceExists(String spaceKey) {
		return spaceManager.getSpace(spaceKey) != null;
	}
}
