/*
 * Instruction that yields a value expression. It is built either from a mutable variable, in which
 * case the expression is a reference to that variable and the variable is remembered, or from an
 * expression directly, which leaves the variable null. The value expression is its only handle and
 * the only thing type-checked.
 */
package oracle.xml.xquery.update.compiler;

import java.util.Set;

import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.update.compiler.tools.Tools;
import oracle.xml.xquery.update.rewriting.UVMCopyContext;

public class Return extends Instruction {

	ExpressionHandle m_value;
	MutableVariable m_var;
	
	public Return(MutableVariable valueVar) {
		// The expression constructor sets m_var to null, so the variable must be assigned after
		// this delegation; reversing the order would lose it.
		this(new ExpressionHandle(valueVar.createRef(), false));
		m_var = valueVar;
	}
	
	public Return(ExpressionHandle value) {
		m_value = value;
		m_var = null;
	}
	
	@Override
	public Instruction copy(UVMCopyContext copyContext) {
		ExpressionHandle eh = Tools.copy(copyContext, m_value);
		Return instruction = new Return(eh);
		copyTo(instruction);
		// The variable is set after construction because the constructor used here resets m_var to
		// null; it is looked up in the copy context's variable substitution.
		instruction.m_var = (MutableVariable) copyContext.getVariableSubstitution().get(m_var);
		return instruction;
	}
	
	public byte getInstructionKind() {
		return Instruction.RETURN;
	}

	public void accept(InstructionVisitor visitor) {
		visitor.visitReturn(this);
	}
	
	@Override
	public void extractExpressionHandles(Set<ExpressionHandle> exprHandles) {
		exprHandles.add(m_value);
	}
	
	/**
	 * Returns null for instances built from a plain expression.
	 */
	public MutableVariable getOutputVariable() {
		return m_var;
	}

	public ExpressionHandle getValue() {
		return m_value;
	}
	
	@Override
	public String toString() {
		return "return " + m_value;
	}

	@Override
	public boolean typeCheck(TypeChecker typeChecker) throws XQueryException {
		return typeChecker.typeCheck(m_value.getExpression());
	}
	
}
