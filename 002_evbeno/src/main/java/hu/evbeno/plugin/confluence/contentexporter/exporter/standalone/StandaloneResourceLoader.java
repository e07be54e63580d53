/*
 * Serves CSS, fonts, other classpath resources and Velocity templates to the exporter. Templates
 * go through a VelocityEngine configured with one custom resource loader rooted at /templates. CSS
 * and fonts are read directly from the classpath under templates/css and fonts. Both constructors
 * configure the engine, but only the no-argument one also initializes it.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.standalone;

import hu.evbeno.plugin.confluence.contentexporter.exception.CexException;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ResourceLoader;
import hu.evbeno.plugin.confluence.contentexporter.exporter.io.IoUtil;
import hu.evbeno.plugin.confluence.contentexporter.exporter.velocity.VelocityResourceLoader;
import hu.evbeno.plugin.confluence.contentexporter.exporter.velocity.VelocityTemplate;

import java.io.IOException;
import java.io.InputStream;

import org.apache.velocity.app.VelocityEngine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads resources from classpath
 */
public class StandaloneResourceLoader implements ResourceLoader {

    private static final Logger logger = LoggerFactory.getLogger(StandaloneResourceLoader.class);

    /**
     * Used by resolveTemplate and exposed through getVelocityEngine.
     */
    private final VelocityEngine velocityEngine;

    /**
     * The given engine is configured but not initialized here. Velocity reads these properties at
     * init, so the caller must call init afterwards, or the settings have no effect.
     */
    StandaloneResourceLoader(VelocityEngine velocityEngine) {
        this.velocityEngine = velocityEngine;
        prepareVelocityEngine();
    }

    private void prepareVelocityEngine() {
        // Registers a single loader named contentexporter, backed by VelocityResourceLoader, so
        // templates are looked up only through it.
        velocityEngine.setProperty("resource.loaders", "contentexporter");
        velocityEngine.setProperty("resource.loader.contentexporter.class", VelocityResourceLoader.class.getName());
        velocityEngine.setProperty("resource.loader.contentexporter.path", "/templates");
        // SecureUberspector restricts which classes and methods templates can reach through
        // introspection.
        velocityEngine.setProperty("introspector.uberspect.class", "org.apache.velocity.util.introspection.SecureUberspector");
        // Let's avoid string -> number conversions
        velocityEngine.setProperty("runtime.conversion.handler", "none");
        // The bc mode keeps whitespace around directives as Velocity 1.x did.
        velocityEngine.setProperty("parser.space_gobbling", "bc");
        // Disable the empty check of #if directives
        velocityEngine.setProperty("directive.if.empty_check", "false");
        logger.debug("Resource loaders for Velocity: {}", velocityEngine.getProperty("resource.loaders"));
    }

    public StandaloneResourceLoader() {
        try {
            this.velocityEngine = new VelocityEngine();
            prepareVelocityEngine();
            // Properties are set before init because that is when Velocity reads them. Any failure
            // is wrapped in the unchecked CexException, so construction fails at once.
            velocityEngine.init();
        } catch (Exception e) {
            throw new CexException("Can't initialize Velocity Engine!", e);
        }
    }

    @Override
    public String resolveCss(String cssName) throws IOException {
        ClassLoader classLoader = getClass().getClassLoader();
        // The name is appended as given, so cssName may include subfolders relative to
        // templates/css.
        InputStream is = classLoader.getResourceAsStream("templates/css/" + cssName);
        // A missing stylesheet raises IOException here, whereas resolveFont and resolveResource
        // return null for missing entries.
        if (is == null) {
            throw new IOException(String.format("Could find the css named %s", cssName));
        }
        return IoUtil.read(is);
    }

    @Override
    public VelocityTemplate resolveTemplate(String templateName) throws IOException {
        try {
            // Templates are read as UTF-8. Any Velocity failure, including a template that cannot
            // be found, is rethrown as IOException carrying the template name.
            return new VelocityTemplate(getVelocityEngine().getTemplate(templateName, "UTF-8"));
        } catch (Exception e) {
            throw new IOException(String.format("Can't resolve template: %s", templateName), e);
        }
    }

    @Override
    public InputStream resolveFont(String fontName) {
        ClassLoader classLoader = getClass().getClassLoader();
        return classLoader.getResourceAsStream("fonts/" + fontName);
    }

    @Override
    public InputStream resolveResource(String resourceName) {
        return getClass().getClassLoader().getResourceAsStream(resourceName);
    }

    public VelocityEngine getVelocityEngine() {
        return velocityEngine;
    }

}
