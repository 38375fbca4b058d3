package oracle.xml.xquery.xdbcimpl;

import java.io.IOException;
import java.nio.channels.ClosedByInterruptException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.compiler.CodeGenData;
import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ExpressionCategory;
import oracle.xml.xquery.compiler.ExpressionCategoryChecker;
import oracle.xml.xquery.compiler.ExternalVariable;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.InstructionGenData;
import oracle.xml.xquery.compiler.SecondOrderExpression;
import oracle.xml.xquery.compiler.Substitution;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.compiler.normalizer.XQueryNormalizer;
import oracle.xml.xquery.compiler.parser.DeclarationDependencyChecker;
import oracle.xml.xquery.compiler.parser.XQueryCompiler;
import oracle.xml.xquery.compiler.parser.XQueryCompilerBase;
import oracle.xml.xquery.compiler.parser.XQueryParserBase;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.operators.LibraryModule;
import oracle.xml.xquery.operators.MainModule;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.operators.Routine;
import oracle.xml.xquery.operators.UserDefinedFunction;
import oracle.xml.xquery.operators.UserProlog;
import oracle.xml.xquery.rewriting.framework.Optimizer;
import oracle.xml.xquery.rewriting.framework.OptimizerFactory;
import oracle.xml.xquery.rewriting.framework.OptimizerOptions;
import oracle.xml.xquery.rewriting.framework.OptimizerResult;
import oracle.xml.xquery.rewriting.rule.RuleInlineGlobalVariables;
import oracle.xml.xquery.runtime.core.QueryIterator;
import oracle.xml.xquery.runtime.core.RTVariable;
import oracle.xml.xquery.runtime.core.VariableBindings;
import oracle.xml.xquery.runtime.memory.MemoryTools;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.store.AbstractStore;
import oracle.xml.xquery.storeimpl.adv.AdvMutableSource;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.update.compiler.Commit;
import oracle.xml.xquery.update.compiler.ExpressionHandle;
import oracle.xml.xquery.update.compiler.MSet;
import oracle.xml.xquery.update.compiler.MutableVariable;
import oracle.xml.xquery.update.compiler.Return;
import oracle.xml.xquery.update.compiler.UVMRoutine;
import oracle.xml.xquery.update.compiler.tools.Tools;
import oracle.xml.xquery.xdbc.Connection;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.RuntimeConstraints;
import oracle.xml.xquery.xdbc.XQType;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * A statement that compiles an XQuery main module: parse, normalize,
 * category and cycle checks, type check, optimize, and then either generate
 * the plan of iterators that executes it or, for a sequential (scripting)
 * body, the UVM routine that the connection hands to an
 * {@link XQSEStatementImpl}.
 * <p>
 * The global variables of the prolog are bound by let clauses around the
 * body, in declaration order, so they are evaluated as part of the plan (once
 * per execution) and the optimizer drops those the body does not use. A body (plan or routine) that
 * calls routines (functions not inlined) hands the values of the external and global variables on
 * to them.
 */
public abstract class XqueryStatement extends AbstractStatement
{
  /** the compiled module; null until parsed */
  protected MainModule m_module;

  /** the routine of a sequential body; null for a plan of iterators */
  UVMRoutine m_uvmRoutine;

  /** the XQJ view of the static result type */
  XQType m_type;

  /** the constraints the optimizer derived for the runtime */
  RuntimeConstraints m_runtimeConstraints;

  /** the bindings of the external variables to the plan */
  VariableBindings m_varBindings;

  /** the plan; the same iterator serves every execution */
  StatementIterator m_iterator;

  /** the references of the plan to each used external variable */
  private Map<ExternalVariable, RTVariable[]> m_externalReads;

  /**
   * When the plan calls routines: the variables they read the global variables through, with the
   * values the plan sets at each run, in declaration order; else null
   */
  private Map<MutableVariable.Content, TokenIterator> m_globalValues;

