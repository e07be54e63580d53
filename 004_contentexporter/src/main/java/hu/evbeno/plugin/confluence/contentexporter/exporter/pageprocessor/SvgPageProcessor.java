/*
 * Converts SVG images in a page tree to PNG files and points their img tags at the results.
 * process stores the context's image registry, working directory, statistics and context in fields
 * that the helpers read, so process must run before any of them. Each img whose src ends in ".svg"
 * is resolved against the working directory. If it lies outside that directory or is missing, it
 * gets an unavailable-image name from the Images registry. Otherwise it is decoded and saved once
 * as PNG per src. The tag is then sized by the image processor for the export format.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ImageFetcher;
import hu.evbeno.plugin.confluence.contentexporter.exporter.Images;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceContent;
import hu.evbeno.plugin.confluence.contentexporter.model.Statistics;
import hu.evbeno.plugin.confluence.contentexporter.util.ImageIO;
import hu.evbeno.plugin.confluence.contentexporter.util.TagUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.conditional.ITagNodeCondition;
import org.htmlcleaner.conditional.TagNodeAttNameValueRegexCondition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches svg images, converts these to png and converts the img tags.
 */
public class SvgPageProcessor extends ImageProcessor {
    private static final Logger logger = LoggerFactory.getLogger(SvgPageProcessor.class);
    private Images images;
    private File workingDirectory;
    private Statistics statistics;
    private ExportContext exportContext;

    public SvgPageProcessor(ImageFetcher imageFetcher) {
        super(imageFetcher);
    }

    @Override
    protected void processImage(TagNode imgNode, File imageFile, ExportContext exportContext) {
        // Uses the context's image fetcher, not the one given to this instance's constructor; DOC
        // output gets DocImageProcessor and every other format gets PdfImageProcessor.
        ImageProcessor imageProcessor;
        switch (exportContext.getOutputFormat()) {
            case DOC:
                imageProcessor = new DocImageProcessor(exportContext.getImageFetcher());
                break;
            default:
                imageProcessor = new PdfImageProcessor(exportContext.getImageFetcher());
        }
        imageProcessor.processImage(imgNode, imageFile, exportContext);
    }

    @Override
    public void process(ConfluenceContent page, TagNode rootNode, TagNode viewNode, ExportContext exportContext,
                        Statistics statistics) {
        images = exportContext.getImages();
        workingDirectory = exportContext.getWorkingDirectory();
        this.statistics = statistics;
        this.exportContext = exportContext;
        try {
            processSvgImages(rootNode);
        } catch (IOException | NullPointerException e) {
            logger.error(e.getMessage());
        }
    }

    private void processSvgImages(TagNode rootNode) throws IOException {
        ITagNodeCondition svgFileCondition = new TagNodeAttNameValueRegexCondition(Pattern.compile("src"),
                Pattern.compile(".*\\.svg$"));
        List<? extends TagNode> svgImages = rootNode.getElementList(svgFileCondition, true);
        for (TagNode svgImage : svgImages) {
            String imageSrcValue = svgImage.getAttributeByName("src");
            // src is treated as a path relative to the working directory, for example
            // "attachments/a.svg".
            File svgFile = new File(workingDirectory, imageSrcValue);
            if (!isInsideWorkingDirectory(svgFile)) {
                TagUtil.addOrReplaceAttribute(svgImage, "src", images.addUnavailableImage(imageSrcValue));
                continue;
            }
            Predicate<File> unavailableImagePredicate = file -> !Files.exists(file.toPath());
            // A missing file is not opened; the predicate then gives it the unavailable-image name.
            try (InputStream svgImageSource = unavailableImagePredicate.test(svgFile) ? InputStream.nullInputStream()
                    : new FileInputStream(svgFile)) {
                processSvgImage(svgImage, unavailableImagePredicate, svgFile, imageSrcValue, svgImageSource);
            }
            // Sizing runs after src has been rewritten and is given the original SVG file.
            processImage(svgImage, svgFile, exportContext);
        }
    }

    private boolean isInsideWorkingDirectory(File file) throws IOException {
        // Both sides are canonicalised, so "../x.svg" resolves outside the base and is rejected;
        // Path.startsWith compares whole name elements, so a sibling folder such as "work2" does
        // not count as inside "work".
        File base = (workingDirectory != null ? workingDirectory : new File("")).getCanonicalFile();
        return file.getCanonicalFile().toPath().startsWith(base.toPath());
    }

    private <T> void processSvgImage(TagNode svgImage, Predicate<T> unavailableImagePredicate, T predicateInput,
                                     String imageName, InputStream imageSource) {
        // Starts as the original name so the finally block still writes a value if handleSvgImage
        // throws something other than IOException.
        String finalImageName = imageName;
        try {
            boolean imageUnavailable = unavailableImagePredicate.test(predicateInput);
            finalImageName = handleSvgImage(imageName, imageSource, imageUnavailable);
        } catch (IOException e) {
            logger.error(e.getMessage());
            // A read or write failure is logged and the tag gets an unavailable-image name instead
            // of the broken src.
            finalImageName = images.addUnavailableImage(imageName);
        } finally {
            TagUtil.addOrReplaceAttribute(svgImage, "src", finalImageName);
        }
    }

    private String handleSvgImage(String imgName, InputStream imageSource, boolean unavailable) throws IOException {
        String imageName;
        if (unavailable) {
            imageName = images.addUnavailableImage(imgName);
        } else {
            BufferedImage svgBufferedImage = ImageIO.read(imageSource);
            // A null decode result is treated like an I/O failure, so the caller marks the image
            // unavailable.
            if (svgBufferedImage == null) {
                throw new IOException("No image reader could read " + imgName);
            }
            // The PNG is keyed by src, so several tags with the same src share one file and one
            // statistics entry; the name is looked up after saving so both paths return the
            // registered name.
            saveImageIfNotCached(svgBufferedImage, imgName);
            imageName = images.getImageFileNameBySrc(imgName);
        }
        return imageName;
    }

    private void saveImageIfNotCached(BufferedImage bufferedImage, String imageKey) throws IOException {
        if (!imageIsInCache(imageKey)) {
            saveImage(bufferedImage, imageKey);
        }
    }

    private boolean imageIsInCache(String imageKey) {
        return images.getImageFileNameBySrc(imageKey) != null;
    }

    private void saveImage(BufferedImage image, String imageKey) throws IOException {
        // The file name comes from the registry; the file size is added to the statistics only
        // after the write succeeds.
        String imageName = images.addImage(imageKey, "png");
        File pngImageFile = new File(workingDirectory, imageName);
        ImageIO.write(image, "png", pngImageFile);
        statistics.addImage(pngImageFile.length());
    }
}
