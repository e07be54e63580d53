/*
 * Checked IOException reporting an HTTP redirect to an unsupported protocol; the message names
 * both that protocol and the URL that redirected.
 */
package hu.evbeno.plugin.confluence.contentexporter.exception;

import java.io.IOException;
import java.net.URL;

@SuppressWarnings("serial")
public class InvalidRedirectProtocolException
    extends IOException
{
    public InvalidRedirectProtocolException( final URL url, final String protocol )
    {
        super( String.format( "Invalid HTTP redirect protocol: %s for %s", protocol, url ) );
    }

}
