/*
 * Interprets a compiled update program by pulling instructions from a label-aware instruction
 * iterator and dispatching each one by kind to a handler that changes a shared Frame. The Frame
 * holds variable bindings, open cursors, a stack of exception-handler lists, the exception caught
 * by each handler, and a SnapshotScope that collects the update primitives found while variables
 * are bound. Branches jump to labels in the instruction stream, and a RETURN ends the loop with a
 * result to which the pending updates are appended. Non-system XQuery exceptions unwind the
 * handler stack until a handler matches, then jump to that handler's label. COMMIT applies the
 * collected updates and then checks persistent node bindings against their variables' declared
 * types.
 */
package oracle.xml.xquery.update.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.compiler.VariableRef;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryScriptingException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.exceptions.XQueryUserException;
import oracle.xml.xquery.runtime.core.EmptyIterator;
import oracle.xml.xquery.runtime.querycide.Mortal;
import oracle.xml.xquery.runtime.sequences.UnionAll;
import oracle.xml.xquery.runtime.typing.SeqTypeMatching;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.runtime.xquf.ApplyUpdatesIterator;
import oracle.xml.xquery.runtime.xquf.MergeUpdatesIterator;
import oracle.xml.xquery.store.DataSource;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.PIToken;
import oracle.xml.xquery.tokens.QualifiedName;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.update.compiler.CClose;
import oracle.xml.xquery.update.compiler.CGet;
import oracle.xml.xquery.update.compiler.CNext;
import oracle.xml.xquery.update.compiler.COpen;
import oracle.xml.xquery.update.compiler.Commit;
import oracle.xml.xquery.update.compiler.Cursor;
import oracle.xml.xquery.update.compiler.ExceptionHandler;
import oracle.xml.xquery.update.compiler.ExpressionHandle;
import oracle.xml.xquery.update.compiler.Goto;
import oracle.xml.xquery.update.compiler.If;
import oracle.xml.xquery.update.compiler.Instruction;
import oracle.xml.xquery.update.compiler.LabelAwareUVMIterator;
import oracle.xml.xquery.update.compiler.MSet;
import oracle.xml.xquery.update.compiler.MutableVariable;
import oracle.xml.xquery.update.compiler.PAlloc;
import oracle.xml.xquery.update.compiler.Rethrow;
import oracle.xml.xquery.update.compiler.Return;
import oracle.xml.xquery.update.compiler.TryPush;
import oracle.xml.xquery.update.compiler.UVMIterator;
import oracle.xml.xquery.update.compiler.Unset;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Holds a single Frame that is cleared at the start of each run, so one instance can be run again,
 * but not by two runs at once.
 */
public class Interpreter implements UVMEvaluator, Mortal {

	public static final String LOGGER_NAME = "oracle.xml.xquery.update.runtime";
	/**
	 * At FINEST level, the run loop logs the whole frame and the current instruction before each
	 * step.
	 */
	public static final Logger LOGGER = Logger.getLogger(LOGGER_NAME);

	protected final Context m_ctx;
	protected final Context m_staticCtx;
	protected final TokenFactory m_tf;

	protected final Frame m_frame;

	/**
	 * A pending kill request set by die(). It is checked by died() before each instruction and
	 * after each expression iterator is created.
	 */
	private XQueryException m_die;

	public Interpreter(final Context ctx, final Context staticCtx) {
		m_ctx = ctx;
		m_staticCtx = staticCtx;
		m_tf = m_ctx.getTokenFactory();
		m_frame = new Frame();
	}

	@Override
	public TokenIterator run(final UVMIterator input, final TokenIterator[] context)
			throws XQueryException {
		// Clearing first drops any bindings, cursors, handlers and pending updates left by a
		// previous run.
		m_frame.clear();

		// Label-aware input:
		final UVMIterator labelAwareInput = new LabelAwareUVMIteratorWrapper(input);
		// The cast relies on the wrapper implementing LabelAwareUVMIterator; otherwise it throws
		// ClassCastException before anything runs.
		m_frame.setInput((LabelAwareUVMIterator) labelAwareInput);
		m_frame.setArguments(context);

		return runImpl();
	}