  /**
   * The initializers of the imported modules' global variables whose let clauses read the values
   * handed on: they are put back once the plan is made, as other statements may share the modules
   */
  private final Map<ForLetVariable, Expression> m_moduleInitializers = new LinkedHashMap<ForLetVariable, Expression>();

  protected XqueryStatement(Connection connection, Context context)
  {
    super(connection, context);
  }

  /**
   * Returns the compiled main module (parsed, normalized and optimized body,
   * prolog), or null before compilation.
   */
  public MainModule getModule()
  {
    return m_module;
  }

  public XQueryType getReturnXQueryType()
  {
    // Before type checking, or after errors, no type is known, so the most general type item()* is
    // reported.
    return (m_returnType != null) ? m_returnType : XQueryType.ITEM_STAR;
  }

  public XQType getReturnType()
  {
    return m_type;
  }

  public ExpressionCategory getCategory()
  {
    return m_category;
  }

  /**
   * Stops a running execution of the plan with the given error.
   */
  public synchronized void terminate(XQueryException err)
  {
    // Null before code generation; then there is no execution to stop.
    if (m_execution_context != null)
    {
      m_execution_context.getQueryTerminator().die(err);
    }
  }

  /**
   * Creates the bindings of the external variables for the generated plan.
   */
  protected abstract void createVarBindings(CodeGenData codeGenData, Expression pushdownExpr)
    throws XQueryException;

  /**
   * Checks, before the plan is handed out, that the statement compiled and
   * that its external variables and functions are bound.
   */
  protected void executeQueryPre() throws XQueryException
  {
    // A statement with errors is a caller mistake, so this is an IllegalStateException rather than
    // a query error.
    if (m_hadErrors)
      throw new IllegalStateException("Cannot execute statement: has errors");
    checkEverythingIsBound();
  }

  // ---------------------------------------------------------------------
  // compilation phases
  // ---------------------------------------------------------------------

  @Override
  protected MainModule parse(OXQEntity entity) throws XQueryException
  {
    final XQueryParserBase parser;
    try
    {
      parser = XQueryParserBase.create(entity, m_context);
    }
    catch (ClosedByInterruptException e)
    {
      // Must be caught before IOException, which it extends; an interrupted read is reported as an
      // interruption, not as an I/O failure.
      throw XQuerySystemException.RT_INTERRUPT.create(e, new Object[] { m_context.getBaseURIEntity() });
    }
    catch (IOException e)
    {
      throw XQuerySystemException.EXTERNAL_EXCEPTION.create(e, new Object[] { m_context.getBaseURIEntity() });
    }

    XQueryParserBase.Result parserResult = parser.parseQuery();
    // Errors only mark the statement and return null; every later phase checks m_hadErrors and
    // does nothing.
    if (parserResult.getAST() == null || parserResult.getErrorCount() > 0)
    {
      m_hadErrors = true;
      return null;
    }
    XQueryCompilerBase.Result compilerResult = new XQueryCompiler(parserResult).compileMainModule();
    if (compilerResult.getErrorCount() > 0)
    {
      m_hadErrors = true;
      return null;
    }
    MainModule module = new MainModule(m_context);
    module.add(compilerResult);
    if (module.getParsedBody() == null)
    {
      // a library module cannot be executed
      throw XQuerySystemException.QUERY_NOT_EXECUTABLE.create();
    }
    m_module = module;
    // Declaration order is kept, so the unbound-variable check reports the first declared one.
    m_allExternalVariables =
      new LinkedHashSet<ExternalVariable>(module.getProlog().getExternalVariables());
    Variable dot = compilerResult.getContext().getVariable(CompilerConstants.DOT_VAR);
    if (dot instanceof ExternalVariable)
      m_allExternalVariables.add((ExternalVariable) dot); // the context item is bound as a variable too
    m_usedExternalFunctions = new HashSet<oracle.xml.xquery.operators.Routine>(
      module.getProlog().getExternalFunctions());
    return module;
  }

