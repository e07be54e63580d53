/*
 * Renames two AUI lozenge CSS classes on each span of an exported page by adding a pre68 suffix,
 * rewriting each span's class attribute through the shared attribute helper.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.standalone;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.PageProcessor;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceContent;
import hu.evbeno.plugin.confluence.contentexporter.model.Statistics;
import hu.evbeno.plugin.confluence.contentexporter.util.HtmlCleanerUtil;

import java.util.List;

import org.htmlcleaner.TagNode;

public class LozengeUpdaterPageProcessor extends PageProcessor {
  @Override
  public void process(ConfluenceContent page, TagNode rootNode, TagNode viewNode, ExportContext exportContext, Statistics statistics) {

    // The true flag makes the search recursive, so spans nested at any depth under the root are
    // collected.
    List<? extends TagNode> spans = rootNode.getElementListByName("span", true);

    for (TagNode span : spans) {
      if (span.hasAttribute("class")) {
        String cssClass = span.getAttributeByName("class");

        // Only the first matching class is renamed: "aui-lozenge-current aui-lozenge-complete"
        // becomes "aui-lozenge-current-pre68 aui-lozenge-complete" because the else branch is
        // skipped.
        if (cssClass.contains("aui-lozenge-current")) {
          HtmlCleanerUtil.addOrReplaceAttribute(span, "class", cssClass.replaceAll("aui-lozenge-current",
                                                                   "aui-lozenge-current-pre68"));
        } else if (cssClass.contains("aui-lozenge-complete")) {
          // replaceAll reads its pattern as a regex, but these names hold only letters and
          // hyphens, so they match literally.
          HtmlCleanerUtil.addOrReplaceAttribute(span, "class", cssClass.replaceAll("aui-lozenge-complete",
                                                                   "aui-lozenge-complete-pre68"));
        }
      }
    }
  }
}
