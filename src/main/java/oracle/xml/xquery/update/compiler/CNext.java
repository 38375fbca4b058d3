/*
 * Advances a cursor and stores whether a row was reached in a mutable variable. Copying
 * substitutes the cursor and the variable and maps the old variable content to the new one. The
 * output is always typed boolean, so unlike CGet its type does not depend on COpen being checked
 * first.
 */
package oracle.xml.xquery.update.compiler;

import java.util.Set;

import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.update.compiler.tools.Tools;
import oracle.xml.xquery.update.rewriting.UVMCopyContext;

/**
 * Moves the cursor to the next row. The output variable holds a boolean
 * result.
 * 
 */
public class CNext extends Instruction {

    private Cursor m_cursor;

    private MutableVariable m_outputVariable;

    public CNext(Cursor cursor, MutableVariable outputVariable) {
        m_cursor = cursor;
        m_outputVariable = outputVariable;
    }

    @Override
    public Instruction copy(UVMCopyContext context) {
        Cursor newCursor = context.getSubstituteFor(m_cursor);
        MutableVariable newVariable = Tools.getSubstituteFor(context, m_outputVariable);
        // Maps the old variable content to the new one in the cloning context, so later clones
        // made with this context refer to the substitute.
        context.getCloningContext().setClone(m_outputVariable.getContent(), newVariable.getContent());
        Instruction instruction = new CNext(newCursor, newVariable);
        super.copyTo(instruction);
        return instruction;
    }

    @Override
    public byte getInstructionKind() {
        return CNEXT;
    }

    @Override
    public void accept(InstructionVisitor visitor) {
        visitor.visitCNext(this);
    }

    /**
     * The boolean flag is the only variable written here.
     */
    public void extractOutputVariables(Set<MutableVariable> outputVariables) {
        outputVariables.add(m_outputVariable);
    }

    public Cursor getCursor() {
        return m_cursor;
    }

    public MutableVariable getOutputVariable() {
        return m_outputVariable;
    }

    @Override
    public String toString() {
        return "cnext " + m_outputVariable + " " + m_cursor;
    }

    @Override
	public boolean typeCheck(TypeChecker tc) {
    	// Fixed as boolean whatever rows the cursor yields.
    	m_outputVariable.setType(XQueryType.BOOLEAN);
        return true;
    }
}
