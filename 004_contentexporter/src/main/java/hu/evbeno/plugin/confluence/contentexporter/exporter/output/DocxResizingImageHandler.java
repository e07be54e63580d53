/*
 * Declares a public class with no fields or methods, so it holds no behavior.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.output;

public class DocxResizingImageHandler {}
