/*
 * Writes an exported document as one intermediate HTML file, content.html in the working
 * directory, and builds the table of contents for it. The expected order is init, which creates
 * the empty file; then start, which opens the shared writer, writes the head content and builds
 * the toc list from every page's parsed fragment; then the add methods in document order; then
 * finish and cleanUp. Each add method wraps its content in a div carrying page or cover classes,
 * and tags the headers inside it with level classes taken from the toc. Subclasses supply the
 * page-break template and may supply page numbers for toc entries.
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
import hu.evbeno.plugin.util.Escaper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.htmlcleaner.TagNode;

import static hu.evbeno.plugin.confluence.contentexporter.exporter.output.HtmlTagBuilder.A;
import static hu.evbeno.plugin.confluence.contentexporter.exporter.output.HtmlTagBuilder.A_CLOSE;
import static hu.evbeno.plugin.confluence.contentexporter.exporter.output.HtmlTagBuilder.DIV;
import static hu.evbeno.plugin.confluence.contentexporter.exporter.output.HtmlTagBuilder.DIV_CLOSE;
import static java.lang.Math.max;

public abstract class FileBasedOutputWriter extends AbstractOutputWriter {
    private final ExportProfileRepository profileRepository;
    protected final Bookmarks bookmarks;
    protected final Escaper escaper = new Escaper();
    /**
     * Created in start and used by every write method, so each of them needs start to have run
     * first; cleanUp closes it.
     */
    private BufferedFileWriter intermediateHtmlWriter;
    private File intermediateHtmlContentFile;
    /**
     * Page nodes in page order, built once in start; each node carries its page's limited headers
     * for the printed TOC and all of its headers for CSS classes.
     */
    protected List<Node> toc;
    protected List<Node> tocOfFrontCover;
    protected List<Node> tocOfBackCover;
    protected List<Node> tocOfTOC;
    protected final Formatting formatting;
    private FragmentUtils fragmentUtils;
    /**
     * Sentinel passed where no specific page is meant: getLinkPrefix receives it for TOC links,
     * and getPageTitle treats it as a cover title.
     */
    protected static final long DOES_NOT_MATTER_WHAT_PAGE = -1;

    public FileBasedOutputWriter(Formatting formatting, Bookmarks bookmarks, List<? extends ConfluencePage> pages, ExportProfileRepository profileRepository) {
        super(pages);
        this.formatting = formatting;
        this.bookmarks = bookmarks;
        this.profileRepository = profileRepository;
    }

    @Override
    public void init(ExportContext exportContext) throws IOException {
        super.init(exportContext);
        File workingDirectory = exportContext.getWorkingDirectory();
        fragmentUtils = new FragmentUtils(workingDirectory);
        intermediateHtmlContentFile = new File(workingDirectory, "content.html");
        // createNewFile returns false when content.html already exists, so a file left from an
        // earlier run in the same working directory also fails init with this message.
        if (!intermediateHtmlContentFile.createNewFile())
            throw new IOException("Working directory is not writable: " + workingDirectory.getAbsolutePath());
    }


    @Override
    public void addFrontCover(ConfluencePage frontCoverPage, String title, TagNode rootNode) throws ContentExporterException {
        try {
            intermediateHtmlWriter.println(DIV().classs("cover-page").classs("front-cover"));
            addCssClassToHeaders(rootNode, frontCoverPage);
            write(intermediateHtmlWriter, title, getBody(rootNode));
            intermediateHtmlWriter.println(HtmlTagBuilder.DIV_CLOSE);
        } catch (IOException e) {
            throw new ContentExporterException(e);
        }

    }

    @Override
    public void addTableOfContents() throws ContentExporterException {
        try {
            HtmlTagBuilder tagBuilder = DIV().classs("page").classs("table-of-contents");
            // Every mode other than FLAT adds the hierarchical class; printToc writes the nesting
            // the same way in all modes.
            if (formatting.getTocMode() != TocMode.FLAT) {
                tagBuilder.classs("hierarchical");
            }
            intermediateHtmlWriter.println(tagBuilder);
            intermediateHtmlWriter.println(HtmlTagBuilder.tag("h1") + escaper.escapeHtml4(formatting.getTocTitle()) + HtmlTagBuilder.tagClose("h1"));
            // An empty counter makes printToc treat the top-level list as pages rather than
            // headers.
            List<Integer> counter = new ArrayList<>();
            printToc(intermediateHtmlWriter, toc, counter);
            intermediateHtmlWriter.println(HtmlTagBuilder.DIV_CLOSE);
        } catch (IOException e) {
            throw new ContentExporterException(e);
        }
    }

    @Override
    public void addPage(ConfluencePage content, String title, TagNode rootNode) throws ContentExporterException {
        try {
            intermediateHtmlWriter.println(DIV().classs("page").classs("wiki-page"));

            // Unlike the cover methods, only the body subtree is searched here; a page without a
            // body element yields null, and addCssClassToHeaders then skips it.
            TagNode bodyNode = rootNode.findElementByName("body", true);
            addCssClassToHeaders(bodyNode, content);

            write(intermediateHtmlWriter, title, getBody(rootNode));

            intermediateHtmlWriter.println(HtmlTagBuilder.DIV_CLOSE);
        } catch (IOException ioe) {
            throw new ContentExporterException(ioe);
        }
    }

    @Override
    public void addBackCover(ConfluencePage backCoverPage, String title, TagNode rootNode) throws ContentExporterException {
        try {
            intermediateHtmlWriter.println(DIV().classs("cover-page").classs("back-cover"));
            addCssClassToHeaders(rootNode, backCoverPage);
            write(intermediateHtmlWriter, title, getBody(rootNode));
            intermediateHtmlWriter.println(HtmlTagBuilder.DIV_CLOSE);
        } catch (IOException e) {
            throw new ContentExporterException(e);
        }
    }

    @Override
    public void finish() throws IOException {
        // Closes the body and html elements; the writer itself stays open until cleanUp.
        intermediateHtmlWriter.println(HtmlTagBuilder.BODY_CLOSE);
        intermediateHtmlWriter.println(HtmlTagBuilder.HTML_CLOSE);
    }

    @Override
    public void addPageNumbersStartFromSection() throws IOException {
        intermediateHtmlWriter.println(DIV().classs("cex-page-numbers-section"));
    }

    @Override
    public void closePageNumbersStartFromSection() throws IOException {
        intermediateHtmlWriter.println(HtmlTagBuilder.DIV_CLOSE);
    }

    @Override
    public void cleanUp() {
        // closeQuietly ignores a null writer and swallows close errors, so this may run even if
        // start never ran or failed.
        IOUtils.closeQuietly(intermediateHtmlWriter);
    }

    @Override
    public File getIntermediateFile() {
        return intermediateHtmlContentFile;
    }

    @Override
    public void addHeadersFooters(String headersFooters) throws IOException {
        intermediateHtmlWriter.println(headersFooters);
    }

    @Override
    public void start(String headContent) throws IOException {
        intermediateHtmlWriter = new BufferedFileWriter(intermediateHtmlContentFile);
        intermediateHtmlWriter.println(headContent);
        // Built after the writer is open so that addCssClassToHeaders and addTableOfContents can
        // look pages up in it; the formatting's TOC level caps which header tags are listed.
        toc = getToc(formatting.getTocLevel());
    }

    /**
     * Returns one more than the level of the already listed node whose page id equals this page's
     * parent id, or 0 when there is no parent or the parent is not listed yet. getToc passes only
     * earlier pages, so a parent must come before its children: a root at level 0 gives its child
     * level 1 and a grandchild level 2.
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

	private List<Node> getHeaders(TagNode pageNode, int headerDepthLimit, ConfluencePage page, Bookmarks bookmarks) {
        List<Node> result = new ArrayList<>();
		collectHeaders(pageNode, result, headerDepthLimit, page, bookmarks);
		if(!result.isEmpty())
			normalizeHeaderlevels(result);
		return result;
    }

    /**
     * x is the current raw level and y the previous one. For the same or a shallower level the raw
     * difference is returned (0 or negative), but for a deeper level it is always 1, so a jump
     * such as h2 to h5 counts as one step.
     */
    private static int compare(int x, int y) {
		return (x <= y) ? x-y : 1;
	}

	/**
	 * Rewrites the levels so the first header is 1 and each deeper header sits exactly one below
	 * its predecessor, while shallower steps subtract the raw difference but never go below 1. For
	 * example, h2, h4, h3, h1 become 1, then 2 (compare(4,2)=1), then 1 (2 plus compare(3,4)=-1),
	 * then 1 (1 plus -2, raised back to 1 by max). lastLevel keeps the previous raw tag level,
	 * because the list entries already hold rewritten levels.
	 */
	private void normalizeHeaderlevels(List<Node> headerList) {
		int lastLevel = headerList.get(0).getLevel();
		headerList.get(0).setLevel(1);
		for(int i = 1; i < headerList.size(); i++) {
			Node actualHeader = headerList.get(i);
			int actualLevel = actualHeader.getLevel();
			int previousHeaderLevel = headerList.get(i-1).getLevel();
			actualHeader.setLevel(max(1, previousHeaderLevel + compare(actualLevel, lastLevel)));
			lastLevel = actualLevel;
		}

	}

	private void collectHeaders(TagNode pageNode, List<Node> result, int headerDepthLimit, ConfluencePage page, Bookmarks bookmarks) {

        // The limit becomes a character class, so 3 gives h[1-3], which matches h1 to h3; the
        // limit must lie between 1 and 9 for the range to be valid. Headers without an id are
        // skipped, but their children are still visited.
        if (pageNode.getName().matches("h[1-" + headerDepthLimit + "]") && pageNode.getAttributes().get("id") != null) {
        	String text = pageNode.getText().toString();

        	boolean nonBreakableSpace = text.length() == 1 && text.charAt(0) == (char)160;

        	// Headers whose text is empty or only a non-breaking space are left out, whether the
        	// space is the character itself or the literal entity text.
        	if (!"".equals(text) && !"\u00A0".equals(text) && !"&nbsp;".equals(text) && !nonBreakableSpace) {
            	int level = Integer.parseInt(pageNode.getName().substring(1));
        		String id = pageNode.getAttributeByName("id");
            	String url = page.getUrl() + "#" + id;

	            // The level is passed twice, and normalization later rewrites only the value set
	            // through setLevel. The bookmark is looked up by the page URL plus the fragment
	            // id, for example url#intro, together with the page's target id.
	            Node headerNode = new Node(text, bookmarks.getBookmarkByUrlAndPageId(url, page.getTargetId()), level, level);
				result.add(headerNode);
        	}
		}

        // Depth-first recursion keeps the headers in document order, which normalization relies
        // on.
        for (TagNode childTag : pageNode.getChildTags()) {
			collectHeaders(childTag, result, headerDepthLimit, page, bookmarks);
		}
	}

    protected void addCssClassToHeaders(TagNode bodyNode, ConfluenceContent page) {
    	List<Node> headers = null;

    	// page.getId() is compared with node page ids, which getNode sets from the target id; when
    	// nothing matches, headers stays null and the page is left unchanged.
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
					// Each element whose id equals a header's target gets a class built from the
					// normalized level, such as toc-header-2.
					if (tn.getAttributeByName("id").equals(n.getTarget())) {
						tn.addAttribute("class", "toc-header-" + n.getLevel());
					}
				}
			}
    	}
    }

    /**
     * Writes one container of TOC items and recurses into each node's headers; counter holds the
     * current number at each depth, e.g. [2,1] for item 2.1. Each call pushes a counter entry that
     * it never pops. When the list ends, nextLevel falls back to the first item's level, so the
     * stack unwinds only to this list's own depth, and the caller removes the leftover entry.
     */
    protected void printToc(BufferedFileWriter intermediateHtmlWriter, List<Node> tocList, List<Integer> counter) throws IOException {
        boolean isPage = counter.isEmpty();
        counter.add(1);
        intermediateHtmlWriter.println(DIV().classs("cex-toc-container cex-toc-container-level-" + counter.size()));

        for (int i = 0; i < tocList.size(); i++) {
            Node tocNode = tocList.get(i);
            // For the last item the first item's level is used, so the branches below close every
            // container still open back to the starting depth.
            int nextLevel = tocList.size() > i + 1 ? tocList.get(i + 1).getLevel() : tocList.get(0).getLevel();

            HtmlTagBuilder tocDiv = HtmlTagBuilder.DIV().classs("cex-toc-item").classs("cex-toc-item-level-" + counter.size());
            if (isPage) {
                tocDiv.classs("cex-toc-ref-to-page");
            } else {
                tocDiv.classs("cex-toc-ref-to-header").classs("cex-toc-original-header-" + tocNode.getHeaderLevel()).classs("cex-toc-normalized-header-" + tocNode.getLevel());
            }
            // For example, counter [1,3,2] gives the id cex-toc-level-1-3-2.
            tocDiv.id("cex-toc-level-" + getTocId(counter));
            intermediateHtmlWriter.println(tocDiv);



            String targetLink = getLinkPrefix(DOES_NOT_MATTER_WHAT_PAGE) + "#" + tocNode.getTarget();

            // Page entries always show their number, e.g. "1.3. - ", while header entries show it
            // only when heading numbering is off.
            if(isPage || !formatting.isHeadingNumbering()){
                intermediateHtmlWriter.println(A().classs("cex-toc-counter").href(targetLink) + printTocCounter(counter) + " - " + A_CLOSE);
            }

            intermediateHtmlWriter.println(A().classs("cex-toc-text").href(targetLink) + escaper.escapeHtml4(tocNode.getText()) + A_CLOSE);
            intermediateHtmlWriter.println(A().classs("cex-toc-page-number").href(targetLink) + A_CLOSE);

            // The base class returns null here, so page numbers appear only when a subclass
            // overrides getTargetPageNumber.
            String targetPageNumber = getTargetPageNumber(tocNode.getTarget());
            if(null != targetPageNumber){
                intermediateHtmlWriter.println(A().href(targetLink) + targetPageNumber + A_CLOSE);
            }

            intermediateHtmlWriter.println(DIV_CLOSE);

            boolean hasPrintedHeaders = false;
            if (tocNode.getHeaders() != null && !tocNode.getHeaders().isEmpty()) {
                printToc(intermediateHtmlWriter, tocNode.getHeaders(), counter);
                hasPrintedHeaders = true;
            }
            // Levels rise by at most one per step, because findLevel makes a child one deeper than
            // its parent and normalization caps header jumps at one, so one new container is
            // enough. After headers, the leftover counter entry is reused: a first child page that
            // follows top-level headers 1.1 and 1.2 is numbered 1.3.
            if (nextLevel > tocNode.getLevel()) {
                intermediateHtmlWriter.println(DIV().classs("cex-toc-container").classs("cex-toc-container-level-" + counter.size()));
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
                // Closes one container and pops one number for each level climbed; going from
                // level 2 to level 0 closes two containers and turns [1,2,1] into [1], then [2].
                for (int j = tocNode.getLevel(); j != nextLevel; j--) {
                    intermediateHtmlWriter.println(HtmlTagBuilder.DIV_CLOSE);
                    removeLastCounter(counter);
                }
                incrementLastCounter(counter);
            }
        }
        // Closes the container opened at the start of this call.
        intermediateHtmlWriter.println(DIV_CLOSE);
    }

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
     * Appends a dot after every number, so [1,2] gives "1.2." and an empty counter gives an empty
     * string.
     */
    private String printTocCounter(List<Integer> counter) {
        StringBuilder result = new StringBuilder();
        for (Integer i : counter) {
            result.append(i.toString()).append(".");
        }

        return result.toString();
    }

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

    List<Node> getToc(int limit) throws IOException {
        List<Node> toc = new ArrayList<>();

        // Pages are processed in list order, and each sees only the nodes added before it, which
        // findLevel depends on.
        for (ConfluencePage page : pages) {
            toc.add(getNode(limit, toc, page));
        }
        return toc;
    }

    protected Node getNode(int limit, List<Node> toc, ConfluencePage page) throws IOException {
        int level = findLevel(page, toc);
        page.setPageHierarchicLevel(level);
        // Page nodes get 0 as their second level and are keyed by target id, the same id that
        // findLevel compares with parent ids.
        Node node = new Node(page.getTitle(), bookmarks.getBookmarkByPageId(page.getTargetId()), level, 0);
        node.setPageId(page.getTargetId());

        TagNode tagNode = fragmentUtils.getPageNode(page.getId());

        // Both header lists come from the same fragment: the configured limit feeds the printed
        // TOC, and all six levels feed addCssClassToHeaders. Each list is normalized on its own,
        // so one header can get different levels: with limit 2, h1, h3, h2 gives the h2 level 2 in
        // the first list and level 1 in the second.
        node.setHeaders(getHeaders(tagNode, limit, page, bookmarks));
        node.setHeadersPageId(page.getTargetId());
        node.setAllHeaders(getHeaders(tagNode, 6, page, bookmarks));
        return node;
    }

    @Override
    public void addPageBreak(String pageClass) throws IOException {
        // The subclass template is filled by String.format with pageClass as its only argument.
        intermediateHtmlWriter.println(String.format(getPageBreakTemplate(), pageClass));
    }

    protected abstract String getPageBreakTemplate();

    @Override
    public String getPageTitle(String bookmarkId, String pageTitle, int pageHierarchicalLevel){
        // The -1 sentinel selects the class page-title-lvl-cover; any other value is used as it
        // is, so level 2 gives page-title-lvl-2.
        String classIdentifier = pageHierarchicalLevel != DOES_NOT_MATTER_WHAT_PAGE ? "" + pageHierarchicalLevel : "cover";
        return "<h1 class='page-title-lvl-" + classIdentifier + "' id='" + bookmarkId + "'>" + pageTitle + "</h1>";
    }
}
