package oracle.xml.xquery.update.compiler;

import java.util.Set;

import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.update.rewriting.UVMCopyContext;

/**
 * The Instruction class is a base class for all the instructions that together
 * form the UVM language. The Instruction class provides interfaces necessary to
 * modify it within different processing passes.
 * 
 */
public abstract class Instruction {

    /**
     * Instruction kinds.
     */
    public static final byte LSET = 0;

    /**
     * Kind codes are not contiguous, because 10 and 11 are unused; a switch on them must not
     * assume a dense range.
     */
    public static final byte MSET = 1;

    public static final byte UNSET = 2;

    public static final byte COPEN = 3;

    public static final byte CCLOSE = 4;

    public static final byte CNEXT = 5;

    public static final byte CGET = 6;

    public static final byte GOTO = 7;

    public static final byte IF = 8;

    public static final byte RETHROW = 9;
    
    public static final byte TRYPUSH = 12;
    
    public static final byte TRYPOP = 13;

    public static final byte PALLOC = 14;
    
    public static final byte SETLABEL = 15;
    
    public static final byte UNSETLABEL = 16;

    public static final byte RETURN = 17;
    
    public static final byte COMMIT = 18;
    
    public static final byte AT = 19;
    
    /**
     * May be null when an instruction is built with the no-argument constructor and no location is
     * set later.
     */
    XQuerySourceLocation m_sourceLocation;
    
    protected Instruction() {}
    
    protected Instruction(XQuerySourceLocation source) {
    	m_sourceLocation = source;
    }

    /**
     * Get a copy of the instruction.
     */
    abstract public Instruction copy(UVMCopyContext context);
    
    /**
     * Subclasses call this in copy() so the copy keeps the original's source location; without it,
     * copies lose their error positions.
     */
    protected void copyTo(Instruction instr) {
        instr.setSourceLocation(getSourceLocation());
    }

    /**
     * Get instruction type.
     */
    abstract public byte getInstructionKind();

    /**
     * Accept the given instruction visitor.
     */
    abstract public void accept(InstructionVisitor visitor);

    /**
     * Extract output variables contained in instruction.
     */
    public void extractOutputVariables(Set<MutableVariable> output) {
        // do nothing by default
    }

    /**
     * Extract expressions contained in instructions.
     */
    public void extractExpressionHandles(Set<ExpressionHandle> expressionHandles) {
        // do nothing by default
    }

    /**
     * Perform type checking. This method is invoked when there is an need to
     * call the type checker explicitly, for instance to retrieve the type of 
     * an expression handle.
     * 
     * @param tc
     * @return true if type checking succeeded
     * @throws XQueryException
     */
    abstract public boolean typeCheck(TypeChecker tc) throws XQueryException;
   
    /**
     * Replaces the location outright, and null is accepted.
     */
    public void setSourceLocation(XQuerySourceLocation source){
        m_sourceLocation = source;
    }
    
    public XQuerySourceLocation getSourceLocation(){
    	return m_sourceLocation;
    }
}