  @Override
  protected void normalize(MainModule module) throws XQueryException
  {
    UserProlog prolog = module.getProlog();
    // With |=, a failure stays recorded while the remaining parts are still processed, so one pass
    // reports all their errors.
    m_hadErrors |= !m_builder.normalizeGlobalVariables(prolog);
    m_hadErrors |= !m_builder.normalizeFunctions(prolog);
    Expression body = module.getParsedBody();
    try
    {
      // The let clauses are added around the normalized body, so the initializers are not
      // normalized a second time here.
      module.setNormalizedBody(bindGlobalVariables(XQueryNormalizer.normalize(body), prolog));
    }
    catch (XQueryException e)
    {
      m_hadErrors = true;
      report(body, e);
    }
  }

  /**
   * Wraps the body in let clauses that bind the global variables, in
   * declaration order, so that a variable's initializer sees the variables
   * declared before it.
   */
  private static Expression bindGlobalVariables(Expression body, UserProlog prolog)
  {
    List<ForLetVariable> globals = globalVariables(prolog);
    // No global variables: the body is returned as it is, with no empty FLWOR around it.
    if (globals.isEmpty())
    {
      return body;
    }
    GeneralFLWGDORExpression flwor = new GeneralFLWGDORExpression(
      body.getContext(), new ArrayList<GeneralFLWGDORExpression.Clause>(), body);
    for (ForLetVariable var : globals)
    {
      flwor.addLetClause(var);
    }
    flwor.setSourceLocation(body.getSourceLocation());
    return flwor;
  }

  /**
   * The global variables of the modules prolog imports, those of a module after those of the
   * modules it imports, each once, then prolog's own, in declaration order.
   */
  private static List<ForLetVariable> globalVariables(UserProlog prolog)
  {
    List<ForLetVariable> globals = new ArrayList<ForLetVariable>();
    // Recursive and deduplicated, so a module imported twice binds its variables once, at its
    // first position. Example: main imports A and B, both import C; the order is C, A, B, main.
    for (LibraryModule m : prolog.getDependentModules(false))
      if (m.getProlog() instanceof UserProlog)
        for (ForLetVariable g : globalVariables((UserProlog) m.getProlog()))
          if (!globals.contains(g))
            globals.add(g);
    globals.addAll(prolog.getGlobalVariables());
    return globals;
  }

  @Override
  protected void semanticCheck(MainModule module) throws XQueryException
  {
    // Checks are skipped after errors; their results would only add follow-on errors.
    if (m_hadErrors)
      return;
    DeclarationDependencyChecker depChecker =
      DeclarationDependencyChecker.createGlobalVariableDependencyChecker();
    UserProlog prolog = module.getProlog();
    m_hadErrors |= !m_builder.semanticCheckGlobalVariables(prolog, depChecker);
    m_hadErrors |= !m_builder.semanticCheckFunctions(prolog, depChecker);
    m_hadErrors |= !ExpressionCategoryChecker.categoryCheck(module.getNormalizedBody());
    // Runs after both global variables and functions have recorded their dependencies, so cycles
    // through either are found.
    depChecker.checkCycle();
  }

  @Override
  protected void typeCheck(MainModule module) throws XQueryException
  {
    if (m_hadErrors)
      return;
    UserProlog prolog = module.getProlog();
    m_hadErrors |= !m_builder.typeCheckGlobalVariables(prolog);
    m_hadErrors |= !m_builder.typeCheckFunctions(prolog);
    m_hadErrors |= !m_typeChecker.typeCheck(module.getNormalizedBody());
  }

