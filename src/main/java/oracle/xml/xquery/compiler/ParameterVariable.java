/*
 * Represents a function parameter as a variable whose type comes only from its declaration, with
 * no input expression to check.
 */
package oracle.xml.xquery.compiler;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

/**
 * A parameter of a user-defined function, of its declared type (item()* when none is
 * declared). A call binds it to the argument.
 */
public class ParameterVariable extends Variable {

    private final XQueryType m_declaredType;

    public ParameterVariable(Context ctx, QNameToken name, XQueryType declaredType) {
        super(ctx, name, PARAMETER);
        m_declaredType = declaredType;
    }

    @Override
    public XQueryType getDeclaredType() {
        return m_declaredType;
    }

    @Override
    protected Variable fullCopyImpl(Substitution subst) {
        // The copy keeps the name and declared type; the substitution is not consulted.
        return new ParameterVariable(m_ctx, getName(), m_declaredType);
    }

    @Override
    protected XQueryType returnTypeNoCache(boolean structural) {
        // A parameter declared without a type gets item()*, the type of any sequence.
        return (m_declaredType != null) ? m_declaredType : XQueryType.ITEM_STAR;
    }

    @Override
    protected XQueryType typeCheckNoCache(boolean structural, boolean strongCheck) throws XQueryException {
        // Nothing else is checked, so the result of the type check is the declared type.
        return returnTypeNoCache(structural);
    }

    @Override
    public void accept(ExpressionVisitor v) {
        v.visitParameterVariable(this);
    }
}
