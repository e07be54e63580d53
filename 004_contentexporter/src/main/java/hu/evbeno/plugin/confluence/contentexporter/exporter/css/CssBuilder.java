/*
 * Concatenates a fixed, ordered list of CSS fragments into one file for converting Confluence HTML
 * to the target format. The constructor builds two things from the export parameters: the fragment
 * list (shared fragments first, then the output format's own) and a map of fragment names to
 * CssProcessor instances. buildCss walks the list in order. Fragments with a processor are loaded
 * as Velocity templates, filled in by that processor, and merged. All others are loaded as plain
 * CSS. Order matters because later CSS rules override earlier ones of equal specificity.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.css;

import hu.evbeno.plugin.confluence.contentexporter.dao.ExportProfileRepository;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ResourceLoader;
import hu.evbeno.plugin.confluence.contentexporter.exporter.io.BufferedFileWriter;
import hu.evbeno.plugin.confluence.contentexporter.exporter.velocity.VelocityTemplate;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportParameters;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for building CSS file that is required to convert Confluence generated HTML to the target format.
 */
public class CssBuilder {
    private final ExportParameters exportParameters;
    private final ResourceLoader resourceLoader;
    /**
     * Fragment names in the order they are written. A name listed twice is written twice.
     */
    private final List<String> cssFiles;
    /**
     * Names present here go through the template path instead of plain loading. A key that never
     * appears in cssFiles is never used.
     */
    private final Map<String, CssProcessor> cssToProcessorMap;

    public CssBuilder(ExportParameters exportParameters, ExportContext exportContext, ExportProfileRepository profileRepository) {
        this.exportParameters = exportParameters;
        resourceLoader = exportContext.getResourceLoader();
        cssFiles = initCssFiles(exportParameters);
        cssToProcessorMap = initProcessorMap(exportParameters, exportContext, profileRepository);
    }

    private List<String> initCssFiles(ExportParameters exportParameters) {
        List<String> files = new ArrayList<>();
        addOutputFormatIndependentCssFiles(files);
        addOutputFormatSpecificCssFiles(exportParameters, files);
        return files;
    }

    private static void addOutputFormatSpecificCssFiles(ExportParameters exportParameters, List<String> files) {
        files.addAll(exportParameters.getOutputFormat().getCssFiles());
    }

    /**
     * page.vm is placed right after reset.css. It has an entry in the processor map, so it is
     * rendered as a template, not read as CSS.
     */
    private void addOutputFormatIndependentCssFiles(List<String> files) {
        files.add("reset.css");
        files.add("page.vm");
        files.add("layout-confluence.css");
        files.add("icon-common.css");
        files.add("image.css");
        files.add("table.css");
        files.add("aui.css");
        files.add("macro-highlight.css");
        files.add("macro-jira-issue.css");
        files.add("macro-section.css");
        files.add("macro-attachment.css");
        files.add("macro-user-profile.css");
        files.add("headings.css");
        files.add("time.css");
        files.add("lists.css");
        files.add("macro-labels.css");
    }

    /**
     * The format's processors are added after page.vm with putAll. A format that maps page.vm
     * therefore replaces the page-size processor.
     */
    private Map<String, CssProcessor> initProcessorMap(ExportParameters exportParameters, ExportContext exportContext, ExportProfileRepository profileRepository) {
        Map<String, CssProcessor> map = new HashMap<>();

        map.put("page.vm", new PageSizeCssProcessor(profileRepository));

        map.putAll(exportParameters.getOutputFormat().getCssProcessors(exportContext));
        return map;
    }

    /**
     * Builds CSS file based on resource fragments.
     */
    public void buildCss(File combinedCssFile) throws IOException {
        // try-with-resources closes the writer even when a fragment fails to load, but the partly
        // written file is left on disk.
        try (BufferedFileWriter cssWriter = new BufferedFileWriter(combinedCssFile)) {
            buildCss(cssWriter);
        }
    }

    private void buildCss(BufferedFileWriter cssWriter) throws IOException {
        for (String cssFile : cssFiles) {
            customizeCssIfNeededAndWrite(cssFile, cssWriter);
        }
    }

    private void customizeCssIfNeededAndWrite(String cssFile, BufferedFileWriter cssWriter) throws IOException {
        // println ends each fragment with a line break, so the last rule of one fragment stays
        // apart from the first rule of the next.
        cssWriter.println(loadCssAndCustomizeIfNeeded(cssFile));
    }

    private String loadCssAndCustomizeIfNeeded(String cssFile) throws IOException {
        return needCustomization(cssFile) ? customizeCss(cssFile) : resourceLoader.resolveCss(cssFile);
    }

    private boolean needCustomization(String cssFile) {
        return cssToProcessorMap.containsKey(cssFile);
    }

    private String customizeCss(String cssFile) throws IOException {
        // Templates are resolved under the css/ prefix, while plain fragments are passed to
        // resolveCss by bare name.
        VelocityTemplate cssTemplate = resourceLoader.resolveTemplate("css/" + cssFile);
        // The processor must put its variables before merge renders the template, so these two
        // steps cannot swap.
        cssToProcessorMap.get(cssFile).customizeCss(cssTemplate, exportParameters);
        return cssTemplate.merge();
    }
}
