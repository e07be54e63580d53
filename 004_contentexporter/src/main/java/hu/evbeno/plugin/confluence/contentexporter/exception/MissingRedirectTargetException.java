/*
 * Checked IOException reporting an HTTP redirect response with no target to follow; the message
 * names the URL that was requested.
 */
package hu.evbeno.plugin.confluence.contentexporter.exception;

import java.io.IOException;
import java.net.URL;

@SuppressWarnings("serial")
public class MissingRedirectTargetException
    extends IOException
{
    public MissingRedirectTargetException( final URL url )
    {
        super( String.format( "Missing HTTP redirect target: %s", url ) );
    }

}