  @Override
  protected void optimize(MainModule module) throws XQueryException
  {
    if (m_hadErrors)
      return;
    Expression body = module.getNormalizedBody();
    // in debug mode the body runs as a UVM routine too, through the optimizer that marks its steps
    boolean routine = body.getCategory() == ExpressionCategory.SEQUENTIAL || body.getContext().isDebuggerMode();
    // the body hands the global variables on to the functions it runs as routines (codeGen, instructionGen)
    for (ForLetVariable g : globalVariables(module.getProlog()))
      g.replaceAnnotation(RuleInlineGlobalVariables.HANDED_ON, Boolean.TRUE);
    // Must follow the annotations above, so optimizing the functions sees which global variables
    // are handed on.
    m_builder.optimizeFunctions(module.getProlog());
    // A routine body always takes the sequential optimizer, even in federation mode.
    Optimizer.Kind kind = routine
      ? Optimizer.Kind.SEQUENTIAL
      : (m_connection.isFederationMode() ? Optimizer.Kind.LD : Optimizer.Kind.CORE);
    OptimizerResult result =
      OptimizerFactory.getInstance().createOptimizer(kind).optimizeExpression(body, new OptimizerOptions());
    Expression optimized = result.getExpression();
    // Keeps the body's source location so errors raised from the optimized body still point into
    // the query.
    optimized.setSourceLocation(body.getSourceLocation());
    module.setOptimizedBody(optimized);
    // constraints are only recorded in dynamic-constraints mode; otherwise there are none
    m_runtimeConstraints = result.getDynamicConstraints() == null
      ? null : new RuntimeConstraintsImpl(result.getDynamicConstraints());
  }

  /**
   * Records what the optimized body uses and returns: its external
   * variables, static type and whether it constructs nodes; and the category of the body before
   * optimization (the update rules wrap an updating body in apply-updates).
   */
  @Override
  protected void extractInfo(MainModule module) throws XQueryException
  {
    if (m_hadErrors)
      return;
    Expression body = module.getOptimizedBody();
    // Free variables of the optimized body: a variable the optimizer removed does not count as
    // used and need not be bound.
    Set<Variable> free = body.getFreeVariables();
    m_usedExternalVariables = new LinkedHashSet<ExternalVariable>();
    m_usedGlobalVariables = new LinkedHashSet<ForLetVariable>();
    for (Variable v : free)
    {
      if (v instanceof ExternalVariable)
        m_usedExternalVariables.add((ExternalVariable)v);
      else if (v instanceof ForLetVariable)
        m_usedGlobalVariables.add((ForLetVariable)v);
    }
    m_category = module.getNormalizedBody().getCategory();
    m_returnType = m_typeChecker.returnType(body);
    m_type = new XQTypeImpl(m_returnType);
    m_isFunction = false;
    m_createsNewNodes = body.createsNewIDs();
  }

  /**
   * For a sequential body (any body in debug mode), generates the UVM routine: its first instruction
   * allocates the used external variables as parameters, its last returns
   * the result.
   */
  @Override
  protected void instructionGen(MainModule module) throws XQueryException
  {
    Expression body = module.getOptimizedBody();
    // && binds tighter than ||: this returns after errors, or when the body is neither sequential
    // nor in debug mode.
    if (m_hadErrors || m_category != ExpressionCategory.SEQUENTIAL && !body.getContext().isDebuggerMode())
      return;
    Context ctx = body.getContext();
    InstructionGenData data = new InstructionGenData(ctx);
    List<MSet> globals = new ArrayList<MSet>();
    // The null test makes handOnToRoutines run at most once, however many routines the body calls.
    for (Operator op : body.getOperators())
      if (op instanceof Routine && m_globalValues == null)
        handOnToRoutines(body, module.getProlog(), globals);
    // Non-null once values are handed on; then each parameter is the global mutable variable that
    // the called routines read too.
    Substitution handedOn = m_execution_context.getGlobalVariableSubstitution();
    List<MutableVariable> params = new ArrayList<MutableVariable>();
    Substitution substitution = new Substitution();
    for (ExternalVariable v : m_usedExternalVariables)
    {
      // named as the variable: the statement binds the parameters by name (the routines read those handed on)
      MutableVariable mv = handedOn != null ? (MutableVariable) handedOn.get(v)
        : v.getDeclaredType() == null ? new MutableVariable(ctx, v.getName())
        : new MutableVariable(ctx, v.getName(), v.getDeclaredType());
      mv.setSourceLocationAttributesFrom(v);
      params.add(mv);
      substitution.put(v, mv);
    }
    // The body is copied, so the optimized body of the module stays as it was.
    Expression routineBody = substitution.isEmpty() ? body.copy() : body.copy(substitution);
    // Parameters are allocated first, so the global variable initializers set next can read the
    // external variables.
    data.addInstruction(Tools.createPAlloc(ctx, params));
    for (MSet set : globals)
      data.addInstruction(set);
    MutableVariable retVar = data.newMutableVariable(ctx, CompilerConstants.RETURN_VAR);
    routineBody.instructionGen(data, retVar);
    // an updating body (debug mode) applies its pending updates at its end, as apply-updates does
    if (body.getCategory() == ExpressionCategory.UPDATING)
      data.addInstruction(new Commit(body.getSourceLocation()));
    // The let clauses of imported modules were rewritten to read the values handed on; they are
    // put back only after the routine is generated.
    restoreModuleInitializers();
    data.addInstruction(new Return(retVar));
    m_uvmRoutine = data.createRoutine();
  }

