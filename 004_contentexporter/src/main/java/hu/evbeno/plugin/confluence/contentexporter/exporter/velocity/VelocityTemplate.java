/*
 * Renders Velocity template text to a string by collecting parameters in a map and merging them
 * through either a prebuilt Template or a supplied engine evaluating raw text. Callers construct
 * it, add values with put or putAll, then call merge.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.velocity;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.validation.constraints.NotNull;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.app.VelocityEngine;
import org.slf4j.LoggerFactory;

public class VelocityTemplate {
	private Template template;
	private Map<String, Object> params = new HashMap<>();
	private VelocityEngine velocityEngine;
	private String templateString;

	public VelocityTemplate(VelocityEngine velocityEngine, @NotNull String templateString) {
		this.velocityEngine = velocityEngine;
		this.templateString = templateString;
		try {
			// This initializes the static Velocity singleton, not the supplied engine; failures
			// are only logged, so construction still succeeds.
			Velocity.init();
		}catch (Exception e){
			LoggerFactory.getLogger(VelocityTemplate.class).error("Failed to init the velocity engine",e);
		}
	}

	/**
	 * Engine and template text stay null here, so merge must take the Template branch.
	 */
	public VelocityTemplate(@NotNull Template template) {
		this.template = template;
	}

	public VelocityTemplate put(String key, Object value) {
		params.put(key, value);
		return this;
	}

	public void putAll(Map<String, Object> values) {
		params.putAll(values);
	}

	public String merge() throws IOException {
		StringWriter sw = new StringWriter();
		// The context is built from the map at merge time, so values added after a merge appear in
		// the next one.
		VelocityContext velocityContext = new VelocityContext(params);
		if (null != template) {
			template.merge(velocityContext, sw);
		} else
			velocityEngine.evaluate(velocityContext, sw, "template", templateString);

		return sw.toString();
	}

}
