/*
 * Turns colour markup into attributes the export output can render, in two passes over the tree.
 * First, each element carrying data-highlight-colour has that value moved into a bgcolor
 * attribute. Then each export-context style whose key contains "inline_style" is parsed as CSS.
 * For each rule whose selector names data-colorid, its color declaration is prepended to the style
 * of the elements with that colour id, except for rules marked with data-color-mode "dark". The
 * context is stored in a field by process and read later by processInlineStyles, so process must
 * run first on each call.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceContent;
import hu.evbeno.plugin.confluence.contentexporter.model.Statistics;
import hu.evbeno.plugin.confluence.contentexporter.util.CSSParserHelper;
import hu.evbeno.plugin.confluence.contentexporter.util.TagUtil;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.conditional.TagNodeAttNameValueRegexCondition;
import org.w3c.dom.css.CSSRule;

/**
 * Process background-color and text-color
 */
public class ColorStyleProcessor extends PageProcessor {

	/**
	 * Overwritten on every process call, so one instance must not handle two pages at the same
	 * time.
	 */
	private ExportContext exportContext;
	
	private final String DATA_HIGHLIGHT_COLOUR = "data-highlight-colour";
	
	private static final String DATA_COLOR_ID = "data-colorid";
	private static final String DATA_COLOR_MODE = "data-color-mode";
	/**
	 * Matches attribute names when looking up elements by colour id.
	 */
	private static final Pattern ATTRIBUTE_NAME_PATTERN_DATA_COLOR_ID = Pattern.compile(DATA_COLOR_ID);

	@Override
	public void process(ConfluenceContent page, TagNode rootNode, TagNode viewNode, ExportContext exportContext, Statistics statistics) {
		this.exportContext = exportContext;
		processColors(rootNode);
	}

	private void processColors(TagNode rootNode) {
		List<? extends TagNode> nodesWithBackgroundColor = rootNode.getElementListHavingAttribute(DATA_HIGHLIGHT_COLOUR, true);
		for(TagNode node : nodesWithBackgroundColor)
			setBackgroundColorAttribute(node);
		
		processInlineStyles(rootNode);
	}

	/**
	 * For example, data-highlight-colour="#ffff00" becomes bgcolor="#ffff00" and the original
	 * attribute is dropped.
	 */
	private void setBackgroundColorAttribute(TagNode tagNode) {
		String color = tagNode.getAttributeByName(DATA_HIGHLIGHT_COLOUR);
		tagNode.removeAttribute(DATA_HIGHLIGHT_COLOUR);
		tagNode.addAttribute("bgcolor", color);
	}

	private void processInlineStyles(TagNode rootNode) {
		for(Map.Entry<String, String> entry : exportContext.getStyles().entrySet()) {
			if (entry.getKey().contains("inline_style")) {
				processTextColors(rootNode, entry.getValue());
			}
		}
	}

	private void processTextColors(TagNode rootNode, String style) {
		CSSParserHelper parserHelper = new CSSParserHelper(style);
		// A stylesheet may hold several such rules, one per colour id, and each is applied on its
		// own.
		List<CSSRule> rulesWithDataColorId = parserHelper.rulesWithSelector(DATA_COLOR_ID);
		if (!rulesWithDataColorId.isEmpty()) {
			for(CSSRule colorRule : rulesWithDataColorId) {
				saveColorByDataColorId(parserHelper, colorRule, rootNode);
			}
		}
	}

	private void saveColorByDataColorId(CSSParserHelper parserHelper, CSSRule colorRule, TagNode rootNode) {
		String colorValue = parserHelper.getDeclarationValue(colorRule, "color");
		String dataColorId = parserHelper.getSelectorValue(colorRule, DATA_COLOR_ID);
		String colorMode = parserHelper.getSelectorValue(colorRule, DATA_COLOR_MODE);
		// Rules with no colour-mode selector give a null mode and are still applied; only the dark
		// variant is skipped, which keeps light-mode colours.
		if (!"dark".equals(colorMode))
			saveColorAttribute(rootNode, dataColorId, colorValue);
	}

	private void saveColorAttribute(TagNode rootNode, String dataColorId, String colorValue) {
		List<? extends TagNode> nodesWithColor = rootNode.getElementList(createDataColorIdCondition(dataColorId), true);
		nodesWithColor.forEach(tagNode -> addColorStyle(tagNode, colorValue));
	}
	
	private void addColorStyle(TagNode tagNode, String color) {
		final String STYLE = "style";
		String newStyle = String.format("color: %s", color);
		if (tagNode.hasAttribute(STYLE)) {
			String style = tagNode.getAttributeByName(STYLE);
			// The new colour goes first, so a color already present in the style comes later and
			// wins under CSS rules. For example, "font-weight: bold" becomes "color: #333;
			// font-weight: bold".
			newStyle = String.format("%s; %s", newStyle, style);
		}
		TagUtil.addOrReplaceAttribute(tagNode, STYLE, newStyle);
	}
	
	private TagNodeAttNameValueRegexCondition createDataColorIdCondition(String colorId) {
		// The colour id is compiled as a regular expression, not as a literal, so any regex
		// characters in it act as pattern syntax.
		return new TagNodeAttNameValueRegexCondition(ATTRIBUTE_NAME_PATTERN_DATA_COLOR_ID, Pattern.compile(colorId));
	}
}
