/*
 * Instruction that lists several mutable variables and has no expression of its own. Copying
 * substitutes each variable in order and records each Content as cloned to its substitute's
 * Content. Extraction reports all listed variables as outputs, and type checking always succeeds.
 */
package oracle.xml.xquery.update.compiler;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.update.compiler.tools.Tools;
import oracle.xml.xquery.update.rewriting.UVMCopyContext;

public class PAlloc extends Instruction {
	
	private List<MutableVariable> m_variables;

	public PAlloc(List<MutableVariable> variables) {
		// The caller's list is stored as given, so later changes to it show through getVariables.
		m_variables = variables;
	}
	
	@Override
	public Instruction copy(UVMCopyContext copyContext) {
		// A fresh list is built so the copy never shares the original's list; order is kept, so
		// [a, b] becomes [a', b'].
		List<MutableVariable> vs = new ArrayList<MutableVariable>();
		for (MutableVariable v : m_variables) {
			MutableVariable vsubst = Tools.getSubstituteFor(copyContext, v);
			copyContext.getCloningContext().setClone(v.getContent(), vsubst.getContent());
			vs.add(vsubst);
		}
		PAlloc instruction = new PAlloc(vs);
		copyTo(instruction);
		return instruction;
	}

	public byte getInstructionKind() {
		return Instruction.PALLOC;
	}
	
	public void accept(InstructionVisitor visitor) {
		visitor.visitPAlloc(this);
	}
	
	@Override
	public void extractOutputVariables(Set<MutableVariable> vars) {
		vars.addAll(m_variables);
	}
	
	public List<MutableVariable> getVariables() {
		return m_variables;
	}

	@Override
	public String toString() {
		return "palloc " + m_variables;
	}

	@Override
	public boolean typeCheck(TypeChecker typeChecker) throws XQueryException {
		// nothing to be done
		return true;
	}
}
