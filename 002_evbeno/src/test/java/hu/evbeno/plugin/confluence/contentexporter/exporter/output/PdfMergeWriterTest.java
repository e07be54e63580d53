/*
 * Calls PdfMergeWriter's private printBookmarks by reflection on a tree where a child header
 * belongs to a different page than its parent node. It checks that the child is reached and that
 * the markup stays balanced.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.output;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.evbeno.plugin.confluence.contentexporter.exporter.Bookmarks;
import hu.evbeno.plugin.confluence.contentexporter.model.Node;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.jupiter.api.Test;

class PdfMergeWriterTest {

    @Test
    void bookmarksOfAPageNestedUnderAnotherPagesNodeAreBalanced() throws Exception {
        Node parent = new Node("Parent", "Bookmark1", 0, 0);
        parent.setPageId(1L);
        Node child = new Node("Child", "Bookmark2", 1, 0);
        child.setPageId(2L);
        parent.setHeaders(List.of(child));
        // The signature is (List, long). The long passed below is 2, the child's page id.
        Method printBookmarks = PdfMergeWriter.class.getDeclaredMethod("printBookmarks", List.class, long.class);
        printBookmarks.setAccessible(true);
        String markup = (String) printBookmarks.invoke(new PdfMergeWriter(null, null, null, new Bookmarks(), List.of(),
                new ContentStore()), List.of(parent), 2L);
        assertTrue(markup.contains("#Bookmark2"), markup);
        // Splitting with limit -1 keeps trailing empty parts. Equal part counts therefore mean
        // equal numbers of opening and closing bookmark tags.
        assertEquals(markup.split("<bookmark ", -1).length, markup.split("</bookmark>", -1).length, markup);
    }
}
