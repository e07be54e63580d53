/*
 * Renames one of two lozenge CSS classes on span elements by appending the suffix -pre68. The
 * search runs recursively from rootNode. Only spans that have a class attribute are examined, and
 * each span gets at most one of the two renames.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.standalone;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.PageProcessor;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceContent;
import hu.evbeno.plugin.confluence.contentexporter.model.Statistics;

import java.util.List;

import org.htmlcleaner.TagNode;

public class LozengeUpdaterPageProcessor extends PageProcessor {

    @Override
    public void process(ConfluenceContent page, TagNode rootNode,
                        TagNode viewNode, ExportContext exportContext, Statistics statistics) {
        @SuppressWarnings("unchecked")
        List<? extends TagNode> spans = rootNode.getElementListByName("span", true);
        for (TagNode span : spans) {
            if (span.hasAttribute("class")){
                String cssClass = span.getAttributeByName("class");
                // current is tested before complete, so a span holding both classes only has
                // current renamed. The test is a substring match, so a class already carrying the
                // -pre68 suffix still matches. replaceAll changes every occurrence: "aui-lozenge
                // aui-lozenge-current" becomes "aui-lozenge aui-lozenge-current-pre68".
                if (cssClass.contains("aui-lozenge-current")){
                    span.addAttribute("class",cssClass.replaceAll("aui-lozenge-current","aui-lozenge-current-pre68"));
                } else if (cssClass.contains("aui-lozenge-complete")){
                    span.addAttribute("class",cssClass.replaceAll("aui-lozenge-complete","aui-lozenge-complete-pre68"));
                }
            }
        }

    }
}
