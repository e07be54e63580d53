package hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ImageFetcher;

import java.io.File;

import org.htmlcleaner.TagNode;

/**
 * Fits images to the usable width of a Letter page, counting 72 pixels per inch.
 */
public class DocImageProcessor extends ImageProcessor {
    // Constants for standard document sizes
    private static final int PIXELS_PER_INCH = 72;
    private static final double LETTER_SIZE_WIDTH_INCHES = 8.5;
    private static final int LETTER_SIZE_HEIGHT_INCHES = 11;

    public DocImageProcessor(ImageFetcher imageFetcher) {
        super(imageFetcher);
    }

    @Override
    public void processImage(TagNode imgNode, File imageFile, ExportContext exportContext) {
        // A missing or non-numeric width attribute leaves 0, which falls back to the image's real
        // width below.
        int imageWidthAttribute = 0;
        try {
            imageWidthAttribute = Integer.parseInt(imgNode.getAttributeByName("width"));
        } catch (Exception e) {
        }

        ImageDimension dimension = getImageDimension(imageFile);
        // When the image size cannot be read, the width and height attributes are left as they
        // are.
        if (dimension != null) {
            final int imgWidth = dimension.getWidth();
            final int imgHeight = dimension.getHeight();

            // Usable paper width: Letter size width minus one inch margin on each side
            final int margin = 2; // inches in total, one on each side
            // (8.5 - 2) * 72 = 468 pixels.
            final int maxWidth = (int) ((LETTER_SIZE_WIDTH_INCHES - margin) * PIXELS_PER_INCH);

            // desired width is the width attribute if set, otherwise the real image width
            int desiredWidth = imageWidthAttribute > 0 ? imageWidthAttribute : imgWidth;

            // if the desired width is larger then max usable paper width, limit it to max usable paper width
            if (desiredWidth > maxWidth) {
                desiredWidth = maxWidth;
            }

            // The height always follows the real image's aspect ratio, never a height attribute.
            // Example: a 936x624 image is capped at 468 wide, which gives a height of 312.
            final double imageAspectRatio = (double) imgWidth / imgHeight;

            int desiredHeight = (int) (desiredWidth / imageAspectRatio);

            imgNode.addAttribute("width", "" + desiredWidth);
            imgNode.addAttribute("height", "" + desiredHeight);
        }
    }
}
