/*
 * External variable whose current value lives in a separate Content object. codeGenImpl hands this
 * same Content to each MutableRTVariable it creates, so compile-time copies and runtime objects
 * refer to one shared binding holder. A Content starts unset, and reset returns it to that state.
 * Reading a Content before any setBinding raises SXTY0006 with the variable's source location and
 * name.
 */
package oracle.xml.xquery.update.compiler;

import oracle.xml.xquery.compiler.CodeGenData;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.ExternalVariable;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryScriptingException;
import oracle.xml.xquery.runtime.core.MutableRTVariable;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class MutableVariable extends ExternalVariable {

    /**
     * Holds one binding as a token buffer, plus a flag telling whether any binding has been
     * assigned; an empty sequence stored through setBinding still counts as set.
     */
    public static class Content {
    	
    	MutableVariable m_variable;
        TokenBuffer m_binding;
        boolean m_isSet;
        
        public Content(MutableVariable v) {
        	m_variable = v;
        	reset();
        }
        
        public void reset() {
            // The buffer is allocated only on the first reset; later resets clear that same
            // TokenBuffer instance.
            if (m_binding == null)
                m_binding = new TokenBuffer();
            else {
                m_binding.clear();
            }
            m_isSet = false;
        }
        
        public boolean isSet() {
        	return m_isSet;
        }
        
        public TokenBuffer getBinding() throws XQueryException {
            // Blocks reads of a variable that was declared but never assigned.
            if (!m_isSet) {
            	throw XQueryScriptingException.SXTY0006.create(
            			m_variable.getSourceLocation(), m_variable.getOriginalName().serialize());
            }
            return m_binding;
        }

        public void setBinding(TokenIterator binding) throws XQueryException {
            // Replaces rather than appends: the old tokens are cleared, then the iterator is
            // opened, fully copied and closed.
            m_binding.clear();
            binding.open();
            m_binding.addAll(binding);
            binding.close();
            m_isSet = true;
        }
        
        public void setBinding(TokenBuffer tb) {
        	m_binding.clear();
        	m_binding.addAll(tb);
        	m_isSet = true;
        }

        public void setBinding(Token token) {
           	m_binding.clear();
           	m_binding.add(token);
        	m_isSet = true;
        }
        
        public MutableVariable getVariable() {
        	return m_variable;
        }
        
    }
    
    /**
     * One Content per variable, created with it; copy operations map it to the substitute
     * variable's Content.
     */
    Content m_content = new Content(this);
    /**
     * Stays false unless setGlobal(true) is called.
     */
    boolean m_isGlobal = false;
    
    public MutableVariable(Context ctx, QNameToken name) {
		// Without an explicit type, the variable is declared as XQueryType.ITEM_STAR.
		this(ctx, name, XQueryType.ITEM_STAR);
    }
    
    public MutableVariable(Context ctx, QNameToken name, XQueryType type) {
    	super(ctx, name, type);
	}

    public Content getContent() {
    	return m_content;
    }
    
    public boolean isGlobal() {
    	return m_isGlobal;
    }
    
    public void setGlobal(boolean global) {
    	m_isGlobal = global;
    }
    
	/**
	 * Overridden to do nothing; the runtime variable is built in codeGenImpl instead.
	 */
	protected void createRTVariables(CodeGenData tcc) {
	}

	public TokenIterator codeGenImpl(CodeGenData tcc, Context ctx) {
		Context tempCtx = tcc.getContext();
		// Each call creates a new runtime variable over the same m_content, named through
		// CompilerTools.newName from toString() plus "_" in the code-generation context.
		MutableRTVariable result = new MutableRTVariable(tempCtx, ctx, m_content);
		result.setName(CompilerTools.newName(tempCtx, this.toString()+"_"));
		return result;
	}
}
