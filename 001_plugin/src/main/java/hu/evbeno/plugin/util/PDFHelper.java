package hu.evbeno.plugin.util;

import hu.evbeno.logger.api.Logger;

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

/**
 * Static helpers for PDFBox document outlines (bookmarks) and link annotations.
 */
public class PDFHelper {

    /**
     * The logger.
     */
    public static final Logger logger = Logger.getLogger(PDFHelper.class);

    /**
     * Prevents accidental construction.
     */
    private PDFHelper() {

    }

    /**
     * @param document the document to be specified
     * @return all the bookmarked page numbers in the given document with the bookmark name as mapping key
     * @throws IOException
     */
    public static Map<String, Integer> getAllBookmarkedPageNumber(PDDocument document) throws IOException {
        // Keys are titles from the whole outline tree; when titles repeat, the item visited last
        // in depth-first order wins.
        Map<String, Integer> bookmarkedDestinations = new HashMap<>();
        PDDocumentOutline documentOutline = document.getDocumentCatalog().getDocumentOutline();
        if (null != documentOutline) {
            // A bookmark whose destination is missing or cannot be resolved to a page maps to -1.
            addAllBookmarkedDestinations(bookmarkedDestinations, document, documentOutline.children(), outlineItem -> getPageNumber(document, outlineItem.getDestination()));
        }
        return bookmarkedDestinations;
    }


