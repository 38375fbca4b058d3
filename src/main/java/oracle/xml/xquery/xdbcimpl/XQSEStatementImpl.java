/*
 * Prepares and runs an XQSE statement that parseXQSE and compileXQSE turn into a UVM routine.
 * parse builds the routine, then normalize, semanticCheck and typeCheck rewrite and check it, and
 * each failure is collected in m_hadErrors. prepareExternalVariables reads the routine's first
 * instruction to find the parameters it allocates. The many set* overloads convert names and
 * values to tokens and end in setComplex(QNameToken, OXQCVariableValue), which stores each binding
 * at that parameter's index. execute materializes those bindings, prepares the routine against the
 * execution context and runs it through an evaluator whose output is wrapped for resource cleanup,
 * while clones share the routine but get their own context and variables.
 */
package oracle.xml.xquery.xdbcimpl;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.channels.ClosedByInterruptException;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.ExpressionCategory;
import oracle.xml.xquery.compiler.ExternalVariable;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.Substitution;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.compiler.parser.DeclarationDependencyChecker;
import oracle.xml.xquery.compiler.parser.XQueryCompiler;
import oracle.xml.xquery.compiler.parser.XQueryCompilerBase;
import oracle.xml.xquery.compiler.parser.XQueryParserBase;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryStaticException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.iterators.TokenSourceWrapperIterator;
import oracle.xml.xquery.operators.MainModule;
import oracle.xml.xquery.operators.UserProlog;
import oracle.xml.xquery.runtime.core.ConstantIterator;
import oracle.xml.xquery.runtime.core.VariableBinding;
import oracle.xml.xquery.runtime.sequences.Doc;
import oracle.xml.xquery.runtime.util.ResourceCloser;
import oracle.xml.xquery.schema.XMLSchemaType;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.update.compiler.Instruction;
import oracle.xml.xquery.update.compiler.MutableVariable;
import oracle.xml.xquery.update.compiler.PAlloc;
import oracle.xml.xquery.update.compiler.UVMRoutine;
import oracle.xml.xquery.update.compiler.UVMRoutineTypeChecker;
import oracle.xml.xquery.update.compiler.UVMSemanticChecker;
import oracle.xml.xquery.update.compiler.XQSENormalizer;
import oracle.xml.xquery.update.rewriting.UVMUtils;
import oracle.xml.xquery.update.runtime.UVMEvaluator;
import oracle.xml.xquery.update.runtime.UVMProgramWrapper;
import oracle.xml.xquery.update.runtime.UVMRewritingEvaluatorImpl;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Connection;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.PreparedStatement;
import oracle.xml.xquery.xdbc.RuntimeConstraints;
import oracle.xml.xquery.xdbc.XQSEStatement;
import oracle.xml.xquery.xdbc.XQType;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xdbc.iterators.TokenSource;
import oracle.xml.xquery.xqjimpl.OXQCExpressionBase;
import oracle.xml.xquery.xqjimpl.OXQCUtils;
import oracle.xml.xquery.xqjimpl.OXQCVariableValue;

import org.w3c.dom.Node;

/**
 * m_extVars and m_params are parallel: index i of m_params holds the value bound to the variable
 * at index i of m_extVars, so both must be resized together, and only prepareExternalVariables
 * does that.
 */
public class XQSEStatementImpl extends AbstractStatement implements XQSEStatement {

	/**
	 * Builds a runnable statement from an already prepared statement, sharing its variable lists,
	 * routine and execution context instead of compiling again. A prepared statement without a UVM
	 * routine is rejected before the category or context are copied.
	 */
	XQSEStatementImpl(XQueryPreparedStatementImpl stmt) throws XQueryException {
		super(stmt.m_connection, stmt.m_context);
		this.m_allExternalVariables = stmt.m_allExternalVariables;
		this.m_usedExternalVariables = stmt.m_usedExternalVariables;
		this.m_usedGlobalVariables = stmt.m_usedGlobalVariables;
		this.m_uvmRoutine = stmt.m_uvmRoutine;
		if (m_uvmRoutine == null)
			throw new IllegalArgumentException();
		m_category = stmt.getCategory();
		m_execution_context = stmt.m_execution_context;
		// Must follow the assignment of m_uvmRoutine, because it reads that routine's first
		// instruction to size m_params.
		prepareExternalVariables();
		m_xqueryReturnType = stmt.getReturnXQueryType();
	}

