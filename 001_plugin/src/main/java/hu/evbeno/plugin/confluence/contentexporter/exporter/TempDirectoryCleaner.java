/*
 * Deletes expired leftovers from a temporary directory: subdirectories named with the exp_ prefix
 * that are older than one day, and .ttf or .otf files older than seven days. Age is judged by
 * comparing each entry's last-modified time with the current clock. Only direct children of the
 * given directory are examined. Both methods do nothing when the directory is null, missing or not
 * a directory.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter;

import hu.evbeno.logger.api.Logger;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class TempDirectoryCleaner {

    private static final Logger logger = Logger.getLogger(TempDirectoryCleaner.class);

    /**
     * 24 h is 86,400,000 ms; the font limit is seven times that, 604,800,000 ms.
     */
    public static final long MAX_WORKING_DIRECTORY_LIFETIME = 24 * 60 * 60 * 1000L;
    public static final long MAX_FONT_FILE_LIFETIME = 7 * 24 * 60 * 60 * 1000L;

    public void removeOldWorkDirectories(File tempDirectory) {
        long expiredAt = System.currentTimeMillis() - MAX_WORKING_DIRECTORY_LIFETIME;

        if (null != tempDirectory && tempDirectory.exists() && tempDirectory.isDirectory()) {
            // The filter accepts only subdirectories. The age test is strict, so an entry modified
            // exactly at the cutoff is kept.
            String[] directories = tempDirectory.list((current, name) -> {
                if (!name.startsWith("exp_")) {
                    return false;
                }
                File f = new File(current, name);
                return f.isDirectory() && f.lastModified() < expiredAt;
            });
            // list returns null on an I/O error, in which case nothing is deleted.
            if (directories != null) {
                for (String directory : directories) {
                    // A failed deletion is logged and the loop moves on to the next directory.
                    try {
                        FileUtils.deleteDirectory(new File(tempDirectory, directory));
                    } catch (IOException e) {
                        logger.error("Can't delete working directory: " + directory, e);
                    }
                }
            }
        }
    }

    public void removeOldFonts(File tempDirectory) {
        if (null != tempDirectory && tempDirectory.exists() && tempDirectory.isDirectory()) {
            long expiredAt = System.currentTimeMillis() - MAX_FONT_FILE_LIFETIME;

            String[] fontFiles = tempDirectory.list((current, name) -> {
                if ((!name.endsWith(".ttf") && !name.endsWith(".otf"))) {
                    return false;
                }
                File f = new File(current, name);
                return !f.isDirectory() && f.lastModified() < expiredAt;
            });
            if (fontFiles != null) {
                for (String fontFile : fontFiles) {
                    // deleteQuietly swallows failures, so a font file that cannot be deleted stays
                    // in place without any log entry.
                    FileUtils.deleteQuietly(new File(tempDirectory, fontFile));
                }
            }
        }
    }

}