  /**
   * Generates the plan of a non-sequential body and binds its external
   * variables.
   */
  @Override
  protected void codeGen(MainModule module) throws XQueryException
  {
    // A routine replaces the plan; a statement gets one or the other, never both.
    if (m_hadErrors || m_uvmRoutine != null)
      return;
    Expression body = module.getOptimizedBody();
    CodeGenData data = new CodeGenData(m_execution_context);
    for (Operator op : body.getOperators())
      if (op instanceof Routine && m_globalValues == null)
        handOnToRoutines(body, module.getProlog(), null);
    // not codeGen: it forgets the runtime references of every variable, the external ones too,
    // and those are bound below
    TokenIterator root = body.codeGenCommonImpl(data);
    // As in instructionGen, the module initializers are restored only after the plan is built from
    // the rewritten let clauses.
    restoreModuleInitializers();
    // values handed on to routines: every external variable is bound, the routines may read it
    createVarBindings(data, m_globalValues == null ? body : null);
    m_externalReads = new LinkedHashMap<ExternalVariable, RTVariable[]>();
    // Read after createVarBindings, so the references recorded are those the bindings were made
    // for.
    for (ExternalVariable v : m_usedExternalVariables)
      m_externalReads.put(v, v.getRTVariables(data));
    m_iterator = new StatementIterator(m_execution_context, m_context, root,
      MemoryTools.countMemoryConsumingOperators(body, m_execution_context));
    m_iterator.setTokenFactory(m_execution_context.getTokenFactory());
    m_iterator.m_globalValues = m_globalValues;
    // Registered so that terminate() reaches this plan through the query terminator.
    m_execution_context.getQueryTerminator().register(m_iterator);
  }

