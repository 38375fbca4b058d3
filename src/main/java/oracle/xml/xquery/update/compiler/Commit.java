/*
 * An instruction carrying only a source location. It has no cursor, label or variable to
 * substitute, so copying returns the same instance. Type checking always succeeds.
 */
package oracle.xml.xquery.update.compiler;

import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.update.rewriting.UVMCopyContext;

/**
 * Commits the changes issued so far.
 */
public class Commit extends Instruction {

    /**
     * Initializes required data.
     */
    public Commit(XQuerySourceLocation source) {
    	super(source);
    }

    /**
     * Accepts the instruction visitor.
     */
    @Override
    public void accept(InstructionVisitor visitor) {
        visitor.visitCommit(this);
    }

    /**
     * @see oracle.xml.xquery.update.compiler.Instruction#copy(oracle.xml.xquery.update.rewriting.UVMCopyContext)
     */
    @Override
    public Instruction copy(UVMCopyContext context) {
        // Both the original and the copied program then hold this one object, source location
        // included.
        return this;
    }

    @Override
    public byte getInstructionKind() {
        return COMMIT;
    }

	@Override
	public boolean typeCheck(TypeChecker tc) throws XQueryException {
		// No expression to check.
		return true;
	}
    
    @Override
    public String toString() {
        return "commit";
    }
}
