/*
 * Keeps page bodies as HTML files in a working directory and reads them back as parsed trees.
 * saveFragment writes a page's body in UTF-8 to fragment<id>.html. getPageNode later reads that
 * same file and cleans it with HtmlCleaner into a TagNode, so the save for an id must happen
 * before its read. Saving the same id again overwrites the file.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter;

import hu.evbeno.logger.api.Logger;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

public class FragmentUtils {
    private static Logger logger = Logger.getLogger(ContentExporter.class);

    private final HtmlCleaner htmlCleaner = HtmlCleanerFactory.getHtmlCleaner();

    private File workingDirectory;


    public FragmentUtils(File workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    private File createFragmentFile(long id) {
        // For example, id 42 maps to fragment42.html inside the working directory.
        return new File(workingDirectory, "fragment" + Long.toString(id) + ".html");
    }

    public TagNode getPageNode(long id) throws IOException {
        File fragmentFile = createFragmentFile(id);
        String content;
        try {
            content = FileUtils.readFileToString(fragmentFile, "UTF-8");
        } catch (Exception e) {
            logger.error("Can't read fragment: " + fragmentFile, e);
            throw new IOException(e);
        }
        return htmlCleaner.clean(content);
    }


    /**
     * Save page to working directory
     */
    public void saveFragment(long id, ConfluencePage page) throws IOException {
        File fragmentFile = createFragmentFile(id);
        try {
            FileUtils.writeStringToFile(fragmentFile, page.getBody(), "UTF-8");
        } catch (IOException e) {
            logger.error("Can't write fragment: " + fragmentFile, e);
            // Rethrown after logging, so the caller still sees the write failure.
            throw e;
        }
    }

}
