/*
 * Concatenates a fixed, ordered list of stylesheet resources, followed by the output format's own
 * ones, into one combined CSS file. Construct it, then call buildCss. A file that has a
 * CssProcessor registered under its name is loaded as a Velocity template from "css/", filled by
 * that processor and merged. Every other file is copied through resolveCss. The list order is the
 * order written, so in the CSS cascade a later file's rules win over an earlier file's rules of
 * equal specificity.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.css;

import hu.evbeno.plugin.confluence.contentexporter.dao.ExportProfileRepository;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ResourceLoader;
import hu.evbeno.plugin.confluence.contentexporter.exporter.VelocityTemplate;
import hu.evbeno.plugin.confluence.contentexporter.exporter.io.BufferedFileWriter;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportParameters;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CssBuilder {
    private final ExportParameters exportParameters;
    private final ResourceLoader resourceLoader;
    private final List<String> cssFiles;
    private final Map<String, CssProcessor> processorMap;

    public CssBuilder(ExportParameters exportParameters, ExportContext exportContext, ExportProfileRepository profileRepository) {
        this.exportParameters = exportParameters;
        this.resourceLoader = exportContext.getResourceLoader();
        this.cssFiles = new ArrayList<>();
        cssFiles.add("reset.css");
        cssFiles.add("page.vm"); // To customize the page, we need to run this file through Velocity first
        cssFiles.add("layout-confluence.css");
        cssFiles.add("icon-common.css");
        cssFiles.add("image.css");
        cssFiles.add("table.css");
        cssFiles.add("aui.css");
        cssFiles.add("macro-information.css");
        cssFiles.add("macro-jira-issue.css");
        cssFiles.add("macro-section.css");
        // Format-specific stylesheets are appended after the common ones, so they come last in the
        // output and can override them.
        cssFiles.addAll(exportParameters.getOutputFormat().getCssFiles());

        this.processorMap = new HashMap<>();
        processorMap.put("page.vm", new PageSizeCssProcessor(profileRepository));
        // putAll runs after the page.vm entry, so a format processor keyed "page.vm" replaces the
        // PageSizeCssProcessor. A processor keyed by a name that is not in cssFiles is never used.
        processorMap.putAll(exportParameters.getOutputFormat().getCssProcessors(exportContext));
    }

    public void buildCss(File combinedCssFile) throws IOException {
        try (BufferedFileWriter cssWriter = new BufferedFileWriter(combinedCssFile)) {
            for (String cssFile : cssFiles) {
                // The lookup uses the bare file name, and the template path adds "css/". A name
                // listed twice is written twice.
                CssProcessor cssProcessor = this.processorMap.get(cssFile);
                if (cssProcessor != null) {
                    VelocityTemplate cssTemplate = this.resourceLoader.resolveTemplate("css/" + cssFile);
                    cssProcessor.customizeCss(cssTemplate, this.exportParameters);
                    // Each resource is written followed by a line break, so consecutive files
                    // never run together on one line.
                    cssWriter.println(cssTemplate.merge());
                } else {
                    cssWriter.println(resourceLoader.resolveCss(cssFile));
                }
            }
        }
    }
}
