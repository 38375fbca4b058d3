/*
 * Holds a producer expression, a return function and an ordered set of for/let variables, each
 * tied to a Path of node tests paired with operators. Variables are added through
 * registerVariable, and copying, code generation and printing all walk them in the order they were
 * registered. The return function is null until setFunction is called, so that call must come
 * before copying, type checking or code generation. At code generation every variable is marked as
 * bound to materialized values, both children are compiled, and the resulting iterators are
 * wrapped in a MultiPathIterator that receives each variable's runtime variables and path. Return
 * type and category are taken from the return function alone.
 */
package oracle.xml.xquery.compiler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.runtime.navigation.multipath.MultiPathIterator;
import oracle.xml.xquery.runtime.navigation.multipath.Path;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class MultiPathExpression extends SecondOrderExpression {
  
  private Expression m_producer;
  
  private Expression m_return;
  
  /**
   * Insertion-ordered map, so getSecondOrderVariables, copyImpl, codeGenImpl and toString all see
   * the variables in registration order.
   */
  private Map<ForLetVariable, Path> m_multiVars;
  
  /**
   * A null producer is rejected at once; the return function is left unset.
   */
  public MultiPathExpression(Context ctx, Expression producer) {
    super(ctx, Expression.MULTIPATH);

    if (producer == null)
      throw new IllegalArgumentException();
    
    m_producer = producer;
    m_multiVars = new LinkedHashMap<ForLetVariable, Path>();
  }
  
  /**
   * Builds a new list on each call, so changing it does not touch the registered variables.
   */
  public List<Variable> getSecondOrderVariables() {
    List<Variable> l = new ArrayList<Variable>();
    l.addAll(m_multiVars.keySet());
    return l;
  }

  /**
   * One-element immutable list; it holds null if setFunction was never called.
   */
  public List<Expression> getSecondOrderFunctions() {
    return Collections.singletonList(m_return);
  }
  
  public Expression getProducer() {
    return m_producer;
  }
  
  public Expression getReturn() {
    return m_return;
  }

  public void setFunction(Expression expr) {
    m_return = expr;
  }
  
  /**
   * With runtime debugging on and assertions enabled, registering the same variable twice fails;
   * otherwise the later path replaces the earlier one, since Map.put overwrites.
   */
  public void registerVariable(ForLetVariable fv, List<NodeTest> steps, List<Operator> ops) {
    if (XQRL.DEBUG_RUNTIME && !$assertionsOff && m_multiVars.containsKey(fv))
      throw new AssertionError();
    
    Path path = new Path(steps, ops);
    m_multiVars.put(fv, path);
  }
  
  /**
   * Unpacks the path so the other overload builds a new Path from its node tests and operators.
   */
  public void registerVariable(ForLetVariable producer, Path path) {
    registerVariable(producer, path.getNodeTests(), path.getOperators());
  }
  
  public boolean producesExpression(ForLetVariable variable) {
    return m_multiVars.containsKey(variable);
  }

  /**
   * Copies the step and operator lists into new ArrayLists, so the copy's paths never share list
   * objects with this expression's paths.
   */
  public Expression copyImpl(Substitution subst) {
    MultiPathExpression ret = new MultiPathExpression(m_ctx, m_producer.copy(subst));
    ret.m_return = m_return.copy(subst);
    for (Map.Entry<ForLetVariable, Path> iEntry : m_multiVars.entrySet()) {
      ForLetVariable fv = iEntry.getKey();
      Path p = iEntry.getValue();
      ForLetVariable fvNew = (ForLetVariable)fv.copy(subst);
      List<NodeTest> stepsNew = new ArrayList<NodeTest>(p.getNodeTests());
      List<Operator> opsNew = new ArrayList<Operator>(p.getOperators());
      Path pathNew = new Path(stepsNew, opsNew);
      ret.m_multiVars.put(fvNew, pathNew);
    }
    
    return ret;
  }

  /**
   * Compares by identity; the two checks are independent, so one object serving as both producer
   * and return is replaced in both places.
   */
  public void replaceChild(Expression oldChild, Expression newChild) {
    if (m_producer == oldChild)
      m_producer = newChild;
    if (m_return == oldChild)
      m_return = newChild;
  }
  
  /**
   * Always two entries, producer first and return second; the second is null before setFunction.
   */
  public List<Expression> getChildren() {
    List<Expression> children = new ArrayList<Expression>(2);
    children.add(m_producer);
    children.add(m_return);
    return children;
  }
    
  /**
   * Returns the live map, so changes made by the caller alter this expression.
   */
  public Map<ForLetVariable, Path> getMultiVars() {
    return m_multiVars;
  }
  
  // - isMap -
  
  public boolean isMap(Variable var) {
    return m_producer.isMap(var);
  }
  
  // - returnType
  
  protected XQueryType returnTypeNoCache(boolean promote) {
    // Only the return function decides the type; the producer is not consulted.
    return m_return.returnType(promote);
  }
  
  // - typeCheck -
  
  protected XQueryType typeCheckNoCache(boolean useTypemap, boolean useStatic) throws XQueryException {
    // Only the return function is type checked here.
    m_return.typeCheck(useTypemap, useStatic);
    return returnType(useTypemap);
  }

  // - categoryCheck -
  
  protected ExpressionCategory categoryCheckNoCache() throws XQueryException {
    // Always throws; the category comes from getCategoryNoCache instead.
    throw new UnsupportedOperationException();    
  }

  protected ExpressionCategory getCategoryNoCache() {
    return m_return.getCategory();
  }

  // - returnsNodesOnSameLevel -
  
  public boolean returnsNodesOnSameLevel(TypeChecker tc) {
    return super.returnsNodesOnSameLevel(tc);
  }
  
  // - computeDescendantLevelOffset -
  
  public int computeDescendantLevelOffset(Variable var) {
    return super.computeDescendantLevelOffset(var);
  }
  
  // - returnsDuplicateNodes -
  
  public boolean returnsDuplicateNodes(TypeChecker tc) {
    return super.returnsDuplicateNodes(tc);
  }
  
  // - returnsNodesInDocumentOrder -
  public boolean returnsNodesInDocumentOrder(TypeChecker tc) {
    return super.returnsNodesInDocumentOrder(tc);
  }
  
  // - CodeGen -
  
  protected TokenIterator codeGenImpl(CodeGenData gen) throws XQueryException {
    Context ctx = gen.getContext();
    
    // vars bind to materialized
    for (Map.Entry<ForLetVariable, Path> iEntry : m_multiVars.entrySet()) {
      // Every variable is marked before either child is compiled, so the marking is already in
      // place while the producer and return function generate code.
      ForLetVariable producer = iEntry.getKey();
      gen.setBindsToMaterialized(producer);
    }
    
    TokenIterator producer = m_producer.codeGenCommonImpl(gen);
    TokenIterator function = m_return.codeGenCommonImpl(gen);
    
    // Gets both the code-generation context and this expression's own context, along with the two
    // compiled children.
    MultiPathIterator mpIter = new MultiPathIterator(ctx, m_ctx, producer, function);    
    mpIter.setName(CompilerTools.newName(ctx, "MultiPath"));
    mpIter.setSourceLocation(getSourceLocation());
    
    for (Map.Entry<ForLetVariable, Path> iEntry : m_multiVars.entrySet()) {
      ForLetVariable var = iEntry.getKey();
      // Adds one path per variable, in registration order, paired with that variable's runtime
      // variables.
      mpIter.addPath(var.getRTVariables(gen), iEntry.getValue());
    }
    
    return mpIter;
  }
  
  public void accept(ExpressionVisitor visitor) {
    visitor.visitMultiPathExpression(this);    
  }

  // - debug -
  
  public void toString(StringBuilder out, int level) {
    out.append(StringTools.indent(level)).append("multipath <").append(m_producer).append(">(\n");
    for (Map.Entry<ForLetVariable, Path> iEntry : m_multiVars.entrySet()) {
      ForLetVariable var = iEntry.getKey();
      Path path = iEntry.getValue();
      out.append(StringTools.indent(level + 2));
      out.append(var.toString()).append(" := ");
      var.getSequence().toString();
      out.append("steps[");
      
      Iterator<NodeTest> iTest = path.getNodeTests().iterator();
      Iterator<Operator> iOps = path.getOperators().iterator();
      // Pairs operators and node tests by position and stops at the shorter list, printing for
      // example "(child {u}a),(descendant b)".
      for (int pos = 1; iTest.hasNext() && iOps.hasNext(); pos++) {
        if (pos != 1)
          out.append(",");
        
        Operator op = iOps.next();
        NodeTest test = iTest.next();
        out.append("(").append(op.getName().asQName().getLocalPart()).append(" ");
        out.append(test.toString()).append(")");
      }
      out.append("]\n");
    }
    out.append(StringTools.indent(level + 2));
    out.append("return function \n");
    if (m_return != null) {
      m_return.toString(out, level + 3);
      out.append("\n");
    }
    out.append(StringTools.indent(level)).append(")");
  }
  
  // debug checks are skipped when assertions are disabled
  static final private boolean $assertionsOff = !MultiPathExpression.class.desiredAssertionStatus();
}
