package oracle.xml.xquery.operators;

import oracle.xml.xquery.compiler.Annotations;
import oracle.xml.xquery.compiler.ExpressionCategory;
import oracle.xml.xquery.compiler.Variable;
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
        // The super call must come first in Java, so these checks run only after Operator's
        // constructor has already received name and signature.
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
     * A sequential routine may update the nodes it is given, so they need lasting (thick) ids;
     * a called XQuery body asks for the ids its optimization found its parameters need (numbering
     * id-less arguments in the body would make copies: no parent, no identity with the caller's).
     */
    public DataSource.Kind getIdType() {
        if (getCategory() == ExpressionCategory.SEQUENTIAL) {
            return DataSource.Kind.THICK;
        }
        // A null kind means no requirement. It stays null when no parameter carries a NODE_IDS
        // annotation.
        DataSource.Kind kind = super.getIdType();
        if (m_implementation instanceof XQueryImplementationDetails) {
            // Each parameter must be a Variable, or the cast throws ClassCastException.
            for (Object p : ((XQueryImplementationDetails) m_implementation).getParameters()) {
                Object ids = ((Variable) p).getAnnotation(Annotations.NODE_IDS);
                if (ids != null) {
                    // Any annotation value other than "thick" counts as thin.
                    DataSource.Kind k = "thick".equals(ids) ? DataSource.Kind.THICK : DataSource.Kind.THIN;
                    // The first annotated parameter sets the kind when none was inherited; later
                    // ones are combined through DataSource.Kind.max.
                    kind = kind == null ? k : DataSource.Kind.max(kind, k);
                }
            }
        }
        return kind;
    }

    public boolean isImplementedByUVM() {
        // Only an XQSE implementation counts; external and XQuery-body routines report false.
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
