/*
 * Holds the font and profile repositories and the resource loader that every output writer may
 * need. Choosing the writer is left to the OutputFormat value, so supporting a new format means
 * changing OutputFormat, not this class.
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

import java.util.List;

import javax.validation.constraints.NotNull;

public class OutputWriterFactory {

    private final FontRepository fontRepository;
    private final ExportProfileRepository profileRepository;
    private final ResourceLoader resourceLoader;

    public OutputWriterFactory(FontRepository fontRepository,ExportProfileRepository profileRepository, ResourceLoader resourceLoader) {
        this.fontRepository = fontRepository;
        this.profileRepository = profileRepository;
        this.resourceLoader = resourceLoader;
    }

    public OutputWriter getInstance(@NotNull OutputFormat outputFormat, ContentFetcher contentFetcher, Formatting formatting, Bookmarks bookmarks, Long rootContentId, List<ConfluencePage> pageList, ConfluencePage frontCoverPage, ConfluencePage backCoverPage) {
        return outputFormat.getOutputWriterInstance(fontRepository, profileRepository, resourceLoader, contentFetcher, formatting, bookmarks, rootContentId, pageList, frontCoverPage, backCoverPage);
    }

}
