/*
 * Checked IOException reporting that there were too many HTTP redirects to follow from the given
 * URL, which appears in the message.
 */
package hu.evbeno.plugin.confluence.contentexporter.exception;

import java.io.IOException;
import java.net.URL;

@SuppressWarnings("serial")
public class TooManyRedirectException
    extends IOException
{
    public TooManyRedirectException( final URL url )
    {
        super( String.format( "Too many HTTP redirects: %s", url ) );
    }

}
