package oracle.xml.xquery.operators;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ExpressionCategory;
import oracle.xml.xquery.compiler.ParameterVariable;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.rewriting.framework.Optimizer;
import oracle.xml.xquery.rewriting.framework.OptimizerFactory;
import oracle.xml.xquery.store.DataSource;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.update.compiler.ExpressionHandle;
import oracle.xml.xquery.update.compiler.Instruction;
import oracle.xml.xquery.update.compiler.UVMIterator;
import oracle.xml.xquery.update.compiler.UVMRoutine;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * A function declared in XQuery (declare function): its parameters and its body, as parsed,
 * normalized and optimized. Calls are normally inlined by the optimizer; a call that stays (a
 * recursive function, or inlining switched off) runs the optimized body compiled to a UVM
 * routine.
 */
public class UserDefinedFunction extends Routine {

    private final XQueryImplementationDetails m_details;
    /**
     * Calls are inlined unless switched off.
     */
    private boolean m_inline = true;
    /**
     * Null means not yet computed. It is reset whenever the normalized body changes, because the
     * call graph may change with it.
     */
    private Boolean m_recursive;
    /**
     * Built once under the lock in getCompiled and reused for every call.
     */
    private XQSEImplementationDetails m_compiled;

    public UserDefinedFunction(QNameToken name,
                               Signature signature,
                               ExpressionCategory category,
                               List<ParameterVariable> parameters,
                               Expression body) {
        // The details are created here, so m_details and the details Routine holds are one object.
        this(name, signature, category, new XQueryImplementationDetails(parameters, body));
    }

    private UserDefinedFunction(QNameToken name,
                                Signature signature,
                                ExpressionCategory category,
                                XQueryImplementationDetails details) {
        super(name, signature, category, details, KIND_USER_DEFINED_FUNCTION);
        m_details = details;
    }

    /**
     * The parameter variables, in order.
     */
    public List getParameters() {
        return m_details.getParameters();
    }

    public Expression getParsedBody() {
        return m_details.getParsedBody();
    }

    public Expression getNormalizedBody() {
        return m_details.getNormalizedBody();
    }

    public void setNormalizedBody(Expression body) {
        m_details.setNormalizedBody(body);
        m_recursive = null;
    }

    public Expression getOptimizedBody() {
        return m_details.getOptimizedBody();
    }

    public void setOptimizedBody(Expression body) {
        m_details.setOptimizedBody(body);
    }

    public boolean hasErrors() {
        return m_details.hasErrors();
    }

    public void setHasErrors(boolean hasErrors) {
        m_details.setHasErrors(hasErrors);
    }

    public boolean isInline() {
        return m_inline;
    }

    public void setInline(boolean inline) {
        m_inline = inline;
    }

    /**
     * Whether the function calls itself, directly or through other user defined functions.
     */
    public boolean isRecursive() {
        Boolean r = m_recursive;
        if (r == null) {
            // A fresh visited set per question. Before normalization the parsed body is searched
            // and the answer is not kept.
            r = Boolean.valueOf(calls(this, this, new HashSet<UserDefinedFunction>()));
            // The call graph is final once the body is normalized.
            if (getNormalizedBody() != null) {
                m_recursive = r;
            }
        }
        return r.booleanValue();
    }

