package hu.evbeno.plugin.confluence.contentexporter.util;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * The javax.imageio calls the exporter uses, in one place.
 */
public final class ImageIO {

    private ImageIO() {
    }

    /**
     * Registers the image readers and writers found on the class path, e.g. the SVG reader.
     */
    public static void scanForPlugins() {
        javax.imageio.ImageIO.scanForPlugins();
    }

    public static BufferedImage read(InputStream input) throws IOException {
        return javax.imageio.ImageIO.read(input);
    }

    public static boolean write(RenderedImage image, String formatName, File output) throws IOException {
        return javax.imageio.ImageIO.write(image, formatName, output);
    }

    public static ImageInputStream createImageInputStream(Object input) throws IOException {
        return javax.imageio.ImageIO.createImageInputStream(input);
    }

    public static Iterator<ImageReader> getImageReaders(Object input) {
        return javax.imageio.ImageIO.getImageReaders(input);
    }
}