  /**
   * Hands the values of the external and global variables on to the routines the plan calls, as
   * {@link XQSEStatementImpl} does: the execution context's global variable substitution maps each
   * to a global mutable variable, which the binding of an external variable fills, and the plan,
   * from the initializer, for a global one that is read (the let clauses binding the global
   * variables at the top of the body read it too, so it is evaluated once per run). A routine body
   * sets those global ones itself: their instructions are added to sets (null for a plan).
   */
  private void handOnToRoutines(Expression body, UserProlog prolog, List<MSet> sets) throws XQueryException
  {
    Context ctx = body.getContext();
    Substitution s = new Substitution();
    // Set before any code is generated, so codeGen and instructionGen see the substitution; a
    // non-null m_globalValues marks the work as done.
    m_execution_context.setGlobalVariableSubstitution(s);
    m_globalValues = new LinkedHashMap<MutableVariable.Content, TokenIterator>();
    // the external variables that the body, the functions or the global variables read
    Set<Variable> read = new HashSet<Variable>(body.getFreeVariables());
    for (UserDefinedFunction f : prolog.getUserDefinedFunctions())
      read.addAll(f.getNormalizedBody().getFreeVariables());
    List<ForLetVariable> globals = globalVariables(prolog);
    for (ForLetVariable g : globals)
      read.addAll(g.getSequence().getFreeVariables());
    // Adds, in declaration order, every external variable read anywhere a routine can reach, not
    // only in the body.
    for (ExternalVariable v : m_allExternalVariables)
      if (read.contains(v))
        m_usedExternalVariables.add(v);
    // Every external and global variable gets a mutable variable, read or not, so a clone can map
    // each one.
    List<Variable> vars = new ArrayList<Variable>(m_allExternalVariables);
    vars.addAll(globals);
    for (Variable v : vars)
    {
      MutableVariable mv = new MutableVariable(ctx, v.getName(),
        v.getDeclaredType() == null ? XQueryType.ITEM_STAR : v.getDeclaredType());
      mv.setSourceLocationAttributesFrom(v);
      mv.setGlobal(true);
      s.put(v, mv);
    }
    // the global variables read, and those the let clauses at the top of the body bind
    List<ForLetVariable> bound = new ArrayList<ForLetVariable>();
    // The let clauses at the top of the body count as reads, so their variable is always given a
    // value.
    findBound(body, s, bound);
    read.addAll(bound);
    for (ForLetVariable g : globals)
      if (read.contains(g))
      {
        m_usedGlobalVariables.add(g); // a clone (XQSEStatementImpl) hands it on through a variable of its own
        MutableVariable mv = (MutableVariable) s.get(g);
        // A copy, so the variable's own initializer is left unchanged.
        Expression value = g.getSequence().copy();
        if (sets != null) // its nodes stored (as the plan does at each run), to keep their identity
          sets.add(new MSet(new ExpressionHandle(FirstOrderExpression.createNewFunctionCall(ctx,
            CompilerConstants.GENERATE_THICK_NODE_IDS, Collections.singletonList(value))), mv, true));
        else
          m_globalValues.put(mv.getContent(), new ExpressionHandle(value).getTokenIterator(m_execution_context));
      }
    // those let clauses read the value handed on
    for (ForLetVariable g : bound)
    {
      // Only imported modules' initializers are saved, as those modules may be shared with other
      // statements and must get their initializers back.
      if (!prolog.getGlobalVariables().contains(g))
        m_moduleInitializers.put(g, g.getSequence());
      // The let clause now reads the value handed on instead of evaluating the initializer again.
      g.setSequence(((Variable) s.get(g)).createRef(ctx, g.getSourceLocation()));
    }
  }

  private void restoreModuleInitializers()
  {
    // The map is not cleared, so a second call puts back the same initializers again and changes
    // nothing.
    for (Map.Entry<ForLetVariable, Expression> e : m_moduleInitializers.entrySet())
      e.getKey().setSequence(e.getValue());
  }

  /**
   * Gives the execution context of a clone variables of its own to hand the values on through (as
   * {@link XQSEStatementImpl} does for its clones), whose contents cc gives the clones of the
   * plan's and the bindings'.
   */
  protected void handOnToClone(Context context, CloningContext cc)
  {
    Substitution gs = m_execution_context.getGlobalVariableSubstitution();
    // Nothing was handed on, so the clone needs no variables of its own.
    if (gs == null)
      return;
    Substitution s = new Substitution();
    for (Variable v : gs.getVariables())
    {
      MutableVariable mv = (MutableVariable) gs.get(v);
      MutableVariable nv = new MutableVariable(m_context, mv.getName(), mv.getDeclaredType());
      nv.setSourceLocationAttributesFrom(mv);
      nv.setGlobal(true);
      // The clone of the plan then reads and writes the new contents instead of those of this
      // statement.
      cc.setClone(mv.getContent(), nv.getContent());
      s.put(v, nv);
    }
    context.setGlobalVariableSubstitution(s);
  }

  /** Adds to bound the variables of s that e binds. */
  private static void findBound(Expression e, Substitution s, List<ForLetVariable> bound)
  {
    // Only second-order expressions bind variables; the tree is searched to its leaves.
    if (e instanceof SecondOrderExpression)
      for (Variable v : ((SecondOrderExpression) e).getSecondOrderVariables())
        if (s.containsKey(v))
          bound.add((ForLetVariable) v);
    for (Expression c : e.getChildren())
      findBound(c, s, bound);
  }

