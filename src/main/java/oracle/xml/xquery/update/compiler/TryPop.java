/*
 * Instruction with no operands whose type check always succeeds.
 */
package oracle.xml.xquery.update.compiler;

import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.update.rewriting.UVMCopyContext;

public class TryPop extends Instruction {
	
	public TryPop() {	
	}
	
	@Override
	public Instruction copy(UVMCopyContext copyContext) {
		return this;
	}

	@Override
	public byte getInstructionKind() {
		return Instruction.TRYPOP;
	}

	@Override
	public void accept(InstructionVisitor visitor) {
		visitor.visitTryPop(this);
	}

	@Override
	public String toString() {
		return "trypop";
	}

	@Override
	public boolean typeCheck(TypeChecker typeChecker) throws XQueryException {
		// nothing to be done
		return true;
	}

}
