/*
 * Variable declared inside a block expression, holding an optional initializing expression and an
 * optional declared type. It is always assignable. Its static type is the declared type when one
 * is set, and otherwise item()* no matter what the initializer returns.
 */
package oracle.xml.xquery.compiler;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

public final class BlockVariable extends Variable {

    /**
     * Null when no type was declared; returnTypeNoCache then falls back to ITEM_STAR.
     */
    private XQueryType  m_declaredType;
    private Expression  m_sequence;

    public BlockVariable(Context ctx, QNameToken qname, Expression seq) {
        super(ctx, qname, Variable.BLOCK_VAR);
        m_sequence = seq;
    }

    public BlockVariable(Context ctx, Expression seq) {
        this(ctx, CompilerTools.newVariableName(Variable.BLOCK_VAR), seq);
    }

    public Expression getSequence()           { return m_sequence; }
    public void setSequence(Expression seq)   {
        m_sequence = seq;
        // The cached type is reset whenever the initializer changes.
        resetType();
    }

    public XQueryType getDeclaredType()               { return m_declaredType; }
    public void       setDeclaredType(XQueryType t)   { m_declaredType = t; }

    public boolean isAssignable() { return true; }

    /** {@inheritDoc} */
    @Override
    protected Variable fullCopyImpl(Substitution s) {
        // The copy gets a freshly generated name rather than this variable's name, and the
        // declared type object is shared, not copied.
        Expression sequence = (m_sequence != null) ? m_sequence.copy(s) : null;
        BlockVariable var = new BlockVariable(m_ctx, sequence);
        var.setDeclaredType(m_declaredType);
        return var;
    }

    /** {@inheritDoc}
     * <br>
     * <b>Overrides:</b>
     * <br>
     * {@link Expression#returnTypeNoCache(boolean)}
     */
    @Override
    protected XQueryType returnTypeNoCache(boolean evaluationMode) {
        return (m_declaredType != null) ? m_declaredType : XQueryType.ITEM_STAR;
    }

    /** {@inheritDoc}
     * <br>
     * <b>Overrides:</b>
     * <br>
     * {@link Expression#typeCheckNoCache(boolean, boolean)}
     */
    @Override
    protected XQueryType typeCheckNoCache(boolean recursive, boolean evaluationMode) throws XQueryException {
        // The initializer is type-checked only to surface its errors; its result type is
        // discarded, and the variable's type comes from returnTypeNoCache.
        if (m_sequence != null)
            m_sequence.typeCheck(recursive, evaluationMode);
        return returnTypeNoCache(evaluationMode);
    }

    /** {@inheritDoc} */
    @Override
    public void accept(ExpressionVisitor v) { v.visitBlockVariable(this); }

}
