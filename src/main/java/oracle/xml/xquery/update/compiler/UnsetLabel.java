/*
 * Represents an instruction that unsets a label. copy builds a new instance over the label that
 * the copy context substitutes, visitors dispatch through visitUnsetLabel, and type checking
 * always succeeds.
 */
package oracle.xml.xquery.update.compiler;

import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.update.rewriting.UVMCopyContext;

public class UnsetLabel extends Instruction {

    Label m_label;

    public UnsetLabel(Label label) {
        m_label = label;
    }

    /**
     * Only the substituted label is carried over; copyTo is not called here.
     */
    public Instruction copy(UVMCopyContext ctx) {
        Label copiedLabel = ctx.getSubstituteFor(m_label);
        UnsetLabel unsetLabelInst = new UnsetLabel(copiedLabel);
        return unsetLabelInst;
    }

    public byte getInstructionKind() {
        return Instruction.UNSETLABEL;
    }

    public void accept(InstructionVisitor visitor) {
        visitor.visitUnsetLabel(this);
    }

    public Label getLabel() {
        return m_label;
    }

    public String toString() {
        return "unsetlabel " + m_label;
    }

    public boolean typeCheck(TypeChecker tc) throws XQueryException {
        return true;
    }
}
