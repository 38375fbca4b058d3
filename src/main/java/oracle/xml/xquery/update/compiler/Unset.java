/*
 * Represents an instruction that unsets a mutable variable. Copying maps the variable to its
 * substitute from the copy context and records the old and new contents as a clone pair. Visitors
 * dispatch through visitUnset, and type checking always succeeds.
 */
package oracle.xml.xquery.update.compiler;

import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.update.compiler.tools.Tools;
import oracle.xml.xquery.update.rewriting.UVMCopyContext;

public class Unset extends Instruction {

    private MutableVariable m_variable;

    public Unset(MutableVariable variable) {
        m_variable = variable;
    }

    public Instruction copy(UVMCopyContext ctx) {
        MutableVariable v2 = Tools.getSubstituteFor(ctx, m_variable);

        // clone the variable content
        ctx.getCloningContext().setClone(m_variable.getContent(),
                                         v2.getContent());

        Unset unsetInst = new Unset(v2);
        // copyTo moves the base Instruction state onto the new instance, which UnsetLabel.copy
        // does not do.
        super.copyTo(unsetInst);
        return unsetInst;
    }

    public byte getInstructionKind() {
        return Instruction.UNSET;
    }

    public void accept(InstructionVisitor visitor) {
        visitor.visitUnset(this);
    }

    public MutableVariable getVariable() {
        return m_variable;
    }

    public String toString() {
        return "unset " + m_variable;
    }

    /**
     * Returns true without inspecting the checker, so an unset never fails type checking.
     */
    public boolean typeCheck(TypeChecker tc)
        throws XQueryException {
        // NOP
        return true;
    }
}
