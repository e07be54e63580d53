/*
 * Pulls each style element out of the page tree and registers its CSS with the export context
 * under a generated key "inline_style_N". A comment node carrying the same key takes the element's
 * place, marking where the CSS sat.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceContent;
import hu.evbeno.plugin.confluence.contentexporter.model.Statistics;

import java.util.List;

import org.htmlcleaner.CommentNode;
import org.htmlcleaner.TagNode;

public class StyleExtractorProcessor extends PageProcessor {
    private static final String INLINE_STYLE_PREFIX = "inline_style_";

    /**
     * Grows across process calls on the same instance, so keys from different pages do not
     * collide.
     */
    private long inlineStyleId = 1;

    @Override
    public void process(ConfluenceContent page, TagNode rootNode, TagNode viewNode, ExportContext exportContext,
                        Statistics statistics) {
        List<? extends TagNode> styleNodes = rootNode.getElementListByName("style", true);
        for (TagNode styleNode : styleNodes) {
            long newId = inlineStyleId++;
            String newPlaceholder = INLINE_STYLE_PREFIX + newId;
            String css = styleNode.getText().toString();
            exportContext.addStyle(newPlaceholder, css);
            styleNode.getParent().insertChildBefore(styleNode, new CommentNode(newPlaceholder));
            styleNode.removeFromTree();
        }
    }
}
