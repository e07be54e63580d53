// Part of the stand-in host: the TemplateRenderer. It renders Velocity templates (UTF-8) found
// in a plug-in's class path.
package host;

import com.atlassian.templaterenderer.TemplateRenderer;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public class VelocityTemplateRenderer implements TemplateRenderer {

    private final ClassLoader pluginClassLoader;
    private final VelocityEngine engine;

    /**
     * @param pluginClassLoader the class loader that sees the plug-in's templates
     */
    public VelocityTemplateRenderer(ClassLoader pluginClassLoader) {
        this.pluginClassLoader = pluginClassLoader;
        Properties properties = new Properties();
        properties.setProperty(RuntimeConstants.RESOURCE_LOADERS, "class");
        properties.setProperty("resource.loader.class.class", ClasspathResourceLoader.class.getName());
        properties.setProperty(RuntimeConstants.INPUT_ENCODING, "UTF-8");
        this.engine = new VelocityEngine(properties);
    }

    @Override
    public void render(String templateName, Map<String, Object> context, Writer writer) throws IOException {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        // the class path loader looks in the thread's context class loader first
        thread.setContextClassLoader(pluginClassLoader);
        try {
            Template template = engine.getTemplate(templateName, "UTF-8");
            template.merge(new VelocityContext(context), writer);
            writer.flush();
        } finally {
            thread.setContextClassLoader(previous);
        }
    }
}
