/*
 * Holds the implementation of a routine given as a UVM instruction routine. The parsed routine is
 * fixed at construction, a normalized routine is set later, and an optional expression is kept
 * alongside. Dependency and reference queries scan a routine for first-order expressions and read
 * their operators. getDependencyOperators and getPreparedCopy read only the normalized routine, so
 * setNormalizedRoutine must be called first, while getOperatorRefs falls back to the parsed
 * routine. At run time createRuntimeIterator builds an interpreting iterator over this object, and
 * getPreparedCopy produces a code-generated routine for a given context.
 */
package oracle.xml.xquery.operators;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.Substitution;
import oracle.xml.xquery.compiler.tools.ExpressionKindFilter;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.update.compiler.UVMRoutine;
import oracle.xml.xquery.update.compiler.tools.ExpressionFilteringInstructionTraversal;
import oracle.xml.xquery.update.rewriting.UVMUtils;
import oracle.xml.xquery.update.runtime.UVMInterpretingIterator;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class XQSEImplementationDetails implements ImplementationDetails
{

  public XQSEImplementationDetails(UVMRoutine parsedRoutine)
  {
    this(parsedRoutine, null);
  }

  /**
   * The error flag starts false and the normalized routine stays null until setNormalizedRoutine
   * is called; optExpression may be null, as the one-argument constructor passes.
   */
  public XQSEImplementationDetails(UVMRoutine parsedRoutine, Expression optExpression)
  {
    this.m_parsedRoutine = parsedRoutine;
    this.m_hasErrors = false;
    this.m_optExpression = optExpression;
  }

  public Implementation getImplementation()
  {
    return Implementation.XQSE;
  }

  public UVMRoutine getParsedRoutine()
  {
    return m_parsedRoutine;
  }

  public void setNormalizedRoutine(UVMRoutine normalizedRoutine)
  {
    this.m_normalizedRoutine = normalizedRoutine;
  }

  public UVMRoutine getNormalizedRoutine()
  {
    return m_normalizedRoutine;
  }

  /**
   * Walks the normalized routine's instructions, keeps only expressions of kind FIRSTORDER, and
   * gathers each one's operator into a set, so an operator reached from several calls appears
   * once. A null normalized routine makes createIterator throw a NullPointerException, so
   * normalization must come first.
   */
  public Set<Operator> getDependencyOperators() throws XQueryException
  {
    // collect the operators called from the normalized routine
    ExpressionFilteringInstructionTraversal traversal = new ExpressionFilteringInstructionTraversal(ExpressionKindFilter.Factory.createFilter(Expression.FIRSTORDER));
    Set/*<Expression>*/ operatorSet = traversal.filter(m_normalizedRoutine.createIterator());
    Set<Operator> resultSet = new HashSet<Operator>();
    for (Iterator it = operatorSet.iterator(); it.hasNext();)
    {
      FirstOrderExpression expr = (FirstOrderExpression) it.next();
      resultSet.add(expr.getOperator());
    }
    return resultSet;
  }

  public Set<Operator.Ref> getOperatorRefs(boolean ignoreLocations)
  {
    // A routine flagged with errors yields the unmodifiable empty set without any traversal.
    if (m_hasErrors)
      return Collections.emptySet();

    // Prefers the normalized routine, falling back to the parsed one while normalization has not
    // set it yet.
    UVMRoutine r = m_normalizedRoutine != null ? m_normalizedRoutine : m_parsedRoutine;
    Set exprs;
    try
    {
      ExpressionFilteringInstructionTraversal traversal = new ExpressionFilteringInstructionTraversal(ExpressionKindFilter.Factory.createFilter(Expression.FIRSTORDER));
      exprs = traversal.filter(r.createIterator());
    }
    catch (XQueryException e)
    {
      // The checked exception is rethrown unchecked because this method declares none.
      throw new IllegalStateException(e); // unexp
    }

    Set<Operator.Ref> set = new HashSet<Operator.Ref>();
    for (Iterator iter = exprs.iterator(); iter.hasNext();)
    {
      FirstOrderExpression expr = (FirstOrderExpression) iter.next();
      // Each reference carries the operator name and the argument count; with ignoreLocations true
      // the source location is passed as null instead.
      set.add(new Operator.Ref(
          expr.getOperatorName(),
          expr.getArguments().size(),
          ignoreLocations ? null : expr.getSourceLocation()));
    }

    return set;
  }

  public void setHasErrors(boolean val)
  {
    m_hasErrors = val;
  }

  public boolean hasErrors()
  {
    return m_hasErrors;
  }

  /**
   * Each call builds a new interpreting iterator that receives this details object, the argument
   * iterators and the routine, and registers it with the context's query terminator before
   * returning it.
   */
  public TokenIterator createRuntimeIterator(Routine routine, Context context, Context outerContext, TokenIterator[] params, String auditInfo, XQuerySourceLocation loc, TokenFactory tokenFactory) throws XQueryException
  {
      UVMInterpretingIterator iter = new UVMInterpretingIterator(context, outerContext, this, params, routine);
      iter.setName(auditInfo);
      iter.setSourceLocation(loc);
      iter.setTokenFactory(tokenFactory);
      context.getQueryTerminator().register(iter);
      return iter;
    }

    /**
     * Runs copyPrep on the normalized routine with the context's global variable substitution,
     * then runs codeGen on the result before returning it; requires setNormalizedRoutine to have
     * been called.
     */
    public UVMRoutine getPreparedCopy(Context context) throws XQueryException
    {
      Substitution globalSubstitution = context.getGlobalVariableSubstitution();
      UVMRoutine preparedRoutine = UVMUtils.copyPrep(m_normalizedRoutine,
          context,
          globalSubstitution);
      UVMUtils.codeGen(preparedRoutine, context);
      return preparedRoutine;
    }

    public Expression getOptimizedExpression()
    {
      return m_optExpression;
    }

    private boolean m_hasErrors;
    private final UVMRoutine m_parsedRoutine;
    /**
     * Null until setNormalizedRoutine; getDependencyOperators and getPreparedCopy read it
     * directly.
     */
    private UVMRoutine m_normalizedRoutine;
    private Expression m_optExpression;

  }
