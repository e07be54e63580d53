/*
 * Finds every element, at any depth, whose class list holds confluence-information-macro, and
 * wraps each one in a new div with class cex-information-macro at the same position in its parent.
 * The regex accepts the class name only as a whole word, bounded by whitespace or by the ends of
 * the attribute.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceContent;
import hu.evbeno.plugin.confluence.contentexporter.model.Statistics;

import java.util.List;
import java.util.regex.Pattern;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.conditional.ITagNodeCondition;
import org.htmlcleaner.conditional.TagNodeAttNameValueRegexCondition;

/**
 * Wraps the root node of the confluence information macro into a div
 * with the cex-information-macro class.
 */
public class PdfInfoMacroProcessor extends PageProcessor {

	@Override
	public void process(ConfluenceContent page, TagNode rootNode, TagNode viewNode, ExportContext exportContext, Statistics statistics) {
		ITagNodeCondition condition = new TagNodeAttNameValueRegexCondition(Pattern.compile("class"), Pattern.compile("(\\s|^)confluence-information-macro(\\s|$)"));		
		List<? extends TagNode> infoMacros = rootNode.getElementList(condition, true);
		
		for (TagNode infoMacro : infoMacros) {
			TagNode parentNode = infoMacro.getParent();
			// The index is read before removal so that the wrapper goes back exactly where the
			// macro was, which keeps sibling order.
			int indexOfInfoMacro = parentNode.getChildIndex(infoMacro);
			infoMacro.removeFromTree();
			
			TagNode newInfoMacroNode = new TagNode("div");
			newInfoMacroNode.addAttribute("class", "cex-information-macro");
			newInfoMacroNode.addChild(infoMacro);
			parentNode.insertChild(indexOfInfoMacro, newInfoMacroNode);
		}
	}
}
