/*
 * Opens a cursor over the result of an input expression. Type checking runs the checker on that
 * expression and, on success, sets the cursor's return type, which CGet later hands to its output
 * variable. copy copies the expression handle through Tools and substitutes the cursor.
 */
package oracle.xml.xquery.update.compiler;

import java.util.Set;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.update.compiler.tools.Tools;
import oracle.xml.xquery.update.rewriting.UVMCopyContext;

/**
 * Opens the cursor over the input expression.
 *  
 */
public class COpen extends Instruction {

    private ExpressionHandle m_input;

    private Cursor m_cursor;

    public COpen(ExpressionHandle input, Cursor cursor) {
        m_input = input;
        m_cursor = cursor;
    }

    @Override
    public Instruction copy(UVMCopyContext context) {
        // Copies the handle rather than sharing it, so the copy's cached optimized form and
        // iterator are its own.
        ExpressionHandle newInput = Tools.copy(context, m_input);
        Cursor newCursor = context.getSubstituteFor(m_cursor);
        Instruction instruction = new COpen(newInput, newCursor);
        super.copyTo(instruction);
        return instruction;
    }

    @Override
    public byte getInstructionKind() {
        return COPEN;
    }

    @Override
    public void accept(InstructionVisitor visitor) {
        visitor.visitCOpen(this);
    }

    /**
     * The input is the only expression this instruction contributes.
     */
    public void extractExpressionHandles(Set<ExpressionHandle> expressionHandles) {
        expressionHandles.add(m_input);
    }

    public ExpressionHandle getInput() {
        return m_input;
    }

    public Cursor getCursor() {
        return m_cursor;
    }
    
    public String toString() {
        return "copen " + m_cursor + " " + m_input;
    }

    @Override
	public boolean typeCheck(TypeChecker tc) throws XQueryException {
    	Expression inputExpr = m_input.getExpression();
        boolean checked = tc.typeCheck(inputExpr);
        if(checked) {
        	// The prime type drops the occurrence indicator, so for an input typed element()* the
        	// cursor yields element(), one item per row. On failure the cursor keeps its previous
        	// type and false is returned.
        	m_cursor.setReturnType(inputExpr.returnType(true).primeType());
        }
        return checked;
    }
}
