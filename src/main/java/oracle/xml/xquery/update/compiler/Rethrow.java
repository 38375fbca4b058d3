/*
 * Instruction that refers to one exception handler and has no expressions and no output variables.
 * Copying swaps in the copy context's substitute for the handler. Type checking always succeeds.
 */
package oracle.xml.xquery.update.compiler;

import java.util.Set;

import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.update.rewriting.UVMCopyContext;

public class Rethrow extends Instruction {

	private ExceptionHandler m_handler;

	public Rethrow(ExceptionHandler handler) {
		m_handler = handler;
	}
	
	@Override
	public Instruction copy(UVMCopyContext copyContext) {
		Rethrow instruction = new Rethrow(copyContext.getSubstituteFor(m_handler));
		copyTo(instruction);
		return instruction;
	}
	
	public byte getInstructionKind() {
		return Instruction.RETHROW;
	}
	
	public void accept(InstructionVisitor visitor) {
		visitor.visitRethrow(this);
	}

	/**
	 * Reports no output variables.
	 */
	@Override
	public void extractOutputVariables(Set<MutableVariable> vars) {
	}

	public ExceptionHandler getHandler() {
		return m_handler;
	}
	
	@Override
	public String toString() {
		return "rethrow " + m_handler;
	}

	@Override
	public boolean typeCheck(TypeChecker typeChecker) throws XQueryException {
		// nothing to be done
		return true;
	}
	
}
