/*
 * Reports an interpreter run to a DebugListener by hooking the inherited instruction loop. The
 * listener hears when the operator is entered and which source position is reached. It also gets
 * each variable binding right after it is written, and the exit on a Return or on an error. Call
 * setOperator before execution, because every enter and exit event passes the stored operator and
 * module locator. Binding values are read from the inherited m_frame after the superclass has
 * handled the instruction.
 */
package oracle.xml.xquery.update.runtime;

import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.resolvers.XQueryEntityLocator;
import oracle.xml.xquery.runtime.debug.DebugListener;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.update.compiler.At;
import oracle.xml.xquery.update.compiler.CGet;
import oracle.xml.xquery.update.compiler.Instruction;
import oracle.xml.xquery.update.compiler.MSet;
import oracle.xml.xquery.update.compiler.MutableVariable;
import oracle.xml.xquery.update.compiler.PAlloc;
import oracle.xml.xquery.xdbc.Context;

public class DebuggingInterpreter extends Interpreter {
    
    DebugListener m_debugListener;
    /**
     * Stays null until setOperator is called, so enter and exit events carry null operator and
     * locator before that.
     */
    Operator m_operator = null;
    XQueryEntityLocator m_moduleLocator;
    
    public DebuggingInterpreter(Context context, Context auxContext, DebugListener debugListener) {
        super(context, auxContext);
        
        m_debugListener = debugListener;
    }
    
    /**
     * Builds the locator from the operator's module namespace and the URI of its source location,
     * using a null URI when there is no source location; the third locator argument is always null
     * here.
     */
    public void setOperator(Operator operator) {
        final String moduleNs = operator.getModuleNamespace();
        final XQuerySourceLocation sl = operator.getSourceLocation();
        final String moduleUri = (sl != null) ? sl.uri() : null;
        
        setOperator(new XQueryEntityLocator(moduleNs, moduleUri, null), operator);
    }
    
    public void setOperator(XQueryEntityLocator moduleLocator, Operator operator) {
        m_operator = operator;
        m_moduleLocator = moduleLocator;
    }

    /**
     * Runs before the instruction executes, so the enter event for a PAlloc precedes the bindings
     * that PAlloc creates; kinds not matched are ignored without error.
     */
    @Override 
    void preProcessInstruction(Instruction instruction) throws XQueryException {
        
        // Instruction kinds: 14 enters the operator, 19 marks a source location
        switch (instruction.getInstructionKind()) {
        case Instruction.PALLOC:
            m_debugListener.enter(m_moduleLocator, m_operator);
            break;
            
        case Instruction.AT:
            At at = (At) instruction;
            m_debugListener.at(at.getSourceLocation(), at.getContext());
            break;
            
        }
        
    }
    
    @Override 
    void postProcessInstruction(Instruction instruction) throws XQueryException {
        
        // The superclass runs first so that m_frame already holds the values this instruction
        // wrote before they are read and reported below.
        super.postProcessInstruction(instruction);
        
        // Report variables written by the instruction; kind 17 exits the operator
        switch (instruction.getInstructionKind()) {
        case Instruction.CGET: {
            MutableVariable var = ((CGet)instruction).getOutputVariable();
            TokenBuffer b = m_frame.getBinding(var);
            m_debugListener.set(var, b);
            break;
        }
        case Instruction.MSET: {
            MutableVariable var = ((MSet)instruction).getOutputVariable();
            TokenBuffer b = m_frame.getBinding(var);
            m_debugListener.set(var, b);
            break;
        }
        case Instruction.RETURN:
            m_debugListener.exit(m_moduleLocator, m_operator);
            break;
        // A PAlloc is reported in both hooks: enter fires beforehand, and here every variable it
        // allocated has its initial binding reported.
        case Instruction.PALLOC: {
            PAlloc palloc = (PAlloc) instruction;
            List<MutableVariable> vars = palloc.getVariables();
            for(MutableVariable var : vars) {
                TokenBuffer b = m_frame.getBinding(var);
                m_debugListener.set(var, b);
            }
            break;
        }
        case Instruction.UNSET:
        case Instruction.COPEN:
        case Instruction.CCLOSE:
        case Instruction.CNEXT:
        case Instruction.GOTO:
        case Instruction.IF:
        case Instruction.RETHROW:
        case Instruction.TRYPUSH:
        case Instruction.TRYPOP:
        case Instruction.SETLABEL:
        case Instruction.UNSETLABEL:
        case Instruction.COMMIT:
        case Instruction.AT:
            break;
        // Any kind not named above throws, so a new instruction kind needs a case here even when
        // it reports nothing.
        default:
            throw new IllegalStateException();
        }
        
    }
    
    
    /**
     * Emits the matching exit when execution ends by error rather than through a Return, so each
     * enter still gets an exit.
     */
    @Override
    void exitError() throws XQueryException {
        m_debugListener.exit(m_moduleLocator, m_operator);
    }
    
    @Override
    protected void setExceptionVariables(XQueryException e, List<MutableVariable> codeVars) throws XQueryException {
        // The superclass binds the exception's code variables first; each resulting binding is
        // then reported like any other write.
        super.setExceptionVariables(e, codeVars);
        for(MutableVariable var : codeVars) {            
            TokenBuffer b = m_frame.getBinding(var);
            m_debugListener.set(var, b);
        }
    }


}