	/**
	 * Leaves the routine unset; it is filled in either by prepare, as the three-argument
	 * constructor does, or directly, as cloneStatement does.
	 */
	public XQSEStatementImpl(Connection connection, Context cloneContext) throws XQueryException {
		super(connection, cloneContext);
	}

	public XQSEStatementImpl(Connection connection, Context context, OXQEntity q) throws XQueryException {
		this(connection, context);
		prepare(q);
	}

	/**
	 * Replaced by the normalized routine in normalize, and shared by reference with clones and
	 * with statements built from a prepared statement.
	 */
	protected UVMRoutine m_uvmRoutine;
	/**
	 * Parameters in the order the routine's first instruction allocates them; null when that
	 * instruction is not a PAlloc, in which case no binding can be stored.
	 */
	protected List<MutableVariable> m_extVars;
	/**
	 * A null slot means unbound, which checkExternalVariablesAreBound reports by name.
	 */
	protected OXQCVariableValue[] m_params;
	/**
	 * Set anew by each execute call, so it refers only to the most recent run.
	 */
	protected UVMEvaluator m_eval;
	protected ExpressionCategory m_category;

	/**
	 * Null unless copied from a prepared statement or a source statement, in which case
	 * getReturnXQueryType falls back to ITEM_STAR.
	 */
	XQueryType m_xqueryReturnType = null;

	public XQueryType getReturnXQueryType() {
		if (m_xqueryReturnType != null)
			return m_xqueryReturnType;
		else
			return XQueryType.ITEM_STAR; // default
	}

	@Override
	public TokenIterator execute() throws XQueryException {
		return execute(-1);
	}

	/**
	 * Order matters: bindings are checked and materialized before the evaluator exists, the
	 * evaluator is registered with the query terminator so terminate can reach it, and the routine
	 * is prepared against this run's context only after that.
	 */
	public TokenIterator execute(int queryTimeoutSeconds, XQueryException queryTimedOutException) throws XQueryException {
		checkProcessingMode();
		// Set by parse, normalize and semanticCheck; a statement that failed any of them is never
		// run.
		if (m_hadErrors)
			throw new IllegalStateException("Cannot execute statement: has errors");

		checkEverythingIsBound();
		TokenIterator[] params = prepareParameters(m_execution_context);
		m_eval = new UVMRewritingEvaluatorImpl(m_execution_context, m_context);
		m_execution_context.getQueryTerminator().register(m_eval);
		UVMRoutine uvmRoutine = prepareUVM();
		setTimeout(queryTimeoutSeconds, queryTimedOutException);
		ResourceCloser closer = m_execution_context.getResourceCloser();
		// The scope is ended only in the catch below; on success it stays open after the method
		// returns.
		UVMProgramWrapper.beginResourceScope(closer);
		try {
			UVMProgramWrapper.openContext(m_execution_context);
			TokenIterator xit = m_eval.run(uvmRoutine.createIterator(), params);
			UVMProgramWrapper wrapper = new UVMProgramWrapper(m_execution_context, m_context, xit);
			// Registering the wrapper as well means a termination also reaches the iterator handed
			// to the caller, not only the evaluator.
			m_execution_context.getQueryTerminator().register(wrapper);
			return wrapper;
		} catch (XQueryException e) {
			//if the iterator was opened, it will close
			UVMProgramWrapper.endResourceScope(closer);
			throw e;
		}
	}

