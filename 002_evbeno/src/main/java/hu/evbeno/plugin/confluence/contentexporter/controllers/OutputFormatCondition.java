/*
 * Decides whether a web UI element is shown, based on the export format named by the "format" init
 * parameter and the matching enable flag in the stored configuration. init must run first to set
 * the format. Each shouldDisplay call then reloads the configuration, so a changed flag takes
 * effect without reinitialising.
 */
package hu.evbeno.plugin.confluence.contentexporter.controllers;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.plugin.PluginParseException;

import hu.evbeno.plugin.confluence.contentexporter.dao.ConfigurationRepository;
import hu.evbeno.plugin.confluence.contentexporter.model.Configuration;

import java.util.Map;

/**
 * Returns true if export to the configured output format is enabled; false otherwise.
 */
public class OutputFormatCondition extends BaseConfluenceCondition {

  public static final String PROPERTY_FORMAT = "format";

  public static final String OUTPUT_PDF = "pdf";
  public static final String OUTPUT_DOC = "doc";
  public static final String OUTPUT_HTML = "html";

  private final ConfigurationRepository configurationRepository;

  /**
   * Null until init sees a "format" parameter; any value other than the three output constants
   * makes shouldDisplay return false.
   */
  private String format;

  public OutputFormatCondition(final ConfigurationRepository configurationRepository) {
    this.configurationRepository = configurationRepository;
  }

  @Override
  protected boolean shouldDisplay(WebInterfaceContext webInterfaceContext) {
    final Configuration configuration = configurationRepository.load();
    boolean result = false;

    if (OUTPUT_PDF.equals(format)) {
      result = configuration.isPdfExportEnabled();
    } else if (OUTPUT_DOC.equals(format)) {
      result = configuration.isDocExportEnabled();
    } else if (OUTPUT_HTML.equals(format)) {
      result = configuration.isHtmlExportEnabled();
    }
    return result;
  }

  /**
   * A params map without the key leaves any earlier format in place.
   */
  public void init(Map<String, String> params) throws PluginParseException {
    if (params.containsKey(PROPERTY_FORMAT)) {
      format = params.get(PROPERTY_FORMAT);
    }
  }
}
