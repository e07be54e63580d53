/*
 * Lists the supported export formats and, for each one, the file extension, MIME content type,
 * page processors, CSS files, CSS processors, link prefix and output writer to use. Each constant
 * overrides the two abstract methods. The three non-abstract methods return empty results unless a
 * constant overrides them, so a new constant must supply at least processors and a writer.
 * getOutputWriterInstance takes every argument any writer needs, so callers pass the same set
 * whatever the format and each constant forwards only what its writer uses.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.annotation.JsonCreator;

import hu.evbeno.plugin.confluence.contentexporter.dao.ExportProfileRepository;
import hu.evbeno.plugin.confluence.contentexporter.dao.FontRepository;
import hu.evbeno.plugin.confluence.contentexporter.exporter.Bookmarks;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ContentFetcher;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ImageFetcher;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ResourceLoader;
import hu.evbeno.plugin.confluence.contentexporter.exporter.css.CssProcessor;
import hu.evbeno.plugin.confluence.contentexporter.exporter.css.TotalPageCountCssProcessor;
import hu.evbeno.plugin.confluence.contentexporter.exporter.output.DocWriter;
import hu.evbeno.plugin.confluence.contentexporter.exporter.output.HtmlWriter;
import hu.evbeno.plugin.confluence.contentexporter.exporter.output.OutputWriter;
import hu.evbeno.plugin.confluence.contentexporter.exporter.output.PdfMergeWriter;
import hu.evbeno.plugin.confluence.contentexporter.exporter.output.PdfWriter;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.DocImageProcessor;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.PageProcessor;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.PdfImageProcessor;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.PdfInfoMacroProcessor;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.doc.JiraIssueCssCleanerProcessor;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum OutputFormat {

    /**
     * Has no CSS files, CSS processors or link prefix of its own, so the defaults at the end of
     * the enum apply: an empty list, an empty map and "".
     */
    DOC("doc", "application/msword") {
        @Override
        public List<PageProcessor> getProcessors(ImageFetcher imageFetcher) {
            // Builds new processor instances on each call, listing the image processor first.
            return Arrays.asList(new DocImageProcessor(imageFetcher),
                new JiraIssueCssCleanerProcessor());
        }

        @Override
        public OutputWriter getOutputWriterInstance(FontRepository fontRepository,
                                                    ExportProfileRepository profileRepository,
                                                    ResourceLoader resourceLoader,
                                                    ContentFetcher contentFetcher,
                                                    Formatting formatting,
                                                    Bookmarks bookmarks,
                                                    Long rootContentId,
                                                    List<ConfluencePage> pageList,
                                                    ConfluencePage frontCoverPage,
                                                    ConfluencePage backCoverPage)
        {
            // Uses only formatting, bookmarks and the page list; the repositories, fetchers, root
            // id and covers are ignored for this format.
            return new DocWriter(formatting, bookmarks, pageList);
        }
    },
    PDF("pdf", "application/pdf") {

        @Override
        public List<String> getCssFiles() {
            return Arrays.asList("pdf.css", "icon-pdf.css");
        }

        @Override
        public List<PageProcessor> getProcessors(ImageFetcher imageFetcher) {
            // New instances on each call, with the info-macro processor listed ahead of the image
            // processor.
            return Arrays.asList(new PdfInfoMacroProcessor(), new PdfImageProcessor(imageFetcher));
        }

        @Override
        public OutputWriter getOutputWriterInstance(FontRepository fontRepository,
                                                    ExportProfileRepository profileRepository,
                                                    ResourceLoader resourceLoader,
                                                    ContentFetcher contentFetcher,
                                                    Formatting formatting,
                                                    Bookmarks bookmarks,
                                                    Long rootContentId,
                                                    List<ConfluencePage> pageList,
                                                    ConfluencePage frontCoverPage,
                                                    ConfluencePage backCoverPage)
        {
            return new PdfWriter(fontRepository, profileRepository, formatting, bookmarks, pageList);
        }
    },
    /**
     * Same extension and content type as PDF, so the two differ only in CSS files, CSS processors,
     * link prefix and writer.
     */
    PDF_MERGE("pdf", "application/pdf") {

        private static final String DUMMY_URL_PREFIX = "http://unresolved.example/";

        private static final String VM_PDF_MERGE_CSS = "pdf-merge.css.vm";

        @Override
        public String getLinkPrefix(long pageId) {
            // Returns this fixed prefix for every page id; the pageId argument is not used.
            return DUMMY_URL_PREFIX;
        }

        @Override
        public List<String> getCssFiles() {
            return Arrays.asList(VM_PDF_MERGE_CSS, "icon-pdf.css");
        }

        @Override
        public Map<String, CssProcessor> getCssProcessors(ExportContext exportContext) {
            // A new map per call, keyed by the same file name that getCssFiles lists. The
            // total-page-count processor is thus tied to that one CSS file, and icon-pdf.css has
            // no processor.
            Map<String, CssProcessor> result = new HashMap<>();
            result.put(VM_PDF_MERGE_CSS, new TotalPageCountCssProcessor(exportContext));

            return result;
        }

        @Override
        public List<PageProcessor> getProcessors(ImageFetcher imageFetcher) {
            // Delegates to PDF, so both formats get the same processors, and a change to PDF's
            // list also changes this one.
            return PDF.getProcessors(imageFetcher);
        }

        @Override
        public OutputWriter getOutputWriterInstance(FontRepository fontRepository,
                                                    ExportProfileRepository profileRepository,
                                                    ResourceLoader resourceLoader,
                                                    ContentFetcher contentFetcher,
                                                    Formatting formatting,
                                                    Bookmarks bookmarks,
                                                    Long rootContentId,
                                                    List<ConfluencePage> pageList,
                                                    ConfluencePage frontCoverPage,
                                                    ConfluencePage backCoverPage)
        {
            // Receives the same five arguments as PdfWriter; resourceLoader, contentFetcher,
            // rootContentId and the cover pages are not passed on.
            return new PdfMergeWriter(fontRepository, profileRepository, formatting, bookmarks, pageList);
        }
    },
    /**
     * Output is a zip archive although the constant is named HTML, so getExtension gives "zip" and
     * getContentType "application/zip".
     */
    HTML("zip", "application/zip") {

        @Override
        public String getLinkPrefix(long pageId) {
            // Unlike the other formats, the prefix depends on the page id. It is taken from
            // HtmlWriter.getFileName, the same class this constant uses as its writer.
            return HtmlWriter.getFileName(pageId);
        }

        @Override
        public List<String> getCssFiles() {
            return Arrays.asList("html.css", "icon-html.css");
        }

        @Override
        public List<PageProcessor> getProcessors(ImageFetcher imageFetcher) {
            // Reuses the PDF image processor without the info-macro processor, in an immutable
            // single-element list.
            return Collections.singletonList(new PdfImageProcessor(imageFetcher));
        }

        @Override
        public OutputWriter getOutputWriterInstance(FontRepository fontRepository,
                                                    ExportProfileRepository profileRepository,
                                                    ResourceLoader resourceLoader,
                                                    ContentFetcher contentFetcher,
                                                    Formatting formatting,
                                                    Bookmarks bookmarks,
                                                    Long rootContentId,
                                                    List<ConfluencePage> pageList,
                                                    ConfluencePage frontCoverPage,
                                                    ConfluencePage backCoverPage)
        {
            // The only writer given the content fetcher, resource loader, root id and both cover
            // pages; it gets no formatting or bookmarks.
            return new HtmlWriter(contentFetcher, resourceLoader, rootContentId, frontCoverPage, backCoverPage, pageList);
        }
    };

    /**
     * Extension without a leading dot, as in "pdf" or "zip".
     */
    private final String extension;
    private final String contentType;

    OutputFormat(String extension, String contentType) {

        this.extension = extension;
        this.contentType = contentType;
    }

    public String getExtension() {
        return extension;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Jackson calls this with the request string. The key is upper-cased and matched to an exact
     * constant name, so "pdf_merge" gives PDF_MERGE and "Html" gives HTML. An unknown key such as
     * "docx" makes valueOf throw IllegalArgumentException, and a null key throws
     * NullPointerException.
     */
    @JsonCreator
    public static OutputFormat getByKey(String key) {
        return valueOf(key.toUpperCase());
    }

    public abstract List<PageProcessor> getProcessors(final ImageFetcher imageFetcher);

    public abstract OutputWriter getOutputWriterInstance(final FontRepository fontRepository,
                                                         final ExportProfileRepository profileRepository,
                                                         final ResourceLoader resourceLoader,
                                                         final ContentFetcher contentFetcher,
                                                         final Formatting formatting,
                                                         final Bookmarks bookmarks,
                                                         final Long rootContentId,
                                                         final List<ConfluencePage> pageList,
                                                         final ConfluencePage frontCoverPage,
                                                         final ConfluencePage backCoverPage);

    /**
     * Default for formats that add no stylesheets; DOC is the only constant relying on it.
     */
    public List<String> getCssFiles() {
        return Collections.emptyList();
    }

    /**
     * Default prefix is empty; PDF and DOC use it, while PDF_MERGE and HTML override it.
     */
    public String getLinkPrefix(long pageId) {
        return "";
    }

    /**
     * Only PDF_MERGE overrides this; other formats get an immutable empty map.
     */
    public Map<String, CssProcessor> getCssProcessors(ExportContext exportContext) {
        return Collections.emptyMap();
    }
}
