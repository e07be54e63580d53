/*
 * Cleans one table in place. The direct thead child is dropped. Size styles are stripped from col,
 * tr and td elements by removing single CSS declarations with a regex. The exc-height and
 * exc-width attributes are removed, and bold, italic and underline classes on cells become wrapper
 * elements. Cells marked as row headers are removed before any other cell handling.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor;

import java.util.List;

import org.htmlcleaner.TagNode;

/**
 * Removes some size related styles and attributes from tables,
 * drops Excellentable row headers and turns formatting classes of
 * cells into inline elements.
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

	/**
	 * Matches a declaration value up to, but not including, the next semicolon.
	 */
	private static final String VALUE_REGEX = "[^;]*";

	@Override
	protected void processTable(TagNode table) {
		// The search is not recursive, so only a thead directly under the table is removed.
		TagNode thead = table.findElementByName("thead", false);
		
		if (thead != null) {
			thead.removeFromTree();
		}
		
		// col
		List<? extends TagNode> cols = table.getElementListByName(TAG_COL, true);
		for (TagNode col : cols) {
			removeStyle(col, STYLE_WIDTH); // remove width style
		}
		
		// row heights
		List<? extends TagNode> rows = table.getElementListByName(TAG_TR, true);
		for (TagNode row : rows) {
			removeStyle(row, STYLE_MAX_HEIGHT);
			removeStyle(row, STYLE_MIN_HEIGHT);
			removeStyle(row, STYLE_HEIGHT);
			if (row.hasAttribute("exc-height")) {
				row.removeAttribute("exc-height");
			}
	
			// table cells
			List<? extends TagNode> cells = row.getElementListByName(TAG_TD, true);
			for (TagNode cell : cells) {
				
				// Row-header cells, whose class contains td-header-data, are removed and skip
				// every later step.
				if (isExcellentableRowHeader(cell)) {
					cell.removeFromTree();
					continue;
				}
				
				if (cell.hasAttribute("exc-width")) {
					cell.removeAttribute("exc-width");
				}
				
				// table cell classes to excellentable elements
				if (cell.hasAttribute("class")) {
					String oldClass = cell.getAttributeByName("class");
					
					if (oldClass != null) {
						// The calls run in this order, so class 'bold italic' gives an em wrapping
						// a strong around the cell content, and the class becomes ' ' once both
						// names are cut out.
						classToElement(cell, CLASS_EXC_BOLD, TAG_STRONG);
						classToElement(cell, CLASS_EXC_ITALIC, TAG_EM);
						classToElement(cell, CLASS_EXC_UNDERLINE, TAG_U);
					}
				}
				
				// style
				if (cell.hasAttribute("style")) {
		
					removeStyle(cell, STYLE_MAX_HEIGHT);
					removeStyle(cell, STYLE_MIN_WIDTH);
					removeStyle(cell, STYLE_WIDTH);
					removeStyle(cell, STYLE_WORD_WRAP);
					
					// Descendants lose max-height only when the cell itself carries a style
					// attribute.
					for (TagNode node : cell.getAllElementsList(true)) {
						removeStyle(node, STYLE_MAX_HEIGHT);
					}
				}
			}
		}
	}
	
	private boolean isExcellentableRowHeader(TagNode cell) {
		return cell.hasAttribute("class") && cell.getAttributeByName("class").contains("td-header-data");
	}
	
	private void classToElement(TagNode cell, String className, String tagName) {
		if (cell.hasAttribute("class")) {
			String oldClass = cell.getAttributeByName("class");
			
			if (oldClass.contains(className)) {
				cell.addAttribute("class", oldClass.replaceAll(className, ""));
				TagNode wrapper = new TagNode(tagName);
				// The existing children move into the wrapper, which then becomes the cell's only
				// child.
				wrapper.addChildren(cell.getAllChildren());
				cell.removeAllChildren();
				cell.insertChild(0, wrapper);
			}
		}
	}
	
	/**
	 * Example: style 'width: 100px; color:red' with width becomes ' color:red'. Nodes without a
	 * style are left untouched, and the attribute stays even if it ends up empty.
	 */
	private void removeStyle(TagNode node, String styleName) {
		if (node.hasAttribute("style")) {
			String oldStyle = node.getAttributeByName("style");
			String styleRegex = getStyleRegex(styleName);
			String newStyle = oldStyle.replaceAll(styleRegex, "");
			node.addAttribute("style", newStyle);
		}
	}
	
	/**
	 * For "width" this builds the pattern width:\s*[^;]*;? where the value part matches up to the
	 * declaration's own semicolon.
	 */
	private String getStyleRegex(String styleName) {
		return styleName + ":\\s*" + VALUE_REGEX + ";?";
	}

}
