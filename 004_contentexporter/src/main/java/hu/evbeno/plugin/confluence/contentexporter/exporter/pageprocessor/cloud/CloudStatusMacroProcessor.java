/*
 * Recolours status lozenges by rewriting their class: elements with aui-lozenge-current get
 * aui-lozenge-moved, then elements with aui-lozenge-complete get aui-lozenge-current.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.cloud;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.PageProcessor;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceContent;
import hu.evbeno.plugin.confluence.contentexporter.model.Statistics;
import hu.evbeno.plugin.confluence.contentexporter.util.TagUtil;

import java.util.List;

import org.htmlcleaner.TagNode;

/**
 * Process status macros in Confluence Cloud pages:
 * replaces current state colors (yellow) to different shades of yellow and done state colors (blue) to yellow.
 */
public class CloudStatusMacroProcessor extends PageProcessor {

    private static final String YELLOW_STATUS_CSS_CLASS = "aui-lozenge-current";
    private static final String NEW_YELLOW_CSS_CLASS = "aui-lozenge-moved";
    private static final String BLUE_STATUS_CSS_CLASS = "aui-lozenge-complete";

    @Override
    public void process(ConfluenceContent page, TagNode rootNode, TagNode viewNode, ExportContext exportContext, Statistics statistics) {
        // The current-to-moved pass must run first; if it ran second, it would also catch the
        // lozenges just turned from complete to current and move them on to aui-lozenge-moved.
        getYellowStatuses(rootNode)
                .forEach(this::replaceYellowToNewYellow);

        // Looked up after the first pass, so the list reflects the tree with the yellow lozenges
        // already renamed.
        getBlueStatuses(rootNode)
                .forEach(this::replaceBlueToYellow);
    }

    private List<? extends TagNode> getYellowStatuses(TagNode rootNode) {
        return TagUtil.getElementsHasClass(rootNode, YELLOW_STATUS_CSS_CLASS);
    }

    private void replaceYellowToNewYellow(TagNode yellowStatus) {
        replaceCssClass(yellowStatus, YELLOW_STATUS_CSS_CLASS, NEW_YELLOW_CSS_CLASS);
    }

    private static List<? extends TagNode> getBlueStatuses(TagNode rootNode) {
        return TagUtil.getElementsHasClass(rootNode, BLUE_STATUS_CSS_CLASS);
    }

    private void replaceBlueToYellow(TagNode blueStatus) {
        replaceCssClass(blueStatus, BLUE_STATUS_CSS_CLASS, YELLOW_STATUS_CSS_CLASS);
    }

    private void replaceCssClass(TagNode statusNode, String oldCss, String newCss) {
        final String cssClass = statusNode.getAttributeByName("class");
        // String.replace swaps every occurrence of the old name in the class value and keeps the
        // rest, so "aui-lozenge aui-lozenge-complete" becomes "aui-lozenge aui-lozenge-current".
        final String newCssClass = cssClass.replace(oldCss, newCss);
        TagUtil.addOrReplaceAttribute(statusNode, "class", newCssClass);
    }

}
