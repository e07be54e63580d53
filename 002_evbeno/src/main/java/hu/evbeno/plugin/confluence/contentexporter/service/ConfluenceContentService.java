/*
 * Builds models of Confluence page hierarchies for the user bound to the current thread, and wraps
 * two space operations. Both traversals recurse depth-first through each page's sorted children
 * and check every page with StandalonePermissionUtil. getPageTree returns a nested tree and drops
 * a denied page together with its whole subtree. getFilteredPageList returns a flat pre-order list
 * and still descends below pages that were denied or filtered out. Creating a space and checking
 * that one exists go straight to the SpaceManager.
 */
package hu.evbeno.plugin.confluence.contentexporter.service;

import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;

import hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.StandalonePermissionUtil;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceContent;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceLabel;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;
import hu.evbeno.plugin.confluence.contentexporter.model.filter.LabelFilter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class ConfluenceContentService {

    private SpaceManager spaceManager;
    private PermissionManager permissionManager;

    public ConfluenceContentService(SpaceManager spaceManager, PermissionManager permissionManager) {
        this.spaceManager = spaceManager;
        this.permissionManager = permissionManager;

    }

    /**
     * Returns null when the user cannot access root itself; otherwise returns the root node with
     * only its accessible descendants attached.
     */
    public ConfluencePage getPageTree(Page root) {
        return internalGetPageTree(root);
    }

    private ConfluencePage internalGetPageTree(Page page) {
        ConfluencePage confluencePage = null;
        // Children are visited only under an accessible parent, so a readable page below an
        // unreadable one never appears in the tree.
        if (hasAccess(page)) {
            confluencePage = new ConfluencePage(page.getId(), page.getTitle());
            confluencePage.setLabels(mapPageLabelsToConfluenceLabel(page.getLabels()));

            // Nodes are added in the order getSortedChildren returns them, so sibling order in the
            // model follows Confluence's sorting.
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

    /**
     * Each label becomes id, namespace prefix and name; collecting into a set merges any labels
     * that ConfluenceLabel's equals treats as the same.
     */
    private Set<ConfluenceLabel> mapPageLabelsToConfluenceLabel(List<Label> labels) {
        return labels
                .stream()
                .map(l -> new ConfluenceLabel(l.getId(), l.getNamespace().getPrefix(), l.getName()))
                .collect(Collectors.toSet());
    }

    /**
     * The labels string goes unparsed to LabelFilter. Results are in pre-order. For example, with
     * root R whose children are A and B, and C under A, pages are checked in the order R, A, C, B,
     * and each one that passes both access and filter is appended.
     */
    public List<ConfluenceContent> getFilteredPageList(AbstractPage page, String labels) {
        LabelFilter filter = new LabelFilter(labels);

        List<ConfluenceContent> visitedPages = new ArrayList<ConfluenceContent>();
        getFilteredPageList(page, visitedPages, filter);
        return visitedPages;
    }

    private void getFilteredPageList(AbstractPage page, List<ConfluenceContent> visitedPages, LabelFilter filter) {
        // The filter sees a model carrying the page's labels, read through getEntity, but the
        // entry added to the list is a new model with only id and title.
        ConfluencePage confluencePage = new ConfluencePage(page.getId(), page.getTitle());
        confluencePage.setLabels(getPageLabels(page));

        if (hasAccess(page) && (filter == null || filter.accept(confluencePage))) {
            visitedPages.add(new ConfluencePage(page.getId(), page.getTitle()));
        }

        // Recursion runs whether or not the page was kept, so a matching descendant of a rejected
        // page is still listed. Precondition: every page reaching here must be a Page, or the cast
        // throws ClassCastException.
        List<Page> children = ((Page) page).getSortedChildren();
        if (children != null && !children.isEmpty()) {
            for (Page child : children) {
                getFilteredPageList(child, visitedPages, filter);
            }
        }
    }

    /**
     * Uses the thread-bound user from getRemoteUser, so results depend on who is set on the
     * calling thread.
     */
    private boolean hasAccess(AbstractPage page) {
        return StandalonePermissionUtil.canUserAccessToPage(getRemoteUser(), page, permissionManager);
    }

    /**
     * A null label list from the entity gives an empty set, not null.
     */
    private Set<ConfluenceLabel> getPageLabels(AbstractPage page) {
        Set<ConfluenceLabel> result = new HashSet<>();
        List<Label> pageLabels = page.getEntity().getLabels();
        if (pageLabels != null) {
            for (Label pageLabel : pageLabels) {
                result.add(new ConfluenceLabel(
                        pageLabel.getId(),
                        pageLabel.getNamespace().getPrefix(),
                        pageLabel.getName()
                ));
            }
        }
        return result;
    }

    /**
     * Returns whoever is bound to the current thread; ExportRunner sets this for background
     * exports. Protected so a subclass can supply another user.
     */
    protected ConfluenceUser getRemoteUser() {
        return AuthenticatedUserThreadLocal.get();
    }

    /**
     * The space is created with the current thread's user as creator.
     */
    public void createSpace(String spaceKey, String spaceName, String description, ExportProfileServiceImpl exportProfileService) {
        spaceManager.createSpace(spaceKey, spaceName, description, getRemoteUser());
    }

    /**
     * A space counts as existing whenever getSpace returns non-null for the key.
     */
    public boolean isSpaceExists(String spaceKey) {
        return spaceManager.getSpace(spaceKey) != null;
    }
}
