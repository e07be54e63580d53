/*
 * Manages a "content" folder under a working directory. createContentFolder must run first: before
 * it, contentDirectory is null and folder and file paths resolve against the current directory.
 * The create* helpers that take only a name build File objects under the content folder without
 * touching the disk.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.output;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class ContentStore {
    private static final String CONTENT_DIR = "content";

    File contentDirectory;

    /**
     * Creates a subfolder for the exported page's content
     * @param workingDirectory Root directory
     * @return true in case of successful folder creation or if it already exists
     */
    public boolean createContentFolder(File workingDirectory) {
        boolean result = true;
        contentDirectory = new File(workingDirectory, CONTENT_DIR);

        if (!contentDirectory.exists())
            result = contentDirectory.mkdirs();
        return result;
    }

    /**
     * Deletes any existing folder of that name, then creates it again. It returns null when the
     * folder still exists after deletion or mkdirs fails.
     */
    public File reCreateFolder(String folderName) {
        File result = null;
        File newFolder = new File(contentDirectory, folderName);
        FileUtils.deleteQuietly(newFolder);
        if (!newFolder.exists()) {
            FileUtils.deleteQuietly(newFolder);
            if (newFolder.mkdirs()) {
                result = newFolder;
            }
        }
        return result;
    }

    public boolean isContentFolder(File file) {
        return file.isDirectory() && CONTENT_DIR.equals(file.getName());
    }

    public File getContentFolder() {
        return contentDirectory;
    }

    /**
     * Returns null instead of the file when it already exists, since createNewFile then reports
     * false.
     */
    public File createNewFile(File folder, String name) throws IOException {
        File result = null;
        File newFile = new File(folder, name);
        if (newFile.createNewFile()) {
            result = newFile;
        }
        return result;
    }

    /**
     * Only builds the path; nothing is created on disk.
     */
    public File createFolder(String name) {
        return new File(contentDirectory, name);
    }

    public File createFile(String name) {
        return new File(contentDirectory, name);
    }

    public File createFile(File folder, String name) {
        return new File(folder, name);
    }
}
