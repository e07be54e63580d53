/*
 * A Spring component that holds the injected font and profile repositories, the resource loader
 * and the document delegate service. Per export, getInstance passes these together with the
 * caller's fetcher, formatting, bookmarks, root id, pages and covers to the given OutputFormat.
 * That format's getOutputWriterInstance builds the writer, so the enum value alone decides which
 * OutputWriter implementation is returned.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.output;

import hu.evbeno.plugin.confluence.contentexporter.dao.ExportProfileRepository;
import hu.evbeno.plugin.confluence.contentexporter.dao.FontRepository;
import hu.evbeno.plugin.confluence.contentexporter.exporter.Bookmarks;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ContentFetcher;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ResourceLoader;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;
import hu.evbeno.plugin.confluence.contentexporter.model.Formatting;
import hu.evbeno.plugin.confluence.contentexporter.model.OutputFormat;
import hu.evbeno.plugin.confluence.contentexporter.service.DocWriterDelegateService;

import java.util.List;

import javax.inject.Inject;
import javax.validation.constraints.NotNull;

import org.springframework.stereotype.Component;

@Component
public class OutputWriterFactory {

    private final FontRepository fontRepository;

    private final ExportProfileRepository profileRepository;

    private final ResourceLoader resourceLoader;

    private final DocWriterDelegateService docWriterDelegate;

    @Inject
    public OutputWriterFactory(FontRepository fontRepository,
                               ExportProfileRepository profileRepository,
                               ResourceLoader resourceLoader,
                               DocWriterDelegateService docWriterDelegate) {
        this.fontRepository = fontRepository;
        this.profileRepository = profileRepository;
        this.resourceLoader = resourceLoader;
        this.docWriterDelegate = docWriterDelegate;
    }

    public OutputWriter getInstance(@NotNull OutputFormat outputFormat, ContentFetcher contentFetcher, Formatting formatting, Bookmarks bookmarks, Long rootContentId, List<ConfluencePage> pageList, ConfluencePage frontCoverPage, ConfluencePage backCoverPage) {
        return outputFormat.getOutputWriterInstance(fontRepository, profileRepository, resourceLoader, contentFetcher, formatting, bookmarks, rootContentId, pageList, frontCoverPage, backCoverPage, docWriterDelegate);
    }
}
