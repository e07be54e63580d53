/*
 * Reads pages in two ways: a single page by id, with the chosen Fetch options and a Statistics
 * object passed along, or a page tree under a root, limited by a list of ids.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter;

import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;
import hu.evbeno.plugin.confluence.contentexporter.model.Statistics;

import java.util.EnumSet;
import java.util.List;

/**
 * The interface Content fetcher.
 */
public interface ContentFetcher {
    ConfluencePage getPage(final long id, final EnumSet<Fetch> contentOptions, final Statistics statistics);

    List<ConfluencePage> getFilteredPageTree(final long root, final List<Long> filter);
}
