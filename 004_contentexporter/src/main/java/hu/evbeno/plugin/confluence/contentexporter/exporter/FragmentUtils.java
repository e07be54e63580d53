/*
 * Saves each page's HTML body to a file named after an id in the working directory, and reads such
 * a file back as an HtmlCleaner tree. Both saveFragment and getPageNode build the file through
 * createFragmentFile, so a read for an id succeeds only after the file for that id exists, as
 * saveFragment writes it. Both methods first check that the working directory exists and is a
 * directory. Any read or write failure is rethrown as an IOException that names the file.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter;

import hu.evbeno.plugin.confluence.contentexporter.exporter.output.ContentStore;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

public class FragmentUtils {
    private final HtmlCleaner htmlCleaner;
    private final File workingDirectory;
    private final ContentStore contentStore;

    public FragmentUtils(final File workingDirectory, final ContentStore contentStore) {
        htmlCleaner = HtmlCleanerFactory.getHtmlCleaner();
        this.workingDirectory = workingDirectory;
        this.contentStore = contentStore;
    }

    private void validateWorkingDirectory() throws IOException {
        if (!workingDirectory.exists() || !workingDirectory.isDirectory()) {
            throw new IOException("Working directory must be a directory");
        }
    }

    private File createFragmentFile(final long id) {
        // An id of 42 gives fragment42.html, and an id of -42 gives fragment-42.html.
        final String fileName = String.format("fragment%d.html", id);
        return contentStore.createFile(workingDirectory, fileName);
    }

    public TagNode getPageNode(final long id) throws IOException {
        validateWorkingDirectory();

        String content;
        final File fragmentFile = createFragmentFile(id);
        try {
            content = FileUtils.readFileToString(fragmentFile, StandardCharsets.UTF_8);
        } catch (Exception e) {
            final String message = String.format("Can't read fragment: %s", fragmentFile.getName());
            throw new IOException(message, e);
        }

        return htmlCleaner.clean(content);
    }

    public void saveFragment(final long id, final ConfluencePage page) throws IOException {
        validateWorkingDirectory();

        final File fragmentFile = createFragmentFile(id);
        try {
            FileUtils.writeStringToFile(fragmentFile, page.getBody(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            final String message = String.format("Can't write fragment: %s", fragmentFile.getName());
            throw new IOException(message, e);
        }

    }
}
