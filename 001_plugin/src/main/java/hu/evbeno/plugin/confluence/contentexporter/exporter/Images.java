/*
 * Gives each image source a sequential output file name and remembers the pairs in insertion
 * order. A source maps either to a generated name or to the unavailable marker.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class Images {
    /**
     * img_1.png
     */
    private String IMAGE_PREFIX = "img_";

    private String UNAVAILABLE_IMAGE = "";

    private int imageCounter = 1;

    private Map<String, String> imageMap = new LinkedHashMap<>();


    public String getImageFileNameBySrc(String src) {
        return imageMap.get(src);
    }

    public String addImage(String src, String fileformat) {
        // The counter starts at 1 and grows on every call, so names are unique within one
        // instance. For example, addImage("a","png") then addImage("b","jpg") gives img_1.png and
        // img_2.jpg. Adding the same src again maps it to a new name.
        String filename = IMAGE_PREFIX + (imageCounter++) + '.' + fileformat;
        imageMap.put(src, filename);
        return filename;
    }

    public String addUnavailableImage(String src) {
        imageMap.put(src, UNAVAILABLE_IMAGE);
        return UNAVAILABLE_IMAGE;
    }

    /**
     * The values come in the first-insertion order of their src and include empty strings for
     * unavailable images. The result is a live view of the map.
     */
    public Collection<String> getImageFilenameList() {
        return imageMap.values();
    }
}