	/**
	 * Produces the routine that is actually run. copyPrep applies the execution context's global
	 * variable substitution, which for a clone maps shared globals to that clone's own
	 * MutableVariables, and then codeGen and sanityCheck run on the result.
	 */
	private UVMRoutine prepareUVM() throws XQueryException {

		UVMRoutine uvmRoutine = UVMUtils.copyPrep(m_uvmRoutine, m_execution_context, m_execution_context
				.getGlobalVariableSubstitution());

		UVMUtils.codeGen(uvmRoutine, m_execution_context);
		UVMUtils.sanityCheck(uvmRoutine, true);

		return uvmRoutine;
	}

	/**
	 * Pairs each bound value with the variable at the same index of m_extVars and materializes it
	 * with a type check. With three parameters the result holds three iterators in allocation
	 * order, which is the order in which they are passed to run.
	 */
	private TokenIterator[] prepareParameters(Context executionContext) throws XQueryException {
		if (m_params == null || m_params.length == 0) {
			// With no parameters the evaluator gets an empty array, not null.
			return new TokenIterator[0];
		} else {
			// binding type check mode 2 matches against the declared prime type
			VariableBinding.TypeMatchKind matchKind = m_context.getBindingTypeCheckMode() == 2
					? VariableBinding.TypeMatchKind.DECLARED_PRIME_TYPE
					: VariableBinding.TypeMatchKind.DECLARED_TYPE;

			TokenIterator[] iterators = new TokenIterator[m_params.length];
			for (int i = 0; i < iterators.length; i++) {
				MutableVariable v = m_extVars.get(i);
				OXQCVariableValue val = m_params[i];
				iterators[i] = VariableBinding.materialize(v, val, matchKind, executionContext, m_context);
			}
			return iterators;
		}

	}

	public UVMRoutine getRoutine() {
		return m_uvmRoutine;
	}

	@Override
	public boolean isFunction() {
		return false;
	}

	/**
	 * Returns null and sets m_hadErrors when parsing yields no tree or any error, or when
	 * compilation reports errors. On success it records the compiled routine and derives the
	 * parameter slots from it before returning the module.
	 */
	@Override
	protected MainModule parse(OXQEntity entity) throws XQueryException {
		final XQueryParserBase parser;

		try {
			parser = XQueryParserBase.create(entity, m_context);
		} catch (ClosedByInterruptException e) {
			throw XQuerySystemException.RT_INTERRUPT.create(e, new Object[] { m_context.getBaseURIEntity() });
		} catch (IOException e) {
			throw XQuerySystemException.EXTERNAL_EXCEPTION.create(e, new Object[] { m_context.getBaseURIEntity() });
		}

		XQueryParserBase.Result parserResult = parser.parseXQSE();
		if (parserResult.getAST() == null || parserResult.getErrorCount() > 0) {
			m_hadErrors = true;
			return null;
		}
		XQueryCompiler compiler = new XQueryCompiler(parserResult);
		XQueryCompilerBase.Result compilerResult = compiler.compileXQSE();
		if (compilerResult.getErrorCount() > 0) {
			m_hadErrors = true;
			return null;
		}
		MainModule module = new MainModule(m_context);
		module.add(compilerResult);

		// Assigned before prepareExternalVariables, which reads this field.
		this.m_uvmRoutine = compilerResult.getUVMRoutine();

		prepareExternalVariables();

		return module;
	}

	/**
	 * If the first instruction is a PAlloc, its variables become m_extVars and m_params gets a new
	 * null-filled array of the same size, which also drops earlier bindings; any other first
	 * instruction sets both to null. A routine with no first instruction leaves both fields as
	 * they were.
	 */
	private void prepareExternalVariables() throws XQueryException {
		// this code assumes that the external variables are allocated by the routine's first instruction
		UVMRoutine rt = m_uvmRoutine;
		Instruction fi = rt.createIterator().next();
		if (fi != null) {
			// instruction kind 14 is a PAlloc
			m_extVars = (fi.getInstructionKind() == Instruction.PALLOC) ? ((PAlloc) fi).getVariables()
					: null;
			m_params = m_extVars != null ? new OXQCVariableValue[m_extVars.size()] : null;
		}
	}

