/*
 * Turns two label macro structures into tables. Each `labelsAlphaList` block becomes a table with
 * a header row of keys above a row of label lists, paired by index. Each `content-by-label` list
 * becomes a table with one two-cell row per item. Each new table is built apart from the tree and
 * swapped in only when complete, so a block that cannot be converted stays as it was.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceContent;
import hu.evbeno.plugin.confluence.contentexporter.model.Statistics;
import hu.evbeno.plugin.confluence.contentexporter.util.TagUtil;

import java.util.List;

import org.htmlcleaner.TagNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LabelsListProcessor extends PageProcessor {

    Logger logger = LoggerFactory.getLogger(LabelsListProcessor.class);

    @Override
    public void process(ConfluenceContent page, TagNode rootNode, TagNode viewNode, ExportContext exportContext, Statistics statistics) {
        // Both node lists are collected before any replacement, so the searches run on the
        // unmodified page.
        List<? extends TagNode> labelsAlphaList = TagUtil.getElementsHasClass(rootNode, "labelsAlphaList");
        List<? extends TagNode> contentByLabel = TagUtil.getElementsHasClass(rootNode, "content-by-label");

        processLabelsAlphaList(labelsAlphaList);
        processContentByLabel(contentByLabel);

    }

    private void processLabelsAlphaList(List<? extends TagNode> labelsAlphaLists) {
        for (TagNode labelsAlphaList : labelsAlphaLists) {
            // Keys and lists are found by class anywhere below the block, not only among its
            // direct children.
            List<? extends TagNode> labelKeys = TagUtil.getElementsHasClass(labelsAlphaList, "labelsAlphaKey");
            List<? extends TagNode> labelLists = TagUtil.getElementsHasClass(labelsAlphaList, "labelList");

            // Keys and lists are paired by index, so the counts must match. On a mismatch this
            // list is left as is; later lists are still processed.
            if (labelKeys.size() != labelLists.size()) { // LabelList cannot be destructed in a proper way, so simply does not process this part of HTML
                logger.error("Could not process labels list.");
                continue;
            }

            TagNode table = createLabelListTable(labelKeys, labelLists);
            // The new table takes the block's place in the tree.
            TagUtil.replaceTagNode(labelsAlphaList, table);
        }
    }

    private void processContentByLabel(List<? extends TagNode> contentByLabelNodes) {
        for (TagNode contentByLabel : contentByLabelNodes) {
            wrapIntoTable(contentByLabel);
        }
    }

    private void wrapIntoTable(TagNode contentByLabel) {
        TagNode contentByLabelTable = createTagNodeWithClass("table", "content-by-label-table");
        // `false` limits the search to direct `li` children, so items of nested lists are not
        // turned into rows of this table.
        List<? extends TagNode> listItems = contentByLabel.getElementListByName("li", false);
        for (TagNode li : listItems) {
            List<TagNode> liChildren = li.getChildTagList();
            // Only child tags are counted; text between them does not affect the size.
            if (liChildren.size() != 2) {
                logger.error("Could not process Content by labels.");
                // An item without exactly two child tags cannot be split into the two cells, so
                // the whole list is left as is rather than lose that item.
                return;
            }

            TagNode contentByLabelRow = createTableRowForContentByLabelTable(liChildren);

            // Rows go into a table that is not yet in the tree, so the early return above leaves
            // the page exactly as it was.
            contentByLabelTable.addChild(contentByLabelRow);
        }

        TagUtil.replaceTagNode(contentByLabel, contentByLabelTable);
    }

    private TagNode createTableRowForContentByLabelTable(List<TagNode> listItems) {
        TagNode contentByLabelRow = createTagNodeWithClass("tr", "content-by-label-row");

        TagNode tdContentIcon = createTagNodeWithClass("td", "td-content-icon");
        TagNode tdDetails = createTagNodeWithClass("td", "td-details");

        // For an item whose two child tags are an icon and a details block, the first goes into
        // `td-content-icon` and the second into `td-details`.
        tdContentIcon.addChild(listItems.get(0));
        tdDetails.addChild(listItems.get(1));
        contentByLabelRow.addChildren(List.of(tdContentIcon, tdDetails));

        return contentByLabelRow;
    }

    /**
     * For keys A and B with lists LA and LB, the result is one row with `th` A and `th` B and a
     * second row with `td` LA and `td` LB. Each `th` receives the key's children, while each `td`
     * wraps the list node itself.
     */
    private TagNode createLabelListTable(List<? extends TagNode> labelKeys, List<? extends TagNode> labelLists) {
        TagNode labelsAlphaTable = createTagNodeWithClass("table", "labelsAlphaTable");

        TagNode alphaKeysRow = createTagNodeWithClass("tr", "alphaKeysRow");
        TagNode labelsRow = createTagNodeWithClass("tr", "labelsRow");

        for (int i = 0; i < labelKeys.size(); i++) {
            TagNode labelsAlphaKey = createTagNodeWithClass("th", "labelsAlphaKey");
            labelsAlphaKey.addChildren(labelKeys.get(i).getAllChildren());

            TagNode labelList = createTagNodeWithClass("td", "labelList");
            labelList.addChild(labelLists.get(i));

            alphaKeysRow.addChild(labelsAlphaKey);
            labelsRow.addChild(labelList);
        }

        labelsAlphaTable.addChildren(List.of(alphaKeysRow, labelsRow));

        return labelsAlphaTable;
    }

    private TagNode createTagNodeWithClass(String name, String cls) {
        TagNode node = new TagNode(name);
        node.addAttribute("class", cls);

        return node;
    }

}
