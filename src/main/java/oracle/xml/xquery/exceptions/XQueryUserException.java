/*
 * Builds the exceptions that user code raises, with a name, a message, an optional error object
 * and the static context. The static create fills in a missing name or message and copies the
 * error-object sequence into a fresh store. Only then does it call the private constructor, which
 * always passes a null parent. The two getters return the stored error object and the context to
 * whoever catches the exception.
 */
package oracle.xml.xquery.exceptions;

import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.store.AbstractStore;
import oracle.xml.xquery.store.DataSourceIdManager;
import oracle.xml.xquery.storeimpl.adv.AdvMutableSource;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public final class XQueryUserException extends XQueryDynamicException
{
	private static final long serialVersionUID = 5466336597226428911L;

	private TokenBuffer m_errorObject;
    private Context m_staticContext;
    
    /**
     * Creates a user exception. Without a name the unidentified error's
     * name and message are used.
     * @throws XQueryException if the error object cannot be stored
     * 
     */
    public static XQueryException create(
        QNameToken qname,
        String message,
        TokenIterator errorObjectIt,
        Context staticContext,
        XQuerySourceLocation loc 
        ) throws XQueryException
    {
        TokenBuffer errorObject = null;
        // A null iterator leaves errorObject null, and getErrorObject then returns null.
        if (errorObjectIt != null)
        {
            //store error object to assure that a copy is not changed
            //before recieving error handler reads it            
            errorObject = 
                AbstractStore.storeSequence(
                        errorObjectIt, new AdvMutableSource(new DataSourceIdManager()), true
                );
        }
        
        // For example, create(null, null, …) takes UNIDENT_ERROR's QName and main message.
        // create(null, "x", …) keeps "x" with that QName. create(q, null, …) gets "", so the
        // message passed to the constructor is never null.
        if (qname == null)
        {
            qname = UNIDENT_ERROR.getQName();
            message = message != null ? message : UNIDENT_ERROR.getMainMessage();
        }
        else
        {
            message = message != null ? message : "";
        }
        
        return new XQueryUserException(
            qname,
            message,
            errorObject,
            staticContext,
            loc
        );
    }
    
    public TokenBuffer getErrorObject()
    {
        return m_errorObject;
    }

    public Context getStaticContext()
    {
        return m_staticContext;
    }

    
    private XQueryUserException(
        QNameToken qname,
        String msg,
        TokenBuffer errorObject,
        Context staticContext,
        XQuerySourceLocation loc)
    {
        // The parent is always null here, unlike template-based exceptions, which copy their
        // template's parent.
        super(qname, msg, null, loc);

        m_errorObject = errorObject;
        m_staticContext = staticContext;
    }
    
    /**
     * This is a fresh instance made by create() on the dynamic-error template. Class
     * initialization finishes before the static create body runs, so this field is set by the time
     * the qname == null branch reads it.
     */
    private static final XQueryException UNIDENT_ERROR = 
        XQueryDynamicException.UNIDENT_ERROR.create();
}