    /**
     * @param document    the document which the destination belongs to
     * @param destination the destination to get the pagenumber for
     * @return the pagenumber for this destination, relative to the document, starting with 0
     */
    public static int getPageNumber(PDDocument document, PDDestination destination) throws IOException {
        // Stays -1 for a null destination, an unknown destination type, or a named destination
        // with no matching page.
        int result = -1;

        PDPageDestination pageDestination = null;
        if (null != destination) {
            if (destination instanceof PDNamedDestination) {
                // Named destinations are resolved through the document catalog; a null result
                // leaves the answer at -1.
                pageDestination = document.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) destination);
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
     * @param document the document to be specified
     * @return all bookmarks in a map with the bookmark name as key and the destination as value
     * @throws IOException
     */
    public static Map<String, PDDestination> getAllBookmarkedDestinations(PDDocument document) throws IOException {
        Map<String, PDDestination> bookmarkedDestinations = new HashMap<>();
        PDDocumentOutline documentOutline = document.getDocumentCatalog().getDocumentOutline();
        if (null != documentOutline) {
            addAllBookmarkedDestinations(bookmarkedDestinations, document, documentOutline.children(), outlineItem -> outlineItem.getDestination());
        }
        return bookmarkedDestinations;
    }

    /**
     * Walks depth-first, each item before its children, so a child sharing its ancestor's title
     * overwrites the ancestor's value.
     */
    private static <MAP_VALUE> void addAllBookmarkedDestinations(Map<String, MAP_VALUE> bookmarkedDestinations, PDDocument document, Iterable<PDOutlineItem> outlineItems,
                                                                FunctionThrowingException<PDOutlineItem, MAP_VALUE, IOException> function) throws IOException {
        if (null != outlineItems) {
            for (PDOutlineItem outlineItem : outlineItems) {
                String bookmarkName = outlineItem.getTitle();
                MAP_VALUE value = function.apply(outlineItem);
                logger.debug("Bookmark " + bookmarkName + " mapped to " + value);
                // A non-null previous value means the title was already present and its earlier
                // value is lost; a duplicate whose earlier value was null goes unreported.
                if (null != bookmarkedDestinations.put(bookmarkName, value)) {
                    // Repeated titles of this exact name are expected, so they are not logged.
                    if (!"tobedeletedbookmarks".equals(bookmarkName)) {
                        logger.error("The bookmark name was not unique " + bookmarkName);
                    }
                }
                //recursion
                addAllBookmarkedDestinations(bookmarkedDestinations, document, outlineItem.children(), function);
            }
        }
    }

    /**
     * Updates the inner absolute references in the document. A link of the form urlPrefix#bookmark is
     * replaced by a jump to the bookmark of that name.
     *
     * @param document  the document to be affected
     * @param urlPrefix the prefix which should be found in the annotations of the document.
     * @throws IOException If there is an error writing the data.
     */
    public static void updateInnerDocumentLinks(final PDDocument document, final String urlPrefix) throws IOException {
        // The map is built once, so links are matched against bookmark titles as they are at the
        // time of the call.
        Map<String, PDDestination> bookmarkedDestinations = getAllBookmarkedDestinations(document);
        PDPageTree pages = document.getPages();
        for (PDPage page : pages) {
            for (PDAnnotation annotation : page.getAnnotations()) {
                if (annotation instanceof PDAnnotationLink) {
                    PDAnnotationLink annotationLink = (PDAnnotationLink) annotation;
                    PDAction action = annotationLink.getAction();
                    if (null != action && action instanceof PDActionURI) {
                        PDActionURI uriAction = (PDActionURI) action;
                        String actionURI = uriAction.getURI();
                        if (null != actionURI) {
                            // Only URIs made of the prefix, a '#', and a name are handled; for
                            // prefix "doc", "doc#Intro" gives the name "Intro".
                            if (actionURI.startsWith(urlPrefix + '#')) {
                                String bookmarkName = actionURI.substring((urlPrefix + '#').length());

                                // The lookup is exact and case-sensitive; links with no matching
                                // bookmark keep their URI action.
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
    }

    /**
     * Updates the bookmark name using the given function.
     *
     * @param document the document to be modified
     * @param function the function to be applied on all of the bookmark names
     */
    public static void updateBookmarks(final PDDocument document, final UnaryOperator<String> function) {
        // A document without an outline has nothing to rename.
        PDDocumentOutline documentOutline = document.getDocumentCatalog().getDocumentOutline();
        if (null != documentOutline) {
            updateBookmarks(documentOutline.children(), function);
        }
    }

    /**
     * Updates all of the bookmarks in the given outline with the given function.
     *
     * @param outlineItems the bookmarks to be modified
     * @param function     the function to be applied on each outline item
     */
    private static void updateBookmarks(Iterable<PDOutlineItem> outlineItems, UnaryOperator<String> function) {
        if (null != outlineItems) {
            for (PDOutlineItem outlineItem : outlineItems) {
                // The function is applied to titles at every depth, each parent before its
                // children.
                outlineItem.setTitle(function.apply(outlineItem.getTitle()));
                updateBookmarks(outlineItem.children(), function);
            }
        }
    }


    /**
     * Deletes unneeded bookmarks from the given document.
     *
     * @param document   the document to be modified
     * @param toBeDeleted a predicate which test whether the given bookmark is to be deleted
     * @throws IOException If there is an error writing the data.
     */
    public static void deleteUnneededBookmarks(final PDDocument document, final Predicate<String> toBeDeleted) throws IOException {

        // A new outline is built and swapped in, so the original is never changed while it is
        // being iterated.
        PDDocumentOutline originalDocOutline = document.getDocumentCatalog().getDocumentOutline();
        PDDocumentOutline newDocOutline = new PDDocumentOutline();
        if (null != originalDocOutline) {
            Iterable<PDOutlineItem> outlineItems = originalDocOutline.children();
            for (PDOutlineItem outlineItem : outlineItems) {
                String bookmarkName = outlineItem.getTitle();
                // The predicate is tested only on top-level titles: every descendant of a kept
                // item is copied, and the descendants of a deleted item are dropped with it.
                if (!toBeDeleted.test(bookmarkName)) { // only kept bookmarks are copied into the new outline
                    newDocOutline.addLast(copyOutlineItem(outlineItem));
                    addChildren(outlineItem, newDocOutline.getLastChild());
                }
            }
            // Only replaced when an outline existed; if every top-level item is deleted, the
            // document ends up with an empty outline.
            document.getDocumentCatalog().setDocumentOutline(newDocOutline);
        }
    }

    /**
     * Only the attributes set below are copied; children are added by addChildren, and other item
     * properties are not carried over.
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
     * Recursive function to add children from source to primary outline item to destination.
     *
     * @param source      source/secondary outline item to copy
     * @param destination destination/primary to add secondary to
     * @throws IOException
     */
    private static void addChildren(PDOutlineNode source, PDOutlineNode destination) throws IOException {
        if (null != source) {
            Iterable<PDOutlineItem> children = source.children();
            for (PDOutlineItem child : children) {
                // The copy just added is taken back with getLastChild so that it becomes the
                // parent for the next level, which keeps both order and nesting.
                destination.addLast(copyOutlineItem(child));
                addChildren(child, destination.getLastChild());
            }
        }
    }



    /**
     * Lets the outline walk accept value functions that throw IOException, which
     * java.util.function.Function cannot declare.
     */
    @FunctionalInterface
    private interface FunctionThrowingException<T, R, E extends Exception> {
        R apply(T t) throws E;
    }

}
