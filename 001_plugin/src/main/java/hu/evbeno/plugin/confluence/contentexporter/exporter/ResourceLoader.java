/*
 * Looks up export resources by name: CSS text, Velocity templates, font streams and other resource
 * streams, plus the Velocity engine used for rendering.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter;

import hu.evbeno.plugin.confluence.contentexporter.exporter.velocity.VelocityTemplate;

import java.io.IOException;
import java.io.InputStream;

import org.apache.velocity.app.VelocityEngine;

public interface ResourceLoader {

    String resolveCss(String name) throws IOException;

    VelocityTemplate resolveTemplate(String name) throws IOException;

    InputStream resolveFont(String name) throws IOException;

    /**
     * Unlike the other lookups, this one declares no IOException.
     */
    InputStream resolveResource(String resource);

    VelocityEngine getVelocityEngine();
}
