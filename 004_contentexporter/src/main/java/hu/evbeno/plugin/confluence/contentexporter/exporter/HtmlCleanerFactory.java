package hu.evbeno.plugin.confluence.contentexporter.exporter;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.SimpleXmlSerializer;
import org.htmlcleaner.XmlSerializer;

/**
 * Gives cleaners and serializers that share one set of CleanerProperties. Serialized nodes carry
 * no XML declaration: a body node comes out as a line break, "<body>", its content and "</body>",
 * well-formed XML that the PDF renderer parses.
 */
public final class HtmlCleanerFactory {

    private static final CleanerProperties PROPERTIES = new CleanerProperties();

    static {
        PROPERTIES.setOmitXmlDeclaration(true);
    }

    private HtmlCleanerFactory() {
    }

    public static HtmlCleaner getHtmlCleaner() {
        return new HtmlCleaner(PROPERTIES);
    }

    public static XmlSerializer getXmlSerializer() {
        return new SimpleXmlSerializer(PROPERTIES);
    }
}
