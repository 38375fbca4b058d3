/*
 * Wraps one XQuery expression for the UVM and turns it, on demand, into a runnable token iterator.
 * getOptimizedExpression optimizes the expression once and caches the result; getTokenIterator
 * compiles that optimized form once into a wrapped iterator and caches it too. setExpression
 * clears both caches so the next request rebuilds them. Node-id generation must be chosen before
 * the first optimization. copy duplicates whichever form exists, plus a clone of the iterator when
 * one has been built.
 */
package oracle.xml.xquery.update.compiler;

import oracle.xml.xquery.compiler.CodeGenData;
import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.LanguageProfile;
import oracle.xml.xquery.compiler.Substitution;
import oracle.xml.xquery.compiler.TypeCheckerImpl;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.iterators.ClonableIterator;
import oracle.xml.xquery.rewriting.framework.Optimizer;
import oracle.xml.xquery.rewriting.framework.OptimizerFactory;
import oracle.xml.xquery.rewriting.framework.OptimizerOptions;
import oracle.xml.xquery.runtime.memory.MemoryTools;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.store.DataSource;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.update.runtime.UVMInstructionWrapper;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * A representation of an XQuery expression in the UVM instruction set.
 * 
 */
public class ExpressionHandle {

    /**
     * When false, the optimized form is the unoptimized expression itself.
     */
    private boolean m_performOptimization;

    private Expression m_expression;

    /**
     * Null until first optimized or set; non-null means isOptimized.
     */
    private Expression m_optimizedExpression;
    
    /**
     * Cached compiled iterator; after the first build it is the UVMInstructionWrapper.
     */
    private TokenIterator m_ti;
    
    private boolean m_generateNodeIds;

    public ExpressionHandle(Expression expression) {
        // Optimization is on by default.
        this(expression, true);
    }

    public ExpressionHandle(Expression expression, boolean performOptimization) {
        m_expression = expression;
        m_performOptimization = performOptimization;
    }

    /**
     * Only one form is copied: when an optimized expression exists, the copy gets that and a null
     * unoptimized expression, so its getExpression returns null and getSourceLocation falls back
     * to the optimized one.
     */
    public ExpressionHandle copy(Substitution substitution, Context context, CloningContext cloningContext) {
        Expression expression = null;
        Expression optimized = null;
        if(m_optimizedExpression == null) {
            if (m_expression != null) {
                expression = m_expression.copy(substitution);
            }
        } else {
            optimized = m_optimizedExpression.copy(substitution);
        }
        TokenIterator clonedTI = null;
        if(m_ti != null) {
            try {
                // A failed clone leaves the copy with no iterator, so it compiles its own on first
                // use.
                clonedTI = ((ClonableIterator)m_ti).clone(cloningContext);
            } catch (CloneNotSupportedException e) {            
                clonedTI = null;
            }
        }
        ExpressionHandle ret = new ExpressionHandle(expression, m_performOptimization);
        ret.m_ti = clonedTI;
        ret.m_optimizedExpression = optimized;
        return ret;
    }

    public Expression getExpression() {
        return m_expression;
    }

    public void setExpression(Expression expression) {
        m_expression = expression;
        // Clears the optimized form and the iterator so they are rebuilt from the new expression.
        m_optimizedExpression = null;
        m_ti = null;
    }
    
    public void setOptimizedExpression(Expression expression) {
        m_optimizedExpression = expression;
    }
    
    public boolean getGenerateNodeIds() {
        return m_generateNodeIds;
    }
    
    /**
     * Enable computing node IDs and document order IDs in the optimizer.
     * Can only be toggled on before optimization, because once the expression has been optimized,
     * generating node ids can not be turned on/off anymore.
     */
    public void setGenerateNodeIds(boolean generateNodeIds) {
        // Checked by assert only, so it is enforced only when assertions are enabled.
        assert !isOptimized();
        m_generateNodeIds = generateNodeIds;
    }
    
    public XQueryType getType() throws XQueryException {
        // Types the unoptimized expression.
        return TypeCheckerImpl.LD.returnType(m_expression);
    }
    
    public boolean isOptimized() {
    	return m_optimizedExpression != null;
    }

