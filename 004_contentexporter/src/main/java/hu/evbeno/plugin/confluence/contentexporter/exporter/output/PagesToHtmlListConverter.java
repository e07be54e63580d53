/*
 * Renders a page tree as nested ul and li markup for the sidebar. The selected page appears as
 * escaped plain text and every other page as a link to its page<id>.html file. A page with
 * children gets a checkbox followed by a nested list built by recursion. The checkbox is checked
 * when the selected page is that page or one of its descendants, so the branch leading to the
 * current page starts open.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.output;

import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class PagesToHtmlListConverter {

    public String toHtmlList(List<ConfluencePage> pages, Long currentPage) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<ul>");
        for (ConfluencePage page: pages) {
            stringBuilder.append(toHtmlListItem(page, currentPage));
        }
        stringBuilder.append("</ul>");
        return stringBuilder.toString();
    }

    private String toHtmlListItem(ConfluencePage page, Long selectedPage) {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<li>");
        stringBuilder.append("<span>");
        // A null selection, as on the search page, makes every entry a link and leaves every
        // checkbox unchecked.
        if (selectedPage != null && selectedPage.equals(page.getId())) {
            stringBuilder.append(StringEscapeUtils.escapeHtml4(page.getTitle()));
        } else {
            stringBuilder.append("<a href=\"").append(HtmlWriter.getFileName(page.getId())).append("\">").append(StringEscapeUtils.escapeHtml4(page.getTitle())).append("</a>");
        }
        stringBuilder.append("</span>");
        if (!page.getChildren().isEmpty()) {
            stringBuilder.append("<input type=\"checkbox\"");
            if (selectedPage != null && isExpanded(page, selectedPage)) {
                stringBuilder.append(" checked");
            }
            stringBuilder.append("/>");
            stringBuilder.append(toHtmlList(page.getChildren(), selectedPage));
        }
        stringBuilder.append("</li>");
        return stringBuilder.toString();
    }

    /**
     * Depth-first search that stops at the first match. For a tree A > B > C with C selected, A
     * and B report true, and so does C itself if it has children.
     */
    private boolean isExpanded(ConfluencePage currentPage, long selectedPage) {
        boolean isCurrentPage = currentPage.getId() == selectedPage;
        if (!isCurrentPage) {
            for (int i = 0; !isCurrentPage && i < currentPage.getChildren().size(); i++) {
                ConfluencePage page = currentPage.getChildren().get(i);
                isCurrentPage = isExpanded(page, selectedPage);
            }
        }
        return isCurrentPage;
    }
}
