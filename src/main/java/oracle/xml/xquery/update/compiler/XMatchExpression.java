package oracle.xml.xquery.update.compiler;

import java.util.Collections;
import java.util.List;

import oracle.xml.xquery.compiler.CodeGenData;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ExpressionVisitor;
import oracle.xml.xquery.compiler.Substitution;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.update.runtime.xxdm.XMatchIterator;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * This expression evaluates an update expression and filters its results according to a x-node
 * match. Note that the results cannot be verified statically to conform to the match, hence this
 * is a dynamic check.
 */
public class XMatchExpression extends XExpression {

  /**
   * The update expression that computes the result items.
   */
  private Expression m_item;

  /**
   * The node test specifying how to filter the result items.
   */
  private XNodeTest m_nodeTest;


  /**
   * Constructor of the x-match expression.
   *
   * @param ctx context to use
   * @param item  the expression to filter
   * @param nodeTest the filter to apply to the result
   */
  public XMatchExpression(Context ctx, Expression item, XNodeTest nodeTest) {

    super(ctx, XExpression.XMATCH);
    m_item = item;
    m_nodeTest = nodeTest;
  }

  /**
   * Getter for the expression to filter.
   */
  public Expression getItem() { return m_item; }

  /**
   * Getter for the filter.
   */
  public XNodeTest getNodeTest() {
    return m_nodeTest;
  }

  /**
   * Returns the children of this expression as an immutable list.
   */
  public List<Expression> getChildren() {
    // The filtered expression is the only child; the node test is not an expression.
    return Collections.singletonList(m_item);
  }

  /**
   * Replaces the given child by the given expression.
   */
  public void replaceChild(Expression oldChild, Expression newChild) {
    // Only the reference is compared. A child that is not the current item is ignored silently.
    if (m_item == oldChild) {
      m_item = newChild;
    }
  }

  /**
   * Computes the offset of the descendant level of the item of this x-match expressionw ith
   * respect to the bound variable.
   */
  public int computeDescendantLevelOffset(Variable var) {

    // Filtering does not change the descendant level, so the item's offset is passed on.
    return m_item.computeDescendantLevelOffset(var);
  }

  /**
   * Whether this expression is an identity on the empty sequence with respect to the given expression.
   * (This is a quick necessary test, true positives are only guaranteed when the given expression is in
   * its normal form, that is, usually before the filliping optimization phase is run.)
   *
   * Currently, this operates on a more or less syntactic basis only. It returns true if
   * the expression either implicitly or explicitly references the given variable.
   */
  public boolean isIdentityOnEmptySeq(Variable var) {

    // The item decides this, since the match only removes items and an empty input stays empty.
    return m_item.isIdentityOnEmptySeq(var);
  }

  /**
   * Makes a deep copy of the expression.
   */
  public Expression copyImpl() {
    // The node test is shared between the original and the copy, not copied.
    return new XMatchExpression(m_ctx, m_item.copy(), m_nodeTest);
  }

  /**
   * Makes a deep copy of the expression.
   */
  public Expression copyImpl(Substitution subst) {
    return new XMatchExpression(m_ctx, m_item.copy(subst), m_nodeTest);
  }

  /**
   * Part of the visitor implementation
   */
  public void accept(ExpressionVisitor visitor) {
    // Visitors are not supported for this expression, so any visitor pass must not reach it.
    throw new UnsupportedOperationException();
  }


  protected TokenIterator codeGenImpl(CodeGenData data)
    throws XQueryException
  {
    Context ctx = data.getContext();

    // The item is generated first, and its iterator becomes the input the runtime match filters.
    TokenIterator item = m_item.codeGenCommonImpl(data);

    // The match cannot be checked statically, so the check runs at runtime on each result item.
    GenericIterator matchIter = new XMatchIterator(ctx, m_ctx, item, m_nodeTest);

    matchIter.setName(CompilerTools.newName(ctx, "XMatchIterator"));
    matchIter.setSourceLocation(getSourceLocation());

    return matchIter;
  }

  /**
   * See base class for what this does.
   */
  protected XQueryType returnTypeNoCache(boolean isUpdating) {
    // Filtered results cannot be typed statically, so the most general type is kept.
    return XQueryType.ITEM_STAR;
  }

  /**
   * Prints the expression in a human readable form.
   *
   * @param s the <code>StringBuilder</code> to add to
   * @param n the indentation level
   */
  public void toString(StringBuilder s, int n) {

    s.append(StringTools.indent(n)).append("x-match(\n");
    m_item.toString(s, n + 1);
    s.append(",\n");
    s.append(StringTools.indent(n + 1)).append(m_nodeTest.toString()).append("\n");
    s.append(StringTools.indent(n)).append(")");
  }
}
