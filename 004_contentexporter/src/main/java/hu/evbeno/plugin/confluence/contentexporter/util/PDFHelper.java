/*
 * Reads and rewrites the outline (bookmark tree) and the link annotations of a PDFBox document.
 * Bookmark lookups walk the outline depth-first and flatten every level into one map keyed by
 * title, with values chosen by a lambda: either destinations or page numbers.
 * updateInnerDocumentLinks uses the destination map to turn URI links of the form prefix#title
 * into in-document go-to actions. Titles can be rewritten in place, and deleteUnneededBookmarks
 * rebuilds the outline from copies of the top-level items it keeps. Since titles are the keys,
 * renaming bookmarks before links are resolved changes the names that links must use.
 */
package hu.evbeno.plugin.confluence.contentexporter.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to access and modify important items of PDF files.
 */
public class PDFHelper {
    private static final Logger logger = LoggerFactory.getLogger(PDFHelper.class);

    private PDFHelper() {
    }

    /**
     * Collect all the bookmark names and the page numbers represented by them.
     *
     * @param document PDF document
     * @return Map containing bookmarks names with the corresponding page numbers
     * @throws IOException
     */
    public static  Map<String, Integer> getAllBookmarkedPageNumber(PDDocument document) throws IOException {
        // A bookmark whose destination is missing or cannot be resolved maps to -1; this includes
        // bookmarks that carry only an action.
        Map<String, Integer> bookmarkedDestinations = new HashMap<>();
        // Without an outline, the result is an empty map.
        PDDocumentOutline documentOutline = document.getDocumentCatalog().getDocumentOutline();

        if (null != documentOutline) {
            addAllBookmarkedDestinations(bookmarkedDestinations, document, documentOutline.children(),
                    outlineItem -> getPageNumber(document, outlineItem.getDestination()));
        }

        return bookmarkedDestinations;
    }

    /**
     * Named destinations are resolved through the catalog's name tree, and page destinations are
     * used directly. A null destination, an unknown destination class or a name that cannot be
     * found gives -1, and only the unknown class is logged.
     */
    public static int getPageNumber(PDDocument document, PDDestination destination) throws IOException {
        int result = -1;
        PDPageDestination pageDestination = null;

        if (null != destination) {
            if (destination instanceof PDNamedDestination) {
                pageDestination = document.getDocumentCatalog()
                        .findNamedDestinationPage((PDNamedDestination) destination);
            } else if (destination instanceof PDPageDestination) {
                pageDestination = (PDPageDestination) destination;
            } else {
                logger.error("Unknown destination class " + destination.getClass());
            }

            if (pageDestination != null) {
                result = pageDestination.retrievePageNumber();
            }
        }

        return result;
    }

    /**
     * Collect all the bookmark names and the destinations represented by them.
     *
     * @param document PDF document
     * @return Map containing bookmarks names with the corresponding destination
     * @throws IOException
     */
    public static Map<String, PDDestination> getAllBookmarkedDestinations(PDDocument document) throws IOException {
        // Values are the outline items' own destination objects; items that carry only an action
        // map to null.
        Map<String, PDDestination> bookmarkedDestinations = new HashMap<>();
        PDDocumentOutline documentOutline = document.getDocumentCatalog().getDocumentOutline();

        if (null != documentOutline) {
            addAllBookmarkedDestinations(bookmarkedDestinations, document, documentOutline.children(),
                    outlineItem -> outlineItem.getDestination());
        }

        return bookmarkedDestinations;
    }

    /**
     * Add all bookmarks to the provided Map with the MAP_VALUE derived from the related destination.
     *
     * @param bookmarkedDestinations collected bookmarks
     * @param document               the PDF document
     * @param outlineItems           the actual bookmarks from the PDF document
     * @param function               provides the map value
     * @param <MAP_VALUE>            the type of the map value
     */
    private static <MAP_VALUE> void addAllBookmarkedDestinations(Map<String, MAP_VALUE> bookmarkedDestinations,
                                                                 PDDocument document,
                                                                 Iterable<PDOutlineItem> outlineItems,
                                                                 FunctionThrowingException<PDOutlineItem, MAP_VALUE, IOException> function)
            throws IOException {
        // Pre-order walk: a parent is stored before its children, so when titles repeat the later
        // visit wins; e.g. a parent 'Intro' with a child 'Intro' ends up with the child's value.
        if (null != outlineItems) {
            for (PDOutlineItem outlineItem : outlineItems) {
                String bookmarkName = outlineItem.getTitle();

                MAP_VALUE value = function.apply(outlineItem);

                logger.debug("Bookmark " + bookmarkName + " mapped to " + value);

                // put returns the replaced value, so a repeat is reported only if the earlier
                // value was non-null. Repeats titled tobedeletedbookmarks are not logged.
                if (null != bookmarkedDestinations.put(bookmarkName, value)
                        && !"tobedeletedbookmarks".equals(outlineItem.getTitle())) {
                    logger.error("The bookmark name was not unique " + outlineItem.getTitle());
                }

                //Handle children
                addAllBookmarkedDestinations(bookmarkedDestinations, document, outlineItem.children(), function);
            }
        }
    }

