/*
 * Shrinks the font of wide or text-heavy HTML tables before export. processTable derives one scale
 * factor from the widest row's td count and, for tables of five or more columns, a second factor
 * from the summed length of each column's longest cell. Both factors come from the fixed range
 * tables held by the two FontRangeHelper singletons. The smaller factor becomes the table's
 * font-size in em, and half of it becomes the padding of every td below the table. Each style is
 * appended to the existing style attribute rather than replacing it.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.htmlcleaner.TagNode;

public class FontResizingTablePageProcessor extends TablePageProcessor {

    public static final String ATT_STYLE = "style";
    public static final String STYLE_FONT_SIZE = "font-size";
    public static final String STYLE_PADDING = "padding";
    public static final String TAG_TD = "td";
    public static final String TAG_TH = "th";
    public static final String TAG_TR = "tr";
    public static final String UNIT_EM = "em";

    @Override
    protected void processTable(TagNode table) {

        if(table == null) return;

        // 1.) Check maximum column count, which would be defined by the wider row in case of irregular table
        int numOfColumn = detectNumberOfColumnsFromElement(table);
        // Stays 1.0 for a table without td cells, because both range tables start at 1; more than
        // 30 columns also falls through to 1.0 in getFontSize.
        double colScaleFontSize = 1.0;
        if (numOfColumn > 0) {
            colScaleFontSize = FontRangeHelper.getColumnCountInstance().getFontSize(numOfColumn).doubleValue();
        }
        // 2.) Sum up the length of the largest cell of each column
        int noOfTRCharacters = detectCrossTableMaxCharacters(table);
        double chaScaleFontSize = 1.0;
        // The character-based factor only applies from five columns up, so narrower tables are
        // scaled by column count alone.
        if (numOfColumn >= 5) {
            chaScaleFontSize = FontRangeHelper.getCharacterCountInstance().getFontSize(noOfTRCharacters).doubleValue();
        }
        // get the final updated font ratio
        double finalRatio = Math.min(colScaleFontSize, chaScaleFontSize);

        // 3.) Adjust the font-size and padding of the table
        setStyleToElement(table, STYLE_FONT_SIZE, String.valueOf(finalRatio) + UNIT_EM);

        adjustTablePadding(table, finalRatio);
    }

    private void adjustTablePadding(TagNode tableElement, double finalRatio) {
        // The search is recursive, so td cells of tables nested inside this one are padded too; th
        // cells get no padding.
        Collection<TagNode> tds = findElementsByTagName(tableElement, TAG_TD);
        for (TagNode tdElement : tds) {
            // Adjust padding with the final updated ratio; the padding is need to be half of the size
            setStyleToElement(tdElement, STYLE_PADDING, "" + (finalRatio / 2) + UNIT_EM);
        }
    }

    /**
     * Returns the matches as a set, so iteration follows hash order rather than document order; no
     * match yields an immutable empty set.
     */
    private Collection<TagNode> findElementsByTagName(TagNode parentElement, String tagName) {
        List<? extends TagNode> nodeList = parentElement.getElementListByName(tagName, true);
        if(nodeList.isEmpty()) {
            return Collections.emptySet();
        }
        Collection<TagNode> elements = new HashSet<TagNode>(nodeList.size());
        for (TagNode node : nodeList) {
            elements.add(node);
        }
        return elements;
    }

    /**
     * Appends the declaration after any existing style text, so style "color:red" becomes
     * "color:red; font-size:0.7em"; an earlier declaration of the same property stays in the
     * attribute, and CSS applies the later one.
     */
    private void setStyleToElement(TagNode element, String styleName, String styleValue) {
        String newStyle = "";
        if (element.hasAttribute(ATT_STYLE)) {
            String currentStyle = element.getAttributeByName(ATT_STYLE);
            newStyle = currentStyle + "; ";
        }
        newStyle = newStyle + styleName + ":" + styleValue;
        element.addAttribute(ATT_STYLE, newStyle);
    }

    /**
     * Detects number of columns of a confluence table
     */
    private int detectNumberOfColumnsFromElement(TagNode tableElement) {
        List<? extends TagNode> trs = getRows(tableElement);
        if (trs.isEmpty()) {
            return 0;
        }

        int noOfColumns = 0;
        for (final TagNode tr : trs) {
            // calculate wider row
            int columnsPerRow = tr.getElementListByName(TAG_TD, true).size();
            if (columnsPerRow <= noOfColumns) {
                continue;
            }
            noOfColumns = columnsPerRow;
        }
        return noOfColumns;
    }

    private int detectCrossTableMaxCharacters(TagNode tableElement) {
        List<? extends TagNode> trs = getRows(tableElement);
        if (trs.isEmpty()) {
            return 0;
        }
        // The first row fixes how many columns are measured: its th cells if it has any, otherwise
        // its td cells.
        TagNode firstRow = trs.get(0);
        List<? extends TagNode> columns = firstRow.getElementListByName(TAG_TH, true);
        if (columns.isEmpty())
            columns = firstRow.getElementListByName(TAG_TD, true);
        Integer[] largestCellByColumns = calculateLargestCellByColumns(trs, columns);
        int countAggregatedLargestCell = 0;
        for (Integer largestCellByColumn : largestCellByColumns) {
            countAggregatedLargestCell += largestCellByColumn;
        }

        return countAggregatedLargestCell;
    }

    /**
     * Calculates the largest cell by columns.
     */
    private Integer[] calculateLargestCellByColumns(List<? extends TagNode> rows, List<? extends TagNode> columns) {
        // One slot per first-row column, each starting at zero, so a first row without cells gives
        // an empty array and a sum of 0.
        Integer[] largestCellByColumns = new Integer[columns.size()];
        for (int i = 0; i < largestCellByColumns.length; i++) {
            largestCellByColumns[i] = 0;
        }

        for (final TagNode trElement : rows) {
            List<? extends TagNode> tds = trElement.getElementListByName(TAG_TD, true);
            // A row without td cells is measured by its th cells instead.
            if (tds.isEmpty())
                tds = trElement.getElementListByName(TAG_TH, true);

            for (int td = 0; td < columns.size(); td++) {
                String content;
                // Missing cells in short rows count as empty, and cells beyond the first row's
                // width are never measured; for example, with a two-cell first row, rows of
                // lengths [5, 12, 3] and [8] give maxima [8, 12], summed to 20 by the caller.
                if (td < tds.size()) {
                    TagNode tdElement = tds.get(td);
                    content = tdElement.getText().toString();
                } else {
                    content = "";
                }
                if (content.length() > largestCellByColumns[td]) {
                    largestCellByColumns[td] = content.length();
                }
            }
        }
        return largestCellByColumns;
    }

    private static List<? extends TagNode> getRows(TagNode tableElement) {
        return tableElement.getElementListByName(TAG_TR, true);
    }

    /**
     * Maps an integer count to a scale ratio through inclusive ranges [start, end].
     */
    private static class FontRangeHelper<E extends Number> {

        // map used to detect related font scale ratio for a given column count or a total character number of a table
        private Map<Integer[], E> internalRangeMap = new HashMap<Integer[], E>();
        // FontRangeHelper instance mapping the column count of a table to a font scale ratio
        private static FontRangeHelper<Double> columnCountInstance = null;
        // FontRangeHelper instance mapping the summed largest cell lengths of a table to a font scale ratio
        private static FontRangeHelper<Double> characterCountInstance = null;

        static {
            // Builds both instances when the class loads, so the null checks in the getters find
            // them already set.
            initialize();
        }

        private static void initialize() {
            // First initialize on load
            getColumnCountInstance();
            getCharacterCountInstance();
        }

        static FontRangeHelper<Double> getColumnCountInstance() {
            if (null == columnCountInstance) {
                columnCountInstance = new FontRangeHelper<Double>();
                // The ranges do not overlap and leave no gaps between 1 and 30; 16 to 22 columns
                // all map to 0.6.
                columnCountInstance.setRange(1, 3, 1.0).
                        setRange(4, 7, 0.9).
                        setRange(8, 12, 0.8).
                        setRange(13, 15, 0.7).
                        setRange(16, 18, 0.6).
                        setRange(19, 22, 0.6).
                        setRange(23, 30, 0.5);
            }
            return columnCountInstance;
        }

        static FontRangeHelper<Double> getCharacterCountInstance() {
            if (null == characterCountInstance) {
                characterCountInstance = new FontRangeHelper<Double>();
                // A count of 0 or above 15000 matches no range here and yields 1.0.
                characterCountInstance.setRange(1, 600, 1.0).
                        setRange(601, 1000, 0.9).
                        setRange(1001, 2000, 0.8).
                        setRange(2001, 4000, 0.7).
                        setRange(4001, 6000, 0.6).
                        setRange(6001, 9000, 0.5).
                        setRange(9001, 15000, 0.4);
            }
            return characterCountInstance;
        }

        private FontRangeHelper<E> setRange(int start, int end, E ratio) {
            // A fresh array is created on each call, so giving the same bounds twice adds a second
            // entry instead of replacing the first.
            Integer[] range = new Integer[] { start, end };
            internalRangeMap.put(range, ratio);
            return this;
        }

        Number getFontSize(int count) {
            // Scans the entries linearly because array keys compare by identity; since the ranges
            // don't overlap, HashMap iteration order cannot change the result.
            Iterator<Map.Entry<Integer[], E>> iterator = internalRangeMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer[], E> entry = iterator.next();
                Integer[] range = entry.getKey();
                if (count >= range[0] && count <= range[1]) {
                    return entry.getValue();
                }
            }
            // Fallback for any count outside every range, including 0 and negative values, which
            // leaves the font unscaled.
            return 1.0;
        }
    }
}
