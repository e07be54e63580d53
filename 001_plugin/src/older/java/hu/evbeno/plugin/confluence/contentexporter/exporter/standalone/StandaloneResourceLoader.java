/*
 * Loads export resources through the plugin's own class loader: CSS from templates/css/, fonts
 * from fonts/, other resources by their full path, and Velocity templates under /templates/.
 * Templates are read through a Velocity engine that is obtained on first use and then reused.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.standalone;

import com.atlassian.confluence.util.velocity.VelocityUtils;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ResourceLoader;
import hu.evbeno.plugin.confluence.contentexporter.exporter.VelocityTemplate;
import hu.evbeno.plugin.confluence.contentexporter.exporter.io.IoUtil;

import java.io.IOException;
import java.io.InputStream;

import org.apache.velocity.app.VelocityEngine;

/**
 * A {@link ResourceLoader} implementation for Standalone version.
 *
 */
public class StandaloneResourceLoader implements ResourceLoader {

	/**
	 * Null until the first getVelocityEngine call, which stores the engine for every later
	 * template lookup.
	 */
	private VelocityEngine velocityEngine;

    @Override
	public String resolveCss(String cssName) throws IOException {
		ClassLoader classLoader = getClass().getClassLoader();

		// getResourceAsStream yields null for a missing file, and that null is passed to
		// IoUtil.read unchanged.
		InputStream is = classLoader.getResourceAsStream("templates/css/" + cssName);
		return IoUtil.read(is);
	}

    @Override
	public VelocityTemplate resolveTemplate(String templateName) throws IOException {
		try {
			// Templates are read as UTF-8. Any failure, including engine setup, is rethrown as an
			// IOException naming the template.
			return new VelocityTemplate(getVelocityEngine().getTemplate("/templates/" + templateName, "UTF-8"));
		} catch (Exception e) {
			throw new IOException("Can't resolve template: " + templateName, e);
		}
	}

    @Override
	public InputStream resolveFont(String fontName) {
		ClassLoader classLoader = getClass().getClassLoader();
		// Returns null when no font with that name is on the classpath.
		return classLoader.getResourceAsStream("fonts/" + fontName);
	}

    /**
	 * Resolves a resource from the classpath
	 *
	 * @param resourceName name of the resource
	 * @return the {@link InputStream} of the resource, or null if it can't be found
	 */
    @Override
	public InputStream resolveResource(String resourceName) {
		return getClass().getClassLoader().getResourceAsStream(resourceName);
	}

    @Override
	public VelocityEngine getVelocityEngine() {
		if(null == velocityEngine) {
			try {
				// If this throws, the field stays null, so the next call tries to obtain the
				// engine again.
				velocityEngine = VelocityUtils.getVelocityEngine();
			} catch (Exception e) {
				throw new RuntimeException("Can't initialize Velocity Engine!",e);
			}
		}
		return velocityEngine;
	}


}