	/**
	 * Each step ORs its failure into m_hadErrors, so later steps still run after an earlier one
	 * fails. Only a successful routine normalization replaces m_uvmRoutine, so on failure the
	 * unnormalized routine stays in place.
	 */
	@Override
	protected void normalize(MainModule module) throws XQueryException {
		XQSENormalizer uvmNormalizer = new XQSENormalizer();

		UserProlog prolog = module.getProlog();
		m_hadErrors |= !m_builder.normalizeGlobalVariables(prolog);
		m_hadErrors |= !m_builder.normalizeFunctions(prolog);

		if (uvmNormalizer.normalizeUVMRoutine(m_uvmRoutine))
			m_uvmRoutine = uvmNormalizer.getNormalizedRoutine();
		else
			m_hadErrors = true;
	}

	/**
	 * Global variables and functions share one dependency checker, so a cycle that runs through
	 * both is found. A failed routine check returns before checkCycle runs.
	 */
	@Override
	protected void semanticCheck(MainModule module) throws XQueryException {
		DeclarationDependencyChecker depChecker = DeclarationDependencyChecker
				.createGlobalVariableDependencyChecker();

		UserProlog prolog = module.getProlog();
		m_hadErrors |= !m_builder.semanticCheckGlobalVariables(prolog, depChecker);
		m_hadErrors |= !m_builder.semanticCheckFunctions(prolog, depChecker);
		if (!UVMSemanticChecker.semanticCheck(m_uvmRoutine, true)) {
			m_hadErrors = true;
			return;
		}

		depChecker.checkCycle();
	}

	/**
	 * Checks prolog globals first, then functions, then the routine with the statement's shared
	 * type checker; results here are not folded into m_hadErrors by this method.
	 */
	@Override
	protected void typeCheck(MainModule module) throws XQueryException {
		UserProlog prolog = module.getProlog();
		m_builder.typeCheckGlobalVariables(prolog);
		m_builder.typeCheckFunctions(prolog);

		UVMRoutineTypeChecker uvmCompiler = new UVMRoutineTypeChecker(m_typeChecker);
		uvmCompiler.typeCheck(m_uvmRoutine);
	}

	@Override
	protected void instructionGen(MainModule module) throws XQueryException {
	}

	/**
	 * Only the prolog functions are optimized; the routine is left as normalize produced it.
	 */
	protected void optimize(MainModule module) throws XQueryException {
		m_builder.optimizeFunctions(module.getProlog());
	}

	@Override
	protected void extractInfo(MainModule module) throws XQueryException {
	}

	/**
	 * Reports the first unbound parameter in allocation order, named as "$" followed by its
	 * canonical name; with no parameter list there is nothing to check.
	 */
	@Override
	protected void checkExternalVariablesAreBound() throws XQueryException {
		if (m_extVars != null) {
			int l = m_extVars.size();
			for (int i = 0; i < l; i++) {
				if (m_params[i] == null) {
					MutableVariable v = m_extVars.get(i);
					throw XQueryDynamicException.UNBOUND_EXT_VAR.create(v.getSourceLocation(), new Object[] { "$"
							+ v.getName().canonicalString() });
				}
			}
		}
	}

	@Override
	protected void codeGen(MainModule module) throws XQueryException {
	}

	public void draw(Grapher g) throws XQueryException {
	}

	public String toString() {
		return "";
	}

	/**
	 * Stops whatever is registered with the query terminator, which execute fills with the
	 * evaluator and the returned wrapper.
	 */
	public synchronized void terminate(XQueryException err) {
		m_execution_context.getQueryTerminator().die(err);
	}

