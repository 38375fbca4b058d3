/*
 * Abstract compiler node for a join between a left and a right for/let variable with a return
 * expression, which subclasses turn into runtime join iterators. It stores the two variables, the
 * return expression, a byte kind and implementation code, and a blocked-input mode. The kind
 * decides both the computed result cardinality and which runtime iterator class is built. The
 * protected codeGen helpers generate compare, return and parameter iterators in a fixed order.
 * After each piece they capture a variable's current RTVariables and then reset and recreate them,
 * so every generated piece is tied to its own binding set.
 */
package oracle.xml.xquery.compiler;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.core.RTVariable;
import oracle.xml.xquery.runtime.join.BlockedInputJoinIterator;
import oracle.xml.xquery.runtime.join.IndexJoinIterator;
import oracle.xml.xquery.runtime.join.IndexSemiJoinIterator;
import oracle.xml.xquery.runtime.join.NestedLoopJoinIterator;
import oracle.xml.xquery.runtime.join.NestedLoopSemiJoinIterator;
import oracle.xml.xquery.runtime.join.ParamPassingJoinIterator;
import oracle.xml.xquery.runtime.join.PluggableJoinIterator;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public abstract class JoinExpression extends SecondOrderExpression
{
	/**
	 * These codes are used as values of m_kind. In the switches below, the two CPP variants select
	 * the anti-join flag.
	 */
	public final static byte NL_IMPL          = 0;
	public final static byte NL_CPP_IMPL      = 1;
	public final static byte INDEX_IMPL       = 2;
	public final static byte INDEX_CPP_IMPL   = 3;
  
	protected JoinExpression (Context ctx, ForLetVariable left, ForLetVariable right, Expression expr, byte kind,byte impl, byte blockedInputMode)
	{
		super(ctx, Expression.JOIN);
    m_left = left; m_right = right; m_return = expr; m_kind = kind;
    m_impl = impl; 
    m_blockedInputMode = blockedInputMode;
    // Every new join starts with the left side marked as outside. The flag is forwarded to the
    // nested-loop and index join iterators but not to the semi-join iterators.
    setLeftIsOutside(true);
	}

  public ForLetVariable getLeftVariable () { return m_left; }

  public void setLeftVariable (ForLetVariable left) { m_left = left; }

  public ForLetVariable getRightVariable () { return m_right; }

  public void setRightVariable (ForLetVariable right) { m_right = right; }

  public Expression getReturn () { return m_return; }
  
  public void setReturn (Expression ret) { m_return = ret; }
  
  public byte getKind() { return m_kind; }
  
  public void setKind(byte kind) { m_kind = kind; }

  public byte getImpl () { return m_impl; }
  
  public List<Variable> getSecondOrderVariables ()
  {
    // A fresh two-element list is built, left then right, so callers can modify it without
    // affecting this node.
    List<Variable> vars = new ArrayList<Variable>(2); 
    vars.add(m_left); vars.add(m_right);
    return vars;
  }
  public void replaceChild (Expression subExpr, Expression newSubExpr)
  {
    // All three slots are compared by reference with no early exit, so a child object shared by
    // several slots is replaced in each of them.
    if (m_left.getSequence() == subExpr) m_left.setSequence(newSubExpr);
    if (m_right.getSequence() == subExpr) m_right.setSequence(newSubExpr);
    if (m_return == subExpr) setReturn(newSubExpr);
  }
  
  public void accept (ExpressionVisitor visitor) { visitor.visitJoinExpression(this); }

  public final XQueryType returnTypeNoCache (boolean entailedCardinality)
  {
    // The item type comes from the return expression, and the quantifier comes from the left
    // sequence combined through quantifierProduct. For INDEX_IMPL and INDEX_CPP_IMPL the right
    // side's type is never consulted.
    XQueryType leftType = m_left.getSequence().returnType(entailedCardinality);
    int leftCard = leftType.quantifier();
    
    int joinCard;
    if (m_kind == INDEX_IMPL || m_kind == INDEX_CPP_IMPL) 
      joinCard = XQueryType.quantifierProduct(leftCard, 2);
    else {
      XQueryType rightType = m_right.getSequence().returnType(entailedCardinality);
      int rightCard = rightType.quantifier();
      // NL_IMPL multiplies the left and right quantifiers and then applies the constant 2.
      // NL_CPP_IMPL first intersects the right quantifier with the constant 3 and then multiplies.
      // Any other kind throws IllegalArgumentException with the numeric kind as its message.
      if (m_kind == NL_IMPL) {
        joinCard = XQueryType.quantifierProduct(leftCard, rightCard);
        joinCard = XQueryType.quantifierProduct(joinCard, 2);
      } else if (m_kind == NL_CPP_IMPL) {
        rightCard = XQueryType.quantifierIntersect(3, rightCard);
        joinCard = XQueryType.quantifierProduct(leftCard, rightCard);
      } else throw new IllegalArgumentException(Byte.toString(m_kind));
    }
    return XQueryType.of(m_return.returnType(entailedCardinality), joinCard);
  }
  protected ExpressionCategory getCategoryNoCache ()
  {
    return m_return.getCategory();
  }
  protected ExpressionCategory categoryCheckNoCache () throws XQueryException
  {
    // Category checking is unsupported on a join; only getCategoryNoCache, which returns the
    // return expression's category, is available.
    throw new UnsupportedOperationException();
  }

  /**
   * Builds a nested-loop join iterator, and the order of steps matters. The compare expression is
   * generated against the current left and right RTVariables, which are then captured and replaced
   * with fresh ones. The return expression is generated against those fresh variables, after which
   * the left set, and for NL kinds the right set, is captured and replaced again. The final reset
   * leaves unused variables for whatever is generated next.
   */
  protected final PluggableJoinIterator codeGenNestedLoop (CodeGenData codeGenData, TokenIterator prvIterator, TokenIterator iterator, Expression compareExpr) throws XQueryException
  {
    Context ctx = codeGenData.getContext();
    TokenIterator compareIterator = null;
    RTVariable []leftVariables=null;
    RTVariable []rightVariables=null;
    RTVariable []leftVariables2=null;
    compareIterator = compareExpr.codeGenCommonImpl(codeGenData);
    leftVariables = m_left.getRTVariables(codeGenData);
    m_left.resetRTVariables(codeGenData);
    m_left.createRTVariables(codeGenData);
    rightVariables = m_right.getRTVariables(codeGenData);
    m_right.resetRTVariables(codeGenData);
    m_right.createRTVariables(codeGenData);
    boolean antiJoin = false;
    PluggableJoinIterator tok = null;
    TokenIterator returnIterator = m_return.codeGenCommonImpl(codeGenData);
    leftVariables2= m_left.getRTVariables(codeGenData);
    m_left.resetRTVariables(codeGenData);
    m_left.createRTVariables(codeGenData);
    RTVariable []rightVariables2=null;
    switch(m_kind) {
      case NL_IMPL :
      case NL_CPP_IMPL :
        // Anti-join is chosen only for NL_CPP_IMPL. The nested-loop join gets false for its extra
        // flag plus the m_leftIsOutside setting.
        antiJoin = (m_kind == NL_CPP_IMPL);
        rightVariables2 = m_right.getRTVariables(codeGenData);
        m_right.resetRTVariables(codeGenData);
        m_right.createRTVariables(codeGenData);
        tok = new NestedLoopJoinIterator(
          ctx,m_ctx,prvIterator,iterator,compareIterator,
          leftVariables,rightVariables,returnIterator,
          leftVariables2,rightVariables2,antiJoin,false, m_leftIsOutside);
        tok.setName(CompilerTools.newName(ctx,"NLJoin"));
        break;
      case INDEX_CPP_IMPL :
        // This case falls through on purpose: INDEX_CPP_IMPL sets antiJoin and continues into
        // INDEX_IMPL, so both build a semi-join. The semi-join takes no second right-variable set,
        // so none is captured for it.
        antiJoin = true;
      case INDEX_IMPL :
        tok = new NestedLoopSemiJoinIterator(
          ctx,m_ctx,prvIterator,iterator,compareIterator,
          leftVariables,rightVariables,returnIterator,
          leftVariables2,antiJoin);
        tok.setName(CompilerTools.newName(ctx,"NLSemiJoin"));
        break;
      default :
        // An unrecognized kind stops code generation, with the kind's name as the message.
        throw new IllegalArgumentException(GeneralFLWGDORExpression.JoinClause.JoinKind.toString(m_kind));
    }
    tok.setSourceLocation(this.getSourceLocation());
    return wrapBlock(tok); 
  }

  /**
   * Any non-zero mode wraps the iterator in a BlockedInputJoinIterator, which is also told whether
   * the kind is plain NL_IMPL. The parameter-passing iterator never goes through this wrapper.
   */
  private PluggableJoinIterator wrapBlock(PluggableJoinIterator tok)
  {
    // mode 0 means no blocked input
    return (m_blockedInputMode == 0) ?
      tok : new BlockedInputJoinIterator(tok,m_blockedInputMode, m_kind == NL_IMPL);
  }

  /**
   * Index counterpart of codeGenNestedLoop for one or more comparison pairs, each of which must be
   * an IndexJoinPair. For each pair, the left compare expression is generated and the left
   * RTVariables are captured and renewed, then the same is done for the right side. With two
   * pairs, for example, each side ends up with two compare iterators and two variable sets in pair
   * order. An empty list gives zero-length arrays.
   */
  protected final PluggableJoinIterator codeGenIndex (
      CodeGenData codeGenData, TokenIterator prvIterator, TokenIterator iterator,
      List pairs) throws XQueryException
  {
    Context ctx = codeGenData.getContext();
    TokenIterator   []compareIterators; 
    RTVariable[][] variables, vars2; 
    TokenIterator   []compareIterators2; 
    int maxInd = pairs.size();
    compareIterators = new TokenIterator   [maxInd ];
    variables = new RTVariable[maxInd ][];
    vars2 = new RTVariable[maxInd ][];
    compareIterators2 = new TokenIterator   [maxInd ];
    for (int ind = 0; ind < maxInd; ++ind) {
      IndexJoinExpression.IndexJoinPair pair = (IndexJoinExpression.IndexJoinPair) pairs.get(ind);
      compareIterators[ind] = pair.m_left.codeGenCommonImpl(codeGenData);
      variables[ind] = m_left.getRTVariables(codeGenData);
      m_left.resetRTVariables(codeGenData);
      m_left.createRTVariables(codeGenData);
      compareIterators2[ind] = pair.m_right.codeGenCommonImpl(codeGenData);
      vars2[ind] = m_right.getRTVariables(codeGenData);
      m_right.resetRTVariables(codeGenData);
      m_right.createRTVariables(codeGenData);
    }
    PluggableJoinIterator tok;
    boolean antiJoin = false;
    // The return expression is generated after all pairs, so it binds to the variables created
    // after the last pair.
    TokenIterator returnIterator = m_return.codeGenCommonImpl(codeGenData);
    RTVariable []vars = m_left.getRTVariables(codeGenData);
    m_left.resetRTVariables(codeGenData);
    m_left.createRTVariables(codeGenData);
    RTVariable []vars3=null;
    switch(m_kind) {
      case NL_IMPL :
      case NL_CPP_IMPL :
        antiJoin = (m_kind == NL_CPP_IMPL);
        vars3 = m_right.getRTVariables(codeGenData);
        m_right.resetRTVariables(codeGenData);
        m_right.createRTVariables(codeGenData);
        tok = new IndexJoinIterator(
          ctx,m_ctx,prvIterator,iterator,compareIterators,variables,
          compareIterators2,vars2,returnIterator,vars,vars3,antiJoin,false, m_leftIsOutside);
        tok.setName(CompilerTools.newName(ctx,"IndexJoin"));
        break;
      case INDEX_CPP_IMPL :
        antiJoin = true;
      case INDEX_IMPL :
        tok = new IndexSemiJoinIterator(
          ctx,m_ctx,prvIterator,iterator,compareIterators,variables,
          compareIterators2,vars2,returnIterator,vars,antiJoin);
        tok.setName(CompilerTools.newName(ctx,"IndexSemiJoin"));
        break;
      default :
        throw new IllegalArgumentException(GeneralFLWGDORExpression.JoinClause.JoinKind.toString(m_kind));
    }
    tok.setSourceLocation(this.getSourceLocation());
    // Unlike the nested-loop path, the index join registers its iterator with the query terminator
    // before any wrapping.
    ctx.getQueryTerminator().register(tok);
    return wrapBlock(tok);
  }

  /**
   * Builds a parameter-passing join around an index iterator that has already been generated. For
   * each parameter and each of its clone variables, it captures the clone's RTVariables, renews
   * the left variable's set, generates the parameter expression again, and captures the left set
   * it was generated against. The results are indexed as [parameter][clone], and the iterator is
   * returned without blocked-input wrapping.
   */
  protected final ParamPassingJoinIterator codeGenParameterPassing (
    CodeGenData codeGenData, TokenIterator prvIterator, TokenIterator iterator,
    PluggableJoinIterator index, List parameters) throws XQueryException 
  {
    Context ctx = codeGenData.getContext();

    RTVariable [][][]vars2 = new RTVariable[parameters.size()][][];
    TokenIterator [][]params = new TokenIterator[parameters.size()][];
    RTVariable [][][]vars3 = new RTVariable[parameters.size()][][];
    
    for (int i = 0; i < parameters.size(); ++i) {
      GeneralFLWGDORExpression.JoinClause.Parameter parameter =
        (GeneralFLWGDORExpression.JoinClause.Parameter) parameters.get(i);
      Expression param = parameter.m_parameter;
      List clones = parameter.m_clones;
      RTVariable [][]varsPerParam = new RTVariable[clones.size()][]; 
      TokenIterator []parsPerParam = new TokenIterator[clones.size()];
      RTVariable [][]vars3PerParam = new RTVariable[clones.size()][];
      
      for (int j = 0; j < clones.size(); ++j) {
        ForLetVariable clone = (ForLetVariable) clones.get(j);
        vars3PerParam[j] = clone.getRTVariables(codeGenData);
        // Renewing before each generation gives every clone's copy of the parameter iterator its
        // own left binding set.
        m_left.resetRTVariables(codeGenData);
        m_left.createRTVariables(codeGenData);
        parsPerParam[j] = param.codeGenCommonImpl(codeGenData);
        varsPerParam[j] = m_left.getRTVariables(codeGenData);
      }
      
      vars2[i] = varsPerParam;
      params[i] = parsPerParam;
      vars3[i] = vars3PerParam;
    }
    
    ParamPassingJoinIterator tok = null;
    tok = new ParamPassingJoinIterator(ctx,m_ctx,prvIterator,iterator,vars2,params,vars3,index);
    tok.setName(CompilerTools.newName(ctx,"ParameterPassing"));
    tok.setSourceLocation(this.getSourceLocation());
    return tok; 
  }

  public byte getBlockedInputMode() { return m_blockedInputMode; }
  
  public void setLeftIsOutside (boolean leftOutside)
  {
    m_leftIsOutside = leftOutside;
  }
  /**
   * The variable which is used on the left side of the comparision.
   */ 
  protected ForLetVariable m_left; 
  /**
   * The variable which is used on the right side of the comparison.
   */
  protected ForLetVariable m_right;
  /**
   * The return expression.
   */
  protected Expression m_return;
  /**
   * The join kind. 
   */
  protected byte             m_kind;
  /** 
   * The join implementation detected.
   */
  protected byte             m_impl;
  /**
   * Zero disables blocked input; any other value is passed through to BlockedInputJoinIterator.
   */
  protected byte             m_blockedInputMode;
  private boolean            m_leftIsOutside;

}
