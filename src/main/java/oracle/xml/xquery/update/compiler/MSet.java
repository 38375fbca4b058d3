/*
 * Instruction that assigns an input expression to a mutable variable, like LSet, but also keeps
 * two boolean options as bits of one byte. When type propagation is on and type checking of the
 * input succeeds, the variable's type is replaced by the input's inferred return type. The
 * semantic checker treats MSet on its own path: when side effects are allowed and the input is a
 * first-order expression, only that expression's arguments are checked.
 */
package oracle.xml.xquery.update.compiler;

import java.util.Set;

import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.update.compiler.tools.Tools;
import oracle.xml.xquery.update.rewriting.UVMCopyContext;

public class MSet extends Instruction {
	
	/**
	 * Bit 0x1 of m_flags; when set, typeCheck copies the input's return type onto the variable.
	 */
	private static final byte PROPAGATE_TYPE = 0x1;
	/**
	 * Bit 0x2 of m_flags, read and written only through isInvokeProcedureOnly and
	 * setInvokeProcedureOnly.
	 */
	private static final byte PROC_INVOKE_ONLY = 0x2;
	
	private ExpressionHandle m_input;
	private MutableVariable m_variable;
	private byte m_flags;
	
	public MSet(ExpressionHandle input, MutableVariable output, boolean propagatesType) {
		m_input = input;
		m_variable = output;
		// Flags start cleared, so the following call leaves 0 for false and 0x1 for true.
		m_flags = 0;
		setPropagatesType(propagatesType);
	}
	
	@Override
	public Instruction copy(UVMCopyContext copyContext) {
		MutableVariable v = Tools.getSubstituteFor(copyContext, m_variable);
		copyContext.getCloningContext().setClone(m_variable.getContent(), v.getContent());
		ExpressionHandle input = Tools.copy(copyContext, m_input);
		// Both the propagate-type flag and the procedure-only flag are carried into the copy.
		MSet instruction = new MSet(input, v, this.propagatesType());
		instruction.setInvokeProcedureOnly(this.isInvokeProcedureOnly());
		copyTo(instruction);
		return instruction;
	}
	
	public byte getInstructionKind() {
		return Instruction.MSET;
	}
	
	public void accept(InstructionVisitor visitor) {
		visitor.visitMSet(this);
	}
	
	@Override
	public void extractOutputVariables(Set<MutableVariable> vars) {
		vars.add(m_variable);
	}
	
	@Override
	public void extractExpressionHandles(Set<ExpressionHandle> exprHandles) {
		exprHandles.add(m_input);
	}

	public ExpressionHandle getInput() {
		return m_input;
	}
	
	public MutableVariable getOutputVariable() {
		return m_variable;
	}
	
	@Override
	public String toString() {
		return "mset " + m_variable + " {" + m_input + "}";
	}

	@Override
	public boolean typeCheck(TypeChecker typeChecker) throws XQueryException {
		// The type is propagated only after a successful check, so a failing input leaves the
		// variable's previous type unchanged; the check result is returned either way.
		boolean typeCheckResult = typeChecker.typeCheck(m_input.getExpression());
		if (typeCheckResult && propagatesType())
			m_variable.setType(typeChecker.returnType(m_input.getExpression()));
		return typeCheckResult;
	}

	public void setInvokeProcedureOnly(boolean isProcedureOnly) {
		setFlag(PROC_INVOKE_ONLY, isProcedureOnly);
	}
	
	public boolean isInvokeProcedureOnly() {
		return (m_flags & PROC_INVOKE_ONLY) != 0;
	}
	
	public void setPropagatesType(boolean propagateType) {
		setFlag(PROPAGATE_TYPE, propagateType);
	}

	public boolean propagatesType() {
		return (m_flags & PROPAGATE_TYPE) != 0;
	}
	
	/**
	 * Sets or clears one bit and leaves the other alone: from 0x1, setting PROC_INVOKE_ONLY gives
	 * 0x3, and clearing it again gives 0x3 & ~0x2 = 0x1.
	 */
	private void setFlag(byte flag, boolean value) {
		if (value)
			m_flags |= flag;
		else 
			m_flags &= ~flag;
	}
}
