package oracle.xml.xquery.update.compiler;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

/**
 * A super class for XUpdate expressions.
 * <p>
 * Static and dynamic type annotation of XUpdate expressions is not implemented.
 * <p>
 * XUpdate Expressions are subject to limited rewriting.
 */
public abstract class XExpression extends Expression {

  /**
    * The kind of an expression that constructs nodes.
    */
    public static final byte XNODECONSTR = 0;

    /**
    * The kind of an X:match expression.
    */
    public static final byte XMATCH = 1;

    /**
    * The kind of the expression.
    */
    private byte m_xExpressionKind;

    protected XExpression(Context ctx, byte xExpressionKind) {
        // Every XUpdate expression shares this one expression kind. Code that checks for it, as
        // XNodeConstructor does, then reads getXExpressionKind to tell the subclasses apart.
        super(ctx, Expression.XEXPRESSION);
        m_xExpressionKind = xExpressionKind;
    }


    /**
    * Returns the kind of the XUpdate expression. This is one of the constants, e.g.
    * <code>XNODECONSTR</code> defined in this class.
    * @return the kind of the expression
    */
    public final byte getXExpressionKind() {
        return m_xExpressionKind;
    }

    /**
   * Computes the return type of the XUpdate-Expression.
   *
   * @param isUpdating true if during static analysis we determined it's expression is an updating
   *						expression
   * @return the return type of the expression
   */
  protected XQueryType returnTypeNoCache(boolean isUpdating) {
    // No static type is computed, so the most general type is returned.
    return XQueryType.ITEM_STAR;
  }

  /**
   * Performs type checking on this expression and all its subexpressions.
   *
   * @param isUpdating true if during static analysis we determined it's expression is an updating
   *						expression
   * @param isStrict true if the typechecking is strict
   * @return the return type of the expression
   */
  protected final XQueryType typeCheckNoCache(boolean isUpdating, boolean isStrict) {
		// Final, so no subclass can add type checking; every XUpdate expression type checks as
		// item()*.
		return XQueryType.ITEM_STAR;
	}

}
