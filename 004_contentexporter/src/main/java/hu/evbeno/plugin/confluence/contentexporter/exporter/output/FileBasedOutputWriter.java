/*
 * Builds the intermediate HTML file that subclasses turn into a final format, writing covers, the
 * table of contents and pages as classed div blocks. Calls must follow this order. init creates
 * content.html. start opens the writer, writes the head and builds the TOC once. The add methods
 * then append blocks, finish closes body and html, and cleanUp closes the writer. The TOC list is
 * shared state. Each entry gets its level from where its parent page sits among the entries built
 * before it, and its headers come from the page fragment, renumbered into contiguous levels.
 * addCssClassToHeaders and printToc both read this list.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.output;

import hu.evbeno.plugin.confluence.contentexporter.ContentExporterException;
import hu.evbeno.plugin.confluence.contentexporter.dao.ExportProfileRepository;
import hu.evbeno.plugin.confluence.contentexporter.exporter.Bookmarks;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.exporter.FragmentUtils;
import hu.evbeno.plugin.confluence.contentexporter.exporter.io.BufferedFileWriter;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceContent;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;
import hu.evbeno.plugin.confluence.contentexporter.model.Formatting;
import hu.evbeno.plugin.confluence.contentexporter.model.Node;
import hu.evbeno.plugin.confluence.contentexporter.model.TocMode;
import hu.evbeno.plugin.confluence.contentexporter.util.Escaper;
import hu.evbeno.plugin.confluence.contentexporter.util.TagUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.htmlcleaner.TagNode;

/**
 * Writes converted pages, covers and the table of contents to an intermediate HTML file.
 */
public abstract class FileBasedOutputWriter extends AbstractOutputWriter {

    private final ExportProfileRepository profileRepository;
    protected final Bookmarks bookmarks;
    protected final Escaper escaper = new Escaper();

    /**
     * Stays null until start, so every add method, finish and addPageBreak must run after start.
     */
    private BufferedFileWriter intermediateHtmlWriter;
    private File intermediateHtmlContentFile;
    /**
     * Built in start from all pages; addTableOfContents prints it and addCssClassToHeaders looks
     * pages up in it.
     */
    protected List<Node> toc;
    protected List<Node> tocOfFrontCover;
    protected List<Node> tocOfBackCover;
    protected List<Node> tocOfTOC;
    protected final Formatting formatting;
    protected ContentStore contentStore;
    private FragmentUtils fragmentUtils;
    /**
     * Passed to getLinkPrefix when building TOC links, which are all written with this one value.
     */
    protected static final long DOES_NOT_MATTER_WHAT_PAGE = -1;

    public FileBasedOutputWriter(Formatting formatting, Bookmarks bookmarks,
                                 List<? extends ConfluencePage> pages, ExportProfileRepository profileRepository, ContentStore contentStore) {
        super(pages);
        this.formatting = formatting;
        this.bookmarks = bookmarks;
        this.profileRepository = profileRepository;
        this.contentStore = contentStore;
    }

    @Override
    public void init(ExportContext exportContext) throws IOException {
        super.init(exportContext);
        fragmentUtils = new FragmentUtils(exportContext.getWorkingDirectory(), contentStore);
        // A null result from createNewFile is reported as an unwritable working directory.
        intermediateHtmlContentFile = contentStore.createNewFile(exportContext.getWorkingDirectory(), "content.html");
        if (intermediateHtmlContentFile == null) {
            throw new IOException(String.format(
                    "Working directory is not writable: %s", exportContext.getWorkingDirectory().getAbsolutePath()));
        }
    }

    @Override
    @SuppressWarnings({"Duplicates"})
    public void addFrontCover(ConfluencePage frontCoverPage, String title, TagNode rootNode) throws ContentExporterException {
        try {
            intermediateHtmlWriter.println(HtmlTagBuilder
                    .DIV()
                    .classs("cover-page")
                    .classs("front-cover"));
            // Unlike addPage, cover pages get the header classes applied to the whole root tree
            // rather than only its body.
            this.addCssClassToHeaders(rootNode, frontCoverPage);
            write(intermediateHtmlWriter, title, getBody(rootNode));
            intermediateHtmlWriter.println(HtmlTagBuilder.DIV_CLOSE);
        } catch (IOException e) {
            throw new ContentExporterException(e);
        }
    }

