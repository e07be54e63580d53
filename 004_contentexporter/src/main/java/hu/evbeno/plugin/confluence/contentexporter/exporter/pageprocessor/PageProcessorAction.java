package hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor;

/**
 * The method in which the page processor should process a page
 */
public enum PageProcessorAction {

  /** Should process the page in the default (XML storage) method **/
  PROCESS,

  /** Should process the page from the HTML export view source **/
  PROCESS_WITH_VIEW_FORMAT,

  /** Should skip processing the page **/
  SKIP
}
