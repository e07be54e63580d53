/*
 * Rewrites the `src` of each non-SVG-icon `<img>` on a page to a local file name and then hands
 * the tag and that file to the subclass's `processImage`. `process` stores the image registry,
 * working directory, statistics and context in fields, and the private helpers read them, so those
 * helpers only work once `process` has run. An image whose name is not yet known is fetched into a
 * `temp_img_N` file. Its byte size is added to the statistics, its format is read with an image
 * reader, it is registered with `images` to get the final name, and the file is renamed to that
 * name. If any step fails, the name comes from `images.addUnavailableImage`. `getImageDimension`
 * reads the width and height of the first image in a file and caches them by absolute path.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ImageFetcher;
import hu.evbeno.plugin.confluence.contentexporter.exporter.Images;
import hu.evbeno.plugin.confluence.contentexporter.exporter.io.IoUtil;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceContent;
import hu.evbeno.plugin.confluence.contentexporter.model.Statistics;
import hu.evbeno.plugin.confluence.contentexporter.util.ClassLoaderUtil;
import hu.evbeno.plugin.confluence.contentexporter.util.ImageIO;
import hu.evbeno.plugin.confluence.contentexporter.util.TagUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.io.IOUtils;
import org.htmlcleaner.TagNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ImageProcessor extends PageProcessor {

    private static final Logger logger = LoggerFactory.getLogger(ImageProcessor.class);

    /**
     * These four fields are assigned on each `process` call and are read by the download and
     * naming helpers.
     */
    private Images images;
    private File workingDirectory;
    private Statistics statistics;
    private ExportContext exportContext;

    private static final String TEMP_IMAGE_PREFIX = "temp_img_";
    /**
     * The counter starts at 1, so the first temp file is `temp_img_1`. It belongs to the instance
     * and is never reset, so temp names stay distinct across all pages handled by the same
     * processor.
     */
    private int tempImageCounter = 1;

    /**
     * Only successful reads are cached. A file with no matching reader is read again on each call.
     */
    private final Map<String, ImageDimension> imageDimensionCache = new HashMap<>();

    private final ImageFetcher imageFetcher;

    protected ImageProcessor(ImageFetcher imageFetcher) {
        super();
        this.imageFetcher = imageFetcher;
    }

    protected abstract void processImage(TagNode imageTagNode, File imageFile, ExportContext exportContext);

    /**
     * Returns null when no reader accepts the file. Exceptions from opening the stream or reading
     * the size propagate to the caller.
     */
    protected ImageDimension getImageDimension(File imageFile) throws Exception { // NOSONAR
        String path = imageFile.getAbsolutePath();
        if (imageDimensionCache.containsKey(path))
            return imageDimensionCache.get(path);

        ImageDimension imageDimension = null;
        try (ImageInputStream imageInputStream = ImageIO.createImageInputStream(imageFile)) {
            ImageReader imageReader = getImageReader(imageInputStream);
            if (imageReader != null) {
                // Index 0 is the first image in the file, so for a multi-image file only that one
                // is measured.
                imageDimension = new ImageDimension(imageReader.getWidth(0), imageReader.getHeight(0));
                imageDimensionCache.put(path, imageDimension);
            }
        }
        return imageDimension;
    }

    /**
     * Takes the first reader offered and binds it to the stream. Returns null when no reader is
     * available.
     */
    private ImageReader getImageReader(ImageInputStream imageInputStream) throws Exception { // NOSONAR
        ImageReader imageReader = null;
        Iterator<ImageReader> imgReaders = getImageReaders(imageInputStream); // NOSONAR
        if (imgReaders.hasNext()) {
            imageReader = imgReaders.next();
            imageReader.setInput(imageInputStream);
        }
        return imageReader;
    }

    @Override
    public void process(ConfluenceContent page, TagNode rootNode, TagNode viewNode, ExportContext exportContext, Statistics statistics) {
        // These fields must be set before `processImageTagNodes`, because the helpers it calls
        // read them instead of taking parameters.
        this.images = exportContext.getImages();
        this.workingDirectory = exportContext.getWorkingDirectory();
        this.statistics = statistics;
        this.exportContext = exportContext;
        processImageTagNodes(rootNode, page.getId());
    }

    private void processImageTagNodes(TagNode rootNode, Long pageId) {
        List<? extends TagNode> imageTagNodes = getNonSvgImageTagNodes(rootNode);
        for (TagNode imageTagNode : imageTagNodes) {
            String src = imageTagNode.getAttributeByName("src");
            String resourceId = imageTagNode.getAttributeByName("data-linked-resource-id");
            // A tag with a missing or blank `src` is left untouched and `processImage` is not
            // called for it.
            if (src == null || src.trim().isEmpty())
                continue;

            setImageNameAndProcessImage(imageTagNode, src, resourceId, Long.toString(pageId));
        }
    }

    /**
     * Returns the <img> tags that are not marked as SVG icons.
     *
     * @param rootNode the root node to start search within
     * @return the <img> tag NON-svg nodes
     */
    private List<? extends TagNode> getNonSvgImageTagNodes(TagNode rootNode) {
        // Nodes carrying the `svg-icon` class anywhere under the root are excluded from the `img`
        // list.
        List<? extends TagNode> svgImageTagNodes = TagUtil.getElementsHasClass(rootNode, "svg-icon");
        return rootNode.getElementListByName("img", true)
            .stream()
            .filter(img -> !svgImageTagNodes.contains(img))
            .collect(Collectors.toList());
    }

    private void setImageNameAndProcessImage(TagNode imageTagNode, String src, String resourceId, String pageId) {

        String imageName = getImageName(src, resourceId, pageId);
        // `src` is replaced before the hook runs, so the subclass already sees the local file
        // name.
        TagUtil.addOrReplaceAttribute(imageTagNode, "src", imageName);

        processImage(imageTagNode, new File(this.workingDirectory, imageName), exportContext);
    }

    /**
     * The lookup order is: a name `images` already has for this `src`, then a fresh download, then
     * an unavailable-image name. A `src` already known to `images` is not downloaded again.
     */
    private String getImageName(String src, String resourceId, String pageId) {
        String imageName = images.getImageFileNameBySrc(src);
        if (imageName == null) {
            imageName = downloadAndSaveImageWithProperExtension(src, pageId, resourceId);
            if (imageName == null) {
                imageName = images.addUnavailableImage(src);
            }
        }
        return imageName;
    }

    private String downloadAndSaveImageWithProperExtension(String sourceUrl, String pageId, String resourceId) {
        // Post-increment: with the counter at 3 this yields `temp_img_3` and leaves 4. The counter
        // advances even when the fetch below fails.
        String tempImageName = TEMP_IMAGE_PREFIX + tempImageCounter++;
        File tempImageFile = new File(this.workingDirectory, tempImageName);
        logger.debug("Saving image to {} from {}", tempImageFile.getAbsolutePath(), sourceUrl);

        InputStream imageInputStream = imageFetcher.createImageInputStream(sourceUrl, pageId, resourceId);
        // A null stream means the fetcher found nothing. Returning null makes the caller fall back
        // to an unavailable-image name.
        if (imageInputStream == null) {
            logger.warn("Image resource not found: {}", sourceUrl);
            return null;
        }

        try {
            copyImageInputStreamToImageFileLocation(imageInputStream, tempImageFile);

            // Checks that the copy actually produced the file. A missing file is reported through
            // the `FileNotFoundException` branch below.
            if (!tempImageFile.exists())
                throw new FileNotFoundException(String.format("Couldn't find target image file: %s", tempImageFile.getName()));

        } catch (FileNotFoundException e) {
            logger.error(e.getMessage(), e);
            return null;
        } catch (IOException e) {
            logger.warn("Can't save image file: " + tempImageName, e);
            return null;
        } finally {
            // Runs on the success path and on both failure paths, so the fetched stream is always
            // closed once it was obtained.
            IOUtils.closeQuietly(imageInputStream);
        }

        // The size is recorded before format detection and renaming, so it is counted even if the
        // rename below fails.
        saveImageSizeIntoStatistics(tempImageFile);

        return getImageNameWithFormat(tempImageFile, sourceUrl);
    }

    private void copyImageInputStreamToImageFileLocation(InputStream imageInputStream, File tempImageFile) throws IOException {
        IoUtil.copy(imageInputStream, tempImageFile);
    }

    private void saveImageSizeIntoStatistics(File tempImageFile) {
        this.statistics.addImage(tempImageFile.length());
    }

    private String getImageNameWithFormat(File tempImageFile, String sourceUrl) {
        // The format may be null when no reader recognises the file, and it is passed to
        // `addImage` as is.
        String imageFormat = detectImageFormat(tempImageFile);
        String imageName = images.addImage(sourceUrl, imageFormat);
        File finalImageFile = new File(this.workingDirectory, imageName);
        logger.debug("Final image file: {}", finalImageFile.getAbsolutePath());
        // On a failed rename the method returns null, which makes `getImageName` fall back to
        // `addUnavailableImage`.
        if (!tempImageFile.renameTo(finalImageFile)) {
            logger.warn("Failed to rename to final image file: {}", finalImageFile.getAbsolutePath());
            imageName = null;
        }

        return imageName;
    }



    /**
     *
     *  Detects the format type of an image.
     *
     * @param image  for which we want to know the format
     * @return format type of the image. Null if no reader is available to detect it's format OR it can't read the file to detect the format OR on Exception returns null.
     */
    public String detectImageFormat(File image ){

        // Every failure is logged and yields null; no exception leaves this method.
        String result = null ;
        try(ImageInputStream imageInputStream = ImageIO.createImageInputStream(image);   ) {
            if ( null != imageInputStream ) {
                Iterator<ImageReader> imageReaders = getImageReaders(imageInputStream); // NOSONAR
                if (  imageReaders.hasNext()  ) {
                    result = imageReaders.next().getFormatName();
                } else {
                    logger.error("No ImageIO reader is available to detect the image format of the file {} " , image.getAbsolutePath()  );
                }
            } else {
                logger.error("Unable to read the image file to detect the format at {} ", image.getAbsolutePath() );
             }
        }
        catch (Exception e ) {
            logger.error("Unable to detect the image format of the file ({}) {}" , e.getMessage(),    image ==null ? null : image.getAbsolutePath() );
        }

        return result ;
    }

    private Iterator<ImageReader> getImageReaders(ImageInputStream imageInputStream) throws Exception { // NOSONAR
        // The reader lookup runs through `ClassLoaderUtil`, with this class's own class loader
        // given as the context loader.
        return ClassLoaderUtil.runWithClassLoaderAsContext(() -> ImageIO.getImageReaders(imageInputStream), this.getClass().getClassLoader());
    }
}