	/**
	 * The clone shares the routine, variable lists, category and return type, but gets its own
	 * execution context and fresh unbound slots, because prepareExternalVariables allocates a new
	 * m_params. Bindings made on this statement are not carried over.
	 */
	public PreparedStatement cloneStatement() throws XQueryException {
		XQSEStatementImpl b = new XQSEStatementImpl(m_connection, m_context);
		b.m_allExternalVariables = this.m_allExternalVariables;
		b.m_usedExternalVariables = this.m_usedExternalVariables;
		b.m_usedGlobalVariables = this.m_usedGlobalVariables;
		b.m_uvmRoutine = m_uvmRoutine;
		b.m_category = m_category;
		b.m_execution_context = cloneExecutionContext();
		b.prepareExternalVariables();
		b.m_xqueryReturnType = m_xqueryReturnType;
		return b;
	}

	/**
	 * Copies the context but swaps in a new global variable substitution in which every used
	 * external and global variable maps to a new MutableVariable, so the clone's runs read and
	 * write their own variables.
	 */
	private Context cloneExecutionContext() {
		Context ec = new Context(m_execution_context);
		Substitution gs = m_execution_context.getGlobalVariableSubstitution();
		Substitution s = new Substitution();
		for (ExternalVariable v : this.m_usedExternalVariables) {
			substituteGlobal(gs, s, v);
		}

		for (ForLetVariable v : this.m_usedGlobalVariables) {
			substituteGlobal(gs, s, v);
		}

		ec.setGlobalVariableSubstitution(s);

		return ec;
	}

	/**
	 * Creates one MutableVariable with the source variable's name, declared type and source
	 * location, marked global, and maps keys to it. If the old map sends v to g, the new map sends
	 * g, v and the new variable n all to n, plus every other key the old map also sent to g.
	 */
	private void substituteGlobal(Substitution gs, Substitution s, Variable v) {
		Variable gv = (Variable) gs.get(v);
		MutableVariable nv = new MutableVariable(m_context, v.getName(), v.getDeclaredType());
		nv.setSourceLocationAttributesFrom(v);
		nv.setGlobal(true);
		s.put(gv, nv);
		s.put(v, nv);
		s.put(nv, nv);
		// a clone's clone shares the routine, which reads the variables substituted with gv
		for (Variable k : gs.getVariables())
			if (gs.get(k) == gv)
				s.put(k, nv);
	}

	// ------------------------------------------------------------------------
	// Unimplemented XQSEStatement methods
	// ------------------------------------------------------------------------

	public boolean isCurrentlyExecuting() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Placeholder for a check that no TokenIterator returned from this
	 * statement is still open; currently does nothing.
	 */
	private void assertNotOpen() {
	}

	public void compileQuery() throws XQueryException {
		throw new UnsupportedOperationException();
	}

	public boolean createsNewNodes() throws XQueryException {
		throw new UnsupportedOperationException();
	}

	public TokenIterator executeQuery() throws XQueryException {
		throw new UnsupportedOperationException();
	}

	public TokenIterator executeQuery(int queryTimeoutSeconds) throws XQueryException {
		throw new UnsupportedOperationException();
	}

	public TokenIterator getXQueryType(boolean aNoRedefinitions, boolean reportDependencies) throws XQueryException {
		throw new UnsupportedOperationException();
	}

	public XQType getReturnType() {
		throw new UnsupportedOperationException();
	}

	public void declareExternalVariableWithNodeIds(QNameToken qName) throws XQueryException {
		throw new UnsupportedOperationException();
	}

	public RuntimeConstraints getRuntimeConstraints() {
		throw new UnsupportedOperationException();
	}

	public RuntimeConstraints recomputeRuntimeConstraints() throws XQueryException {
		throw new UnsupportedOperationException();
	}

	public PreparedStatement spawnStatement(RuntimeConstraints constraints) throws XQueryException {
		throw new UnsupportedOperationException();
	}

	// ------------------------------------------------------------------------
	// "Atomic" variable accessor methods
	// ------------------------------------------------------------------------

