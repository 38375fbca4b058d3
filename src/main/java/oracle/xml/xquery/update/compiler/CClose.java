/*
 * Closes a cursor and holds nothing but that cursor. copy swaps it for whatever cursor the copy
 * context substitutes, so a duplicated block closes its own cursor, and copyTo carries the source
 * location across.
 */
package oracle.xml.xquery.update.compiler;

import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.update.rewriting.UVMCopyContext;

/**
 * Closes the cursor.
 * 
 */
public class CClose extends Instruction {

    private Cursor m_cursor;

    public CClose(Cursor cursor) {
        m_cursor = cursor;
    }

    @Override
    public Instruction copy(UVMCopyContext context) {
        Cursor newCursor = context.getSubstituteFor(m_cursor);
        Instruction instruction = new CClose(newCursor);
        super.copyTo(instruction);
        return instruction;
    }

    @Override
    public byte getInstructionKind() {
        return CCLOSE;
    }

    @Override
    public void accept(InstructionVisitor visitor) {
        visitor.visitCClose(this);
    }

    public Cursor getCursor() {
        return m_cursor;
    }

    @Override
    public String toString() {
        return "cclose " + m_cursor;
    }
    
    @Override
	public boolean typeCheck(TypeChecker tc) {
        // Nothing to type: there is no expression and no output variable.
        return true;
    }
}
