/*
 * Scales an image tag so its width fits a letter-size page, keeping the image's own aspect ratio.
 * processImage reads the image file's pixel size through the inherited getImageDimension and takes
 * the wanted width from the width attribute, or derives it from the height attribute. It caps that
 * width and writes width and height back as whole pixel numbers. The tag is left unchanged when
 * the file can't be measured, when neither attribute is set, or when the chosen attribute is not a
 * plain integer after a "px" suffix is stripped, such as "50%" or "12.5".
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ImageFetcher;
import hu.evbeno.plugin.confluence.contentexporter.util.TagUtil;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.htmlcleaner.TagNode;

public class PdfImageProcessor extends ImageProcessor {
    private static final int PIXELS_PER_INCH = 96;
    private static final double LETTER_SIZE_WIDTH_INCHES = 8.5;
    public static final String ATT_WIDTH = "width";
    public static final String ATT_HEIGHT = "height";

    public PdfImageProcessor(ImageFetcher imageFetcher) {
        super(imageFetcher);
    }

    @Override
    public void processImage(TagNode imgNode, File imageFile, ExportContext exportContext) {
        ImageDimension dimension = null;
        try {
            // Any failure while measuring is swallowed, so dimension stays null and the whole
            // resize is skipped.
            dimension = getImageDimension(imageFile);
        } catch (Exception ignored) {
        }
        if (dimension != null) {
            int imgWidth = dimension.getWidth();
            int imgHeight = dimension.getHeight();
            double imageAspectRatio = ((double) imgWidth) / imgHeight;
            int desiredWidth;
            if (imgNode.hasAttribute(ATT_WIDTH)) {
                // Lower-casing first lets "PX" match too, so "300 PX" becomes "300".
                String width = imgNode.getAttributeByName(ATT_WIDTH).trim().toLowerCase().replaceAll("\\s*px", "");
                if (!StringUtils.isNumeric(width)) {
                    return;
                }
                desiredWidth = Integer.parseInt(width);
            } else if (imgNode.hasAttribute(ATT_HEIGHT)) {
                String height = imgNode.getAttributeByName(ATT_HEIGHT).trim().toLowerCase().replaceAll("\\s*px", "");
                if (!StringUtils.isNumeric(height)) {
                    return;
                }
                int heightInPx = Integer.parseInt(height);
                // Only height is given, so the width is derived from it: height="200" on a 400×100
                // image (ratio 4.0) gives a desired width of 800.
                desiredWidth = (int) (heightInPx * imageAspectRatio);
            } else {
                return;
            }

            int margin = 2;
            // Letter width minus two inches of total margin: 8.5 × 96 − 2 × 96 = 816 − 192 = 624
            // pixels.
            int maxWidth = (int) ((LETTER_SIZE_WIDTH_INCHES * PIXELS_PER_INCH) - (margin * PIXELS_PER_INCH));

            int width = Math.min(desiredWidth, maxWidth);
            // Height is recomputed from the capped width rather than taken from the attribute: a
            // 2000×1000 image with width="1000px" is capped to 624, so height is 624 / 2.0 = 312.
            int height = (int) (width / imageAspectRatio);
            TagUtil.addOrReplaceAttribute(imgNode, ATT_WIDTH, Integer.toString(width));
            TagUtil.addOrReplaceAttribute(imgNode, ATT_HEIGHT, Integer.toString(height));
        }
    }
}