	private TokenIterator runImpl() throws XQueryException {

		// Checked once per run, so changing the log level during a run has no effect until the
		// next run.
		final boolean logFinest = LOGGER.isLoggable(Level.FINEST);
		TokenIterator result = null;
		Instruction i;
		// The loop ends when RETURN yields a non-null result or when the input returns null. If
		// the input runs out first, result stays null and only the pending updates are returned.
		while (result == null && (i = m_frame.getInput().next()) != null) {
			// The kill check is outside the try block, so a kill exception skips every catch
			// handler and leaves run directly.
			died();
			try {
				if (logFinest) {
					LOGGER.finest(String.valueOf(this));
					LOGGER.finest(String.valueOf(i));
				}

				// Hook for subclasses; it runs inside the try, so its exceptions reach the catch
				// handlers like those of the instruction itself.
				preProcessInstruction(i);

				switch (i.getInstructionKind()) {

				case Instruction.MSET:
					processMSet((MSet) i);
					break;
				case Instruction.UNSET:
					processUnset((Unset) i);
					break;

				case Instruction.COPEN:
					processCOpen((COpen) i);
					break;

				case Instruction.CCLOSE:
					processCClose((CClose) i);
					break;

				case Instruction.CNEXT:
					processCNext((CNext) i);
					break;

				case Instruction.CGET:
					processCGet((CGet) i);
					break;

				case Instruction.GOTO:
					processGoto((Goto) i);
					break;

				case Instruction.IF:
					processIf((If) i);
					break;

				case Instruction.RETHROW:
					processRethrow((Rethrow) i);
					break;

				case Instruction.TRYPUSH:
					processTryPush((TryPush) i);
					break;

				case Instruction.TRYPOP:
					processTryPop();
					break;

				case Instruction.PALLOC:
					processPAlloc((PAlloc) i);
					break;

				case Instruction.SETLABEL:
				case Instruction.UNSETLABEL:
				case Instruction.AT:
					// Nothing to do for these instructions.
					break;

				case Instruction.RETURN:
					result = processReturn((Return) i);
					break;

				case Instruction.COMMIT:
					processCommit((Commit) i);
					break;

				default:
					throw new IllegalStateException(); // false assumption
				}
			} catch (final XQueryException e) {
				// System exceptions are never caught; others go to the
				// innermost matching exception handler.
				if (e instanceof XQuerySystemException) {
					throw e;
				}

				// Each popped list is discarded whether it matches or not, so exiting an unmatched
				// try block also removes it. Example: with two nested try blocks and no match in
				// the inner one, the inner list is dropped and the outer list is tried next.
				boolean catchDone = false;
				while (!catchDone) {
					List<ExceptionHandler> handlers = m_frame.popExceptionHandlers();

					// No enclosing try block remains. The exitError hook runs, and then the
					// original exception leaves the interpreter.
					if (handlers == null) {
						exitError();
						throw e;
					}

					ExceptionHandler ex = ExceptionHandler.getFirstMatch(handlers, e);
					if (ex != null) {
						setExceptionVariables(e, ex.getVariables());
						// The expression that raised the error leaves no pending updates.
						m_frame.m_snapshotScope.init();
						catchDone = true;
						// Records the exception under its handler so that a later RETHROW naming
						// the same handler can throw it again.
						m_frame.setCurrentException(ex, e);
						// The jump means the next instruction fetched is the first instruction of
						// the handler.
						m_frame.m_input.gotoLabel(ex.getLabel());
					}
				}
			} // End try/catch.

			// Runs after a caught exception as well, with the instruction that failed rather than
			// the handler's first instruction.
			postProcessInstruction(i);

		} // End while.

		return createReturnIterator(result);
	}

	/**
	 * Appends the pending update list after the result using UnionAll, so callers see the result
	 * tokens followed by the update primitives. Without a RETURN result, the update list's
	 * iterator is returned by itself.
	 */
	TokenIterator createReturnIterator(TokenIterator result) {
		TokenBuffer pul = m_frame.m_snapshotScope.getPUL();

		if (pul == null) {
			if (result == null) {
				result = EmptyIterator.INSTANCE;
			}
		} else if (result != null) {
			result = new UnionAll(m_ctx, m_staticCtx, new TokenIterator[] { result, pul.iterator() });
		} else {
			result = pul.iterator();
		}

		return result;
	}

	/**
	 * Empty extension points. They are package-private, so only subclasses in the same package can
	 * override them.
	 */
	void exitError() throws XQueryException {
	}

	void preProcessInstruction(final Instruction i) throws XQueryException {
	}

	void postProcessInstruction(final Instruction i) throws XQueryException {
	}

