/*
 * Adds word-wrap:break-word to the style of each table it is given, appending it after any
 * existing style.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor;

import org.htmlcleaner.TagNode;

/**
 * For long paragraphs inside table cells we have to break the word by adding a style
 */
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
	 * Example: style 'color:red' becomes 'color:red; word-wrap:break-word', and a table with no
	 * style gets just 'word-wrap:break-word'.
	 */
	private void setStyleToElement(TagNode element, String styleName, String styleValue) {
		String newStyle = "";
		
		if (element.hasAttribute(ATT_STYLE)) {
			String currentStyle = element.getAttributeByName(ATT_STYLE);
			newStyle = currentStyle + "; ";
		}
		
		newStyle += styleName + ":" + styleValue;
		element.addAttribute(ATT_STYLE, newStyle);
	}

}
