/*
 * Template for processors that work table by table: process finds every table element in the tree,
 * nested ones included, and calls processTable on each one whose class attribute contains
 * "confluenceTable". A null root node is ignored.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceContent;
import hu.evbeno.plugin.confluence.contentexporter.model.Statistics;

import java.util.List;

import org.htmlcleaner.TagNode;

public abstract class TablePageProcessor extends PageProcessor {
    public static final String ATT_CLASS = "class";
    public static final String CLASS_CONFLUENCE_TABLE = "confluenceTable";
    public static final String TAG_TABLE = "table";

    @Override
    public void process(ConfluenceContent page, TagNode rootNode, TagNode viewNode, ExportContext exportContext,
                        Statistics statistics) {
        if (rootNode == null) {
            return;
        }
        List<? extends TagNode> tables = rootNode.getElementListByName(TAG_TABLE, true);
        for (TagNode table : tables) {
            // This is a substring test on the class text, not a token match, so the name may
            // appear among other classes.
            if (table.hasAttribute(ATT_CLASS) && table.getAttributeByName(ATT_CLASS).contains(CLASS_CONFLUENCE_TABLE)) {
                processTable(table);
            }
        }
    }

    /**
     * Subclasses receive each table once and may change or remove its nodes.
     */
    protected abstract void processTable(TagNode table);

}
