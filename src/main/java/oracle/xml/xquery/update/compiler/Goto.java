/*
 * Jumps unconditionally to a label. Copying substitutes the label through the copy context, so a
 * duplicated block jumps within itself, and copyTo carries the source location. Type checking
 * always succeeds since no expression is involved.
 */
package oracle.xml.xquery.update.compiler;

import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.update.rewriting.UVMCopyContext;

/**
 * Unconditioned execution flow change to a given instruction.
 * 
 */
public class Goto extends Instruction {

    private Label m_label;

    public Goto(Label label) {
        m_label = label;
    }

    @Override
    public Instruction copy(UVMCopyContext context) {
        // The substitute label must be the one placed in the copied code, or the jump leaves the
        // copy.
        Label newLabel = context.getSubstituteFor(m_label);
        Instruction instruction = new Goto(newLabel);
        super.copyTo(instruction);
        return instruction;
    }

    @Override
    public byte getInstructionKind() {
        return GOTO;
    }

    @Override
    public void accept(InstructionVisitor visitor) {
        visitor.visitGoto(this);
    }

    public Label getLabel() {
        return m_label;
    }

    public String toString() {
        return "goto " + m_label;
    }

    @Override
	public boolean typeCheck(TypeChecker tc) throws XQueryException {
        return true;
    }
}
