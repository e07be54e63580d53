/*
 * Extends the shared exporter for the in-Confluence variant by adding page processors. It always
 * adds a table style cleaner, and adds the lozenge class updater only when the host is older than
 * 6.8. All constructor arguments except pre68 are passed on to ContentExporter unchanged.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.standalone;

import hu.evbeno.plugin.confluence.contentexporter.dao.ExportProfileRepository;
import hu.evbeno.plugin.confluence.contentexporter.dao.StylesheetRepository;
import hu.evbeno.plugin.confluence.contentexporter.exporter.AddonInfo;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ContentExporter;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ContentFetcher;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ImageFetcher;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ResourceLoader;
import hu.evbeno.plugin.confluence.contentexporter.exporter.output.OutputWriterFactory;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.StyleCleanerTablePageProcessor;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportParameters;

import java.io.File;

/**
 * Specific overrides needed for Standalone (Confluence) variant
 */
public class StandaloneContentExporter extends ContentExporter {

    /**
     * Set once at construction and read when the processor list is built, so it must already
     * reflect the host version.
     */
    private final boolean pre68;

    public StandaloneContentExporter(ExportParameters exportParameters, ExportProfileRepository profileRepository,
                                     StylesheetRepository stylesheetRepository, ContentFetcher contentFetcher,
                                     OutputWriterFactory outputWriterFactory, ResourceLoader resourceLoader,
                                     File tempDirectory, AddonInfo addonInfo, ImageFetcher imageFetcher, String baseUrl,
                                     boolean pre68, String userId, String hostKey) {
        super(exportParameters, profileRepository, stylesheetRepository, contentFetcher, outputWriterFactory, resourceLoader, tempDirectory,
                addonInfo, imageFetcher, baseUrl, userId, hostKey);

        this.pre68 = pre68;
    }

    @Override
    protected void createPageProcessors() {
        // The base processors are added first, so the standalone ones sit at the end of the list.
        super.createPageProcessors();
        pageProcessors.add(new StyleCleanerTablePageProcessor());
        // The lozenge rename is added only for pre-6.8 hosts; on newer hosts span classes are left
        // as rendered.
        if (pre68) {
            pageProcessors.add(new LozengeUpdaterPageProcessor());
        }
    }

}