    @Override
    @SuppressWarnings({"Duplicates"})
    public void addTableOfContents() throws ContentExporterException {
        try {
            HtmlTagBuilder tagBuilder = HtmlTagBuilder.DIV()
                    .classs("page")
                    .classs("table-of-contents");
            // Any mode other than FLAT adds the hierarchical class, so styling can indent nested
            // entries.
            if (formatting.getTocMode() != TocMode.FLAT) {
                tagBuilder.classs("hierarchical");
            }

            intermediateHtmlWriter.println(tagBuilder);

            intermediateHtmlWriter.println(HtmlTagBuilder.tag("h1") + escaper.escapeHtml4(formatting.getTocTitle()) + HtmlTagBuilder.tagClose("h1"));
            // A fresh empty counter makes printToc treat the top-level entries as pages and number
            // them from 1.
            java.util.List<Integer> counter = new ArrayList<>();
            printToc(intermediateHtmlWriter, toc, counter);
            
            intermediateHtmlWriter.println(HtmlTagBuilder.DIV_CLOSE);
        } catch (IOException e) {
            throw new ContentExporterException(e);
        }
    }

    @Override
    public void addPage(ConfluencePage content, String title, TagNode rootNode) throws ContentExporterException {
        try {

            intermediateHtmlWriter.println(HtmlTagBuilder
                    .DIV()
                    .classs("page")
                    .classs("wiki-page"));
            // The search for body is recursive. If there is no body element, addCssClassToHeaders
            // receives null and changes nothing.
            TagNode bodyNode = rootNode.findElementByName("body", true);
            addCssClassToHeaders(bodyNode, content);

            write(intermediateHtmlWriter, title, getBody(rootNode));
            intermediateHtmlWriter.println(HtmlTagBuilder.DIV_CLOSE);
        } catch (IOException ioe) {
            throw new ContentExporterException(ioe);
        }
    }

    @Override
    @SuppressWarnings({"Duplicates"})
    public void addBackCover(ConfluencePage backCoverPage, String title, TagNode rootNode) throws ContentExporterException {
        try {
            intermediateHtmlWriter.println(HtmlTagBuilder
                    .DIV()
                    .classs("cover-page")
                    .classs("back-cover"));
            this.addCssClassToHeaders(rootNode, backCoverPage);
            write(intermediateHtmlWriter, title, getBody(rootNode));
            intermediateHtmlWriter.println(HtmlTagBuilder.DIV_CLOSE);
        } catch (IOException e) {
            throw new ContentExporterException(e);
        }
    }

    @Override
    public void finish() throws IOException {
        // Only closes the markup; the underlying writer stays open until cleanUp.
        intermediateHtmlWriter.println(HtmlTagBuilder.BODY_CLOSE);
        intermediateHtmlWriter.println("</html>");
    }

    @Override
    public void addPageNumbersStartFromSection() throws IOException {
        intermediateHtmlWriter.println(HtmlTagBuilder.DIV().classs("cex-page-numbers-section"));
    }

    @Override
    public void closePageNumbersStartFromSection() throws IOException {
        intermediateHtmlWriter.println(HtmlTagBuilder.DIV_CLOSE);
    }

    @Override
    public void cleanUp() {
        // closeQuietly swallows close errors and accepts a null writer, so cleanup works even if
        // start never ran.
        IOUtils.closeQuietly(intermediateHtmlWriter);
    }

    @Override
    public File getIntermediateFile() {
        return intermediateHtmlContentFile;
    }

    @Override
    @SuppressWarnings("UnusedDeclaration")
    public void addHeadersFooters(String headersFooters) throws IOException {
        intermediateHtmlWriter.println(headersFooters);
    }

    @Override
    public void start(String headContent) throws IOException {
        intermediateHtmlWriter = new BufferedFileWriter(intermediateHtmlContentFile);
        intermediateHtmlWriter.println(headContent);
        // Reads every page fragment now, limiting TOC headers to the configured depth.
        toc = getToc(formatting.getTocLevel());
    }

