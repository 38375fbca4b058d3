/*
 * Holds the mutable state of one optimization run, shared by the rule iterators and the rules. It
 * keeps the current root expression, which iterators replace as root-level rewrites happen, and a
 * change counter they reset before a pass and test after it. It also carries per-run maps and
 * settings for rules. At the end, createResult packages the final expression, the plan dump and
 * any collected dynamic constraints.
 */
package oracle.xml.xquery.rewriting.framework;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.MultiPathExpression;
import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.compiler.metadata.FuncBinding;
import oracle.xml.xquery.compiler.tools.DynamicConstraints;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.operators.Operator;

public class OptimizerData {
  protected static final Logger logger = Logger.getLogger( OptimizerData.class.getName() );

  private Expression m_expression;
  private final TypeChecker m_typeChecker;
  private final OptimizerOptions m_options;

  /**
   * Counts setExpressionChange calls since the last reset; the iterators compare it only against
   * zero.
   */
  private int m_expressionChangeCount;
  private int m_maxConcatSizeExpansion;
  private boolean m_transformsLoaded;

  private HashMap<Operator,FuncBinding> m_funBindings;
  private String m_planDump;

  private DynamicConstraints.Builder m_dynamicConstraintsBuilder;
  /** map of multipath "root" variable to their multiplicity count */
  private Map<Variable, Integer> m_multipathCounter;

  private Map<Variable, MultiPathExpression> m_multiPathExprLookup;

  private boolean m_debug;

  /**
   * Initializes optimizer data
   */
  public OptimizerData( final Expression expr, final OptimizerOptions options, final TypeChecker typeChecker ) {
    // expr must be non-null, since its context is read below to set the debug flag.
    setExpression( expr );
    m_options = options;
    m_typeChecker = typeChecker;
    // Starts at the XQRL default, and setMaxConcatSizeExpansion can override it.
    m_maxConcatSizeExpansion = XQRL.DEFAULT_MAX_CONCATENATE_SIZE_EXPANSION;
    m_funBindings = new HashMap<Operator,FuncBinding>();
    m_multipathCounter = new HashMap<Variable, Integer>();
    m_multiPathExprLookup = new HashMap<Variable, MultiPathExpression>();
    m_debug = expr.getContext().isDebuggerMode();
  }

  public Expression getExpression() {
    return m_expression;
  }

  public void setExpression( Expression expr ) {
    m_expression = expr;
  }

  public OptimizerOptions getOptions() {
    return m_options;
  }

  public int getExpressionChangeCount() {
    return m_expressionChangeCount;
  }

  /**
   * Flags that optimization actually altered expression
   */
  public void setExpressionChange() {
    m_expressionChangeCount++;
  }

  public void resetExpressionChange() {
    m_expressionChangeCount = 0;
  }

  public int getMaxConcatSizeExpansion() {
    return m_maxConcatSizeExpansion;
  }

  public void setMaxConcatSizeExpansion( int cnt ) {
    m_maxConcatSizeExpansion = cnt;
  }

  public TypeChecker getTypeChecker() {
    return m_typeChecker;
  }

  /**
   * Returns the live map, so changes made through it affect later getBindingForFun lookups.
   */
  public HashMap<Operator,FuncBinding> getFunBindings() {
    return m_funBindings;
  }

  /**
   * Returns null when no binding was registered for oper.
   */
  public FuncBinding getBindingForFun( Operator oper ) {
    return m_funBindings.get( oper );
  }

  public Map<Variable, Integer> getMultipathCounter() {
    return m_multipathCounter;
  }

  public Map<Variable, MultiPathExpression> getMultiPathExprLookup() {
    return m_multiPathExprLookup;
  }

  public void registerFuncOpt( Operator oper, FuncBinding bind ) {
    m_funBindings.put( oper, bind );
  }

  public boolean areTransformsLoaded() {
    return m_transformsLoaded;
  }

  public void setTransformsLoaded() {
    m_transformsLoaded = true;
  }

  public String getPlanDump() {
    return m_planDump;
  }

  public void setPlanDump( String planDump ) {
    m_planDump = planDump;
  }

  public DynamicConstraints.Builder getDynamicConstraintsBuilder() {
    // Allowed only in dynamic-constraints mode when the options supply no constraints, that is,
    // when this run is meant to collect them; any other state throws.
    if ( !( m_options.isDynamicConstraintsMode() && m_options.getDynamicConstraints() == null ) ) {
      throw new IllegalStateException();
    }
    // Created lazily, so createResult can tell whether any rule asked for it.
    if ( m_dynamicConstraintsBuilder == null ) {
      m_dynamicConstraintsBuilder = new DynamicConstraints.Builder();
    }
    return m_dynamicConstraintsBuilder;
  }

  public OptimizerResult createResult() {
    final OptimizerResult result = new OptimizerResult( m_expression );
    result.setPlan( m_planDump );
    // Constraints are attached only when a builder was requested and something was added to it;
    // otherwise the result's constraints stay null.
    if ( m_dynamicConstraintsBuilder != null && !m_dynamicConstraintsBuilder.isEmpty() ) {
      result.setDynamicConstraints( m_dynamicConstraintsBuilder.create() );
    }
    return result;
  }

  public boolean isDebug() {
    return m_debug;
  }

}
