/*
 * Wraps a Velocity template, given either already parsed or as raw text, together with a map of
 * named parameters, and renders it into a string. Parameters are gathered through put and putAll
 * and kept across merges. merge uses the parsed template when one is set and otherwise evaluates
 * the raw text on the supplied engine.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter;

import hu.evbeno.logger.api.Logger;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.validation.constraints.NotNull;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.app.VelocityEngine;

public class VelocityTemplate {

    private Template template;
    private Map<String, Object> params = new HashMap<>();
    private VelocityEngine velocityEngine;
    private String templateString;

    public VelocityTemplate(VelocityEngine velocityEngine, @NotNull String templateString) {
        this.velocityEngine = velocityEngine;
        this.templateString = templateString;

        try {
            // This initializes Velocity's static singleton, while evaluation later uses the
            // supplied engine. A failure is only logged, so construction still succeeds.
            Velocity.init();
        } catch (Exception e) {
            Logger.getLogger(VelocityTemplate.class).error("Failed to init the velocity engine", e);
        }
    }

    public VelocityTemplate(@NotNull Template template) {
        this.template = template;
    }

    /**
     * Returns this so that calls can be chained. A repeated key overwrites the earlier value.
     */
    public VelocityTemplate put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public void putAll(Map<String, Object> values) {
        params.putAll(values);
    }

    public String merge() throws IOException {
        StringWriter sw = new StringWriter();

        VelocityContext velocityContext = new VelocityContext(params);
        if (null != template) {
            template.merge(velocityContext, sw);
        } else {
            // "template" is only the name Velocity uses for this text in its log and error
            // messages.
            velocityEngine.evaluate(velocityContext, sw, "template", templateString);
        }

        return sw.toString();
    }
}
