package hu.evbeno.plugin.confluence.contentexporter.exporter;

import hu.evbeno.plugin.confluence.contentexporter.model.Metadata;
import hu.evbeno.plugin.confluence.contentexporter.model.OutputFormat;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The type Export context.
 */
public class ExportContext {

    private String baseUrl;
    private File tempDirectory;
    private File workingDirectory;
    private ContentFetcher contentFetcher;
    private ImageFetcher imageFetcher;
    private ResourceLoader resourceLoader;

    private Bookmarks bookmarks;
    private Images images;
    /**
     * Only totalPageCount and styles can change after construction.
     */
    private final Metadata metadata;
    private final OutputFormat outputFormat;

    private long totalPageCount;

    /**
     * LinkedHashMap keeps the styles in the order they were added, and getStyles iterates them in
     * that order.
     */
    private Map<String, String> styles = new LinkedHashMap<>();

    /**
     * Instantiates a new Export context.
     *
     * @param baseUrl         the base url
     * @param tempDirectory   the temp directory
     * @param workingDirectory the working directory
     * @param contentFetcher  the content fetcher
     * @param imageFetcher    the image fetcher
     * @param resourceLoader  the resource loader
     * @param bookmarks       the bookmarks
     * @param images          the images
     * @param metadata        the metadata
     * @param outputFormat    the output format
     */
    public ExportContext(final String baseUrl, final File tempDirectory, final File workingDirectory,
                         final ContentFetcher contentFetcher, final ImageFetcher imageFetcher,
                         final ResourceLoader resourceLoader, final Bookmarks bookmarks, final Images images,
                         final Metadata metadata, final OutputFormat outputFormat) {
        // All arguments are stored as given, without null checks or copies.
        this.baseUrl = baseUrl;
        this.tempDirectory = tempDirectory;
        this.workingDirectory = workingDirectory;
        this.contentFetcher = contentFetcher;
        this.imageFetcher = imageFetcher;
        this.resourceLoader = resourceLoader;
        this.bookmarks = bookmarks;
        this.images = images;
        this.metadata = metadata;
        this.outputFormat = outputFormat;
    }

    /**
     * Gets output format.
     *
     * @return the output format
     */
    public OutputFormat getOutputFormat() {
        return outputFormat;
    }

    /**
     * Gets base url.
     *
     * @return the base url
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Gets temp directory.
     *
     * @return the temp directory
     */
    public File getTempDirectory() {
        return tempDirectory;
    }

    /**
     * Gets working directory.
     *
     * @return the working directory
     */
    public File getWorkingDirectory() {
        return workingDirectory;
    }

    /**
     * Gets content fetcher.
     *
     * @return the content fetcher
     */
    public ContentFetcher getContentFetcher() {
        return contentFetcher;
    }

    /**
     * Gets image fetcher.
     *
     * @return the image fetcher
     */
    public ImageFetcher getImageFetcher() {
        return imageFetcher;
    }

    /**
     * Gets resource loader.
     *
     * @return the resource loader
     */
    public ResourceLoader getResourceLoader() {
        return resourceLoader;
    }

    /**
     * Gets bookmarks.
     *
     * @return the bookmarks
     */
    public Bookmarks getBookmarks() {
        return bookmarks;
    }

    /**
     * Gets images.
     *
     * @return the images
     */
    public Images getImages() {
        return images;
    }

    /**
     * Gets metadata.
     *
     * @return the metadata
     */
    public Metadata getMetadata() {
        return metadata;
    }

    /**
     * Gets styles.
     *
     * @return the styles
     */
    public Map<String, String> getStyles() {
        // A read-only view backed by the live map, so later addStyle calls show through it.
        return Collections.unmodifiableMap(styles);
    }

    /**
     * Add style.
     *
     * @param newPlaceholder the new placeholder
     * @param css            the css
     */
    public void addStyle(final String newPlaceholder, final String css) {
        // Adding an existing placeholder again replaces its CSS but keeps its original position.
        styles.put(newPlaceholder, css);
    }

    /**
     * Gets total page count.
     *
     * @return the total page count
     */
    public long getTotalPageCount() {
        return totalPageCount;
    }

    /**
     * Sets total page count.
     *
     * @param totalPageCount the total page count
     */
    public void setTotalPageCount(long totalPageCount) {
        // Holds whatever the caller sets, 0 until then. Nothing here ties it to the pages actually
        // exported.
        this.totalPageCount = totalPageCount;
    }

}
