package hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceContent;
import hu.evbeno.plugin.confluence.contentexporter.model.Statistics;

import org.htmlcleaner.TagNode;

/**
 * One step in page processing. Subclasses decide per page through shouldProcess, and can ask for
 * the HTML view source through viewFormatNeeded.
 */
public abstract class PageProcessor {

    /**
     * Defaults to false, so viewNode is only meaningful for processors that set this.
     */
    private boolean viewFormatNeeded;

    /**
     * Page processing after the XML page format was (validated and) cleaned.
     *
     * @param page Confluence page information
     * @param rootNode cleaned and (in case of HTML) converted HTML document root node
     * @param viewNode parsed and cleaned HTML view format document root node
     *                 Note: only available if {@link #isViewFormatNeeded()} returns {@code true}.
     * @param exportContext the current export context
     * @param statistics the statistic report of the current export task
     */
    public abstract void process(ConfluenceContent page, TagNode rootNode, TagNode viewNode, ExportContext exportContext, Statistics statistics);

    /**
     * Is the processing needed for the current page and how?
     * Processing method indicates the XML page format needed by default or the parsed and cleaned HTML view format.
     *
     * @param rootNode parsed, validated and cleaned HTML document root node
     * @return Page processing method
     */
    public PageProcessorAction shouldProcess(TagNode rootNode) { // NOSONAR
        // By default every page is processed from the XML storage format.
        return PageProcessorAction.PROCESS;
    }

    public boolean isViewFormatNeeded() {
        return viewFormatNeeded;
    }

    public void setViewFormatNeeded(boolean viewFormatNeeded) {
        this.viewFormatNeeded = viewFormatNeeded;
    }
}
