/*
 * Instruction carrying a single Label and no expressions. Copying swaps in the copy context's
 * substitute for the label, and type checking always succeeds.
 */
package oracle.xml.xquery.update.compiler;

import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.update.rewriting.UVMCopyContext;

public class SetLabel extends Instruction {
	
	Label m_label;

	public SetLabel(Label label) {
		m_label = label;
	}

	@Override
	public Instruction copy(UVMCopyContext copyContext) {
		SetLabel instruction = new SetLabel(copyContext.getSubstituteFor(m_label));
		copyTo(instruction);
		return instruction;
	}

	@Override
	public byte getInstructionKind() {
		return Instruction.SETLABEL;
	}

	@Override
	public void accept(InstructionVisitor visitor) {
		visitor.visitSetLabel(this);
	}
	
	public Label getLabel() {
		return m_label;
	}
	
	@Override
	public String toString() {
		return "setlabel " + m_label;
	}

	@Override
	public boolean typeCheck(TypeChecker typeChecker) throws XQueryException {
		// no expressions to type check
		return true;
	}

}
