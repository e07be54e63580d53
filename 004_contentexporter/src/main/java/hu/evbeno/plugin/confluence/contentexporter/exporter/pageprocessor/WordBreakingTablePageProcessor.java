/*
 * Adds a word-wrap:break-word declaration to the style attribute of each table handed to
 * processTable, skipping null tables.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor;

import hu.evbeno.plugin.confluence.contentexporter.util.TagUtil;

import org.htmlcleaner.TagNode;

public class WordBreakingTablePageProcessor extends TablePageProcessor {

    public static final String ATT_STYLE = "style";
    public static final String STYLE_WORD_WRAP = "word-wrap";
    public static final String BREAK_WORD = "break-word";

    @Override
    protected void processTable(TagNode table) {
        if (table == null) {
            return;
        }
        setStyleToElement(table, STYLE_WORD_WRAP, BREAK_WORD);
    }


    /**
     * Appends to an existing style instead of replacing it: "width:100%" becomes "width:100%;
     * word-wrap:break-word", and a table with no style gets just "word-wrap:break-word".
     */
    private void setStyleToElement(TagNode element, String styleName, String styleValue) {
        String newStyle = "";
        if (element.hasAttribute(ATT_STYLE)) {
            String currentStyle = element.getAttributeByName(ATT_STYLE);
            newStyle = currentStyle + "; ";
        }
        newStyle = newStyle + styleName + ":" + styleValue;
        TagUtil.addOrReplaceAttribute(element, ATT_STYLE, newStyle);
    }
}
