/*
 * Marks where in the XQuery script the following instructions come from, pairing a source location
 * with a static context. Copying substitutes nothing, so the copy points at the same context
 * object. Type checking succeeds at once because the instruction holds no expression or variable.
 */
package oracle.xml.xquery.update.compiler;

import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.update.rewriting.UVMCopyContext;
import oracle.xml.xquery.xdbc.Context;

/**
 * Sets the location in the XQuery script for the next instructions. 
 */
public class At extends Instruction {

	Context m_staticCtx;
	
	public At(XQuerySourceLocation source, Context context) {
		super(source);
		m_staticCtx = context;
	}

	@Override
	public Instruction copy(UVMCopyContext context) {
		// The location goes through the constructor here, so copyTo is not needed.
		return new At(getSourceLocation(), m_staticCtx);
	}

	@Override
	public byte getInstructionKind() {
		return AT;
	}

	@Override
	public void accept(InstructionVisitor visitor) {
		visitor.visitAt(this);
	}

	@Override
	public boolean typeCheck(TypeChecker tc) throws XQueryException {
		return true;
	}

	public Context getContext() {
		return m_staticCtx;
	}
    
    @Override
    public String toString() {
        return "at " + getSourceLocation();
    }
}
