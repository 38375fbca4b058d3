package oracle.xml.xquery.compiler;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

/**
 * A variable of a catch clause, bound to a part of the caught error (its code, description or
 * value), of the type of that part.
 */
public class CatchClauseVariable extends Variable {

    private final XQueryType m_type;

    public CatchClauseVariable(Context ctx, QNameToken name, XQueryType type) {
        super(ctx, name, CATCH);
        m_type = type;
    }

    @Override
    public XQueryType getDeclaredType() {
        return m_type;
    }

    @Override
    protected Variable fullCopyImpl(Substitution subst) {
        // The copy keeps the same name and type, and the substitution is not consulted. This
        // differs from CountVariable, whose copies get a fresh name.
        return new CatchClauseVariable(m_ctx, getName(), m_type);
    }

    @Override
    protected XQueryType returnTypeNoCache(boolean structural) {
        return m_type;
    }

    /**
     * There is nothing to check, because the type is fixed at construction by the part of the
     * error bound.
     */
    @Override
    protected XQueryType typeCheckNoCache(boolean structural, boolean strongCheck) throws XQueryException {
        return m_type;
    }

    @Override
    public void accept(ExpressionVisitor v) {
        v.visitCatchClauseVariable(this);
    }
}
