/*
 * Localises the images of an exported page and lets subclasses size them. process walks every img
 * with a non-blank src and reuses a file name already known to Images, otherwise downloads the
 * image through saveImage. When the download fails, Images supplies an unavailable-image name
 * instead. It then rewrites src to that local name and calls the abstract processImage with the
 * file in the working directory. getImageDimension gives subclasses the pixel size, cached per
 * instance by absolute path.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor;

import hu.evbeno.logger.api.Logger;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ImageFetcher;
import hu.evbeno.plugin.confluence.contentexporter.exporter.Images;
import hu.evbeno.plugin.confluence.contentexporter.exporter.io.IoUtil;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceContent;
import hu.evbeno.plugin.confluence.contentexporter.model.Statistics;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.io.IOUtils;
import org.htmlcleaner.TagNode;

public abstract class ImageProcessor extends PageProcessor {

    private static Logger logger = Logger.getLogger(ImageProcessor.class);

    private static final byte[] MAGIC_GIF = new byte[] { 0x47, 0x49, 0x46, 0x38 };
    private static final byte[] MAGIC_JPG = new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF };
    private static final byte[] MAGIC_PNG = new byte[] { (byte) 0x89, 0x50, 0x4E, 0x47 };
    private static final String TEMP_IMAGE_PREFIX = "temp_img_";

    /**
     * Numbers the temporary download files of this instance; it grows on every saveImage call,
     * including failed ones, so names never repeat within the instance.
     */
    private int tempImageCounter = 1;
    /**
     * Holds null as well as real dimensions, so an unreadable file is probed only once per
     * instance.
     */
    private Map<String, ImageDimension> imageDimensionCache = new HashMap<String, ImageDimension>();
    private ImageFetcher imageFetcher;

    public ImageProcessor(ImageFetcher imageFetcher) {
        this.imageFetcher = imageFetcher;
    }

    protected abstract void processImage(TagNode imgNode, File imageFile, ExportContext exportContext);

    protected ImageDimension getImageDimension(File imageFile) {
        String path = imageFile.getAbsolutePath();

        if (imageDimensionCache.containsKey(path)) {
            return imageDimensionCache.get(path);
        }
        ImageDimension result = null;
        ImageReader imgReader = null;
        try {
            try (ImageInputStream imageInputStream = ImageIO.createImageInputStream(imageFile)) {
                Iterator<ImageReader> imgReaders = ImageIO.getImageReaders(imageInputStream);
                // Only the first reader ImageIO offers is used; the loop breaks after it.
                while (imgReaders.hasNext()) {
                    imgReader = imgReaders.next();
                    imgReader.setInput(imageInputStream);
                    result = new ImageDimension(imgReader.getWidth(0), imgReader.getHeight(0));
                    break;
                }
            }
        } catch (Throwable e) {
            logger.warn("Can't determine image size: {}", new Object[]{imageFile.getName(), e});
        } finally {
            // The reader is disposed even when reading the size throws.
            if (imgReader != null) {
                imgReader.dispose();
            }
        }

        imageDimensionCache.put(path, result);
        return result;
    }

    @Override
    public void process(ConfluenceContent page, TagNode rootNode, TagNode viewNode, ExportContext exportContext, Statistics statistics) {
        Images images = exportContext.getImages();
        File workingDirectory = exportContext.getWorkingDirectory();

        List<? extends TagNode> imgNodes = rootNode.getElementListByName("img", true);
        for (TagNode imgNode : imgNodes) {
            String src = imgNode.getAttributeByName("src");

            // Images without a usable src are left untouched and are not passed to processImage.
            if (src == null || src.trim().isEmpty()) {
                continue;
            }

            // A src seen before maps to its existing file, so repeated images are downloaded once.
            String imageName = images.getImageFileNameBySrc(src);
            if (imageName == null) {
                imageName = saveImage(workingDirectory, src, images, statistics);
                if (imageName == null) {
                    // Reached when download, format detection or renaming fails; processImage
                    // still runs with a file named by this placeholder.
                    imageName = images.addUnavailableImage(src);
                }
            }

            imgNode.addAttribute("src", imageName);

            processImage(imgNode, new File(workingDirectory, imageName), exportContext);
        }
    }

    protected String saveImage(File workingDirectory, String sourceUrl, Images images, Statistics statistics) {
        // The image is first written under a neutral name because its format, and so its final
        // name, is only known after the bytes are saved.
        String tempImageName = TEMP_IMAGE_PREFIX + Integer.toString(tempImageCounter++);
        File tempImageFile = new File(workingDirectory, tempImageName);

        logger.debug("Saving image to " + tempImageFile.getAbsolutePath() + " from " + sourceUrl);

        InputStream is = imageFetcher.createImageInputStream(sourceUrl);
        if (is == null) {
            logger.warn("Image resource not found: " + sourceUrl);
            return null;
        }

        try {
            IoUtil.copy(is, tempImageFile);
        } catch (Exception e) {
            logger.warn("Can't save image file: " + tempImageName, e);
            return null;
        } finally {
            IOUtils.closeQuietly(is);
        }

        if (!tempImageFile.exists()) {
            return null;
        }

        // Statistics count the downloaded size before format detection, so files later rejected as
        // unknown formats are included.
        long size = tempImageFile.length();
        statistics.addImage(size);

        String imageFormat = detectImageFormat(tempImageFile);
        if (imageFormat == null) {
            return null;
        }

        // Images assigns the final file name from the source URL and detected format, and the temp
        // file is renamed to it.
        String imageName = images.addImage(sourceUrl, imageFormat);
        File finalImageFile = new File(workingDirectory, imageName);

        logger.debug("Final image file: {}", new Object[]{finalImageFile.getAbsolutePath()});

        // A failed rename returns null, so the caller falls back to the unavailable-image name.
        if (!tempImageFile.renameTo(finalImageFile)) {
            logger.warn("Failed to rename to final image file: {}", new Object[]{finalImageFile.getAbsolutePath()});
            imageName = null;
        }

        return imageName;
    }

    public String detectImageFormat(File image) {
        String result = null;

        try (ImageInputStream imageInputStream = ImageIO.createImageInputStream(image)) {
            // ImageIO returns null when no stream provider accepts the file, which leaves the
            // format null.
            if (null != imageInputStream) {
                Iterator<ImageReader> imageReaders = ImageIO.getImageReaders(imageInputStream);
                if (imageReaders.hasNext()) {
                    result = imageReaders.next().getFormatName();
                }
            }
        } catch (IOException e) {
            logger.error("Unable to detect the image format of the file (" + e.getMessage() + ") " + image.getAbsolutePath());
        }

        if (null == result) {
            logger.error("No ImageIO reader is available to detect the image format of the file " + image.getAbsolutePath());
        }

        return result;
    }

    /**
     * Compares only the first magicNumbers.length bytes, so buffer must be at least that long.
     */
    private static boolean compareBytes(byte[] magicNumbers, byte[] buffer) {
        for (int i = 0; i < magicNumbers.length; i++) {
            if (magicNumbers[i] != buffer[i]) {
                return false;
            }
        }
        return true;
    }
}