    /**
     * Replaces URI link actions that point to bookmarks of this document with go-to actions.
     *
     * @param document  PDF document
     * @param urlPrefix if a link has an URI action and to the inner document then it refers to a bookmark on the form
     *                  [urlPrefix]#[bookmark_name]
     * @throws IOException
     */
    public static void updateInnerDocumentLinks(PDDocument document, String urlPrefix) throws IOException {
        // Destinations are collected once, up front; the map is not refreshed while links are
        // replaced.
        Map<String, PDDestination> bookmarkedDestinations = getAllBookmarkedDestinations(document);
        PDPageTree pages = document.getPages();

        for (PDPage page : pages) {
            for (PDAnnotation annotation : page.getAnnotations()) {
                if (annotation instanceof PDAnnotationLink) {
                    PDAnnotationLink annotationLink = (PDAnnotationLink) annotation;
                    PDAction action = annotationLink.getAction();

                    // Only URI actions are considered; go-to, launch and other actions are left as
                    // they are.
                    if (null != action && action instanceof PDActionURI) {
                        PDActionURI uriAction = (PDActionURI) action;
                        String actionURI = uriAction.getURI();

                        // With urlPrefix 'export', the URI 'export#Intro' names the bookmark
                        // 'Intro'. The remainder is taken verbatim, without percent-decoding, and
                        // must equal a title exactly.
                        if (null != actionURI && actionURI.startsWith(urlPrefix + "#")) {
                            String bookmarkName = actionURI.substring((urlPrefix + "#").length());

                            // A title mapped to a null destination counts as missing, so that URI
                            // link is kept and an error is logged.
                            if (null != bookmarkedDestinations.get(bookmarkName)) {
                                PDActionGoTo gotoAction = new PDActionGoTo();
                                gotoAction.setDestination(bookmarkedDestinations.get(bookmarkName));
                                annotationLink.setAction(gotoAction);

                                logger.debug("Link updated from {} to {}.", actionURI, bookmarkName);
                            } else {
                                logger.error("Bookmarks object misses this bookmark: {}", actionURI);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces every title at every depth with the result of function applied to the old title;
     * does nothing when the document has no outline.
     */
    public static void updateBookmarks(PDDocument document, UnaryOperator<String> function) {
        PDDocumentOutline documentOutline = document.getDocumentCatalog().getDocumentOutline();

        if (null != documentOutline) {
            updateBookmarks(documentOutline.children(), function);
        }
    }

    private static void updateBookmarks(Iterable<PDOutlineItem> outlineItems, UnaryOperator<String> function) {
        if (null != outlineItems) {
            for (PDOutlineItem outlineItem : outlineItems) {
                outlineItem.setTitle(function.apply(outlineItem.getTitle()));

                updateBookmarks(outlineItem.children(), function);
            }
        }
    }

    /**
     * Only top-level titles are tested: a removed item drops its whole subtree, and a kept item
     * keeps all its descendants even if their titles match. The rebuilt outline replaces the
     * original only when one existed.
     */
    public static void deleteUnneededBookmarks(PDDocument document, Predicate<String> toBeDeleted) throws IOException {
        PDDocumentOutline originalDocOutline = document.getDocumentCatalog().getDocumentOutline();
        PDDocumentOutline newDocOutline = new PDDocumentOutline();

        if (null != originalDocOutline) {
            Iterable<PDOutlineItem> outlineItems = originalDocOutline.children();

            for (PDOutlineItem outlineItem : outlineItems) {
                String bookmarkName = outlineItem.getTitle();

                if (!toBeDeleted.test(bookmarkName)) {
                    // Right after addLast, getLastChild is the copy just added, which then becomes
                    // the parent of the copied children.
                    newDocOutline.addLast(copyOutlineItem(outlineItem));
                    addChildren(outlineItem, newDocOutline.getLastChild());
                }
            }

            document.getDocumentCatalog().setDocumentOutline(newDocOutline);
        }
    }

    /**
     * The new item receives only destination, action, title, text color and structure element;
     * other item properties are not set on the copy.
     */
    private static PDOutlineItem copyOutlineItem(PDOutlineItem outlineItem) throws IOException {
        PDOutlineItem result = new PDOutlineItem();

        result.setDestination(outlineItem.getDestination());
        result.setAction(outlineItem.getAction());
        result.setTitle(outlineItem.getTitle());
        result.setTextColor(outlineItem.getTextColor());
        result.setStructureElement(outlineItem.getStructureElement());

        return result;
    }

    /**
     * Recursively copies every descendant of source beneath destination, keeping sibling order.
     */
    private static void addChildren(PDOutlineNode source, PDOutlineNode destination) throws IOException {
        if (null != source) {
            Iterable<PDOutlineItem> children = source.children();

            for (PDOutlineItem child : children) {
                destination.addLast(copyOutlineItem(child));
                addChildren(child, destination.getLastChild());
            }
        }
    }

    /**
     * Lets the bookmark walk take a lambda that throws IOException, such as the page-number
     * lookup, which java.util.function.Function cannot declare.
     */
    @FunctionalInterface
    private interface FunctionThrowingException<T, R, E extends Exception> {
        R apply(T item) throws E;
    }
}
