/*
 * Replaces each information macro in a page tree with a highlight macro built by
 * HighlightMacroBuilder. process selects every element whose class holds the information-macro
 * token, including nested ones. For each one it derives the new macro's CSS class by renaming that
 * token and picks an SVG icon class from the first aui-icon descendant. It then takes the first
 * macro-body element as the new body, after moving the first title element to the front of that
 * body. TagUtil.replaceTagNode then swaps the new node in place of the old macro.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceContent;
import hu.evbeno.plugin.confluence.contentexporter.model.Statistics;
import hu.evbeno.plugin.confluence.contentexporter.util.HighlightMacroBuilder;
import hu.evbeno.plugin.confluence.contentexporter.util.SvgIconUtil;
import hu.evbeno.plugin.confluence.contentexporter.util.TagUtil;

import java.util.List;
import java.util.regex.Pattern;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.conditional.ITagNodeCondition;
import org.htmlcleaner.conditional.TagNodeAttNameValueRegexCondition;

/**
 * Recognises info macros in the page and replaces these with the custom colored info macro.
 */
public class PdfInfoMacroProcessor extends PageProcessor {
    /**
     * The token must be bounded by whitespace or the string ends, so a class like
     * "confluence-information-macro-body" is not selected as a macro.
     */
    public static final Pattern ATTRIBUTE_VALUE_PATTERN_INFORMATION_MACRO = Pattern.compile("(\\s|^)" +
            "confluence-information-macro(\\s|$)");

    public static final Pattern ATTRIBUTE_VALUE_PATTERN_AUI_ICON = Pattern.compile("(\\s|^)aui-icon(\\s|$)");

    private static final String CLASS = "class";

    public static final Pattern ATTRIBUTE_NAME_PATTERN_CLASS = Pattern.compile(CLASS);

    private static final boolean RECURSIVE = true;

    @Override
    public void process(ConfluenceContent page, TagNode rootNode, TagNode viewNode, ExportContext exportContext,
                        Statistics statistics) {
        // The element list is built before any replacement, so replacing one macro does not change
        // which elements are visited.
        for (TagNode informationMacro : getInformationMacros(rootNode, createInformationMacroCondition())) {
            processCexHighlightMacro(informationMacro);
        }
    }

    private static List<? extends TagNode> getInformationMacros(TagNode rootNode,
                                                                ITagNodeCondition informationMacroCondition) {
        return rootNode.getElementList(informationMacroCondition, RECURSIVE);
    }

    private TagNodeAttNameValueRegexCondition createInformationMacroCondition() {
        return new TagNodeAttNameValueRegexCondition(
                ATTRIBUTE_NAME_PATTERN_CLASS,
                ATTRIBUTE_VALUE_PATTERN_INFORMATION_MACRO
        );
    }

    private void processCexHighlightMacro(TagNode informationMacro) {
        TagUtil.replaceTagNode(informationMacro, createCexHighlightMacro(informationMacro));
    }

    private TagNode createCexHighlightMacro(TagNode informationMacro) {
        // Only the token is renamed; any other classes on the macro, such as a type class, carry
        // over to the highlight macro.
        String confluenceHighlightMacroCssClass = getClassAttribute(informationMacro)
                .replace("confluence-information-macro", "confluence-highlight-macro");

        HighlightMacroBuilder builder = HighlightMacroBuilder.createHighlightMacroBuilder(
                confluenceHighlightMacroCssClass, getSvgIconCssClass(informationMacro));

        // The body is read after the class and icon lookups, because building it moves the title
        // node within the tree.
        return builder.buildMacro(createInformationMacroBody(informationMacro));
    }


    private static String getClassAttribute(TagNode informationMacro) {
        return informationMacro.getAttributeByName(CLASS);
    }

    private String getSvgIconCssClass(TagNode informationMacro) {
        String originalCssClass = getInformationMacroIconCssClass(informationMacro);
        SvgIconUtil.InfoMacroCssClass infoMacroCssClass = SvgIconUtil.getInfoMacroCssClassFromAuiIcon(originalCssClass);
        return infoMacroCssClass.getCssClass();
    }


    /**
     * Returns null when the macro has no element with the body class; that null is passed on to
     * buildMacro as is.
     */
    private TagNode createInformationMacroBody(TagNode informationMacro) {
        TagNode informationMacroBody = null;
        List<? extends TagNode> bodies = TagUtil.getElementsHasClass(informationMacro,
                "confluence-information-macro-body");
        if (!bodies.isEmpty()) {
            informationMacroBody = bodies.get(0);
            moveMacroTitle(informationMacroBody, informationMacro);
        }
        return informationMacroBody;
    }

    private void moveMacroTitle(TagNode informationMacroBody, TagNode informationMacro) {
        // Only the first "title" element is moved; if it already sits inside the body, it is moved
        // to the body's first position.
        List<? extends TagNode> titles = TagUtil.getElementsHasClass(informationMacro, "title");
        if (!titles.isEmpty()) {
            moveMacroTitleIntoMacroBody(informationMacroBody, titles.get(0));
        }
    }

    /**
     * Yields an empty class when no aui-icon descendant exists, leaving the mapping to
     * SvgIconUtil.
     */
    private String getInformationMacroIconCssClass(TagNode informationMacro) {
        String result = "";
        List<? extends TagNode> iconTagNodes = informationMacro.getElementList(createAuiIconCondition(), RECURSIVE);
        if (!iconTagNodes.isEmpty()) {
            result = getClassAttribute(iconTagNodes.get(0));
        }
        return result;
    }

    private static TagNodeAttNameValueRegexCondition createAuiIconCondition() {
        return new TagNodeAttNameValueRegexCondition(
                ATTRIBUTE_NAME_PATTERN_CLASS,
                ATTRIBUTE_VALUE_PATTERN_AUI_ICON
        );
    }

    private void moveMacroTitleIntoMacroBody(TagNode macroBody, TagNode title) {
        // The title must leave its old parent before insertion, so it appears once, as the body's
        // first child.
        title.removeFromTree();
        macroBody.insertChild(0, title);
    }

}
