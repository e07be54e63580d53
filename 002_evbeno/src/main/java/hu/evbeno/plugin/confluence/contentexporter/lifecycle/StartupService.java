/*
 * Spring bean that runs once its properties are set when the plugin loads, calling the project's
 * ImageIO.scanForPlugins.
 */
package hu.evbeno.plugin.confluence.contentexporter.lifecycle;

import hu.evbeno.plugin.confluence.contentexporter.util.ImageIO;

import jakarta.inject.Named;

import org.springframework.beans.factory.InitializingBean;

/**
 * Responsible to run when the plugin is loaded
 */
@Named
public class StartupService implements InitializingBean {

    public StartupService() {
    }

    @Override
    public void afterPropertiesSet() {
        ImageIO.scanForPlugins();
    }
}
