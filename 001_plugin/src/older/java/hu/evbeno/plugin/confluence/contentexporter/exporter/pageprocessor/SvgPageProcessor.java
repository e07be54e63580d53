/*
 * Points emoticon images that use SVG files at PNG files instead. Every element whose class
 * matches the emoticon pattern is examined. A non-empty src ending in svg has those three
 * characters replaced by png, so .../smile.svg becomes .../smile.png; other sources are left as
 * they are.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceContent;
import hu.evbeno.plugin.confluence.contentexporter.model.Statistics;

import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.conditional.ITagNodeCondition;
import org.htmlcleaner.conditional.TagNodeAttNameValueRegexCondition;

public class SvgPageProcessor extends PageProcessor {

	@Override
	public void process(ConfluenceContent page, TagNode rootNode,
			TagNode viewNode, ExportContext exportContext, Statistics statistics) {

		ITagNodeCondition condition = new TagNodeAttNameValueRegexCondition(Pattern.compile("class"), Pattern.compile("emoticon emoticon.*"));		
		List<? extends TagNode> emoticons = rootNode.getElementList(condition, true);
		
		for (TagNode emoticon : emoticons) {
			String src = emoticon.getAttributeByName("src");
			if (!StringUtils.isEmpty(src) && src.substring(src.length() - 3).equals("svg")) {
				src = src.substring(0, src.length() - 3) + "png";

				emoticon.addAttribute("src", src);
			}
		}			

	}

}