    /**
     * Only entries already in the list are searched, so a parent page must come before its
     * children in the pages order. With no parent or no match the level is 0; a child of a level-1
     * page gets level 2.
     */
    private int findLevel(ConfluencePage page, List<Node> toc) {
        int result = 0;
        if (page != null && page.getParentId() != null) {
            for (Node node : toc) {
                if (node.getPageId().equals(page.getParentId())) {
                    result = node.getLevel() + 1;
                    break;
                }
            }

        }
        return result;
    }


    /**
     * headerDepthLimit selects which h1 to hN tags count. Normalization runs only when at least
     * one header was found, because it reads the first element.
     */
    private List<Node> getHeaders(TagNode pageNode, int headerDepthLimit, ConfluencePage page, Bookmarks bookmarks) {
        List<Node> result = new ArrayList<>();

        collectHeaders(pageNode, result, headerDepthLimit, page, bookmarks);

        if (!result.isEmpty()) {
            normalizeHeaderlevels(result);
        }
        return result;
    }


    /**
     * If x is deeper than y, the result is always 1; otherwise it is the non-positive difference.
     * A heading can therefore step at most one level deeper than the previous one, but can rise
     * any number of levels.
     */
    private static int compare(int x, int y) {
        return (x <= y) ? x - y : 1;
    }

    /**
     * Traced on original levels h2, h4, h3, h2: the first becomes 1. h4 gets 1 + compare(4,2)=1,
     * giving 2. h3 gets 2 + compare(3,4)=-1, giving 1. h2 gets 1 + compare(2,3)=-1, giving 0,
     * which is clamped to 1. Result: 1, 2, 1, 1.
     */
    private void normalizeHeaderlevels(List<Node> headerList) {
        int lastLevel = headerList.get(0).getLevel(); // original level of the first header
        headerList.get(0).setLevel(1);
        for (int i = 1; i < headerList.size(); i++) {
            Node actualHeader = headerList.get(i);
            int actualLevel = actualHeader.getLevel();
            int previousHeaderLevel = headerList.get(i - 1).getLevel();
            actualHeader.setLevel(Math.max(1, previousHeaderLevel + compare(actualLevel, lastLevel)));
            // The comparison uses the previous header's original level, while the addition uses
            // its already normalized level.
            lastLevel = actualLevel;
        }
    }

    private void collectHeaders(TagNode pageNode, List<Node> result, int headerDepthLimit, ConfluencePage page, Bookmarks bookmarks) {

        // The limit is pasted into a single-digit character range, so it must be 1 to 9 for the
        // pattern to be valid. For example, 3 gives h[1-3]. Only headers that carry an id
        // attribute are counted.
        if (pageNode.getName().matches("h[1-" + headerDepthLimit + "]") && pageNode.getAttributes().get("id") != null) { // is a header
            String text = pageNode.getText().toString();
            boolean nonBreakableSpace = text.length() == 1 && text.charAt(0) == '\u00A0';
            // Headers whose text is empty or only a non-breaking space, as a character or as the
            // literal entity text, are left out of the TOC.
            if (!text.equals("") && !text.equals("\u00A0") && !text.equals("&nbsp;") && !nonBreakableSpace) {
                // The level is the digit after "h"; it is passed for both level arguments.
                // printToc later shows getHeaderLevel as the original level and getLevel as the
                // normalized one.
                int level = Integer.parseInt(pageNode.getName().substring(1));
                String id = pageNode.getAttributeByName("id");
                // The bookmark is looked up by the page URL plus the header id as fragment, scoped
                // by the page's target id.
                String url = page.getUrl() + "#" + id;
                Node headerNode = new Node(text, bookmarks.getBookmarkByUrlAndPageId(url, page.getTargetId()), level, level);
                result.add(headerNode);
            }
        }

        // The recursion is depth-first in document order, and it also visits the children of
        // headers themselves.
        for (org.htmlcleaner.TagNode childTag : pageNode.getChildTags()) {
            collectHeaders(childTag, result, headerDepthLimit, page, bookmarks);
        }
    }


