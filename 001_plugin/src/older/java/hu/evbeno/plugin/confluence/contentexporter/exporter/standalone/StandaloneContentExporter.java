/*
 * Specialises the shared content exporter by appending page processors to its list. The
 * constructor passes every argument except pre68 to the base class and keeps pre68 for
 * createPageProcessors. That method adds a table style cleaner after the base processors, then
 * adds the lozenge class updater only when pre68 is true.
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

public class StandaloneContentExporter extends ContentExporter {

    private final boolean pre68;

    public StandaloneContentExporter(ExportParameters exportParameters, ExportProfileRepository profileRepository,
                                     StylesheetRepository stylesheetRepository, ContentFetcher contentFetcher,
                                     OutputWriterFactory outputWriterFactory, ResourceLoader resourceLoader,
                                     File tempDirectory, AddonInfo addonInfo, ImageFetcher imageFetcher,
                                     String baseUrl, boolean pre68) {
        super(exportParameters, profileRepository, stylesheetRepository, contentFetcher, outputWriterFactory,
                resourceLoader, tempDirectory, addonInfo, imageFetcher, baseUrl);
        this.pre68 = pre68;

    }

    @Override
    protected void createPageProcessors() {
        // Calling super first puts the base processors ahead in pageProcessors, with these
        // additions appended after them.
        super.createPageProcessors();
        pageProcessors.add(new StyleCleanerTablePageProcessor());
        // With pre68 false, span lozenge classes in the exported pages are left as rendered.
        if (pre68) {
            pageProcessors.add(new LozengeUpdaterPageProcessor());
        }
    }
}