	public void setAtomic(QNameToken qName, QNameToken type, String token) throws XQueryException {
		// Builds the typed value with createAtomic from the type name and lexical token, then
		// binds it as a single-token constant.
		setAtomic(qName, createAtomic(qName, type, token));
	}

	public void setAtomic(QName qName, QNameToken type, String token) throws XQueryException {
		// These overloads only convert QName or String names to QNameTokens through the token
		// factory and forward the call.
		setAtomic(getTokenFactory().createQName(qName), type, token);
	}

	public void setAtomic(String qName, QNameToken type, String token) throws XQueryException {
		setAtomic(getTokenFactory().createQName(qName), type, token);
	}

	public void setAtomic(QNameToken qName, QName type, String token) throws XQueryException {
		setAtomic(qName, getTokenFactory().createQName(type), token);
	}

	public void setAtomic(QName qName, QName type, String token) throws XQueryException {
		setAtomic(getTokenFactory().createQName(qName), getTokenFactory().createQName(type), token);
	}

	public void setAtomic(String qName, QName type, String token) throws XQueryException {
		setAtomic(getTokenFactory().createQName(qName), getTokenFactory().createQName(type), token);
	}

	/**
	 * Sets the variable <code>qName</code> to the given atomic token.
	 * 
	 * @param qName The name of the external variable.
	 * @param token The atomic token.
	 * @throws XQueryException If setting the variable fails.
	 */
	private void setAtomic(QNameToken qName, Token token) throws XQueryException {
		// Every atomic setter ends here: the token is wrapped in a constant iterator and bound
		// like any other sequence.
		setComplex(qName, new ConstantIterator(m_execution_context, m_context, token));
	}

	public void setBoolean(QNameToken qName, boolean value) throws XQueryException {
		setAtomic(qName, getTokenFactory().createBoolean(value));
	}

	public void setBoolean(QName qName, boolean value) throws XQueryException {
		setBoolean(getTokenFactory().createQName(qName), value);
	}

	public void setBoolean(String qName, boolean value) throws XQueryException {
		setBoolean(getTokenFactory().createQName(qName), value);
	}

	public void setCharData(QNameToken qName, String value) throws XQueryException {
		// Character data is bound as an untyped atomic token, unlike setString, which binds a
		// string token.
		setAtomic(qName, getTokenFactory().createUntypedAtomic(value));
	}

	public void setCharData(QName qName, String value) throws XQueryException {
		setCharData(getTokenFactory().createQName(qName), value);
	}

	public void setCharData(String qName, String value) throws XQueryException {
		setCharData(getTokenFactory().createQName(qName), value);
	}

	// ------------------------------------------------------------------------
	// "Complex" variable accessor methods
	// ------------------------------------------------------------------------

	public void setComplex(QNameToken qName, TokenSource token) throws XQueryException {
		// The token source is wrapped as an iterator over this statement's execution and static
		// contexts.
		setComplex(qName, new TokenSourceWrapperIterator(m_execution_context, m_context, token));
	}

	public void setComplex(QName qName, OXQCVariableValue value) throws XQueryException {
		setComplex(getTokenFactory().createQName(qName), value);
	}

	public void setComplex(QNameToken qName, TokenIterator source) throws XQueryException {
		setComplex(qName, new OXQCExpressionBase.OXQCTokenIteratorValue(source, null, null));
	}

	/**
	 * Binds the variable to a DOM node.
	 * 
	 * @param qName The name of the variable.
	 * @param node The DOM node.
	 * @throws XQueryException If the setting the external variable fails.
	 */
	public void setComplex(QNameToken qName, Node node) throws XQueryException {
		// The DOM node is converted to a token iterator with the static context, then bound like
		// any other iterator.
		setComplex(qName, OXQCUtils.getTokenIteratorForDOM(m_context, node));
	}

