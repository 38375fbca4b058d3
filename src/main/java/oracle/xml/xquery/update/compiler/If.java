/*
 * Jumps to a label when a condition expression holds. copy substitutes the label and copies the
 * condition handle through Tools, so the copy has its own cached optimized form and iterator. The
 * condition is the only expression it reports. Unlike COpen, typeCheck does not run the checker on
 * that condition.
 */
package oracle.xml.xquery.update.compiler;

import java.util.Set;

import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.update.compiler.tools.Tools;
import oracle.xml.xquery.update.rewriting.UVMCopyContext;

/**
 * Execution flow change to a given instruction if the condition evaluates to
 * true.
 * 
 */
public class If extends Instruction {

    private ExpressionHandle m_condition;

    private Label m_label;

    public If(ExpressionHandle condition, Label label) {
        m_condition = condition;
        m_label = label;
    }

    @Override
	public Instruction copy(UVMCopyContext context) {
        // The target label is swapped for the copy context's substitute, so a duplicated branch
        // lands inside its own copy.
        Label newLabel = context.getSubstituteFor(m_label);
        ExpressionHandle newCondition = Tools.copy(context, m_condition);
        Instruction instruction = new If(newCondition, newLabel);
        super.copyTo(instruction);
        return instruction;
    }

    @Override
    public byte getInstructionKind() {
        return IF;
    }

    @Override
    public void accept(InstructionVisitor visitor) {
        visitor.visitIf(this);
    }

    /**
     * Reports the condition so passes that gather expression handles include it.
     */
    public void extractExpressionHandles(Set<ExpressionHandle> expressionHandles) {
        expressionHandles.add(m_condition);
    }

    public ExpressionHandle getCondition() {
        return m_condition;
    }

    public Label getLabel() {
        return m_label;
    }

    public String toString() {
        return "if " + m_condition + " " + m_label;
    }

    @Override
	public boolean typeCheck(TypeChecker tc) throws XQueryException {
        // Succeeds without checking the condition.
        return true;
    }
}
