package hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.cloud;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.PageProcessor;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceContent;
import hu.evbeno.plugin.confluence.contentexporter.model.Statistics;
import hu.evbeno.plugin.confluence.contentexporter.util.HighlightMacroBuilder;

import java.util.List;
import java.util.regex.Pattern;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.conditional.ITagNodeCondition;
import org.htmlcleaner.conditional.TagNodeAttNameValueRegexCondition;

/**
 * Decision macro in cloud export contains
 * an ordered list.
 *
 * After that this processor splits the ordered list on ITEMS.
 * Every item is converted to one decision macro.
 *
 * Before:
 *```
 * <ol class="decision-list" start="1">
 *  <li>I found this is how it is export now</li>
 *  <li>Is it weird?</li>
 * </ol>
 *```
 *
 * After:
 *```
 * <div class="panel" style="border-width: 1px;">
 *  <div class="panelContent confluence-information-macro confluence-information-macro-information aui-message aui-message-decision">
 *    <p class="title"><span class="aui-icon icon-decision emojitext emoji-24">:decision:</span><span
 *      class="confluence-information-macro-body"> <span class="emoji">:decision:</span> Decision</span></p>
 *    <div class="confluence-information-macro-body">
 *      <p>I found this is how it is export now</p>
 *    </div>
 *  </div>
 * </div>
 *
 * <div class="panel" style="border-width: 1px;">
 *  <div class="panelContent confluence-information-macro confluence-information-macro-information aui-message aui-message-decision">
 *    <p class="title"><span class="aui-icon icon-decision emojitext emoji-24">:decision:</span><span
 *      class="confluence-information-macro-body"> <span class="emoji">:decision:</span> Decision</span></p>
 *    <div class="confluence-information-macro-body">
 *      <p>Is it weird?</p>
 *    </div>
 *  </div>
 * </div>
 *```
 */
public class DecisionNodeMacroProcessor extends PageProcessor {

    private static final String CLASS = "class";

    @Override
    public void process(final ConfluenceContent page, final TagNode rootNode, final TagNode viewNode,
                        ExportContext exportContext, Statistics statistics) {

        // Matches "decision-list" only as a whole class token.
        final ITagNodeCondition decisionListCondition = new TagNodeAttNameValueRegexCondition(
                Pattern.compile(CLASS),
                Pattern.compile("(\\s|^)decision-list(\\s|$)")
        );

        // All matching lists are collected before any are detached and replaced.
        List<? extends TagNode> decisionMacros = rootNode.getElementList(decisionListCondition, true);
        for (TagNode decisionListTagNode : decisionMacros) {
            transformListToDecisionMacros(decisionListTagNode);
        }

    }

    private void transformListToDecisionMacros(final TagNode decisionListTagNode) {
        final TagNode parentNode = decisionListTagNode.getParent();
        // The index is read before removal, so the macros take the list's former place. A list at
        // index 2 with two items yields macros at indexes 2 and 3, in item order.
        int indexOfDecisionList = parentNode.getChildIndex(decisionListTagNode);
        decisionListTagNode.removeFromTree();
        // The lookup is recursive, so li elements in nested lists also produce their own macros.
        for (TagNode decisionMacroTagNode : decisionListTagNode.getElementListByName("li", true)) {
            TagNode cexHighlightMacroTagNode = createCexHighlightMacroTagNode(decisionMacroTagNode);

            parentNode.insertChild(indexOfDecisionList++, cexHighlightMacroTagNode);
        }
    }

    /**
     * <div class="panel" style="border-width: 1px;">
     *        <div class="panelContent confluence-information-macro confluence-information-macro-information aui-message aui-message-decision">
     *          <p class="title"><span class="aui-icon icon-decision emojitext emoji-24">:decision:</span><span class="confluence-information-macro-body"> <span class="emoji">:decision:</span> Decision</span></p>
     *          <div class="confluence-information-macro-body">
     *            <p>content...</p>
     *          </div>
     *        </div>
     * </div>
     */
    private TagNode createCexHighlightMacroTagNode(final TagNode decisionMacroTagNode) {

        TagNode macroBodyTagNode = createDecisionMacroBodyTagNode(decisionMacroTagNode);
        HighlightMacroBuilder builder = HighlightMacroBuilder.createDecisionMacroBuilder();
        return builder.buildMacro(macroBodyTagNode);
    }

    private TagNode createDecisionMacroBodyTagNode(final TagNode decisionMacroTagNode) {
        final TagNode macroBodyTagNode = new TagNode("div");
        macroBodyTagNode.addAttribute(CLASS, "confluence-information-macro-body");
        final TagNode paragraphNodeForContent = new TagNode("p");
        // The item's child nodes become the paragraph content. The li element itself is not kept.
        paragraphNodeForContent.addChildren(decisionMacroTagNode.getAllChildren());
        macroBodyTagNode.addChild(paragraphNodeForContent);
        return macroBodyTagNode;
    }
}
