/*
 * A string-keyed map of export metadata, filled once in the constructor from the first exported
 * page and the export settings. The META_ constants are the only keys the constructor writes, so
 * readers should look values up by these constants. The class extends HashMap, so callers can
 * still add or overwrite entries after construction.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import java.util.Date;
import java.util.HashMap;

public class Metadata extends HashMap<String, Object> {

    public static final String META_DOCUMENT_TITLE = "documentTitle";
    public static final String META_DOCUMENT_VERSION = "documentVersion";
    public static final String META_DOCUMENT_CREATION_DATE = "documentCreationDate";
    public static final String META_DOCUMENT_LAST_MODIFICATION_DATE = "documentLastModificationDate";
    public static final String META_CREATOR_FULL_NAME = "creatorFullName";
    public static final String META_CREATOR_USERNAME = "creatorUsername";
    public static final String META_LAST_MODIFIER_FULL_NAME = "lastModifierFullName";
    public static final String META_LAST_MODIFIER_USERNAME = "lastModifierUsername";
    public static final String META_EXPORT_DATE = "exportDate";
    public static final String META_OUTPUT_FORMAT = "outputFormat";


    /**
     * Convenience form that records PDF as the output format.
     */
    public Metadata(ConfluencePage firstPage, Date exportTime) {
        this(firstPage, exportTime, OutputFormat.PDF);
    }

    /**
     * Writes all ten keys. A null firstPage or outputFormat throws NullPointerException, but null
     * values returned by the page getters are stored as they are, because HashMap accepts null
     * values.
     */
    public Metadata(ConfluencePage firstPage, Date exportTime, OutputFormat outputFormat) {

        put(META_DOCUMENT_TITLE, firstPage.getTitle());
        put(META_DOCUMENT_VERSION, firstPage.getVersion());

        put(META_DOCUMENT_CREATION_DATE, firstPage.getCreatedDate());
        put(META_DOCUMENT_LAST_MODIFICATION_DATE, firstPage.getLastModifiedDate());

        put(META_CREATOR_FULL_NAME, firstPage.getCreatorFullName());
        put(META_CREATOR_USERNAME, firstPage.getCreatorUsername());

        put(META_LAST_MODIFIER_FULL_NAME, firstPage.getLastModifierFullName());
        put(META_LAST_MODIFIER_USERNAME, firstPage.getLastModifierUsername());

        put(META_EXPORT_DATE, exportTime);
        // Stores the enum's name as a string; OutputFormat does not override toString, so
        // PDF_MERGE is stored as "PDF_MERGE".
        put(META_OUTPUT_FORMAT, outputFormat.toString());
    }
}