    /**
     * Uses the full header list (h1 to h6) of the TOC entry whose page id equals the page's id.
     * Every element whose id equals a header's target gets the class toc-header-N, where N is the
     * normalized level. A page without a matching entry is left unchanged.
     */
    protected void addCssClassToHeaders(TagNode bodyNode, ConfluenceContent page) {
        List<Node> headers = null;
        for (Node n : toc) {
            if (n.getPageId().equals(page.getId())) {
                headers = n.getAllHeaders();
                break;
            }
        }
        if (headers != null && bodyNode != null) {
            List<? extends TagNode> nodeElements = bodyNode.getElementListHavingAttribute("id", true);
            for (TagNode tn : nodeElements) {
                for (Node n : headers) {
                    if (tn.getAttributeByName("id").equals(n.getTarget())) {
                        TagUtil.addOrReplaceAttribute(tn, "class", ("toc-header-" + n.getLevel()));
                    }
                }
            }
        }
    }

    @SuppressWarnings({"ConstantConditions", "Duplicates"})
    protected void printToc(BufferedFileWriter intermediateHtmlWriter, List<Node> tocList, List<Integer> counter) throws IOException {
        // counter holds the numbering path, for example [2, 1] for the first entry under the
        // second page. An empty counter on entry means this call lists pages; recursive calls list
        // headers. Each call pushes a new counter position for its nesting level.
        boolean isPage = counter.isEmpty();
        counter.add(1);
        intermediateHtmlWriter.println(HtmlTagBuilder.DIV().classs("cex-toc-container cex-toc-container-level-" + counter.size()));

        for (int i = 0; i < tocList.size(); i++) {
            Node tocNode = tocList.get(i);
            // The last item compares against the first item's level, so after it the branches
            // below unwind back to the level the list started at.
            int nextLevel = tocList.size() > i + 1 ? tocList.get(i + 1).getLevel() : tocList.get(0).getLevel();
            HtmlTagBuilder tocDiv = HtmlTagBuilder.DIV()
                    .classs("cex-toc-item")
                    .classs("cex-toc-item-level-" + counter.size());

            if (isPage) {
                tocDiv.classs("cex-toc-ref-to-page");
            } else {
                tocDiv.classs("cex-toc-ref-to-header")
                        .classs("cex-toc-original-header-" + tocNode.getHeaderLevel())
                        .classs("cex-toc-normalized-header-" + tocNode.getLevel());
            }
            // The id joins the counter with dashes, for example cex-toc-level-2-1.
            tocDiv.id("cex-toc-level-" + getTocId(counter));
            intermediateHtmlWriter.println(tocDiv);
            String targetLink = getLinkPrefix(DOES_NOT_MATTER_WHAT_PAGE) + "#" + tocNode.getTarget();

            // Pages always get a visible number such as "2.1. - "; headers get it only when
            // heading numbering is off.
            if (isPage || !formatting.isHeadingNumbering()) {
                intermediateHtmlWriter.println(HtmlTagBuilder.anchorTag().classs("cex-toc-counter").href(targetLink) + printTocCounter(counter) + " - " + HtmlTagBuilder.A_CLOSE);
            }

            // The entry text is written without escaping, unlike the TOC title.
            intermediateHtmlWriter.println(HtmlTagBuilder.anchorTag().classs("cex-toc-text").href(targetLink) + tocNode.getText() + HtmlTagBuilder.A_CLOSE);
            intermediateHtmlWriter.println(HtmlTagBuilder.anchorTag().classs("cex-toc-page-number").href(targetLink) + HtmlTagBuilder.A_CLOSE);

            // The base class always returns null here, so the extra page-number link appears only
            // when a subclass supplies a value.
            String targetPageNumber = getTargetPageNumber(tocNode.getTarget());
            if (null != targetPageNumber) {
                intermediateHtmlWriter.println(HtmlTagBuilder.anchorTag().href(targetLink) + targetPageNumber + HtmlTagBuilder.A_CLOSE);
            }

            intermediateHtmlWriter.println(HtmlTagBuilder.DIV_CLOSE);

            // The recursive call leaves its own counter position on the list. Each branch below
            // accounts for that leftover entry when hasPrintedHeaders is true.
            boolean hasPrintedHeaders = false;
            if ((tocNode.getHeaders() != null && !tocNode.getHeaders().isEmpty())) {
                printToc(intermediateHtmlWriter, tocNode.getHeaders(), counter);
                hasPrintedHeaders = true;
            }
            // A deeper next entry opens a nested container. Without printed headers a new counter
            // position starts at 1; with them, the one left by the recursion is reused.
            if (nextLevel > tocNode.getLevel()) {
                intermediateHtmlWriter.println(HtmlTagBuilder.DIV().classs("cex-toc-container").classs("cex-toc-container-level-" + counter.size()));
                if (!hasPrintedHeaders) {
                    counter.add(1);
                }
            } else if (nextLevel == tocNode.getLevel()) {
                if (hasPrintedHeaders) {
                    removeLastCounter(counter);
                }
                incrementLastCounter(counter);
            } else if (nextLevel < tocNode.getLevel()) {
                if (hasPrintedHeaders) {
                    counter.remove(counter.size() - 1);
                }
                for (int j = tocNode.getLevel(); j != nextLevel; j--) {
                    intermediateHtmlWriter.println(HtmlConstants.DIV_CLOSE);
                    removeLastCounter(counter);
                }
                incrementLastCounter(counter);
            }
        }
        intermediateHtmlWriter.println(HtmlConstants.DIV_CLOSE);
    }

