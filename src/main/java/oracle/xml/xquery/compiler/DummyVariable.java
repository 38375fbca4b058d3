package oracle.xml.xquery.compiler;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

/**
 * A placeholder variable that a rewrite refers to while it builds an expression and then
 * substitutes by the real variable; it binds to anything.
 */
public class DummyVariable extends Variable {

    public DummyVariable(Context ctx) {
        // Each placeholder gets a freshly generated name rather than a name from the query.
        super(ctx, CompilerTools.newVariableName(DUMMY), DUMMY);
    }

    @Override
    protected Variable fullCopyImpl(Substitution subst) {
        // A copy is a new placeholder with a new name, and the substitution is not consulted.
        return new DummyVariable(m_ctx);
    }

    @Override
    protected XQueryType returnTypeNoCache(boolean structural) {
        // The type is item()* because the placeholder may stand for any variable until it is
        // substituted.
        return XQueryType.ITEM_STAR;
    }

    @Override
    protected XQueryType typeCheckNoCache(boolean structural, boolean strongCheck) throws XQueryException {
        return returnTypeNoCache(structural);
    }

    @Override
    public void accept(ExpressionVisitor v) {
        v.visitDummyVariable(this);
    }
}
