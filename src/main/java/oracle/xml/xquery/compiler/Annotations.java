package oracle.xml.xquery.compiler;

/**
 * Well-known annotations of {@link oracle.xml.xquery.compiler.Expression}
 * These annotations can be set outside the compiler package via methods
 * of class {@link oracle.xml.xquery.compiler.ExpressionProperties}.
 */
public final class Annotations {
  private Annotations() {
  }

  /*
   * Annotations related to document order
   */
  //** This nodelist has to be in document order (with duplicates retained, unless this value is one of the ones with duplicates removed) */
  public static final String PRESERVE = "preserve";
  
  /** This nodelist has to be in document order, without duplicates */ 
  public static final String NODE_IDS = "nodeids";
  
  /** This nodelist has to be in node normalized document order, without duplicates */
  public static final String NORMALIZE = "normalize";
	
  /**
   * The nodelist returned by this expression has already been wrapped with nodeid bearing wrappers to retain document order
   */
  public static final String ALREADY_WRAPPED_IDS = "alreadyWrappedWithIds";

  /**
   * This expression should read sources from the end backwards to the beginning.
   * @see oracle.xml.xquery.iterators.SequenceIterator#SequenceIterator(oracle.xml.xquery.compiler.Expression, boolean)
   * @see BindingIterator#BindingIterator(oracle.xml.xquery.compiler.Expression, boolean)
   * @see LetIterator#LetIterator(oracle.xml.xquery.compiler.Expression, int, boolean)
   */
  public static final String USE_BACKWARD_INDEXES = "useBackwardsIndexes";

  /*
   * Annotations related to updates
   */
  
  /**
   * This annotation indicates that a function identified by a function id (as its value) 
   * is to be used in this expression. 
   */
  public static final String INSIDE_WHERE = "insideWhere";

  /**
   * Obsolete outlining technique to circumvent appearance of external variables inside IFUR functions. 
   * Treated specially in instruction generation (InstructionGen method).
   */
  public static final String ALREADY_ADDED_EXTERNAL_VARS = "alreadyAddedExternalVars";

  /**
   * Obsolete outlining technique to circumvent small, but constant runtime overhead in IFUR functions.
   * Treated specially in instruction generation (InstructionGen method).
   */
  public static final String ALREADY_MATERIALIZED_ASYNC_VARS = "alreadyMaterializedAsyncVars";

  /**
   * Obsolete."errref" required a canonicalized list of in-scope namespaces ...
   */
  public static final String ALREADY_CANONICALIZED_INSCOPE_NAMESPACES = "alreadyCanInscopeNs";
  
  /** Optimizer will set this on nodes to prevent OptTreeVisitor from inspecting subtree */
  public static final String ALREADY_DEFLATED = "alreadyDeflated";

  /** Marks an expression as not interested in order. 
  markUnordered(<boolean>) introduces this property for the time of compilation, but will not set it. Notice the
  difference between this annotation and property keys ORDERUNSENSITIVE and the DUPUNSENSITIVE. Those two do not 
  apply to a node, but to a variable in its scope, and are set during OpeRewriting. All three serve a similar purpose 
  eventually. There are heuristics, which should be merged with OpeRewriting: */

  /** Without order marking, an expression with collection input is ordered by default */
  public static final String IGNORES_ORDER = "ignoresOrder";

  /** A second phase marks given order annotations of variables */
  public static final String IGNORES_ORDER_ALREADY_PROCESSED = "ignoresOrderAlreadyProcessed";

  /** A third phase processes variable usage */
  public static final String IGNORES_ORDER_USERS_COUNT_FOR_VAR = "ignoresOrderUsersCountForVar";

  /** Similar to last pair of annotations */
  public static final String IGNORES_DUPLICATES = "ignoresDuplicates";

  /**
   * Second-phase marker for IGNORES_DUPLICATES, mirroring IGNORES_ORDER_ALREADY_PROCESSED.
   */
  public static final String IGNORES_DUPLICATES_ALREADY_PROCESSED = "ignoresDuplicatesAlreadyProcessed";

  /**
   * Third-phase usage count for IGNORES_DUPLICATES, mirroring IGNORES_ORDER_USERS_COUNT_FOR_VAR.
   */
  public static final String IGNORES_DUPLICATES_USERS_COUNT_FOR_VAR = "ignoresDuplicatesUsersCountForVar";
  
  /** 
   * Annotation introduced by ExpRewriting to signal that this expression is present in the 
   * predicate part of a binding expression. The value is the name of the corresponding variable.
   */ 
  public static final String PREDICATE = "predicate";

  /**
   * Annotation introduced by IndexableRewriter to carry an index for binding expressions. The value is the name of the 
   * corresponding key.
   */
  public static final String KEY = "key";

  /**
   * Annotation for an ApplyExpression which signals that this expression
   * is not the result of a BasicRelationalAccess but a functioncall to the Default Sync() function 
   * of such expression ...
   */
  public static final String ALREADY_EXPANDED_REL_ACCESS = "alreadyExpandedRelAccess";

  /** Carries a SQLDetails object. */
  public static final String SQL_GENERATION_DETAILS = "sqlGenDetails";
  
  /**
   * Annotation attached to an external FunctionReferenceExpression before creating it's behave.
   * Later this annotation will be used to produce additional instructions which will ensure that the behave is 
   * called while the execution of the query will be progressing.      
   */
  public static final String UNBOUND_EXTERNAL_FUNC_DETAIL = "unboundExtFuncDetail";
  
