package hu.evbeno.plugin.confluence.contentexporter.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.htmlcleaner.BaseToken;
import org.htmlcleaner.ContentNode;
import org.htmlcleaner.TagNode;

/**
 * Generic utilities for {@link TagNode}s.
 */
public final class TagUtil {

    private TagUtil() {
        throw new UnsupportedOperationException("Utility class never to be instantiated");
    }

    /**
     * Removing first means the attribute always ends up holding exactly this value, whether or not
     * it was already present.
     */
    public static void addOrReplaceAttribute(final TagNode node, final String attributeName, final String value) {
        node.removeAttribute(attributeName);
        node.addAttribute(attributeName, value);
    }

    /**
     * Searches all elements that has the provided class.
     *
     * @param node  starting element
     * @param theClass searched class `class` attribute value
     * @return all element with marked by the searched class
     */
    @SuppressWarnings("unchecked")
    public static List<? extends TagNode> getElementsHasClass(final TagNode node, final String theClass) {
        // A null node or class returns this shared immutable empty list.
        List<? extends TagNode> result = Collections.emptyList();

        if (Objects.nonNull(node) && Objects.nonNull(theClass)) {
            result = childrenHasClass(node, theClass);

            // The starting node is checked separately and appended after its matching descendants,
            // so it comes last.
            if (hasClass(node, theClass)) {
                ((List<TagNode>) result).add(node);
            }
        }

        return result;
    }

    private static List<? extends TagNode> childrenHasClass(final TagNode node, final String theClass) {
        return node.getElementList(tagNode -> hasClass(tagNode, theClass), true);
    }

    private static boolean hasClass(final TagNode node, final String theClass) {
        // The class attribute is split on runs of whitespace and matched as a whole,
        // case-sensitive token. For example, "btn  primary" matches "primary" but not "btn
        // primary".
        return node.hasAttribute("class")
                && Arrays.asList(node.getAttributeByName("class").split("\\s+")).contains(theClass);
    }
    /**
     * Replaces the old node with the new node at the same position of its parent.
     * <p>
     * Note: the old node is removed from the tree together with its children!
     *
     * @param oldNode node to be replaced
     * @param newNode node to put in place of the old one
     * @return the new node.
     */
    public static TagNode replaceTagNode(final TagNode oldNode, final TagNode newNode) {
        final TagNode parentNode = oldNode.getParent();

        // A node without a parent is left alone. The new node is still returned but is not
        // attached anywhere.
        if (parentNode != null) {
            replaceTagNodeWithParent(parentNode, oldNode, newNode);
        }

        return newNode;
    }

    private static void replaceTagNodeWithParent(final TagNode parentNode, final TagNode oldNode, final TagNode newNode) {
        // The index is read before removal, because removal shifts later siblings. Inserting at
        // that index puts the new node exactly where the old one was.
        final int indexOfOldNode = parentNode.getChildIndex(oldNode);

        oldNode.removeFromTree();
        parentNode.insertChild(indexOfOldNode, newNode);
    }

    /**
     * Remove elements from list those are {@link ContentNode}s and empty.
     *
     * @param content nodes to be checked for "empty"
     * @param <T>     implementation type of node
     * @return those elements of the list that are not empty {@link ContentNode}.
     */
    public static <T extends BaseToken> List<T> removeEmptyContentParts(final List<T> content) {
        // The given list is modified in place and returned, so it must be modifiable.
        // Whitespace-only text counts as empty.
        content.removeIf(item -> item instanceof ContentNode && isEmptyContent((ContentNode) item));

        return content;
    }

    private static boolean isEmptyContent(final ContentNode contentNode) {
        return contentNode.getContent().trim().isEmpty();
    }
}
