package oracle.xml.xquery.operators;

import oracle.xml.xquery.compiler.ExpressionCategory;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.store.DataSource;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * A declared function whose implementation is described by an ImplementationDetails: an
 * external (bound) function, a scripting (XQSE) routine or an XQuery body. Calls are evaluated
 * by the iterators the implementation creates.
 */
public class Routine extends Operator {

    private final ImplementationDetails m_implementation;

    public Routine(QNameToken name,
                   Signature signature,
                   ExpressionCategory category,
                   ImplementationDetails implementation) {
        this(name, signature, category, implementation, KIND_ROUTINE);
    }

    protected Routine(QNameToken name,
                      Signature signature,
                      ExpressionCategory category,
                      ImplementationDetails implementation,
                      char kind) {
        super(name, signature, kind);
        if (name == null || signature == null || category == null || implementation == null) {
            throw new IllegalArgumentException();
        }
        m_category = category;
        m_implementation = implementation;
    }

    public ImplementationDetails getImplementationDetails() {
        return m_implementation;
    }

    /**
     * A sequential routine may have side effects, as may one marked so.
     */
    public boolean hasSideEffects() {
        return super.hasSideEffects() || getCategory() == ExpressionCategory.SEQUENTIAL;
    }

    /**
     * A sequential routine may update the nodes it is given, so they need lasting (thick) ids.
     */
    public DataSource.Kind getIdType() {
        return getCategory() == ExpressionCategory.SEQUENTIAL ? DataSource.Kind.THICK : super.getIdType();
    }

    public boolean isImplementedByUVM() {
        return m_implementation.getImplementation() == ImplementationDetails.Implementation.XQSE;
    }

    public TokenIterator createRuntimeIterator(Context context,
                                               Context staticContext,
                                               TokenIterator[] subIterators,
                                               String path,
                                               XQuerySourceLocation location,
                                               TokenFactory tokenFactory)
    throws XQueryException {
        return m_implementation.createRuntimeIterator(this, context, staticContext, subIterators,
                                                      path, location, tokenFactory);
    }
}
