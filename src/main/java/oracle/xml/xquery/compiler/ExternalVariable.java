package oracle.xml.xquery.compiler;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

/**
 * A variable whose value the caller binds before execution: a declared external variable, the
 * context item, and (as MutableVariable) the assignable variables of scripting. Its type is the
 * declared one, item()* when none is declared.
 */
public class ExternalVariable extends Variable {

    /**
     * Null means no declared type; the return type is then item()*.
     */
    private XQueryType m_declaredType;
    /**
     * False unless setAssignable(true) is called.
     */
    private boolean m_isAssignable;

    public ExternalVariable(Context ctx, QNameToken name) {
        this(ctx, name, null);
    }

    public ExternalVariable(Context ctx, QNameToken name, XQueryType declaredType) {
        super(ctx, name, EXTERNAL);
        m_declaredType = declaredType;
    }

    @Override
    public XQueryType getDeclaredType() {
        return m_declaredType;
    }

    /** Sets the declared type (e.g. the static type of the context item). */
    @Override
    public void setType(XQueryType t) {
        // The type set here becomes the declared type, so getDeclaredType and the return type
        // report it from now on.
        m_declaredType = t;
        super.setType(t);
    }

    @Override
    public boolean isAssignable() {
        return m_isAssignable;
    }

    public void setAssignable(boolean assignable) {
        m_isAssignable = assignable;
    }

    /**
     * Whether the values bound to this variable carry node ids already, so the plan need not
     * generate them. No binding says so (the statements' declare...WithNodeIds are unsupported):
     * the values are taken to carry none.
     */
    public boolean hasNodeIds() {
        // Always false here: values bound to this variable are taken to carry no node ids.
        return false;
    }

    @Override
    protected XQueryType returnTypeNoCache(boolean structural) {
        return (m_declaredType != null) ? m_declaredType : XQueryType.ITEM_STAR;
    }

    @Override
    protected XQueryType typeCheckNoCache(boolean structural, boolean strongCheck) throws XQueryException {
        // There is no operand to check; the result is the declared type or item()*.
        return returnTypeNoCache(structural);
    }

    @Override
    public void accept(ExpressionVisitor v) {
        v.visitExternalVariable(this);
    }
}
