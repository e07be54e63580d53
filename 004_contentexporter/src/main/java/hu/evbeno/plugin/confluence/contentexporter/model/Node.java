/*
 * A mutable tree node that carries display text, a target and nesting levels. The parent link and
 * the headers child list let code walk the tree upward and downward. The tree stays consistent
 * only if callers set both sides themselves, because nothing here links them together.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import java.util.ArrayList;
import java.util.List;

public class Node {
    private final String text;
    private final String target;
    /**
     * Null until it is set directly or pushed down from a parent through setHeadersPageId.
     */
    private Long pageId;
    private int headerLevel;
    private int level;

    /**
     * Direct children. The getter hands out this live list and the setter stores the list it is
     * given, so outside changes affect this node.
     */
    private List<Node> headers = new ArrayList<>();

    /**
     * A second list kept separately from headers; nothing here fills or synchronizes it.
     */
    private List<Node> allHeaders = new ArrayList<>();

    private Node parent;

    public Node(String text, String target, int level, int headerLevel) {
        this.text = text;
        this.target = target;
        this.level = level;
        this.headerLevel = headerLevel;
    }

    public String getText() {
        return text;
    }

    public String getTarget() {
        return target;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public int getHeaderLevel() {
        return headerLevel;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public Long getPageId() {
        return pageId;
    }

    public void setPageId(Long pageId) {
        this.pageId = pageId;
    }

    /**
     * Sets pageId only on the nodes directly in headers, not on deeper descendants, on allHeaders
     * or on this node.
     */
    public void setHeadersPageId(Long pageId) {
        for (Node header : headers) {
            header.setPageId(pageId);
        }
    }

    public List<Node> getHeaders() {
        return headers;
    }

    public void setHeaders(List<Node> headers) {
        this.headers = headers;
    }

    public List<Node> getAllHeaders() {
        return allHeaders;
    }

    public void setAllHeaders(List<Node> allHeaders) {
        this.allHeaders = allHeaders;
    }

    /**
     * For text "Intro", target "#a" and level 2, this yields "Intro:#a-2"; headerLevel and pageId
     * are left out.
     */
    @Override
    public String toString() {
        return text + ":" + target + "-" + level;
    }
}
