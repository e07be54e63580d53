package hu.evbeno.plugin.confluence.contentexporter.util;

import org.htmlcleaner.TagNode;

public class HtmlUtil {
    private HtmlUtil() {
    }

    /**
     * Marks every ul with a data-indent-level that cycles from 1 to 6 by nesting depth. Called
     * with level 0, the outermost list gets 1, the sixth nested list gets 6 and the seventh gets 6
     * % 6 + 1 = 1 again. Other tags pass their level to their children unchanged.
     */
    public static void labelUnorderedLists(TagNode node, int level) {
        int nextLevel = level;

        if (node.getName() != null && node.getName().equals("ul")) {
            nextLevel = level % 6 + 1;

            TagUtil.addOrReplaceAttribute(node, "data-indent-level", Integer.toString(nextLevel));
        }

        for (TagNode child : node.getChildTagList()) {
            labelUnorderedLists(child, nextLevel);
        }
    }
}