	/**
	 * A name that matches a routine parameter stores the value at that index and replaces any
	 * earlier value. A name missing from the external variable names requested with the true flag
	 * raises a static name-not-found error.
	 */
	public void setComplex(QNameToken name, OXQCVariableValue value) throws XQueryException {
		assertNotOpen();
		checkProcessingMode();
		int ix = findParam(name);
		if (ix == -1) {
			if (!getExternalVariableNames(true).contains(name))
				throw XQueryStaticException.STATIC_VAR_NAME_NOT_FOUND.create(name.canonicalString());

			return; // a binding for a known variable that is not a routine parameter is ignored
		} else {
			m_params[ix] = value;
		}
	}

	/**
	 * Remove all bindings to external variables
	 */
	public void unbindExternalVariables() {
		// Resets the content held in each parameter variable as well as clearing its slot; without
		// a parameter list it does nothing.
		if (m_extVars != null) {
			int l = m_extVars.size();
			for (int i = 0; i < l; i++) {
				MutableVariable var = m_extVars.get(i);
				var.getContent().reset();
				m_params[i] = null;
			}
		}
	}

	/**
	 * Linear scan by QNameToken equality; returns the first matching index, or -1 when nothing
	 * matches or there is no parameter list.
	 */
	private int findParam(QNameToken name) throws XQueryException {
		if (m_extVars != null) {
			for (int i = 0; i < m_extVars.size(); i++) {
				if (m_extVars.get(i).getName().equals(name)) {
					return i;
				}
			}
		}
		return -1;
	}

	public void setComplex(QNameToken qName, InputStream source) throws XQueryException, IOException {
		// The stream is wrapped as an entity and bound through the document path below.
		setComplex(qName, new OXQEntity(source));
	}

	public void setComplex(QName qName, TokenSource token) throws XQueryException {
		setComplex(getTokenFactory().createQName(qName), new TokenSourceWrapperIterator(m_execution_context,
				m_context, token));
	}

	public void setComplex(QName qName, TokenIterator source) throws XQueryException {
		setComplex(getTokenFactory().createQName(qName), source);
	}

	public void setComplex(QName qName, InputStream source) throws XQueryException, IOException {
		setComplex(getTokenFactory().createQName(qName), source);
	}

	public void setComplex(String qName, TokenSource token) throws XQueryException {
		setComplex(getTokenFactory().createQName(qName), token);
	}

	public void setComplex(String qName, TokenIterator source) throws XQueryException {
		setComplex(getTokenFactory().createQName(qName), source);
	}

	public void setComplex(String qName, InputStream source) throws XQueryException, IOException {
		setComplex(getTokenFactory().createQName(qName), source);
	}

	public void setComplex(QNameToken qName, XMLStreamReader token) throws XQueryException {
		setComplex(qName, new OXQEntity(token));
	}

	public void setComplex(QName qName, XMLStreamReader token) throws XQueryException {
		setComplex(getTokenFactory().createQName(qName), token);
	}

	public void setComplex(String qName, XMLStreamReader token) throws XQueryException {
		setComplex(getTokenFactory().createQName(qName), token);
	}

	/**
	 * Sets the variable to an Entity.
	 * 
	 * @param qName The variable name.
	 * @param entity The entity.
	 * @throws XQueryException If the operation fails.
	 */
	public void setComplex(QNameToken qName, OXQEntity entity) throws XQueryException {
		// Stream and reader overloads reach here through OXQEntity; the entity is turned into a
		// document iterator with this statement's contexts and token factory, and that iterator is
		// bound.
		setComplex(qName, Doc.createDocumentIterator(entity, null, m_context, m_execution_context, getTokenFactory(),
				null, false).getIterator());
	}

	public void setDate(QNameToken qName, String value) throws XQueryException {
		// Goes through the typed atomic path with the date schema type name and the string as the
		// lexical value.
		setAtomic(qName, XMLSchemaType.DATE, value);
	}

	public void setDate(QName qName, String value) throws XQueryException {
		setDate(getTokenFactory().createQName(qName), value);
	}

