/*
 * Runs a routine through an externally supplied binding factory. The factory is attached with
 * bind; until then createRuntimeIterator fails with an unbound external function error. On first
 * use the factory is resolved, then it creates the TokenIterator with the routine passed as the
 * operator.
 */
package oracle.xml.xquery.operators;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.exceptions.XQueryStaticException;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class ExternalImplementationDetails 
implements ImplementationDetails {

    private ExternalBindingFactory m_bindingFactory;
    private boolean m_isSQLAggregate;
    /**
     * Kept only to be handed back by getStaticContext; createRuntimeIterator uses its own context
     * arguments.
     */
    private Context m_staticContext;

    public ExternalImplementationDetails(Context staticContext) {
        this.m_staticContext = staticContext;
    }

    @Override
    public Implementation getImplementation() {
        return Implementation.EXTERNAL;
    }

    public Context getStaticContext() {
        return m_staticContext;
    }

    public void bind(ExternalBindingFactory bindingFactory) {
        m_bindingFactory = bindingFactory;
    }

    public boolean isBound() {
        return m_bindingFactory != null;
    }

    public void setIsSQLAggregate(boolean isSQLAggregate) {
        m_isSQLAggregate = isSQLAggregate;
    }

    public boolean isSQLAggregate() {
        return m_isSQLAggregate;
    }

    @Override
    public void setHasErrors(boolean hasErrors) {
        // Error state cannot be set here; hasErrors always reports false.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasErrors() {
        return false;
    }

    @Override
    public TokenIterator createRuntimeIterator(Routine routine,
                                               Context staticContext,
                                               Context dynamicContext,
                                               TokenIterator[] subIterators,
                                               String path,
                                               XQuerySourceLocation location,
                                               TokenFactory tokenFactory)
    throws XQueryException {
        if (!isBound()) {
            // The error carries the routine's canonical name and an empty string as its two
            // arguments.
            throw XQueryStaticException.UNBOUND_EXT_FUNC.create(routine.getSourceLocation(),
                                                                new Object[] { routine.getName().canonicalString(), "" });
        }

        // Resolution happens once, before the first newInstance; later calls skip it.
        if (!m_bindingFactory.isResolved()) {
            m_bindingFactory.resolve();
        }

        return m_bindingFactory.newInstance(staticContext,
                                            dynamicContext,
                                            subIterators,
                                            routine,
                                            path,
                                            location,
                                            tokenFactory);
    }

    /**
     * createRuntimeIterator calls isResolved and, if false, resolve before newInstance.
     */
    public interface ExternalBindingFactory {
        public TokenIterator newInstance(Context ctx,
                                         Context dctx,
                                         TokenIterator[] subIterators,
                                         Operator op,
                                         String xpath,
                                         XQuerySourceLocation location,
                                        TokenFactory tokenFactory)
        throws XQueryException;

        public boolean isResolved();
        
        public void resolve()
        throws XQueryException;
    }

}
