package hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ImageFetcher;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.htmlcleaner.TagNode;

/**
 * Resizes big images so that they fit the page width
 */
public class PdfImageProcessor extends ImageProcessor {
	private final static int PIXELS_PER_INCH = 96;
	private final static double LETTER_SIZE_WIDTH_INCHES = 8.5;
	public static final String ATT_WIDTH = "width";
    public static final String ATT_HEIGHT = "height";

	public PdfImageProcessor(ImageFetcher imageFetcher) {
		super(imageFetcher);
	}

	@Override
	public void processImage(TagNode imgNode, File imageFile,
			ExportContext exportContext) {
		ImageDimension dimension = getImageDimension(imageFile);
		
		if (dimension != null) {
			// We calculate the img dimensions in pixels,
			// and finally set the hardcoded width and height attribute to the img tag
			
			int imgWidth =  dimension.getWidth();
			int imgHeight = dimension.getHeight();
			// Width divided by height, e.g. 1200x600 gives 2.0. The height is recalculated from
			// this so the image keeps its proportions.
			double imageAspectRatio = ((double)  imgWidth) / imgHeight;
			
			int desiredWidth;
			
			if (imgNode.hasAttribute(ATT_WIDTH)) {
				 // Strips a "px" unit, so "100 px" becomes "100". Values such as "50%" are not
				 // numeric and leave the tag unchanged.
				 String width = imgNode.getAttributeByName(ATT_WIDTH).trim().toLowerCase().replaceAll("\\s*px", "");
				 
				 if (StringUtils.isNumeric(width)) {
					 desiredWidth = Integer.parseInt(width);
				 }
				 else {
					 return;		 
				 }
			}
			else if (imgNode.hasAttribute(ATT_HEIGHT)) {
				 String height = imgNode.getAttributeByName(ATT_HEIGHT).trim().toLowerCase().replaceAll("\\s*px", "");
				 
				 if (StringUtils.isNumeric(height)) {
					 int heightInPx = Integer.parseInt(height);
					 desiredWidth = (int)(heightInPx * imageAspectRatio);
				 }
				 else {
					 return;		 
				 }
			}
			else {
				 return;		 
			}
			
			// keep a margin for the document
			int margin = 2;
						
			// we must keep the margins in mind
			int maxWidth = (int)(PIXELS_PER_INCH * LETTER_SIZE_WIDTH_INCHES) - PIXELS_PER_INCH * margin;
			
			// The width is only ever reduced, never enlarged. Both attributes are then written
			// explicitly.
			int width = desiredWidth > maxWidth ? maxWidth : desiredWidth;
			int height = (int)(width / imageAspectRatio);
			
			imgNode.addAttribute(ATT_WIDTH, Integer.toString(width));
			imgNode.addAttribute(ATT_HEIGHT, Integer.toString(height));
		}
	}

}
