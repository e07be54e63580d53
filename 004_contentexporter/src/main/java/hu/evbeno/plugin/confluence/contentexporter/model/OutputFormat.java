/*
 * Each supported export format, with its file extension, MIME content type, the page processors
 * applied to fetched content, the CSS files and CSS processors, the link prefix for cross-page
 * links, and a factory for its OutputWriter. Constant-specific bodies override only what differs,
 * and the base methods supply empty defaults. DOC keeps all three defaults, while PDF_MERGE and
 * HTML reuse PDF's processor list. Every call to getProcessors or getOutputWriterInstance builds
 * new instances, so nothing is shared between exports.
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
import hu.evbeno.plugin.confluence.contentexporter.exporter.output.ContentStore;
import hu.evbeno.plugin.confluence.contentexporter.exporter.output.HtmlWriter;
import hu.evbeno.plugin.confluence.contentexporter.exporter.output.OutputWriter;
import hu.evbeno.plugin.confluence.contentexporter.exporter.output.PdfMergeWriter;
import hu.evbeno.plugin.confluence.contentexporter.exporter.output.PdfWriter;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.DocImageProcessor;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.PageProcessor;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.PdfImageProcessor;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.PdfInfoMacroProcessor;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.doc.JiraIssueCssCleanerProcessor;
import hu.evbeno.plugin.confluence.contentexporter.service.DocWriterDelegateService;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum OutputFormat {
    /**
     * Uses the default empty CSS list, empty link prefix and empty CSS processor map.
     */
    DOC("doc", "application/msword") {
        @Override
        public List<PageProcessor> getProcessors(ImageFetcher imageFetcher) {
            // Order matters if processors run in list order: image handling comes before the Jira
            // issue CSS cleanup.
            return Arrays.asList(
                new DocImageProcessor(imageFetcher),
                new JiraIssueCssCleanerProcessor()
            );
        }

        @Override
        public OutputWriter getOutputWriterInstance(
            FontRepository fontRepository,
            ExportProfileRepository profileRepository,
            ResourceLoader resourceLoader,
            ContentFetcher contentFetcher,
            Formatting formatting,
            Bookmarks bookmarks,
            Long rootContentId,
            List<ConfluencePage> pageList,
            ConfluencePage frontCoverPage,
            ConfluencePage backCoverPage,
            DocWriterDelegateService docWriterDelegate
        ) {
            // Only formatting, bookmarks and pageList reach the delegate service; the other
            // arguments are ignored for this format.
            return docWriterDelegate.getDocWriter(formatting, bookmarks, pageList);
        }
    }, PDF("pdf", "application/pdf") {
        // These names are passed on as they are to whatever loads the CSS; PDF_MERGE and HTML list
        // their own files instead.
        @Override
        public List<String> getCssFiles() {
            return Arrays.asList("pdf.css", "icon-pdf.css");
        }

        @Override
        public List<PageProcessor> getProcessors(ImageFetcher imageFetcher) {
            return Arrays.asList(new PdfInfoMacroProcessor(), new PdfImageProcessor(imageFetcher));
        }

        @Override
        public OutputWriter getOutputWriterInstance(
            FontRepository fontRepository,
            ExportProfileRepository profileRepository,
            ResourceLoader resourceLoader,
            ContentFetcher contentFetcher,
            Formatting formatting,
            Bookmarks bookmarks,
            Long rootContentId,
            List<ConfluencePage> pageList,
            ConfluencePage frontCoverPage,
            ConfluencePage backCoverPage,
            DocWriterDelegateService docWriterDelegate
        ) {
            // Each writer gets a new ContentStore, so exported content is not shared between
            // writers; the resource loader, content fetcher, root id and cover pages go unused
            // here.
            return new PdfWriter(fontRepository, profileRepository, formatting, bookmarks, pageList, new ContentStore());
        }
    }, PDF_MERGE("pdf", "application/pdf") {
        // Returned for every page id, so all cross-page links in this format share one constant
        // prefix.
        private static final String DUMMY_URL_PREFIX = "http://unresolved.example/";

        @Override
        public String getLinkPrefix(long pageId) {
            return DUMMY_URL_PREFIX;
        }

        @Override
        public List<String> getCssFiles() {
            return Arrays.asList("pdf-merge.css.vm", "icon-pdf.css");
        }

        // The key must equal the "pdf-merge.css.vm" entry returned by getCssFiles; if one is
        // renamed and the other is not, that file loses its processor.
        @Override
        public Map<String, CssProcessor> getCssProcessors(ExportContext exportContext) {
            Map<String, CssProcessor> result = new HashMap<>();
            result.put("pdf-merge.css.vm", new TotalPageCountCssProcessor(exportContext));
            return result;
        }

        @Override
        public List<PageProcessor> getProcessors(ImageFetcher imageFetcher) {
            // Delegates to PDF, so any change to PDF's processor list also applies to this format.
            return PDF.getProcessors(imageFetcher);
        }

        @Override
        public OutputWriter getOutputWriterInstance(
            FontRepository fontRepository,
            ExportProfileRepository profileRepository,
            ResourceLoader resourceLoader,
            ContentFetcher contentFetcher,
            Formatting formatting,
            Bookmarks bookmarks,
            Long rootContentId,
            List<ConfluencePage> pageList,
            ConfluencePage frontCoverPage,
            ConfluencePage backCoverPage,
            DocWriterDelegateService docWriterDelegate
        ) {
            return new PdfMergeWriter(fontRepository, profileRepository, formatting, bookmarks, pageList, new ContentStore());
        }
    }, HTML("zip", "application/zip") {
        // Links point at the per-page file name that HtmlWriter derives from pageId, so pages in
        // the archive can link to each other.
        @Override
        public String getLinkPrefix(long pageId) {
            return HtmlWriter.getFileName(pageId);
        }

        @Override
        public List<String> getCssFiles() {
            return Arrays.asList("html.css", "icon-html.css");
        }

        @Override
        public List<PageProcessor> getProcessors(ImageFetcher imageFetcher) {
            // Shares PDF's processors, including the info macro and image handling.
            return PDF.getProcessors(imageFetcher);
        }

        @Override
        public OutputWriter getOutputWriterInstance(
            FontRepository fontRepository,
            ExportProfileRepository profileRepository,
            ResourceLoader resourceLoader,
            ContentFetcher contentFetcher,
            Formatting formatting,
            Bookmarks bookmarks,
            Long rootContentId,
            List<ConfluencePage> pageList,
            ConfluencePage frontCoverPage,
            ConfluencePage backCoverPage,
            DocWriterDelegateService docWriterDelegate
        ) {
            // Receives the content fetcher, resource loader, root id and both covers, which the
            // PDF writers do not use; fonts, profiles, formatting and bookmarks are ignored.
            return new HtmlWriter(contentFetcher, resourceLoader, rootContentId, frontCoverPage, backCoverPage, pageList, new ContentStore());
        }
    };

    /**
     * PDF and PDF_MERGE share "pdf" and "application/pdf", so these two values alone do not tell
     * the formats apart.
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
     * Jackson deserializes a JSON string into a constant through this factory.
     */
    @JsonCreator
    public static OutputFormat getByKey(String key) {
        // Upper-casing makes the match case-insensitive: "pdf_merge" resolves to PDF_MERGE. An
        // unknown key throws IllegalArgumentException from valueOf, and a null key throws
        // NullPointerException.
        return OutputFormat.valueOf(key.toUpperCase());
    }

    public abstract List<PageProcessor> getProcessors(ImageFetcher imageFetcher);

    public abstract OutputWriter getOutputWriterInstance(
        FontRepository fontRepository,
        ExportProfileRepository profileRepository,
        ResourceLoader resourceLoader,
        ContentFetcher contentFetcher,
        Formatting formatting,
        Bookmarks bookmarks,
        Long rootContentId,
        List<ConfluencePage> pageList,
        ConfluencePage frontCoverPage,
        ConfluencePage backCoverPage,
        DocWriterDelegateService docWriterDelegate
    );

    /**
     * Default used by DOC: no CSS files.
     */
    public List<String> getCssFiles() {
        return Collections.emptyList();
    }

    /**
     * Default used by DOC and PDF: no prefix, so pageId is ignored.
     */
    public String getLinkPrefix(long pageId) {
        return "";
    }

    /**
     * Default used by every format except PDF_MERGE: an immutable empty map.
     */
    public Map<String, CssProcessor> getCssProcessors(ExportContext exportContext) {
        return Collections.emptyMap();
    }
}
