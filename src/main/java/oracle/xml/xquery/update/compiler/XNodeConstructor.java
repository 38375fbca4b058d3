package oracle.xml.xquery.update.compiler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.CodeGenData;
import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ExpressionVisitor;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.Substitution;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Node constructor used in XUpdate. The difference to regular constructors is that they have an
 * additional flag that determines whether new node-ids should be added to the computed update
 * kind.
 */
public class XNodeConstructor extends XExpression {

  public static final byte X_ATTRIBUTE = 0;
  public static final byte X_ELEMENT = 1;

  private byte m_constructorKind;
  private boolean m_computeUpdateKind;
  private boolean m_contributesToParentUpdateKind;

  /**
   * The list of expressions that evaluate the content of this constructor.
   */
  private List<Expression> m_content;

 /**
	 * Constructor of an XUpdate node constructor
	 *
   * @param ctx context to use
	 * @param content the expressions that constitute the content
	 * @param constructorKind the kind of node to construct, X_ATTRIBUTE or X_ELEMENT
	 * @param computeUpdateKind whether the constructed items are part of the computed update
	 *   kind or not. Only items not belonging to the update kind may be annotated with an id.
	 * @param contributesToParentUpdateKind whether the constructed node contributes to the update
	 *   kind of its parent in constructed trees.
	 */
  public XNodeConstructor(Context ctx, List<Expression> content,
													byte constructorKind, boolean computeUpdateKind,
													boolean contributesToParentUpdateKind) {

    super(ctx, XNODECONSTR);
    m_content = content;
    m_constructorKind = constructorKind;
    m_computeUpdateKind = computeUpdateKind;
		m_contributesToParentUpdateKind = contributesToParentUpdateKind;

		Expression nameExpr = content.get(0);
		if (nameExpr != null &&
				!contributesToParentUpdateKind &&
				nameExpr.getExpressionKind() != Expression.CONSTANT)
			throw new IllegalStateException(
					"Currently only nodes with constant name expressions may be excluded from " +
					"update kind contribution. ");
  }

	/**
	 * Constructor of an XUpdate node constructor
	 *
   * @param ctx context to use
	 * @param content the expressions that constitute the content
	 * @param constructorKind the kind of node to construct, X_ATTRIBUTE or X_ELEMENT
	 * @param computeUpdateKind whether the constructed items are part of the computed update
	 *   kind or not. Only items not belonging to the update kind may be annotated with an id.
	 */
  public XNodeConstructor(Context ctx, List<Expression> content,
													byte constructorKind, boolean computeUpdateKind) {
		this(
				ctx, content, constructorKind, computeUpdateKind, true);
	}

  /**
   * Getter for the list of expressions describing the result content.
   */
  public List getContent() {
    return m_content;
  }

  /**
   * Getter for the constructor kind
   */
  public byte getConstructorKind() {
    return m_constructorKind;
  }

  /**
   * Getter for the flag telling whether the constructed nodes belong to the update kind.
   */
  public boolean getComputeUpdateKind() {
    return m_computeUpdateKind;
  }


	/**
	 * Getter for the flag telling whether this constructor contributes to its parents update
	 * kind annotation.
	 */
	public boolean getContributesToParentUpdateKind() {
		return m_contributesToParentUpdateKind;
	}

  /**
   * Returns a copy of the list of children of this expression.
   */
  public List<Expression> getChildren() {
    return new ArrayList<Expression>(m_content);
  }

  /**
   * Replaces the given child by the given expression.
   */
  public void replaceChild(Expression oldChild, Expression newChild) {
    for (int i = m_content.size()-1; i >= 0; --i) {
      if (m_content.get(i) == oldChild) {
        m_content.set(i,newChild);
      }
    }
  }


  /**
   * Makes a deep copy of the expression.
   */
  protected Expression copyImpl(Substitution subst) {

    List l = new ArrayList(m_content.size());
    for (Expression expr : m_content) {
      l.add(expr.copy(subst));
    }

    return
        new XNodeConstructor(m_ctx,l,m_constructorKind, m_computeUpdateKind,
																m_contributesToParentUpdateKind);
  }


  /**
   * Makes a deep copy of the expression.
   */
  protected Expression copyImpl() {

    List l = new ArrayList(m_content.size());
    for (Expression expr : m_content) {
      l.add(expr.copy());
    }

    return
        new XNodeConstructor(m_ctx,l,m_constructorKind, m_computeUpdateKind,
																m_contributesToParentUpdateKind);
  }

