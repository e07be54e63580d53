/*
 * Cleans each table that TablePageProcessor selects so it lays out in the export. It removes the
 * table's thead child, strips width and height styles from col, tr and td elements, and drops the
 * exc-height and exc-width attributes. Cells whose class contains "td-header-data" are deleted.
 * The bold, italic and underline classes on a cell are turned into strong, em and u wrappers
 * around the cell's content. Style entries are removed one property at a time with a regex built
 * by getStyleRegex.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor;

import hu.evbeno.plugin.confluence.contentexporter.util.TagUtil;

import java.util.List;

import org.htmlcleaner.TagNode;

/**
 * Removes size related styles from tables and turns formatting classes of cells into elements.
 */
public class StyleCleanerTablePageProcessor extends TablePageProcessor {
    private static final String ATT_STYLE = "style";

    private static final String CLASS_EXC_BOLD = "bold";
    private static final String CLASS_EXC_ITALIC = "italic";
    private static final String CLASS_EXC_UNDERLINE = "underline";

    private static final String STYLE_MAX_HEIGHT = "max-height";
    private static final String STYLE_MIN_HEIGHT = "min-height";
    private static final String STYLE_HEIGHT = "height";
    private static final String STYLE_MIN_WIDTH = "min-width";
    private static final String STYLE_WIDTH = "width";
    private static final String STYLE_WORD_WRAP = "word-wrap";

    private static final String TAG_COL = "col";
    private static final String TAG_EM = "em";
    private static final String TAG_STRONG = "strong";
    private static final String TAG_TD = "td";
    private static final String TAG_TR = "tr";
    private static final String TAG_U = "u";
    private static final String VALUE_REGEX = "[^;]*";

    @Override
    protected void processTable(TagNode table) {
        // The non-recursive lookup finds only a thead that is a direct child of this table.
        TagNode thead = table.findElementByName("thead", false);
        if (thead != null) {
            thead.removeFromTree();
        }
        List<? extends TagNode> cols = table.getElementListByName(TAG_COL, true);
        for (TagNode col : cols) {
            removeStyle(col, STYLE_WIDTH);
        }
        // Rows and cells are gathered recursively, so tables nested inside a cell are cleaned here
        // as well.
        List<? extends TagNode> rows = table.getElementListByName(TAG_TR, true);
        for (TagNode row : rows) {
            removeStyle(row, STYLE_MAX_HEIGHT);
            removeStyle(row, STYLE_MIN_HEIGHT);
            removeStyle(row, STYLE_HEIGHT);
            if (row.hasAttribute("exc-height")) {
                row.removeAttribute("exc-height");
            }
            List<? extends TagNode> cells = row.getElementListByName(TAG_TD, true);
            for (TagNode cell : cells) {
                // A matching cell is removed with its content, so none of the other cleanup is
                // applied to it.
                if (isExcellentableRowHeader(cell)) {
                    cell.removeFromTree();
                } else {
                    if (cell.hasAttribute("exc-width")) {
                        cell.removeAttribute("exc-width");
                    }
                    if (cell.hasAttribute(ATT_CLASS)) {
                        String oldClass = cell.getAttributeByName(ATT_CLASS);
                        if (oldClass != null) {
                            // Order fixes the nesting: class "bold italic" first wraps the content
                            // in strong, then em wraps that, giving td > em > strong > text, with
                            // underline outermost if present.
                            classToElement(cell, CLASS_EXC_BOLD, TAG_STRONG);
                            classToElement(cell, CLASS_EXC_ITALIC, TAG_EM);
                            classToElement(cell, CLASS_EXC_UNDERLINE, TAG_U);
                        }
                    }
                    if (cell.hasAttribute(ATT_STYLE)) {
                        removeStyle(cell, STYLE_MAX_HEIGHT);
                        removeStyle(cell, STYLE_MIN_WIDTH);
                        removeStyle(cell, STYLE_WIDTH);
                        removeStyle(cell, STYLE_WORD_WRAP);
                        // max-height is removed from every descendant only when the cell itself
                        // has a style attribute.
                        for (TagNode node : cell.getAllElementsList(true)) {
                            removeStyle(node, STYLE_MAX_HEIGHT);
                        }
                    }
                }
            }
        }
    }

    private boolean isExcellentableRowHeader(TagNode cell) {
        return cell.hasAttribute(ATT_CLASS) && cell.getAttributeByName(ATT_CLASS).contains("td-header-data");
    }

    /**
     * Moves all of the cell's children into a new element of tagName and makes it the single
     * child, after deleting className from the class text; "bold italic" becomes " italic".
     */
    private void classToElement(TagNode cell, String className, String tagName) {
        if (cell.hasAttribute(ATT_CLASS)) {
            String oldClass = cell.getAttributeByName(ATT_CLASS);
            if (oldClass.contains(className)) {
                TagUtil.addOrReplaceAttribute(cell, ATT_CLASS, oldClass.replaceAll(className, ""));
                TagNode wrapper = new TagNode(tagName);
                wrapper.addChildren(cell.getAllChildren());
                cell.removeAllChildren();
                cell.insertChild(0, wrapper);
            }
        }
    }

    private void removeStyle(TagNode node, String styleName) {
        if (node.hasAttribute(ATT_STYLE)) {
            String oldStyle = node.getAttributeByName(ATT_STYLE);
            String styleRegex = getStyleRegex(styleName);
            // Example for min-width: style "min-width: 50px; color: red" becomes " color: red".
            // The attribute is rewritten even when the result is empty.
            String newStyle = oldStyle.replaceAll(styleRegex, "");
            TagUtil.addOrReplaceAttribute(node, ATT_STYLE, newStyle);
        }
    }

    private String getStyleRegex(String styleName) {
        // Builds a pattern such as "width:\s*[^;]*;?" for the given property.
        return styleName + ":\\s*" + VALUE_REGEX + ";?";
    }
}
