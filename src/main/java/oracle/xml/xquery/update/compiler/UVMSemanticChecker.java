/*
 * Checks the expression categories of a UVM routine's instructions through
 * ExpressionCategoryChecker, as a side effect of iteration. A private iterator wraps another
 * UVMIterator, checks each instruction as it passes and keeps an error flag that, once set, stays
 * set. semanticCheck drains that iterator and reports whether no error was seen. The Routine
 * overload follows the same XQSE-only, error-flagging pattern as UVMRoutineTypeChecker and passes
 * the routine's own hasSideEffects value as the side-effect permission.
 */
package oracle.xml.xquery.update.compiler;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ExpressionCategoryChecker;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.operators.ImplementationDetails;
import oracle.xml.xquery.operators.Routine;
import oracle.xml.xquery.operators.XQSEImplementationDetails;

public final class UVMSemanticChecker {

	private UVMSemanticChecker() {
	}
	
	public static boolean semanticCheck(Routine routine) throws XQueryException {
		final ImplementationDetails details = routine.getImplementationDetails();
		if (details.getImplementation() != ImplementationDetails.Implementation.XQSE) {
			throw new IllegalArgumentException(
					"Unexpected routine kind: " + details.getImplementation());
		} else {
			final XQSEImplementationDetails xqseDetails = (XQSEImplementationDetails) details;
			if (xqseDetails.hasErrors()) {
				return false;
			} else {
				try {
					// The routine's side-effect status decides whether an MSet with a first-order
					// input has only its arguments checked.
					if (semanticCheck(xqseDetails.getNormalizedRoutine(), routine.hasSideEffects())) {
						return true;
					} else {
						xqseDetails.setHasErrors(true);
						return false;
					}
				} catch (XQueryException ex) {
					xqseDetails.setHasErrors(true);
					throw ex;
				}
			}
		}
	}

	/**
	 * Returns true only if no category check failed; an empty routine yields true.
	 */
	public static boolean semanticCheck(UVMRoutine routine, boolean allowSideEffects) 
		throws XQueryException {
		
		final UVMSemanticCheckingIterator scIterator = new UVMSemanticCheckingIterator(
				routine.createIterator(), allowSideEffects);
		
		while (scIterator.next() != null) {
			// do nothing, the semantic check happens as a side-effect of the UVMIterator implementation
		}
	
		return !scIterator.hadErrors();
	}
	
	/**
	 * The returned iterator yields the input's instructions unchanged while checking them; its
	 * error flag cannot be reached through the UVMIterator type.
	 */
	public static UVMIterator createSemanticCheckingUVMIterator(
			UVMIterator input, boolean allowSideEffects) {
		return new UVMSemanticCheckingIterator(input, allowSideEffects);
	}
	
	private static final class UVMSemanticCheckingIterator implements UVMIterator {
		
		private final UVMIterator m_input;
		private final boolean m_allowSideEffectingOperators;
		
		private final Set<ExpressionHandle> m_exprHandles;
		/**
		 * Only ever set, never cleared, so a single failure anywhere makes the whole pass fail.
		 */
		private boolean m_hadErrors;
		
		private UVMSemanticCheckingIterator(
				UVMIterator input, boolean allowSideEffectingOperators) {
			assert input != null;
			
			m_input = input;
			m_allowSideEffectingOperators = allowSideEffectingOperators;
			
			m_exprHandles = new HashSet<ExpressionHandle>();
		}
		
		public Instruction next() throws XQueryException {	
			final Instruction nextInstr = m_input.next();
			// A null from the input marks the end and is passed through without any check.
			if (nextInstr != null) {
				// kind 1 is an mset instruction
				if (nextInstr.getInstructionKind() == Instruction.MSET) {
					semanticCheckMSet((MSet) nextInstr);				
				} else {
					semanticCheckInstruction(nextInstr);
				}
			}
			
			return nextInstr;
		}
		
		private void semanticCheckInstruction(Instruction instr) throws XQueryException {
			// The shared set is cleared first, so handles from one instruction are never rechecked
			// with the next.
			m_exprHandles.clear();
			
			instr.extractExpressionHandles(m_exprHandles);
			for (ExpressionHandle handle : m_exprHandles) {
				final boolean semanticCheckOK = ExpressionCategoryChecker.categoryCheck(
						handle.getExpression());
				// Failures are recorded but do not stop the loop, so every handle is checked.
				m_hadErrors |= !semanticCheckOK;
			}
		}
		
		private void semanticCheckMSet(MSet mset) throws XQueryException {
			boolean semanticCheckOK;
			
			// When side effects are allowed and the input is a first-order expression, that
			// expression itself is exempt and each of its arguments is checked; otherwise the
			// whole input is checked.
			final Expression setInput = mset.getInput().getExpression();
			// kind 2 is a first-order expression
			if (m_allowSideEffectingOperators &&
					setInput.getExpressionKind() == Expression.FIRSTORDER) {
				final List<Expression> args = ((FirstOrderExpression) setInput).getArguments();
				for (Expression arg : args) {
					semanticCheckOK = ExpressionCategoryChecker.categoryCheck(arg);
					m_hadErrors |= !semanticCheckOK;					
				}
			} else {
				semanticCheckOK = ExpressionCategoryChecker.categoryCheck(setInput);
				m_hadErrors |= !semanticCheckOK;				
			}
		}
		
		public boolean hadErrors() {
			return m_hadErrors;
		}
	}
	
}
