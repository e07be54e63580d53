/*
 * Replaces placeholder elements marked with class export-custom-field by their resolved values.
 * Each element's text is the variable name; it is rendered through the custom-field.vm template
 * together with the export metadata, a date formatter and an escaper. The element's children are
 * then swapped for the result. [PAGE_NO] and [TOTAL_PAGE_NO] produce HTML, which is parsed and
 * inserted as its first span element; every other variable is inserted as a plain text node.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor;

import hu.evbeno.logger.api.Logger;
import hu.evbeno.plugin.confluence.contentexporter.exporter.DateFormatter;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.exporter.HtmlCleanerFactory;
import hu.evbeno.plugin.confluence.contentexporter.exporter.MetadataVelocityConverter;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ResourceLoader;
import hu.evbeno.plugin.confluence.contentexporter.exporter.VelocityTemplate;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceContent;
import hu.evbeno.plugin.confluence.contentexporter.model.Metadata;
import hu.evbeno.plugin.confluence.contentexporter.model.Statistics;
import hu.evbeno.plugin.util.Escaper;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.htmlcleaner.ContentNode;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

public class CustomFieldPageProcessor extends PageProcessor {

    private static Logger logger = Logger.getLogger(CustomFieldPageProcessor.class);

    private final MetadataVelocityConverter metadataVelocityConverter = new MetadataVelocityConverter();
    private final HtmlCleaner htmlCleaner = HtmlCleanerFactory.getHtmlCleaner();

    /**
     * The only variables whose rendered output is treated as markup instead of text.
     */
    private static final Set<String> tagFields = new HashSet<String>() {{
        add("[PAGE_NO]");
        add("[TOTAL_PAGE_NO]");
    }};

    private final DateFormatter dateFormatter;
    private final ResourceLoader resourceLoader;
    private final Escaper escaper = new Escaper();

    public CustomFieldPageProcessor(DateFormatter dateFormatter, ResourceLoader resourceLoader) {
        this.dateFormatter = dateFormatter;
        this.resourceLoader = resourceLoader;
    }

    @Override
    public void process(ConfluenceContent page, TagNode rootNode, TagNode viewNode, ExportContext exportContext, Statistics statistics) {
        Metadata metadata = exportContext.getMetadata();
        List<? extends TagNode> metaDatas = rootNode.getElementListByAttValue("class", "export-custom-field", true, true);
        for (TagNode metaData : metaDatas) {
            // The whole text content of the marked element, including the text of nested tags, is
            // taken as the variable name.
            String variable = metaData.getText().toString();


            String resolvedValue = resolveWithTemplate(variable, metadata);

            // Children are removed only after the variable text has been read and resolved, since
            // the text is lost with them.
            metaData.removeAllChildren();

            // tag fields resolve to HTML markup, everything else to plain text
            Object valueNode;
            if (isTag(variable)) {
                // The rendered HTML is cleaned into a full document tree, and only the first span
                // found in it is inserted.
                TagNode html = htmlCleaner.clean(resolvedValue);
                valueNode = html.findElementByName("span", true);
            } else {
                valueNode = new ContentNode(resolvedValue);
            }
            metaData.addChild(valueNode);
        }
    }

    private boolean isTag(String fieldVariable) {
        return tagFields.contains(fieldVariable);
    }

    private String resolveWithTemplate(String variable, Metadata metadata) {
        String resolvedValue;
        try {
            String templateName = "custom-field.vm";
            // The template is loaded and filled anew for every field, so values from one field's
            // render do not carry into the next.
            VelocityTemplate customFieldTemplate = resourceLoader.resolveTemplate(templateName);
            customFieldTemplate.put("meta", metadata);
            customFieldTemplate.put("dateFormatter", dateFormatter);
            customFieldTemplate.put("esc", escaper);
            customFieldTemplate.put("content", metadataVelocityConverter.convert(variable));
            resolvedValue = customFieldTemplate.merge();
        } catch (IOException e) {
            // If loading or rendering the template fails, the raw variable name is inserted, so
            // the placeholder text stays visible.
            resolvedValue = variable;
            logger.error("Could not resolve Custom field: {}", new Object[]{variable, e});
        }

        return resolvedValue;
    }
}