  /**
   * Carries a CompilerTraceHandle.
   */
  public static final String PROTOCOL_CHECKER = "protocolChecker";
  
  /**
   * Carries a QueryTerminator. Used for CHECK_TIMEOUT
   */
  public static final String QUERY_TERMINATOR = "queryTerminator";
  
  /**
   * The timeout value of a query in second (carried by a CHECK_TIMEOUT instruction). 
   */
  public static final String TIMEOUT = "timeout";
  
  /***
   * thinSync classname
   */
  public static final String THICK = "thick";
  /**
   * Value pair paired with THICK.
   */
  public static final String THIN = "thin";
  
  /** Generic values to be used with several annotations. */
  public static final String YES = "yes";
  /**
   * Generic no value, paired with YES.
   */
  public static final String NO = "no";
  /**
   * Generic value meaning everything applies.
   */
  public static final String ALL = "all";
  
  /** Special value for a cost annotation (e.g. input cardinality or output cardinality). */
  public static final String INF = "inf";

  /**
   * Input cardinality of an operation.
   * 
   * Possible values: arbitrary cardinality (represented as a java-double), {@link #INF} represents infinite cardinality
   */
  public static final String INPUT_CARDINALITY = "in_cardinality";
  
  /**
   * Output cardinality of an operation.
   * 
   * Possible values: arbitrary cardinality (represented as a Java double), or {@link #INF}.
   * @see oracle.xml.xquery.statistics
   */
  public static final String OUTPUT_CARDINALITY = "out_cardinality";
  
  /**
   * Selectivity of an operation.
   * 
   * Possible values: arbitrary double values between 0 and 1 (inclusive), or {@link #INF}.
   * @see oracle.xml.xquery.statistics
   */
  public static final String SELECTIVITY = "selectivity";
  
  /**
   * If set on a CallExpression node, indicates that the function 
   * called has been cached.
   */
  public static final String CACHED = "cached";
  
  /**
   * Annotation which indicates that in this subtree audit should be performed, or not performed.
   */
  public static final String AUDITED = "audited";
  
  /**
   * Annotation which controls running checkUpdatability() in bersUpdate.
   */
  public static final String CHECK_UPDATABILITY = "check_updatability";

  /**
   * Annotation set when a filter is inserted into a path expression.
   */ 
  public static final String FILTER_INSERTED = "filter_inserted";

  /**
   * Annotation set after {@link oracle.xml.xquery.rewrite.PathExprOptimizer} interesting order optimization completes.
   */
  public static final String INTERESTING_ORDER_OPTIMIZATION_COMPLETE = "interesting_order_optimization_complete"; 
  
  /**
   * Annotation set after {@link oracle.xml.xquery.rewrite.OpeRewriting} has finished with predicate handling.
   */
  public static final String PREDICATE_HANDLING_COMPLETE = "predicate_handling_complete";

  /**
   * Annotation for outer-join non-null check expressions where id refers
   * to the expressions that must generate non-null. For outer-joins
   * this is the path computing the join value, for unnests this is
   * the unnest source argument.
   */
  public static final String OUTERJOIN_NON_NULL_CHECK = "oj_non_null_chk";

  /**
   * Annotation set after {@link oracle.xml.xquery.rewrite.LimitRewriter} has finished on this expression.
   */
  public static final String LIMIT_OPTIMIZATION_COMPLETE = "limit_optimization_complete";
  
  /**
   * Annotation set before node constructor implementation selection when enabled via session property.
   */
  public static final String NODECONSTRUCTOR_IMPL = "node_constructor_impl";
  /**
   * Annotation set by option parsing to decide on atomic implementation
   */
  public static final String NODECONSTRUCTOR_IMPL_ATOMIC = "node_constructor_impl_atomic";
  /**
   * Annotation set by option parsing to decide on default atomic implementation
   */
  public static final String NODECONSTRUCTOR_IMPL_DEFAULT = "node_constructor_impl_default";

  /**
   * Annotation key marking a variable as a sync variable.
   */
  public static final String SYNC_VARIABLE = "sync_variable";
  /**
   * Annotation key marking a variable as a failover variable.
   */
  public static final String FAILOVER_VARIABLE = "failover_variable";
  

  /**
   * Annotation key asking for an expression's result to be materialized.
   */
  public static final String FORCE_MATERIALIZATION = "force_mat";

  /** Used to mark a rewriting as cycle free, although visited twice */
  public static final String INVERTIBLE_VISITED = "invertible_visited";

  /** Used to avoid cycles for alternatives of an invertible rewriting */
  public static final String CHOICE_TO_PUSH = "choice_to_push";
  
  /** Used in destabilize to avoid dividing of input more often than destablize boundary */
  public static final String DONT_EXPAND = "dont_expand";
  
  /** Used for turbo later to avoid double counting of subpaths from multi path  */
  public static final String MULTIPATH_COUNTED = "multipath_counted";

  /**
   * Annotation key for debug stepping; the LINE and NONE constants that follow are its variants.
   */
  public static final String DEBUG_STEP = "debug_step";

  public static final String DEBUG_STEP_LINE = "debug_step_line";

  public static final String DEBUG_STEP_NONE = "debug_step_none";
}