    /**
     * Lazily fills the cache: later calls return the stored result without optimizing again.
     */
    public Expression getOptimizedExpression() throws XQueryException {
        if(m_optimizedExpression == null) {
            if (m_performOptimization) {
                OptimizerOptions options = new OptimizerOptions();
                OptimizerFactory factory = OptimizerFactory.getInstance();
                Context staticCtx = m_expression.getContext();
                Optimizer optimizer;
                // The scripting-extension profile and debugger mode use the XQSX_UVM optimizer;
                // every other case uses XQSE_UVM.
                if(staticCtx.getLanguageProfile() == LanguageProfile.SCRIPTING_EXTENSION ||
                		staticCtx.isDebuggerMode()
                		) {
                	optimizer = factory.createOptimizer(Optimizer.Kind.XQSX_UVM);
                } else {
                	optimizer = factory.createOptimizer(Optimizer.Kind.XQSE_UVM);
                }
                // turn on node id generation if requested
                if (m_generateNodeIds)
                    options.setGenerateNodeIdsTypeForResult(DataSource.Kind.THICK);
                m_optimizedExpression = optimizer.optimizeExpression(m_expression, options).getExpression();
                // Carries the source location over to the optimized result.
                m_optimizedExpression.setSourceLocation(m_expression.getSourceLocation());
            } else {
                // With optimization off, both fields refer to the same expression object.
                m_optimizedExpression = m_expression;
            }
        }
        return m_optimizedExpression;
    }

    /**
     * Builds the iterator once; later calls return the cached wrapper whatever context they pass,
     * until setExpression clears it.
     */
    public TokenIterator getTokenIterator(Context c) throws XQueryException {
        if(m_ti == null) {
            Expression expr = getOptimizedExpression();
            Substitution subst = c.getGlobalVariableSubstitution();
            if(subst != null) {
                // Applies global variable substitution to a copy, leaving the cached optimized
                // expression unchanged.
                expr = expr.copy(subst);
            }
            checkExternalVariables(expr);
            m_ti = expr.codeGen(new CodeGenData(c));
            // The count of memory-consuming operators is passed to the wrapper together with the
            // iterator.
            int consumers = MemoryTools.countMemoryConsumingOperators(expr, c);
            UVMInstructionWrapper wrapper = new UVMInstructionWrapper(c, expr.getContext(), m_ti, consumers);
            // Registers the wrapper with the query terminator before it is cached and returned.
            c.getQueryTerminator().register(wrapper);
            wrapper.setTokenFactory(c.getTokenFactory());
            m_ti = wrapper;
        }
        return m_ti;
    }

    /**
     * Any free external variable that is not a MutableVariable raises an error: the context item
     * variable gives CONTEXT_ITEM_UNDEF, any other gives UNBOUND_EXT_VAR naming it. Mutable
     * variables pass.
     */
    private void checkExternalVariables(Expression expr) throws XQueryException {
        for (Variable v: expr.getFreeVariables(Variable.EXTERNAL)) {
            if(!(v instanceof MutableVariable)) {
                if (v.getName().equals(CompilerConstants.DOT_VAR)) {
                    throw XQueryDynamicException.CONTEXT_ITEM_UNDEF.create(v.getSourceLocation(), new Object[0]);
                }
                else
                    throw XQueryDynamicException.UNBOUND_EXT_VAR.create(v.getSourceLocation(), new Object[]{v.toString()}) ;
            }
        }
    }    
    
    public String toString() {
        StringBuilder sb = new StringBuilder(64);
        sb.append('[');
        if(m_optimizedExpression == null) {
            sb.append(m_expression);
        } else {            
            // "(o)" marks that the optimized form is shown.
            sb.append("(o) ").append(m_optimizedExpression);
        }
        sb.append(']');    
        return sb.toString();
    }

    public XQuerySourceLocation getSourceLocation(){
        // Prefers the unoptimized expression's location and falls back to the optimized one; with
        // neither, null.
        if (getExpression() != null) return getExpression().getSourceLocation();        
        if (m_optimizedExpression != null) return m_optimizedExpression.getSourceLocation();        
        return null;
    }
}
