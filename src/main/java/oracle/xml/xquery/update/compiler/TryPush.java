/*
 * Instruction that carries an ordered list of exception handlers. Copying builds a new list with
 * each handler replaced by the copy context's substitute, in the same order. Output-variable
 * extraction is delegated to every handler, so whatever variables the handlers report count as
 * outputs of this instruction.
 */
package oracle.xml.xquery.update.compiler;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.update.rewriting.UVMCopyContext;

public class TryPush extends Instruction {

	private List<ExceptionHandler> m_handlers;

	public TryPush(List<ExceptionHandler> handlers) {
		m_handlers = handlers;
	}

	@Override
	public Instruction copy(UVMCopyContext copyContext) {
		List<ExceptionHandler> clones = new ArrayList<ExceptionHandler>();
		for (ExceptionHandler handler : m_handlers)
			clones.add(copyContext.getSubstituteFor(handler));
		TryPush instruction = new TryPush(clones);
		copyTo(instruction);
		return instruction;
	}

	@Override
	public byte getInstructionKind() {
		return Instruction.TRYPUSH;
	}

	@Override
	public void accept(InstructionVisitor visitor) {
		visitor.visitTryPush(this);
	}

	@Override
	public void extractOutputVariables(Set<MutableVariable> vars) {
		for (ExceptionHandler h : m_handlers) {
			h.extractOutputVariables(vars);
		}
	}
	
	public List<ExceptionHandler> getHandlers() {
		return m_handlers;
	}
	
	@Override
	public String toString() {
		return "trypush " + m_handlers;
	}

	@Override
	public boolean typeCheck(TypeChecker typeChecker) throws XQueryException {
		// no expressions to type check
		return true;
	}

}
