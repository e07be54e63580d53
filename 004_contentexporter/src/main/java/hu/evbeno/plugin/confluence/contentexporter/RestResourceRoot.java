package hu.evbeno.plugin.confluence.contentexporter;

/**
 * The type Rest resource root
 */
public class RestResourceRoot {

    public static final String APPLICATION_PATH = "/api";

}