    private static boolean calls(UserDefinedFunction from, UserDefinedFunction target,
                                 Set<UserDefinedFunction> visited) {
        // Each function is searched at most once, which ends cycles that do not pass through the
        // target. For example, with f calling g and g calling itself, asking about f returns
        // false.
        if (!visited.add(from)) {
            return false;
        }
        Expression body = from.getBody();
        if (body == null) {
            return false;
        }
        for (Operator op : body.getOperators()) {
            // A direct call to the target is found before any descent.
            if (op == target) {
                return true;
            }
            if (op instanceof UserDefinedFunction && calls((UserDefinedFunction) op, target, visited)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The most processed body there is: the normalized one, else the parsed one.
     */
    private Expression getBody() {
        Expression body = getNormalizedBody();
        return body != null ? body : getParsedBody();
    }

    /**
     * Whether a call creates new nodes; functions already on the call stack count as not.
     */
    public boolean createsNewNodes(Set<UserDefinedFunction> visited) {
        // Visited entries are never removed, so a function reached on two paths is examined once,
        // and its first examination decides.
        if (!visited.add(this)) {
            return false;
        }
        Expression body = getBody();
        return body != null && body.createsNewNodes(visited);
    }

    public boolean createsNewIDs(Set<UserDefinedFunction> visited) {
        if (!visited.add(this)) {
            return false;
        }
        Expression body = getBody();
        return body != null && body.createsNewIDs(visited);
    }

    /**
     * Whether the function is deterministic; functions already on the call stack count as so.
     */
    public boolean isFunction(Set<UserDefinedFunction> visited) {
        // Checked before the cycle test, so a non-deterministic function is false even when
        // revisited.
        if (!isFunction()) {
            return false;
        }
        if (!visited.add(this)) {
            // Unlike createsNewNodes, a revisit answers true, so a cycle alone never makes the
            // result false.
            return true;
        }
        Expression body = getBody();
        // A function without a body counts as deterministic.
        return body == null || body.isFunction(visited);
    }

    public boolean isImplementedByUVM() {
        // Reports false even though calls run through the UVM routine built in getCompiled.
        return false;
    }

    /**
     * A call that stays runs as a routine, which keeps the nodes it is given in the store: they
     * need thick ids to stay the caller's nodes (others would be stored anew at each call).
     */
    public DataSource.Kind getIdType() {
        return DataSource.Kind.THICK;
    }

    /**
     * Runs the body: the optimized body (optimized now if nobody has yet) is compiled once to a
     * UVM routine, which the interpreter runs with the arguments as parameters.
     */
    public TokenIterator createRuntimeIterator(Context context,
                                               Context staticContext,
                                               TokenIterator[] subIterators,
                                               String path,
                                               XQuerySourceLocation location,
                                               TokenFactory tokenFactory)
    throws XQueryException {
        // All calls share the one compiled routine.
        return getCompiled().createRuntimeIterator(this, context, staticContext, subIterators,
                                                   path, location, tokenFactory);
    }

    /**
     * Synchronized so concurrent first calls compile once and m_compiled is published under the
     * lock.
     */
    private synchronized XQSEImplementationDetails getCompiled() throws XQueryException {
        if (m_compiled == null) {
            if (getOptimizedBody() == null) {
                setOptimizedBody(OptimizerFactory.getInstance().createOptimizer(Optimizer.Kind.CORE)
                                 .optimizeExpression(getNormalizedBody()));
            }
            // Reached only once an optimized body exists, set just above if it was missing.
            UVMRoutine routine = m_details.instructionGen();
            // the nodes a call returns keep their parent and identity: the routine's expressions
            // (but side effects, as apply-updates) give ids where the nodes are built; optimized
            // now, as the copies made for each run take the optimized expression
            Set<ExpressionHandle> handles = new LinkedHashSet<ExpressionHandle>();
            UVMIterator it = routine.createIterator();
            for (Instruction i = it.next(); i != null; i = it.next()) {
                i.extractExpressionHandles(handles);
            }
            for (ExpressionHandle h : handles) {
                h.setGenerateNodeIds(!CompilerTools.isSideEffectingFirstOrderExpression(h.getExpression()));
                h.getOptimizedExpression();
            }
            XQSEImplementationDetails compiled = new XQSEImplementationDetails(routine, getOptimizedBody());
            compiled.setNormalizedRoutine(routine);
            // Assigned last, so a failure while compiling leaves m_compiled null and the next call
            // compiles again.
            m_compiled = compiled;
        }
        return m_compiled;
    }
}
