/*
 * Reads the cursor's current row into a mutable variable. Type checking gives the variable the
 * cursor's return type, which COpen sets from its input, so the COpen for the same cursor has to
 * be type-checked first. copy substitutes both the cursor and the variable.
 */
package oracle.xml.xquery.update.compiler;

import java.util.Set;

import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.update.compiler.tools.Tools;
import oracle.xml.xquery.update.rewriting.UVMCopyContext;

/**
 * Retrieves the current cursor row into the output variable.
 * 
 */
public class CGet extends Instruction {

    private Cursor m_cursor;

    private MutableVariable m_outputVariable;

    public CGet(Cursor cursor, MutableVariable outputVariable) {
        m_cursor = cursor;
        m_outputVariable = outputVariable;
    }

    @Override
    public Instruction copy(UVMCopyContext context) {
        Cursor newCursor = context.getSubstituteFor(m_cursor);
        MutableVariable newVariable = Tools.getSubstituteFor(context, m_outputVariable);
        // Records the new variable's content as the clone of the old one in the cloning context,
        // so objects cloned later with that context can map one to the other.
        context.getCloningContext().setClone(m_outputVariable.getContent(), newVariable.getContent());
        Instruction instruction = new CGet(newCursor, newVariable);
        super.copyTo(instruction);
        return instruction;
    }

    @Override
    public byte getInstructionKind() {
        return CGET;
    }

    @Override
    public void accept(InstructionVisitor visitor) {
        visitor.visitCGet(this);
    }

    /**
     * The row target is the only variable this instruction writes.
     */
    public void extractOutputVariables(Set<MutableVariable> output) {
        output.add(m_outputVariable);
    }

    public Cursor getCursor() {
        return m_cursor;
    }

    public MutableVariable getOutputVariable() {
        return m_outputVariable;
    }

    @Override
    public String toString() {
        return "cget " + m_outputVariable + " " + m_cursor;
    }

    @Override
	public boolean typeCheck(TypeChecker tc) {
    	// If COpen has not type-checked yet, this copies the cursor's constructor type, which is
    	// ITEM for a cursor built from a name only.
    	m_outputVariable.setType(m_cursor.returnType());
        return true;
    }
}