  /**
   * Part of the visitor implementation
   */
  public void accept(ExpressionVisitor visitor) {
    throw new UnsupportedOperationException();
  }

  /**
   * Code generates the expression into its iterator representation
   *
   * @param cgData the data for code generation
   * @return the iterator representation
   */
  protected TokenIterator codeGenImpl(CodeGenData cgData)
    throws XQueryException
  {
    Context ctx = cgData.getContext();

    TokenIterator[] content = new TokenIterator[m_content.size()];

    // collect the names of child constructors that are excluded from the
    // update kind contribution, separated by node kind
    Set<QNameToken> attrNames = new HashSet<QNameToken>();
    Set<QNameToken> elemNames = new HashSet<QNameToken>();

    List<Expression> flatContent = new ArrayList<Expression>();

    for (int i = 0; i < m_content.size(); i++) {

      Expression expr = m_content.get(i);
      content[i] = expr.codeGenCommonImpl(cgData);

      if (expr.getExpressionKind() == Expression.FIRSTORDER &&
          ((FirstOrderExpression)expr).getOperator() == CompilerConstants.CONCATENATE) {
        FirstOrderExpression cmpArg = (FirstOrderExpression)expr;
        for (int j = 0; j < cmpArg.getArguments().size(); j++) {
          flatContent.add((Expression)cmpArg.getArguments().get(j));
        }
      }
      else flatContent.add(expr);
    }
    findNoCompute(flatContent, cgData, elemNames, attrNames);

    GenericIterator iter = new oracle.xml.xquery.update.runtime.xxdm.XNodeConstructor
                                        (ctx, m_ctx, content, m_constructorKind, m_computeUpdateKind, elemNames, attrNames);
    iter.setName(CompilerTools.newName(ctx, nodeKindToString(m_constructorKind) + "Constructor"));
    iter.setSourceLocation(getSourceLocation());
    return iter;
  }

  /**
   * Finds all children that are node constructors with a no-compute flag and stores their names
   * according to their kind.
   */
  protected void findNoCompute(List<Expression> expressions,
                               CodeGenData cgData,
													       Set<QNameToken> elemNames,
													       Set<QNameToken> attrNames)
					 throws XQueryException
  {

    for (Expression expr : expressions) {

      if (expr.getExpressionKind() != Expression.XEXPRESSION)
        continue;

      XExpression xexpr = (XExpression)expr;
      if (xexpr.getXExpressionKind() != XNODECONSTR)
        continue;

      XNodeConstructor nodeCon = (XNodeConstructor)xexpr;
      if (!nodeCon.getContributesToParentUpdateKind()) {

        Expression nameExpr = nodeCon.m_content.get(0);
				if (nameExpr.getExpressionKind() != Expression.CONSTANT) {
				
					throw new IllegalStateException(
					"Currently only nodes with constant name expressions may be excluded from " +
					"update kind contribution. ");					
				}
					
				TokenIterator nameIter = nameExpr.codeGen(cgData);
        nameIter.open();

        QNameToken name = (QNameToken)nameIter.next();
        nameIter.close();

        if (nodeCon.getConstructorKind() == XNodeConstructor.X_ATTRIBUTE) {
          attrNames.add(name);
        }
        else {
          elemNames.add(name);
        }
      }
    }
  }

  /**
   * See base class for what this does.
   */
  protected XQueryType returnTypeNoCache(boolean isUpdating) {
    return XQueryType.ITEM;
  }

  /**
   * Prints the expression in a human readable form.
   *
   * @param s the <code>StringBuilder</code> to add to
   * @param n the indentation level
   */
  public void toString(StringBuilder s, int n) {
    s.append(StringTools.indent(n));
    s.append("x-construct")
     .append(nodeKindToString(m_constructorKind))
     .append(' ')
     .append(Boolean.toString(m_computeUpdateKind))
     .append(" (\n");
    boolean first = true;
    for (Expression e: m_content) {
      if(!first) s.append(",\n");
      first = false;
      e.toString(s, n+1);
    }
    s.append("\n").append(StringTools.indent(n)).append(")");
  }

  private static String nodeKindToString(byte kind) {
    return (kind == X_ATTRIBUTE)?"X_ATTRIBUTE":
                                 "X_ELEMENT";
  }

}
