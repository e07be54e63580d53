/*
 * Fills custom-field placeholders in the exported HTML. Each element with class
 * "export-custom-field" holds a variable as its text, which is rendered through the
 * "custom-field.vm" Velocity template with the export metadata, date formatter and escaper. The
 * element's children are then replaced by the result. For the page-number variables, the result is
 * parsed as HTML and its first span is inserted. All other results are inserted as a plain text
 * node.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor;

import hu.evbeno.plugin.confluence.contentexporter.exporter.DateFormatter;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.exporter.HtmlCleanerFactory;
import hu.evbeno.plugin.confluence.contentexporter.exporter.MetadataVelocityConverter;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ResourceLoader;
import hu.evbeno.plugin.confluence.contentexporter.exporter.velocity.VelocityTemplate;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceContent;
import hu.evbeno.plugin.confluence.contentexporter.model.Metadata;
import hu.evbeno.plugin.confluence.contentexporter.model.Statistics;
import hu.evbeno.plugin.confluence.contentexporter.util.Escaper;
import hu.evbeno.plugin.confluence.contentexporter.util.TagUtil;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.htmlcleaner.ContentNode;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomFieldPageProcessor extends PageProcessor {

	private static final Logger logger = LoggerFactory.getLogger(CustomFieldPageProcessor.class);

	private final MetadataVelocityConverter metadataVelocityConverter = new MetadataVelocityConverter();

	private final HtmlCleaner htmlCleaner = HtmlCleanerFactory.getHtmlCleaner();

	/**
	 * Matched exactly against the element text, brackets included; text with surrounding
	 * whitespace is treated as an ordinary field.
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

		List<? extends TagNode> metaDatas = TagUtil.getElementsHasClass(rootNode, "export-custom-field");
		for (TagNode metaData : metaDatas) {
			// Joins the text of all descendants, so placeholder text split across nested tags is
			// still read as one variable.
			String variable = metaData.getText().toString();
			String resolvedValue = resolveWithTemplate(variable, metadata);

			// Clears the old children first so the placeholder text does not remain next to the
			// resolved value.
			metaData.removeAllChildren();
			final Object valueNode;
			if (isTag(variable)) {
				final TagNode html = htmlCleaner.clean(resolvedValue);
				// Only the first span found at any depth is kept; anything else the cleaner
				// produced is discarded.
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
			final String templateName = "custom-field.vm";
			// The template is looked up again for every field on the page.
			VelocityTemplate customFieldTemplate = resourceLoader.resolveTemplate(templateName);
			customFieldTemplate.put("meta", metadata);
			customFieldTemplate.put("dateFormatter", dateFormatter);

			customFieldTemplate.put("esc", escaper);

			// The variable is converted to template content, so the template decides how it is
			// resolved against the metadata.
			customFieldTemplate.put("content", metadataVelocityConverter.convert(variable));

			resolvedValue = customFieldTemplate.merge();
		} catch (IOException e) {
			// If the template cannot be loaded or merged, the raw variable text is written back,
			// so the page shows the placeholder instead of failing.
			resolvedValue = variable;
			logger.error("Could not resolve Custom field: {}", variable, e);
		}
		return resolvedValue;
	}

}
