/*
 * Builds an htmlcleaner tag tree that wraps a macro body in a highlight-panel layout: an outer
 * div, a div carrying the macro's CSS classes, and a one-row table whose first cell holds an icon
 * span and whose second holds the body. The factory methods choose the pair of classes. The two
 * panel builders are shared constants, which works because an instance keeps only final strings
 * and builds a fresh tree on every call.
 */
package hu.evbeno.plugin.confluence.contentexporter.util;

import java.util.Arrays;

import org.htmlcleaner.TagNode;

public class HighlightMacroBuilder {

    private final static String CLASS = "class";
    /**
     * Background color that marks a panel as a note; it is matched as a case-sensitive substring.
     */
    private final static String SOFT_LAVENDER_COLOR_CODE = "#EAE6FF";

    private final static HighlightMacroBuilder NOTE_PANEL_MACRO_BUILDER =
            createHighlightMacroBuilder("confluence-highlight-macro confluence-highlight-macro-note-panel",
                    SvgIconUtil.InfoMacroCssClass.NOTE.getCssClass());

    private final static HighlightMacroBuilder EMPTY_PANEL_MACRO_BUILDER =
            createHighlightMacroBuilder("confluence-highlight-macro confluence-highlight-macro-custom",
                    SvgIconUtil.InfoMacroCssClass.EMPTY.getCssClass());

    private final String macroCssClass;
    private final String macroIconCssClass;

    private HighlightMacroBuilder(String macroCssClass, String macroIconCssClass) {
        this.macroCssClass = macroCssClass;
        this.macroIconCssClass = macroIconCssClass;
    }

    /**
     * Picks a shared builder by color: 'background-color: #EAE6FF' selects the note panel, while
     * '#eae6ff' or any other color falls back to the plain custom panel. A null colorStyle throws
     * NullPointerException.
     */
    public static HighlightMacroBuilder createPanelMacroBuilder(String colorStyle) {
        HighlightMacroBuilder result;
        if (colorStyle.contains(SOFT_LAVENDER_COLOR_CODE)) {
            result = NOTE_PANEL_MACRO_BUILDER;
        } else {
            result = EMPTY_PANEL_MACRO_BUILDER;
        }
        return result;
    }

    /**
     * Returns a new decision builder on each call, unlike the shared panel builders.
     */
    public static HighlightMacroBuilder createDecisionMacroBuilder() {
        String decisionMacroCssClass = "confluence-highlight-macro confluence-highlight-macro-decision";
        return createHighlightMacroBuilder(decisionMacroCssClass, SvgIconUtil.InfoMacroCssClass.DECISION.getCssClass());
    }

    public static HighlightMacroBuilder createHighlightMacroBuilder(String macroCssClass, String svgIconCssClass) {
        return new HighlightMacroBuilder(macroCssClass, svgIconCssClass);
    }

    /**
     * macroBody becomes the child of the second cell; the resulting nesting is
     * div.cex-highlight-macro > div > table > tr > (icon td, body td). The icon span's class comes
     * from getCssClass, e.g. 'highlight-macro-icon note-macro' for the note panel.
     */
    public TagNode buildMacro(TagNode macroBody) {
        TagNode highlightMacro = new TagNode("div");
        TagUtil.addOrReplaceAttribute(highlightMacro, CLASS, "cex-highlight-macro");

        TagNode confluenceHighlightMacro = new TagNode("div");
        TagUtil.addOrReplaceAttribute(confluenceHighlightMacro, CLASS, macroCssClass);

        TagNode macroIconTagNode = new TagNode("span");
        macroIconTagNode.addAttribute(CLASS, macroIconCssClass);
        macroIconTagNode.addAttribute("title", "icon");
        macroIconTagNode.addAttribute("role", "img");

        TagNode highlightMacroTable = createTagNodeWithClass("table", "confluence-highlight-macro-table");

        TagNode tableRow = createTagNodeWithClass("tr", "confluence-highlight-macro-table-row");

        TagNode tdIcon = createTagNodeWithClass("td", "highlight-macro-table-cell macro-icon vertical-top");
        TagNode tdBody = createTagNodeWithClass("td", "highlight-macro-table-cell macro-body");

        tdIcon.addChild(macroIconTagNode);
        tdBody.addChild(macroBody);

        tableRow.addChildren(Arrays.asList(tdIcon, tdBody));

        highlightMacroTable.addChild(tableRow);

        confluenceHighlightMacro.addChild(highlightMacroTable);
        highlightMacro.addChild(confluenceHighlightMacro);

        return highlightMacro;

    }

    private TagNode createTagNodeWithClass(String tagName, String cls) {
        TagNode tag = new TagNode(tagName);
        tag.addAttribute(CLASS, cls);

        return tag;
    }
}
