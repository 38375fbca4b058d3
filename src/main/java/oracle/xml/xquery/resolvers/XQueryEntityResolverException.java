package oracle.xml.xquery.resolvers;

/**
 * A resolver failed; the cause is the failure of the resolver.
 */
public class XQueryEntityResolverException extends Exception {
    private static final long serialVersionUID = 1L;

    public XQueryEntityResolverException(Throwable cause) {
        // The cause must not be null; its message becomes this exception's message.
        super(cause.getMessage(), cause);
    }
}
