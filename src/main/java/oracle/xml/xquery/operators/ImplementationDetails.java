/*
 * Declares how a routine is implemented and how a runtime iterator is built for it; each
 * implementation reports its technology, keeps an error flag, and turns input iterators into a
 * TokenIterator.
 */
package oracle.xml.xquery.operators;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Defines the technology used to implement Routine, e.g. external implementation,
 * UPT, XQuery.
 */
public interface ImplementationDetails {
    /**
     * Implementation technologies
     */
    public static enum Implementation {
        /** External implementation */
        EXTERNAL,
        /** UPT */
        UPT,
        /** Wrapper */
        WRAPPER,
        /** XQSE */
        XQSE,
        /** XQuery logic */
        XQUERY,
        /** Java-based builtin */
        JAVA;
    }
    
    /**
     * Reports which of the Implementation kinds this is, e.g. EXTERNAL for external bindings.
     */
    public Implementation getImplementation();

    /**
     * Implementations may refuse this; the external one throws UnsupportedOperationException.
     */
    public void setHasErrors(boolean hasErrors);

    public boolean hasErrors();

    /**
     * Builds the iterator that evaluates the routine over the given input iterators.
     */
    public TokenIterator createRuntimeIterator(Routine routine,
                                               Context staticContext,
                                               Context dynamicContext,
                                               TokenIterator[] inputIterators,
                                               String xpath,
                                               XQuerySourceLocation location,
                                               TokenFactory tokenFactory)
    throws XQueryException;

}
