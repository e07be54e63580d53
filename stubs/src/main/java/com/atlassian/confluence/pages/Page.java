// Stand-in for the host (Confluence): a page in a page tree. Children are ordered by their
// position among their siblings, then by title.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.renderer.PageContext;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Page extends AbstractPage {

    private Page parent;
    private int position;
    private final List<Page> children = new ArrayList<>();

    public Page getParent() {
        return parent;
    }

    /**
     * Moves the page under the given parent (null: a top-level page of its space).
     */
    public void setParent(Page parent) {
        if (this.parent != null) {
            this.parent.children.remove(this);
        }
        this.parent = parent;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<Page> getSortedChildren() {
        List<Page> sorted = new ArrayList<>(children);
        sorted.sort(Comparator.comparingInt(Page::getPosition)
                .thenComparing(Page::getTitle, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER)));
        return sorted;
    }

    /**
     * @return the pages above this one, the top-level page first and the parent last
     */
    public List<Page> getAncestors() {
        List<Page> ancestors = new ArrayList<>();
        for (Page p = parent; p != null; p = p.parent) {
            ancestors.add(0, p);
        }
        return ancestors;
    }

    /**
     * @return the page's address relative to the site root
     */
    public String getUrlPath() {
        return "/pages/viewpage.action?pageId=" + getId();
    }

    public String getDisplayTitle() {
        return getTitle();
    }

    public PageContext toPageContext() {
        return new PageContext(this);
    }

    @Override
    public String toString() {
        return "Page[" + getId() + ", " + getTitle() + "]";
    }
}
