/*
 * Sizes exported images to fit a Letter-width page. The target width comes from the img width
 * attribute, or from the file's own width when the attribute is missing or zero. It is capped at
 * (8.5 - 2) * 72 = 468 pixels, and the height is derived from the file's aspect ratio.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ImageFetcher;
import hu.evbeno.plugin.confluence.contentexporter.util.TagUtil;

import java.io.File;

import org.htmlcleaner.TagNode;

public class DocImageProcessor extends ImageProcessor {
	private static final int PIXELS_PER_INCH = 72;
	private static final double LETTER_SIZE_WIDTH_INCHES = 8.5;
	private static final int LETTER_SIZE_HEIGHT_INCHES = 11;

	public DocImageProcessor(ImageFetcher imageFetcher) {
		super(imageFetcher);
	}

	@Override
	public void processImage(TagNode imgNode, File imageFile, ExportContext exportContext) {
		int imageWidthAttribute = 0;
		ImageDimension dimension = null;

		// A width that is not a number throws before the file is read, leaving dimension null, so
		// the img tag keeps its attributes unchanged.
		try {
			String attributeWidth = imgNode.getAttributeByName("width");
			if (attributeWidth != null)
				imageWidthAttribute = Integer.parseInt(attributeWidth);

			dimension = getImageDimension(imageFile);
		} catch (Exception ex) {
			// Ignore
		}

		if (dimension != null) {
			int imgWidth = dimension.getWidth();
			int imgHeight = dimension.getHeight();
			int margin = 2;
			// 8.5 inches minus 2 inches of margin, times 72, gives 468 pixels.
			int maxWidth = (int)((LETTER_SIZE_WIDTH_INCHES - margin) * PIXELS_PER_INCH);
			int desiredWidth = imageWidthAttribute > 0 ? imageWidthAttribute : imgWidth;
			if (desiredWidth > maxWidth)
				desiredWidth = maxWidth;
			double imageAspectRatio = (double)imgWidth / (double)imgHeight;
			// Example: a 1000x500 file with no width attribute is capped to 468 wide, its ratio is
			// 2.0, and the height becomes 234.
			int desiredHeight = (int)((double)desiredWidth / imageAspectRatio);
			TagUtil.addOrReplaceAttribute(imgNode, "width", Integer.toString(desiredWidth));
			TagUtil.addOrReplaceAttribute(imgNode, "height", Integer.toString(desiredHeight));
		}
	}
}
