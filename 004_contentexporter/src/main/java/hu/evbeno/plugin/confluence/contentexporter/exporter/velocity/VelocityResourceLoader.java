/*
 * Resolves Velocity template names against a class path folder. init stores the configured path
 * with its outer slashes removed. getResourceReader strips the name's leading slash and joins the
 * two with a single slash, opening the result through this class's own class loader.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.velocity;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.resource.Resource;
import org.apache.velocity.runtime.resource.loader.ResourceLoader;
import org.apache.velocity.util.ExtProperties;

/**
 * Velocity resource loader that reads templates from the plug-in's own class path, under the
 * folder given by the loader's "path" property (e.g. "/templates").
 */
public class VelocityResourceLoader extends ResourceLoader {

    private String path = "";

    @Override
    public void init(ExtProperties configuration) {
        // A missing path property becomes empty, so names resolve from the class path root;
        // "/templates/" becomes "templates".
        path = StringUtils.strip(StringUtils.defaultString(configuration.getString("path")), "/");
    }

    @Override
    public Reader getResourceReader(String source, String encoding) throws ResourceNotFoundException {
        String name = StringUtils.stripStart(source, "/");
        // For example, the path templates and the source "/page.vm" give "templates/page.vm".
        String resource = path.isEmpty() ? name : path + "/" + name;
        InputStream is = VelocityResourceLoader.class.getClassLoader().getResourceAsStream(resource);
        if (is == null) {
            throw new ResourceNotFoundException("Template not found: " + resource);
        }
        try {
            return buildReader(is, encoding);
        } catch (IOException e) {
            // No reader was built, so the stream is closed here before the failure is reported as
            // a not-found resource.
            IOUtils.closeQuietly(is);
            throw new ResourceNotFoundException("Can't read template: " + resource, e);
        }
    }

    /**
     * Class path resources do not change while the plug-in runs.
     */
    @Override
    public boolean isSourceModified(Resource resource) {
        return false;
    }

    @Override
    public long getLastModified(Resource resource) {
        // Zero goes with isSourceModified always being false: no timestamp is kept.
        return 0;
    }
}