  /**
   * Throws for the first external variable (in declaration order) that the
   * plan reads and no value is bound to: the context item error for the
   * context item, the unbound variable error for others.
   */
  @Override
  protected void checkExternalVariablesAreBound() throws XQueryException
  {
    // No plan (a routine, or compilation failed): there are no recorded reads to check.
    if (m_externalReads == null)
      return;
    for (Map.Entry<ExternalVariable, RTVariable[]> e : m_externalReads.entrySet())
    {
      RTVariable[] reads = e.getValue();
      ExternalVariable v = e.getKey();
      // read by routines too: bound when the variable they read it through is
      if (m_globalValues != null ? ((MutableVariable) m_execution_context.getGlobalVariableSubstitution().get(v))
            .getContent().isSet() : reads.length == 0 || reads[0].getBinding() != null)
        continue;
      // The context item has its own error.
      if (CompilerConstants.DOT_VAR.equals(v.getName()))
        throw XQueryDynamicException.CONTEXT_ITEM_UNDEF.create(v.getSourceLocation(), new Object[0]);
      throw XQueryDynamicException.UNBOUND_EXT_VAR.create(v.getSourceLocation(),
        new Object[] { "$" + v.getName().canonicalString() });
    }
  }

  private void report(Expression expr, XQueryException e) throws XQueryException
  {
    // An error without its own location is given the location of the expression it came from.
    if (e.getSourceLocation() == null)
      e.setSourceLocation(expr.getSourceLocation());
    m_context.getExceptionListener().giveException(e);
  }

  /**
   * The plan of a statement: a query iterator that refuses to be rebound or
   * cloned while an execution reads it.
   */
  static final class StatementIterator extends QueryIterator
  {
    /**
     * Kept to build clones with the same count.
     */
    private final int m_consumers;

    /** the values handed on to routines, set at each run, before the plan reads them; or null */
    Map<MutableVariable.Content, TokenIterator> m_globalValues;

    StatementIterator(Context context, Context staticContext, TokenIterator root, int consumers)
    {
      super(context, staticContext, root, consumers);
      m_consumers = consumers;
    }

    @Override
    protected void preOpen() throws XQueryException
    {
      super.preOpen();
      // Runs at every open, so each execution evaluates the handed-on values afresh before the
      // plan reads them.
      if (m_globalValues != null)
        for (Map.Entry<MutableVariable.Content, TokenIterator> e : m_globalValues.entrySet())
          // its nodes stored, so that they keep their identity and parent wherever they are read
          e.getKey().setBinding(AbstractStore.storeSequence(e.getValue(),
            new AdvMutableSource(m_context.getDataSourceIdManager()), false));
    }

    /**
     * Throws IllegalStateException while an execution is open.
     */
    void assertNotOpen()
    {
      // Rebinding or cloning while a run reads the plan would change values during that run.
      if (isOpen())
        throw new IllegalStateException("The statement is being executed");
    }

    @Override
    public StatementIterator clone(CloningContext cc) throws CloneNotSupportedException
    {
      Context context = cc.getContext();
      StatementIterator clone =
        new StatementIterator(context, m_staticContext, cc.getCloneFor(m_root), m_consumers);
      clone.setTokenFactory(cc.getCloneFor(m_tokenFactory));
      clone.setFrom(this);
      if (m_globalValues != null)
      {
        clone.m_globalValues = new LinkedHashMap<MutableVariable.Content, TokenIterator>();
        for (Map.Entry<MutableVariable.Content, TokenIterator> e : m_globalValues.entrySet())
          clone.m_globalValues.put(cc.getCloneFor(e.getKey()), cc.getCloneFor(e.getValue()));
      }
      // Registered with the clone's own context, so terminating the clone leaves this plan
      // running.
      context.getQueryTerminator().register(clone);
      return clone;
    }
  }
}
