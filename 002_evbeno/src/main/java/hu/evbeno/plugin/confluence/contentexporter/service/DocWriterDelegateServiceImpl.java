/*
 * A Spring service that supplies the .doc output writer. Each call builds a fresh
 * StandaloneDocWriter from the given formatting, bookmarks and pages, so separate exports share no
 * writer state.
 */
package hu.evbeno.plugin.confluence.contentexporter.service;

import hu.evbeno.plugin.confluence.contentexporter.exporter.Bookmarks;
import hu.evbeno.plugin.confluence.contentexporter.exporter.output.FileBasedOutputWriter;
import hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.output.StandaloneDocWriter;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;
import hu.evbeno.plugin.confluence.contentexporter.model.Formatting;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class DocWriterDelegateServiceImpl implements DocWriterDelegateService {

    public FileBasedOutputWriter getDocWriter(Formatting formatting,
                                              Bookmarks bookmarks,
                                              List<? extends ConfluencePage> pages){
        // The concrete StandaloneDocWriter type is hidden behind FileBasedOutputWriter.
        return new StandaloneDocWriter(formatting, bookmarks, pages);
    }

}