	private void processRethrow(final Rethrow rethrow) throws XQueryException {
		// Looks up the exception that setCurrentException stored for this instruction's handler
		// when the catch branch was entered.
		XQueryException ex = m_frame.getCurrentException(rethrow.getHandler());

		throw ex;
	}

	@Override
	public void die(final XQueryException die) {
		// Only records the request. It does not interrupt the run; the interpreter throws it at
		// its next died() check.
		this.m_die = die;
	}

	/**
	 * Set the exception variables <code>$code</code>, <code>$message</code> and
	 * <code>$argument</code>.
	 * <p>
	 * This method is used when setting up catch clauses.
	 * 
	 * @param ex
	 *            The XQuery <code>Exception</code>.
	 * @param vars
	 *            The catch clause's variables.
	 * 
	 * @throws XQueryException
	 *             if setting a variable fails.
	 */
	protected void setExceptionVariables(final XQueryException ex, final List<MutableVariable> vars) throws XQueryException {
		// Binding is positional: index 0 gets the error QName, 1 the message and 2 the error
		// object. Example: a clause with two variables binds code and message and leaves the
		// argument unbound.
		if (vars.size() > 0) {
			final MutableVariable codeVar = vars.get(0);
			m_frame.addVariable(codeVar);
			m_frame.setValue(codeVar, ex.getQName());

			if (vars.size() > 1) {
				final MutableVariable messageVar = vars.get(1);
				m_frame.addVariable(messageVar);
				final String message = ex.getMainMessage();
				if (message != null) {
					m_frame.setValue(messageVar, m_tf.createString(message));
				} else {
					// A null message is bound as the empty sequence rather than as an empty
					// string.
					m_frame.setValueUsingTemporary(messageVar, EmptyIterator.INSTANCE);
				}

				if (vars.size() > 2) {
					final MutableVariable argVar = vars.get(2);
					m_frame.addVariable(argVar);

					TokenBuffer.Iterator argit = null;

					// Only user exceptions carry an error object; for every other exception, and
					// when the object is null, the argument becomes empty.
					if (ex instanceof XQueryUserException) {
						final TokenBuffer errorObject = ((XQueryUserException) ex).getErrorObject();
						if (errorObject != null) {
							argit = errorObject.iterator();
						}
					}

					if (argit != null) {
						m_frame.setValueUsingTemporary(argVar, argit);
					} else {
						m_frame.setValueUsingTemporary(argVar, EmptyIterator.INSTANCE);
					}
				}
			}
		}
	}

	/*
	 * Instruction implementations.
	 */

	private void processMSet(final MSet mset) throws XQueryException {
		// Evaluates the expression and copies its tokens into the variable. Update primitives in
		// the stream go to the pending update list instead of into the binding.
		final ExpressionHandle input = mset.getInput();
		final TokenIterator ti = m_frame.getRunnableIterator(input);

		final MutableVariable var = mset.getOutputVariable();
		// The setters look the variable up in the value map and dereference the result, so the
		// variable must be registered first.
		m_frame.addVariable(var);
		m_frame.setValueUsingTemporary(var, ti);
	}

	private void processUnset(final Unset unset) {
		final MutableVariable var = unset.getVariable();
		// The variable must be bound, because the entry returned by remove is reset without a null
		// check.
		m_frame.removeVariable(var);
	}

	private void processPAlloc(final PAlloc palloc) throws XQueryException {
		// Arguments are bound in order: the i-th iterator becomes the i-th variable. Each iterator
		// is opened and fully drained into the binding.
		assert m_frame.m_args != null; // Can not be null.
		assert argsNotNull(m_frame.m_args) : "at least one argument is null";

		List vars = palloc.getVariables();

		assert m_frame.m_args.length == vars.size();
		MutableVariable var;
		for (int i = 0; i < m_frame.m_args.length; i++) {
			var = (MutableVariable) vars.get(i);
			m_frame.addVariable(var);
			m_frame.setValueUsingTemporary(var, m_frame.m_args[i]);
		}
	}

