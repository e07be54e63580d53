package hu.evbeno.plugin.confluence.contentexporter;

/**
 * Exception for transformation.
 */
@SuppressWarnings("serial")
public class ContentExporterException
    extends Exception
{
    /**
     * Instantiates a new content exporter exception.
     */
    public ContentExporterException()
    {
        // This exception is checked, so callers must catch or declare it, unlike the runtime
        // CexException family.
        super();
    }

    /**
     * Instantiates a new content exporter exception.
     *
     * @param message
     *            the message
     */
    public ContentExporterException( final String message )
    {
        super( message );
    }

    /**
     * Instantiates a new content exporter exception.
     *
     * @param throwable
     *            the throwable
     */
    public ContentExporterException( final Throwable throwable )
    {
        // The message is taken from the cause's toString, as with the Throwable(Throwable)
        // constructor.
        super( throwable );
    }
}