    /**
     * This is a hook for subclasses. A null result means no page number is printed.
     */
    protected String getTargetPageNumber(String target) {
        return null;
    }

    private void removeLastCounter(List<Integer> counter) {
        int lastIndex = counter.size() - 1;
        counter.remove(lastIndex);
    }

    private void incrementLastCounter(List<Integer> counter) {
        int lastIndex = counter.size() - 1;
        counter.set(lastIndex, counter.get(lastIndex) + 1);
    }

    /**
     * The counter [1, 2] gives "1.2.".
     */
    private String printTocCounter(List<Integer> counter) {
        StringBuilder result = new StringBuilder();
        for (Integer i : counter) {
            result.append(i.toString())
                    .append(".");
        }
        return result.toString();
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public String getTocId(List<Integer> counter) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < counter.size(); i++) {
            result.append(counter.get(i).toString());
            if (i != counter.size() - 1) {
                result.append("-");
            }
        }
        return result.toString();
    }

    /**
     * Pages are processed in list order, and the growing list is passed along, so findLevel can
     * see earlier pages.
     */
    List<Node> getToc(int limit) throws IOException {
        List<Node> toc = new ArrayList<>();

        for (ConfluencePage page : pages) {
            toc.add(getNode(limit, toc, page));
        }
        return toc;
    }

    @SuppressWarnings({"ConstantConditions"})
    protected Node getNode(int limit, List<Node> toc, ConfluencePage page) throws IOException {
        int level = findLevel(page, toc);
        // This also stores the computed level on the page itself as a side effect.
        page.setPageHierarchicLevel(level);

        Node node = new Node(page.getTitle(), bookmarks.getBookmarkByPageId(page.getTargetId()), level, 0);
        node.setPageId(page.getTargetId());

        TagNode tagNode;

            // The fragment is fetched by the page's id, while the node is keyed by its target id.
            tagNode = fragmentUtils.getPageNode(page.getId());

        // TOC headers follow the configured depth limit, while allHeaders always covers h1 to h6
        // for addCssClassToHeaders. The tree is scanned once for each list.
        node.setHeaders(getHeaders(tagNode, limit, page, bookmarks));
        node.setHeadersPageId(page.getTargetId());

        node.setAllHeaders(getHeaders(tagNode, 6, page, bookmarks));
        return node;
    }

    @Override
    public void addPageBreak(String pageClass) throws IOException {
        // The subclass template receives the page class as its only format argument.
        intermediateHtmlWriter.println(String.format(getPageBreakTemplate(), pageClass));
    }

    @Override
    public String getPageTitle(String bookmarkId, String pageTitle, int pageHierarchicalLevel) {
        // A level of -1 marks a cover and gives page-title-lvl-cover; level 2 gives
        // page-title-lvl-2. The bookmark becomes the h1 id, and the title is not escaped.
        String classIdentifier = pageHierarchicalLevel != -1 ? "" + pageHierarchicalLevel : "cover";

        return "<h1 class='page-title-lvl-" + classIdentifier + "' id='" + bookmarkId + "'>" + pageTitle + "</h1>";
    }

    abstract protected String getPageBreakTemplate();
}