	/**
	 * Returns <code>true</code> if no iterator is <code>null</code>.
	 * 
	 * @param iterators the iterators to check
	 * @return <code>true</code> if all iterators are non-null
	 */
	private boolean argsNotNull(TokenIterator[] iterators) {
		for (TokenIterator it : iterators) {
			if (it == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The binding's iterator is non-null, so returning it stops the run loop.
	 */
	private TokenIterator processReturn(final Return ret) throws XQueryException {
		final MutableVariable var = ret.getOutputVariable();
		return m_frame.getValue(var);
	}

	private void processGoto(final Goto gotoInstruction) throws XQueryException {
		m_frame.getInput().gotoLabel(gotoInstruction.getLabel());
	}

	private void processIf(final If if_) throws XQueryException {
		// The condition must produce a BooleanToken as its first token. When true, control jumps
		// to the label; when false, it falls through to the next instruction.
		final TokenIterator ti = m_frame.getRunnableIterator(if_.getCondition());
		ti.open();
		final boolean b = ((BooleanToken) ti.next()).getBooleanValue();
		// Closed right after reading one token, so any further tokens of the condition are never
		// read.
		ti.close();
		if (b) {
			m_frame.getInput().gotoLabel(if_.getLabel());
		}
	}

	private void processCOpen(final COpen copen) throws XQueryException {
		final ExpressionHandle input = copen.getInput();
		// The cursor's iterator is opened here and stays open in the cursor map until CCLOSE
		// removes and closes it.
		final TokenIterator ti = m_frame.getRunnableIterator(input);
		ti.open();
		m_frame.addCursor(copen.getCursor(), ti);
	}

	private void processCClose(final CClose cclose) throws XQueryException {
		// The cursor must be open; closing the value returned by remove fails when no iterator is
		// registered.
		m_frame.removeCursor(cclose.getCursor()).close();
	}

	private void processCGet(final CGet cget) throws XQueryException {
		// Reads the cursor through the frame's shared ItemIterator, which is unbound afterwards so
		// it keeps no reference to the cursor.
		final TokenIterator ti = m_frame.getTokenIteratorFor(cget.getCursor());
		final MutableVariable var = cget.getOutputVariable();
		m_frame.addVariable(var);
		m_frame.setItem(var, ti);
	}

	private void processCNext(final CNext cnext) throws XQueryException {
		// Stores the result of hasNext as a boolean token, which an IF instruction can then test.
		final TokenIterator ti = m_frame.getTokenIteratorFor(cnext.getCursor());
		final MutableVariable var = cnext.getOutputVariable();
		m_frame.addVariable(var);
		m_frame.setValue(var, m_tf.createBoolean(ti.hasNext()));
	}

	/**
	 * Push a Try block.
	 * 
	 * @param ex the instruction holding the exception handlers
	 * @throws XQueryException
	 */
	private void processTryPush(final TryPush ex) throws XQueryException {
		// The pushed list stays on the stack until TRYPOP or exception unwinding pops it.
		m_frame.pushExceptionHandlers(ex.getHandlers());
	}

	/**
	 * Pop the current try..catch block.
	 * 
	 * @throws XQueryException
	 */
	private void processTryPop() throws XQueryException {
		// On normal exit from a try block this removes its handlers, so later exceptions are not
		// sent to them.
		m_frame.popExceptionHandlers();
	}

	private void processCommit(final Commit commit) throws XQueryException {
		// The finally block clears the pending updates even when applying or validating them
		// fails.
		final SnapshotScope ss = m_frame.m_snapshotScope;
		try {
			TokenBuffer pul = ss.getPUL();

			// Merges the pending primitives, then applies them by draining the apply iterator. Its
			// tokens are discarded, and only its side effects matter.
			if (!pul.isEmpty()) {
				final MergeUpdatesIterator mui = new MergeUpdatesIterator(m_ctx, m_staticCtx, new TokenIterator[] { pul.iterator() });
				mui.setSourceLocation(commit.getSourceLocation());
				final ApplyUpdatesIterator aui = new ApplyUpdatesIterator(m_ctx, m_staticCtx, new TokenIterator[] { mui });
				aui.setSourceLocation(commit.getSourceLocation());

				aui.open();
				while (aui.hasNext()) {
					aui.next();
				}
				aui.close();
			}

			// Check types for all variables:
			for (Map.Entry<MutableVariable, MutableVariable.Content> vi : m_frame.m_valueMap.entrySet()) {
				MutableVariable var = vi.getKey();
				XQueryType varType = var.getDeclaredType();
				if (varType == null) {
					// Untyped variable.
					continue;
				}
				// Declared types of item, node or any atomic subtype are accepted without a check;
				// every other type is checked node by node.
				varType = varType.primeType();
				if (XQueryType.ITEM.equals(varType) || 
					XQueryType.NODE.equals(varType) ||
					varType.isSubtypeOf(XQueryType.ANYATOMICTYPE)) {
					// No problem.
				} else {
					validateBinding(varType, vi.getValue().getBinding(), var.getSourceLocation());
				}
			}
		} finally {
			ss.init();
		}
	}
	
	/**
	 * Validate whether the persistent nodes in the given buffer satisfy the given type.
	 * 
	 * @param type the required type
	 * @param buffer the variable binding
	 * @param loc the source location used for errors
	 * @throws XQueryException SXDY0003 if a node doesn't satisfy the type.
	 */
	private void validateBinding(XQueryType type, TokenBuffer buffer, XQuerySourceLocation loc) throws XQueryException {
		// Only nodes whose identity belongs to a THICK data source are checked. Other nodes, and
		// all non-node tokens, are accepted.
		TokenIterator iterator = buffer.iterator();
		for (iterator.open(); iterator.hasNext();) {
			Token token = iterator.next();
			short tk1 = token.getKind();
			if (!Token.Kind.isNode(tk1))
				continue;
			NodeToken tkn = (NodeToken) token;
			Identifier id = tkn.getID();
			if (id  == null || id.getDataSource().getKind() != DataSource.Kind.THICK) {
				// Not a persistent node: skip its content.
				if (Token.Kind.isNested(tk1)) {
					// Skipping the nested content keeps the children of a non-persistent node from
					// being checked as separate nodes.
					iterator.skipToNextNode();
				}
				continue;
			}
			switch (tkn.getKind()) {
			// Comment, namespace and text nodes are never rejected here.
			case Token.Kind.COMMENT:
			case Token.Kind.NAMESPACE:
			case Token.Kind.TEXT:
				continue;
			case Token.Kind.PI: // PI
				PIToken pi = (PIToken) tkn;
				// A PI is typed from its target name; when that type is not a subtype of the
				// required one, SXDY0003 is raised.
				if (type.equals(XQueryType.ANYPI)) {
					continue;
				}
				QualifiedName qn = pi.getQName();
				
				XQueryType piType = SeqTypeMatching.getPiType(qn, m_staticCtx);
				if (piType.isSubtypeOf(type)) {
					continue;
				}
				throw XQueryScriptingException.SXDY0003.create(loc, new Object[] { piType, type });
			}
			// Full node.
			FullNodeToken fn = (FullNodeToken) token;

			QualifiedName nodeName = fn.getQName();
			// Names are materialized before they are passed to the type lookups.
			if (nodeName != null) nodeName = nodeName.materializeQualifiedName();
			
			QualifiedName typeName = fn.getTypeQName();
			if (typeName != null) typeName = typeName.materializeQualifiedName();
			
			XQueryType nodeType = null;
			switch (fn.getBeginKind()) {
			case Token.Kind.BEGIN_ELEMENT:
				// Element.
				if (type.equals(XQueryType.ANYELEMENT)) {
					continue;
				}
				nodeType = SeqTypeMatching.getElementType(nodeName, typeName, false, m_staticCtx); 
				break;
			case Token.Kind.BEGIN_ATTRIBUTE:
				// Attribute.
				if (type.equals(XQueryType.ANYATTRIBUTE)) {
					continue;
				}
				nodeType = SeqTypeMatching.getAttributeType(nodeName, typeName, m_staticCtx);
				break;
			case Token.Kind.BEGIN_DOCUMENT:
				// Document.
				if (type.equals(XQueryType.DOCUMENT)) {
					continue;
				}
				// The document type is built from its first element, which can appear either as a
				// full node or as a begin-element token. If no element is found, both names stay
				// null.
				TokenIterator iti = fn.getSource(false);
				QualifiedName rootName = null;
				QualifiedName rootTypeName = null;
				for (iti.open(); iti.hasNext();) {
					Token t = iti.next();
					if (t.getKind() == Token.Kind.FULL_NODE) {
						rootName = ((FullNodeToken) t).getQName().materializeQualifiedName();
						rootTypeName = ((FullNodeToken) t).getTypeQName().materializeQualifiedName();
						break;
					} else if (t.getKind() == Token.Kind.BEGIN_ELEMENT) {
						rootName = ((BeginElementToken)t).getQName().materializeQualifiedName();
						rootTypeName = ((BeginElementToken)t).getTypeQName().materializeQualifiedName();
						break;
					}
				}
				iti.close();
				nodeType = SeqTypeMatching.getDocType(rootName, rootTypeName, m_staticCtx);
				break;
			default:
				throw new IllegalStateException();
			}
			// A null node type is rejected too, and the error then reports null as the actual
			// type.
			if (nodeType != null && nodeType.isSubtypeOf(type)) {
				continue;
			}
			throw XQueryScriptingException.SXDY0003.create(loc, new Object[] { nodeType, type });
		}
		iterator.close();
	}

	private void died() throws XQueryException {
		if (m_die != null) {
			// Throws whatever create() returns for the stored kill exception. The stored request
			// is not cleared, so every later check throws again.
			throw m_die.create();
		}
	}

	/**
	 * Collects the update primitives found while variables are bound. init clears them after a
	 * commit, after a caught error, and when the frame is cleared.
	 */
	static class SnapshotScope {
		TokenBuffer m_pul = new TokenBuffer();

		public SnapshotScope() {
		}

		private void init() {
			m_pul.clear();
		}

		public TokenBuffer getPUL() {
			return m_pul;
		}

		public void addPrimitive(Token primitive) {
			m_pul.add(primitive);
		}
	}

	/**
	 * Per-run interpreter state. Its maps are plain HashMaps and IdentityHashMaps, with no
	 * synchronization.
	 */
	class Frame {
		/**
		 * Scratch buffer reused by every setValueUsingTemporary call; it is cleared at the start
		 * of each call.
		 */
		private final TokenBuffer m_temp = new TokenBuffer();
		private final Map<MutableVariable, MutableVariable.Content> m_valueMap = new HashMap<MutableVariable, MutableVariable.Content>();
		private final Map<Cursor, TokenIterator> m_cursorMap = new HashMap<Cursor, TokenIterator>();
		private final List<List<ExceptionHandler>> m_exceptionHandlerStack = new ArrayList<List<ExceptionHandler>>();
		/**
		 * Keyed by handler identity, so two handlers that are equal but not the same object keep
		 * separate exceptions.
		 */
		private final Map<ExceptionHandler, XQueryException> m_currentExceptions = new IdentityHashMap<ExceptionHandler, XQueryException>();
		private final ItemIterator m_ii = new ItemIterator();

		private LabelAwareUVMIterator m_input;
		private TokenIterator[] m_args;
		SnapshotScope m_snapshotScope;

		Frame() {
			m_snapshotScope = new SnapshotScope();
		}

		void clear() {
			m_temp.clear();
			m_valueMap.clear();
			m_cursorMap.clear();
			m_exceptionHandlerStack.clear();
			m_currentExceptions.clear();
			m_input = null;
			m_args = null;

			m_snapshotScope.init();
		}

		void setArguments(final TokenIterator[] context) {
			m_args = context;
		}

		void addVariable(final MutableVariable var) {
			// The first registration wins, and the stored Content is the variable's own content
			// object, so a repeated add keeps the existing binding.
			if (!m_valueMap.containsKey(var)) {
				m_valueMap.put(var, var.getContent());
			}
		}

		void removeVariable(final MutableVariable var) {
			m_valueMap.remove(var).reset();
		}

		/**
		 * Tracks the nesting depth n so that only top-level nodes get the identity check. Example:
		 * a persistent element with three children followed by a transient element stores one node
		 * token for the first, then the begin, child and end tokens of the second.
		 */
		void setValueUsingTemporary(final MutableVariable var, final TokenIterator value)
				throws XQueryException {
			m_temp.clear();
			int n = 0; // nesting-level.

			Token token;
			value.open();
			while (value.hasNext()) {
				token = value.next();

				// Update primitives never reach the binding; they are appended to the pending
				// update list.
				if (Token.Kind.isUpdatePrimitive(token)) {
					m_snapshotScope.addPrimitive(token);
					continue;
				}

				if (Token.Kind.isBegin(token)) {
					n += 1;
					if (n == 1) {
						// Check for identity.
						final NodeToken nodeToken = (NodeToken) token;
						if (nodeToken.getID() != null) {
							final Identifier id = nodeToken.getID();
							if (id.getDataSource().getKind() == DataSource.Kind.THICK) {
								// Level zero persistent node: store the node
								// itself and skip its content.
								final Token node = id.getDataSource().getNode(id);
								// Skipping the content and resetting n to 0 keeps the persistent
								// node's children out of the buffer, and it means no end token is
								// counted for that node.
								value.skipToNextNode();
								n = 0;
								token = node;
							}
						}
					}
				} else if (Token.Kind.isEnd(token)) {
					n -= 1;
				}

				m_temp.add(token);
			}
			value.close();

			// Passes the scratch buffer to the variable's content.
			setValueInPlace(var, m_temp);
		}

		TokenIterator getRunnableIterator(final ExpressionHandle eh) throws XQueryException {

			final TokenIterator ti = eh.getTokenIterator(m_ctx);
			// Checking after the iterator is created lets a kill that arrives during creation stop
			// the run before the iterator is used.
			died();
			return ti;
		}

		private void setValueInPlace(final MutableVariable var, final TokenBuffer value)
				throws XQueryException {
			m_valueMap.get(var).setBinding(value);
		}

		void setValue(MutableVariable var, Token value) throws XQueryException {
			m_valueMap.get(var).setBinding(value);
		}

		void setItem(MutableVariable var, TokenIterator value) throws XQueryException {
			final MutableVariable.Content con = m_valueMap.get(var);
			m_ii.bind(value);
			// Binding and then unbinding around setBinding limits the shared ItemIterator's link
			// to the cursor to the length of this call.
			con.setBinding(m_ii);
			m_ii.bind(null);
		}

		void addCursor(final Cursor cursor, final TokenIterator ti) {
			m_cursorMap.put(cursor, ti);
		}

		TokenIterator getTokenIteratorFor(final Cursor cursor) {
			return m_cursorMap.get(cursor);
		}

		TokenIterator removeCursor(final Cursor cursor) {
			return m_cursorMap.remove(cursor);
		}

		/**
		 * Each call returns a new iterator over the stored buffer.
		 */
		TokenIterator getValue(MutableVariable var) throws XQueryException {
			return getBinding(var).iterator();
		}

		TokenBuffer getBinding(final MutableVariable var) throws XQueryException {
			/*
			 * Access variable binding without nil check.
			 */
			return m_valueMap.get(var).getBinding();
		}

		LabelAwareUVMIterator getInput() {
			return m_input;
		}

		void setInput(LabelAwareUVMIterator input) {
			m_input = input;
		}

		void pushExceptionHandlers(final List<ExceptionHandler> exceptionHandlers) {
			// Clearing earlier exceptions for these handlers means a try block that is entered
			// again, for example inside a loop, starts with no recorded exception.
			m_exceptionHandlerStack.add(exceptionHandlers);
			for (ExceptionHandler eh : exceptionHandlers) {
				m_currentExceptions.remove(eh);
			}
		}

		List<ExceptionHandler> popExceptionHandlers() {
			final int cnt = m_exceptionHandlerStack.size();
			// Returns null on an empty stack, which the run loop treats as having no enclosing
			// handler.
			return cnt > 0 ? m_exceptionHandlerStack.remove(cnt - 1) : null;
		}

		public void setCurrentException(final ExceptionHandler eh, final XQueryException ex) {
			m_currentExceptions.put(eh, ex);
		}

		public XQueryException getCurrentException(final ExceptionHandler eh) {
			return m_currentExceptions.get(eh);
		}

		/*
		 * Object
		 */

		@Override
		public String toString() {
			// Writes one line per bound variable as $name=content; the FINEST logging uses this
			// through the interpreter's string form.
			final StringBuilder sb = new StringBuilder();
			for (final Iterator i = m_valueMap.keySet().iterator(); i.hasNext();) {
				final Variable var = (MutableVariable) i.next();
				sb.append('$').append(var.getName().canonicalString());
				sb.append("=").append(m_valueMap.get(var)).append('\n');
			}
			return sb.toString();
		}

		Set<MutableVariable> getBoundVars() {
			// HashMap's keySet is a live view, so later adds and removes show up in the returned
			// set.
			return m_valueMap.keySet();
		}
	}

	//DISABLED
	private static boolean allVarsSet(final Set<Variable> vars, final Expression expression) {
		// Check variable reference.
		if (expression instanceof VariableRef) {
			// Asserts that each variable reference in the expression tree names a variable in the
			// given set, recursing through all children.
			VariableRef vr = (VariableRef) expression;
			assert vars.contains(vr.getVariable()) : expression;
		}
		// Get child expressions.
		List children = expression.getChildren();
		for (int i = 0; i < children.size(); i++)
			allVarsSet(vars, (Expression) children.get(i));
		// Returns true unconditionally so that the call can be placed inside an assert statement.
		return true;
	}

}
