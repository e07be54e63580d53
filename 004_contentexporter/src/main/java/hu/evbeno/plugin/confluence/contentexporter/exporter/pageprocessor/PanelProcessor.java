/*
 * Replaces each element whose class attribute has `panel` as a whole word with a highlight macro
 * node. `HighlightMacroBuilder` builds that node from the `style` of the panel's first
 * `panelContent` descendant and that descendant's filtered children. A panel lacking
 * `panelContent` or that `style` raises `CexException` before the tree is changed, so it is logged
 * and left in place while the other panels are still converted.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor;

import hu.evbeno.plugin.confluence.contentexporter.exception.CexException;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceContent;
import hu.evbeno.plugin.confluence.contentexporter.model.Statistics;
import hu.evbeno.plugin.confluence.contentexporter.util.HighlightMacroBuilder;
import hu.evbeno.plugin.confluence.contentexporter.util.TagUtil;

import java.util.List;
import java.util.regex.Pattern;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.conditional.ITagNodeCondition;
import org.htmlcleaner.conditional.TagNodeAttNameValueRegexCondition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PanelProcessor extends PageProcessor {

  private static final Logger logger = LoggerFactory.getLogger(PanelProcessor.class);

  private static final String CLASS = "class";
  private static final Pattern cssClassPattern = Pattern.compile(CLASS);

  @Override
  public void process(ConfluenceContent page, TagNode rootNode, TagNode viewNode, ExportContext exportContext, Statistics statistics) {
    ITagNodeCondition panelNodeCondition = createCssConditionWithClass("panel");

    // All panels are collected before any replacement.
    List<? extends TagNode> panelTagNodes = rootNode.getElementList(panelNodeCondition, true);

    for (TagNode panelTagNode : panelTagNodes) {
      try {
        insertCexHighLightTagNode(panelTagNode);
      } catch (CexException e) {
        logger.error(e.getMessage());
      }
    }
  }

  private ITagNodeCondition createCssConditionWithClass(String className) {
    // With `panel` the value pattern accepts "panel" and "x panel y" but rejects "panelContent",
    // because the name must be bounded by whitespace or the ends of the value.
    return new TagNodeAttNameValueRegexCondition(cssClassPattern, Pattern.compile("(\\s|^)" + className + "(\\s|$)"));
  }

  private void insertCexHighLightTagNode(TagNode panelTagNode) {
    ITagNodeCondition panelContentCondition = createCssConditionWithClass("panelContent");
    List<? extends TagNode> panelContentTagNodes = panelTagNode.getElementList(panelContentCondition, true);
    if (panelContentTagNodes.isEmpty()) {
      throw new CexException("Missing 'panelContent' tag in 'panel' tag");
    }
    // Only the first match is used.
    TagNode panelContentTagNode = panelContentTagNodes.get(0);
    TagNode cexHighlightMacroTagNode = createCexHighlightMacroTagNode(panelContentTagNode);

    TagNode parentNode = panelTagNode.getParent();
    // The index is taken before removal, so inserting at that index after `removeFromTree` puts
    // the macro where the panel was.
    int indexOfPanelTagNode = parentNode.getChildIndex(panelTagNode);

    panelTagNode.removeFromTree();
    parentNode.insertChild(indexOfPanelTagNode, cexHighlightMacroTagNode);
  }

  private TagNode createCexHighlightMacroTagNode(TagNode panelContentTagNode) {
    String colorStyle = panelContentTagNode.getAttributeByName("style");

    // A missing `style` stops the conversion before the panel is removed, so the panel stays
    // unchanged.
    if (colorStyle == null) {
      throw new CexException("Missing 'style' attribute in 'panelContent' tag");
    }
    HighlightMacroBuilder builder = HighlightMacroBuilder.createPanelMacroBuilder(colorStyle);

    TagNode confluenceInformationMacroBodyTagNode = createPanelBodyTagNode(panelContentTagNode);

    return builder.buildMacro(confluenceInformationMacroBodyTagNode);
  }


  private TagNode createPanelBodyTagNode(TagNode panelContentTagNode) {
    TagNode confluenceInformationMacroBodyTagNode = new TagNode("div");
    confluenceInformationMacroBodyTagNode.addAttribute("class", "confluence-information-macro-body");
    // Only the parts kept by `TagUtil.removeEmptyContentParts` become the macro body.
    confluenceInformationMacroBodyTagNode.addChildren(TagUtil.removeEmptyContentParts(panelContentTagNode.getAllChildren()));

    return confluenceInformationMacroBodyTagNode;
  }
}