	public void setDate(String qName, String value) throws XQueryException {
		setDate(getTokenFactory().createQName(qName), value);
	}

	public void setDecimal(QNameToken qName, BigDecimal value) throws XQueryException {
		setAtomic(qName, getTokenFactory().createDecimal(value));
	}

	public void setDecimal(QName qName, BigDecimal value) throws XQueryException {
		setDecimal(getTokenFactory().createQName(qName), value);
	}

	public void setDecimal(String qName, BigDecimal value) throws XQueryException {
		setDecimal(getTokenFactory().createQName(qName), value);
	}

	public void setDouble(QNameToken qName, double value) throws XQueryException {
		setAtomic(qName, getTokenFactory().createDouble(value));
	}

	public void setDouble(QName qName, double value) throws XQueryException {
		setDouble(getTokenFactory().createQName(qName), value);
	}

	public void setDouble(String qName, double value) throws XQueryException {
		setDouble(getTokenFactory().createQName(qName), value);
	}

	public void setFloat(QNameToken qName, double value) throws XQueryException {
		setAtomic(qName, getTokenFactory().createFloat(value));
	}

	public void setFloat(QName qName, double value) throws XQueryException {
		setFloat(getTokenFactory().createQName(qName), value);
	}

	public void setFloat(String qName, double value) throws XQueryException {
		setFloat(getTokenFactory().createQName(qName), value);
	}

	public void setInteger(QNameToken qName, int value) throws XQueryException {
		setAtomic(qName, getTokenFactory().createInteger(value));
	}

	public void setInteger(QName qName, int value) throws XQueryException {
		setInteger(getTokenFactory().createQName(qName), value);
	}

	public void setInteger(String qName, int value) throws XQueryException {
		setInteger(getTokenFactory().createQName(qName), value);
	}

	public void setString(QNameToken qName, String value) throws XQueryException {
		setAtomic(qName, getTokenFactory().createString(value));
	}

	public void setString(QName qName, String value) throws XQueryException {
		setString(getTokenFactory().createQName(qName), value);
	}

	public void setString(String qName, String value) throws XQueryException {
		setString(getTokenFactory().createQName(qName), value);
	}

	public void setURI(QNameToken qName, String value) throws XQueryException {
		setAtomic(qName, getTokenFactory().createURI(value));
	}

	public void setURI(QName qName, String value) throws XQueryException {
		setURI(getTokenFactory().createQName(qName), value);
	}

	public void setURI(String qName, String value) throws XQueryException {
		setURI(getTokenFactory().createQName(qName), value);
	}

	public void setComplex(QName qName, Node value) throws XQueryException {
		setComplex(getTokenFactory().createQName(qName), value);
	}

	// ------------------------------------------------------------------------
	// Implicit context item variable methods
	// ------------------------------------------------------------------------

	public void setCurrentNode(TokenIterator source) throws XQueryException {
		// The context item is bound as the variable named DOT_VAR, so it is stored only when the
		// routine allocates that variable as a parameter.
		setComplex(CompilerConstants.DOT_VAR, source);
	}

	/**
	 * Sets the current node to a variable value.
	 * 
	 * @param value The variable value.
	 * @throws XQueryException If binding the variable fails.
	 */
	public void setCurrentNode(OXQCVariableValue value) throws XQueryException {
		setComplex(CompilerConstants.DOT_VAR, value);
	}

	public void setCurrentNode(Node node) throws XQueryException {
		setComplex(CompilerConstants.DOT_VAR, node);
	}

	public boolean hasUnboundCurrentNode() throws XQueryException {
		// Checks against the routine's parameter list, which is null when the routine's first
		// instruction is not a PAlloc.
		return hasUnboundCurrentNodeImpl(m_extVars);
	}

	public void declareCurrentNodeWithNodeIds() throws XQueryException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ExpressionCategory getCategory() {
		// Set only by copying from a prepared statement or a source statement; otherwise it is
		// null.
		return m_category;
	}

}
