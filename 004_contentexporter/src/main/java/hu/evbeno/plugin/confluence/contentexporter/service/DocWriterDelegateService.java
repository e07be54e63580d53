package hu.evbeno.plugin.confluence.contentexporter.service;

import hu.evbeno.plugin.confluence.contentexporter.exporter.Bookmarks;
import hu.evbeno.plugin.confluence.contentexporter.exporter.output.FileBasedOutputWriter;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;
import hu.evbeno.plugin.confluence.contentexporter.model.Formatting;

import java.util.List;

/**
 * Single point for getting a document writer: callers pass the Formatting and receive the matching
 * writer instead of building one.
 */
public interface DocWriterDelegateService {
    /**
     *
     * @param formatting Document format, based on this object a matching {@link FileBasedOutputWriter} instance will be created
     * @param bookmarks
     * @param pages Contains a list of pages form which bookmarks can be easily created without generating a whole document
     * @return A matching {@link FileBasedOutputWriter} implementation with a document based format
     */
    FileBasedOutputWriter getDocWriter(final Formatting formatting, Bookmarks bookmarks, List<? extends ConfluencePage> pages);
}
