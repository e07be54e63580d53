package hu.evbeno.plugin.confluence.contentexporter;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

/**
 * The type Rest application.
 */
@ApplicationPath(RestResourceRoot.APPLICATION_PATH)
public class RestApplication extends Application {

}
