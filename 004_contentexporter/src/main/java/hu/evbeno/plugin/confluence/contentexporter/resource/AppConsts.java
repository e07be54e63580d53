/*
 * Holds shared constants for font uploads and request handling: the font file limit, the request
 * size cap, the accepted font extensions and the font upload parameter names.
 */
package hu.evbeno.plugin.confluence.contentexporter.resource;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public abstract class AppConsts {
    public static final String SERVER_PLUGIN_KEY = "com.metainf.confluence.plugin.pagetreeexporter.pagetree-word-exporter-plugin";
    public static final int MAX_FONT_FILES_NUMBER = 4;
    /**
     * 20971520 bytes is 20 MiB.
     */
    public static final int MAX_REQUEST_SIZE = 20971520;
    /**
     * Entries are upper case, so a lowercase extension is not contained as is.
     */
    public static final Set<String> VALID_FONT_EXTENSIONS = new HashSet<>(Arrays.asList("TTF", "OTF"));

    public static final String FONT_NAME_PARAM = "name";
    public static final String FONT_FILES_PARAM = "fileList";
}
