package oracle.xml.xquery.compiler;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

/**
 * The positional variable of a for clause ("for $x at $i in ..."), and the context position of
 * a predicate: bound to the 1-based position of the current item, so always one xs:integer.
 */
public class CountVariable extends Variable {

    public CountVariable(Context ctx, QNameToken name) {
        super(ctx, name, COUNT);
    }

    @Override
    protected Variable fullCopyImpl(Substitution subst) {
        // The copy gets a fresh generated name instead of the original one, and the substitution
        // is not consulted.
        return new CountVariable(m_ctx, CompilerTools.newVariableName(COUNT));
    }

    @Override
    protected XQueryType returnTypeNoCache(boolean structural) {
        // The type is always exactly one xs:integer, whatever sequence the variable counts over.
        return XQueryType.INTEGER;
    }

    @Override
    protected XQueryType typeCheckNoCache(boolean structural, boolean strongCheck) throws XQueryException {
        return returnTypeNoCache(structural);
    }

    @Override
    public void accept(ExpressionVisitor v) {
        v.visitCountVariable(this);
    }
}
