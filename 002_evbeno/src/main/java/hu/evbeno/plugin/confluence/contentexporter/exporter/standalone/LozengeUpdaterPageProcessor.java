/*
 * Rewrites the CSS classes of spans in a rendered page so that current and complete lozenges get
 * class names with a -pre68 suffix.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.standalone;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.PageProcessor;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceContent;
import hu.evbeno.plugin.confluence.contentexporter.model.Statistics;
import hu.evbeno.plugin.confluence.contentexporter.util.TagUtil;

import java.util.List;

import org.htmlcleaner.TagNode;

/**
 * Simply translates aui-lozenge classes to pre Confluence 6.8 for styling.
 */
public class LozengeUpdaterPageProcessor extends PageProcessor {

    @Override
    public void process(ConfluenceContent page, TagNode rootNode, TagNode viewNode, ExportContext exportContext, Statistics statistics) {

        // Passing true makes the search recursive, so spans nested anywhere under the root are
        // visited, not only direct children.
        List<? extends TagNode> spans = rootNode.getElementListByName("span", true);
        for (TagNode span : spans) {
            if (span.hasAttribute("class")) {
                String cssClass = span.getAttributeByName("class");
                // The branches are exclusive, so a span carrying both classes has only the current
                // one renamed. replaceAll takes a regex, and these class names hold no special
                // characters. For example, "aui-lozenge aui-lozenge-current" becomes "aui-lozenge
                // aui-lozenge-current-pre68".
                if (cssClass.contains("aui-lozenge-current")) {
                    TagUtil.addOrReplaceAttribute(span, "class", cssClass.replaceAll("aui-lozenge-current", "aui-lozenge-current-pre68"));
                } else if (cssClass.contains("aui-lozenge-complete")) {
                    TagUtil.addOrReplaceAttribute(span, "class", cssClass.replaceAll("aui-lozenge-complete", "aui-lozenge-complete-pre68"));
                }
            }
        }
    }
}
