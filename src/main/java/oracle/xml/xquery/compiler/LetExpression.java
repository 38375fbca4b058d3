/*
 * Compiler node for a let binding: one variable bound to a sequence expression, and a body that
 * may refer to that variable. Return type, category and the node-level, duplicate and
 * document-order queries all delegate to the body, because the let yields the body's value. Code
 * generation chooses among three options: skipping the binding entirely, streaming the sequence
 * into a single runtime variable, or materializing it so that repeated reads see the same items. A
 * "preserve" annotation is set to true at construction, and toString shows it as a hint.
 */
package oracle.xml.xquery.compiler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.MaterializedTokenIterator;
import oracle.xml.xquery.runtime.core.LetIterator;
import oracle.xml.xquery.runtime.core.RTVariable;
import oracle.xml.xquery.runtime.core.RTVariableBinder;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.CollectionTools;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class LetExpression extends SecondOrderExpression
{
  public LetExpression (Context ctx, ForLetVariable var, Expression expr)
  {
    super(ctx, Expression.LET);
    m_variable= var; m_expr= expr;
    // Every new let starts with the preserve hint on, and that includes copies made by copyImpl.
    putAnnotation("preserve", Boolean.TRUE);
  }
  public List<Variable> getSecondOrderVariables () { return CollectionTools.newList(m_variable); }
  public List<Expression> getSecondOrderFunctions () { return CollectionTools.newList(m_expr); }
  public List<Expression> getLoopingFunctions () { return Collections.emptyList(); }
  public ForLetVariable getVariable () { return m_variable; }
  public Expression getExpression () { return m_expr; }
  public void setPreserveHint (boolean preserve) { putAnnotation("preserve", Boolean.valueOf(preserve)); }
  public boolean getPreserveHint ()
  {
    Boolean b= (Boolean)getAnnotation("preserve");
    // A missing annotation reads as false.
    return b != null ? b : false;
  }
  public Expression copyImpl (Substitution sub)
  {
    // The variable is copied first and mapped in sub so that references in the body are rebound to
    // the copy. The mapping is removed afterwards so it does not apply to expressions outside this
    // let's scope.
    ForLetVariable newVar= (ForLetVariable)m_variable.fullCopy(sub);
    sub.put(m_variable, newVar);
    LetExpression newLet= new LetExpression(m_ctx, newVar, m_expr.copy(sub));
    sub.remove(m_variable);
    return newLet;
  }
  public void replaceChild (Expression subExpr, Expression newSubExpr)
  {
    if (m_variable.getSequence() == subExpr) m_variable.setSequence(newSubExpr);
    if (m_expr == subExpr) m_expr= newSubExpr;
  }
  public List<Expression> getChildren ()
  {
    List<Expression> kids= new ArrayList<Expression>(2);
    // Children are listed with the bound sequence first and the body second.
    kids.add(m_variable.getSequence()); kids.add(m_expr);
    return kids;
  }
  protected XQueryType returnTypeNoCache (boolean entailedCardinality)
  {
    return m_expr.returnType(entailedCardinality);
  }
  protected XQueryType typeCheckNoCache (boolean entailedCardinality, boolean prelimCheckForUpdate)
  {
    // Direct type checking of a let is unsupported; only returnTypeNoCache is provided.
    throw new UnsupportedOperationException();
  }
  protected ExpressionCategory getCategoryNoCache() { return m_expr.getCategory(); }
  
  protected ExpressionCategory categoryCheckNoCache() throws XQueryException 
  { 
    throw new UnsupportedOperationException(); 
  }

  public boolean returnsNodesOnSameLevel (TypeChecker typeChecker)
  {
    return m_expr.returnsNodesOnSameLevel(typeChecker);
  }
  public int computeDescendantLevelOffset (Variable var)
  {
    return m_expr.computeDescendantLevelOffset(var);
  }
  public boolean returnsDuplicateNodes (TypeChecker typeChecker)
  {
    return m_expr.returnsDuplicateNodes(typeChecker);
  }
  public boolean returnsNodesInDocumentOrder (TypeChecker typeChecker)
  {
    return m_expr.returnsNodesInDocumentOrder(typeChecker);
  }
  
  protected TokenIterator codeGenImpl (CodeGenData codeGenData) throws XQueryException
  {
    Context ctx = codeGenData.getContext();
    int numOcc= m_expr.computeOccurences(m_variable);
    // When the body never references the variable, no binding is made and the sequence is not
    // generated at all.
    if (numOcc == 0) return m_expr.codeGenCommonImpl(codeGenData);
    // Materialization is needed when the variable is used inside a loop in the body, used more
    // than once, or flagged force_mat. For example, two uses of $x would otherwise read a single
    // stream twice.
    boolean doMaterialize = (m_expr.usesInsideLoop(m_variable) || 
      numOcc > 1 || Boolean.TRUE.equals(m_variable.getAnnotation("force_mat")));
    TokenIterator seqItr = m_variable.getSequence().codeGenCommonImpl(codeGenData);
    boolean alreadyMaterialized = seqItr instanceof MaterializedTokenIterator;
    // This must happen before the body is generated so that the references compiled in the body
    // know they bind to materialized data.
    if (doMaterialize) codeGenData.setBindsToMaterialized(m_variable);
    TokenIterator expr = m_expr.codeGenCommonImpl(codeGenData);
    // The RT variables are read only after the body has been generated.
    RTVariable []rtVars = m_variable.getRTVariables(codeGenData);
    RTVariableBinder binder;
    // An iterator that is already materialized is reused instead of being materialized again.
    // Streaming binding uses only the first RT variable.
    if (doMaterialize && alreadyMaterialized)
      binder = new RTVariableBinder.AlreadyMaterializedSeqBinder(rtVars,(MaterializedTokenIterator)seqItr);
    else if (doMaterialize)
      binder = new RTVariableBinder.MatSequenceBinder(rtVars,seqItr,false);
    else 
      binder = new RTVariableBinder.SequenceBinder(rtVars[0],seqItr);
    LetIterator letTok= new LetIterator(ctx, m_ctx, expr, binder);
    letTok.setName(CompilerTools.newName(ctx, "LetIterator"));
    letTok.setSourceLocation(getSourceLocation());
    return letTok;
  }

  public void accept (ExpressionVisitor visitor) { visitor.visitLetExpression(this); }

  public void toString(StringBuilder buffer, int indent)
  {
    buffer.append(StringTools.indent(indent)).append("let ");
    // "(H)" marks a let whose preserve hint is on.
    if (getPreserveHint()) buffer.append("(H)");
    buffer.append(m_variable).append(" :=\n");
    m_variable.getSequence().toString(buffer, indent + 1);
    buffer.append("\n").append(StringTools.indent(indent)).append("return\n");
    m_expr.toString(buffer, indent + 1);
  }
  
  /**
   * The variable bound by the let clause.
   */
  private ForLetVariable        m_variable;
  /**
   * The return expression.
   */
  private Expression            m_expr;
}
