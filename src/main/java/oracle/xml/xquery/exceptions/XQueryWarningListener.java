package oracle.xml.xquery.exceptions;

/**
 * Callback interface for passing on query warnings. Implementations handle
 * the warnings raised by the query processor through
 * {@link XQueryWarning#raise(XQueryWarningListener)}.
 * 
 * 
 */
public interface XQueryWarningListener
{
    /**
     * Called for each warning raised to this listener.
     * 
     * @param warning
     *            instance that represents the warning that occurred
     */
    void giveWarning(XQueryWarning warning);
}
