/*
 * Instruction that assigns the value of one input expression to a mutable variable. Copying remaps
 * the variable and its Content through the copy context. Extraction reports the variable as output
 * and the input as its expression handle. Type checking covers only the input.
 */
package oracle.xml.xquery.update.compiler;

import java.util.Set;

import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.update.compiler.tools.Tools;
import oracle.xml.xquery.update.rewriting.UVMCopyContext;

public class LSet extends Instruction {
	
	/**
	 * The expression whose value is assigned; it is the only expression this instruction reports
	 * or type-checks.
	 */
	private ExpressionHandle m_input;
	private MutableVariable m_variable;
	
	public LSet(ExpressionHandle input, MutableVariable output) {
		m_input = input;
		m_variable = output;
	}
	
	@Override
	public Instruction copy(UVMCopyContext copyContext) {
		MutableVariable v = Tools.getSubstituteFor(copyContext, m_variable);
		copyContext.getCloningContext().setClone(m_variable.getContent(), v.getContent());
		ExpressionHandle input = Tools.copy(copyContext, m_input);
		LSet instruction = new LSet(input, v);
		copyTo(instruction);
		return instruction;
	}
	
	public byte getInstructionKind() {
		return Instruction.LSET;
	}
	
	public void accept(InstructionVisitor visitor) {
		visitor.visitLSet(this);
	}
	
	@Override
	public void extractOutputVariables(Set<MutableVariable> vars) {
		vars.add(m_variable);
	}
	
	@Override
	public void extractExpressionHandles(Set<ExpressionHandle> exprHandles) {
		exprHandles.add(m_input);
	}

	public ExpressionHandle getInputExpression() {
		return m_input;
	}
	
	public MutableVariable getOutputVariable() {
		return m_variable;
	}
	
	@Override
	public String toString() {
		return "lset " + m_variable + " {" + m_input + "}";
	}

	@Override
	public boolean typeCheck(TypeChecker typeChecker) throws XQueryException {
		return typeChecker.typeCheck(m_input.getExpression());
	}
	
}
