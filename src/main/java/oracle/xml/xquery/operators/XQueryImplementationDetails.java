/*
 * Holds a query body given as an expression plus its parameter list, with normalized and optimized
 * versions of the body set later by callers. getUsedOperators collects the operators of
 * first-order expressions in the parsed body once and caches them in insertion order.
 * instructionGen turns the optimized body into a UVM routine: each parameter gets a mutable
 * variable, the body is copied with parameters replaced by those variables, and the generated code
 * allocates the parameters, evaluates the body into a return variable and returns it.
 * createRuntimeIterator always throws, so no run-time iterator is made here.
 */
package oracle.xml.xquery.operators;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.InstructionGenData;
import oracle.xml.xquery.compiler.ParameterVariable;
import oracle.xml.xquery.compiler.Substitution;
import oracle.xml.xquery.compiler.tools.ExpressionKindFilter;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.update.compiler.MutableVariable;
import oracle.xml.xquery.update.compiler.Return;
import oracle.xml.xquery.update.compiler.UVMRoutine;
import oracle.xml.xquery.update.compiler.tools.Tools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

//Implementation details for a query
public class XQueryImplementationDetails implements ImplementationDetails
{

    public XQueryImplementationDetails(List parameters, Expression parsedBody)
    {
        this.m_parameters = parameters;
        this.m_parsedBody = parsedBody;
    }

    public Implementation getImplementation()
    {
        return ImplementationDetails.Implementation.XQUERY;
    }

    public List getParameters()
    {
        return this.m_parameters;
    }

    public Expression getParsedBody()
    {
        return this.m_parsedBody;
    }

    public Expression getNormalizedBody()
    {
        return this.m_normalizedBody;
    }

    public void setNormalizedBody(Expression body)
    {
        this.m_normalizedBody = body;
    }

    public Expression getOptimizedBody()
    {
        return m_optimizedBody;
    }

    public void setOptimizedBody(Expression optimizedBody)
    {
        this.m_optimizedBody = optimizedBody;
    }

    public boolean hasErrors()
    {
        return this.m_hasErrors;
    }

    public void setHasErrors(boolean hasErrors)
    {
        this.m_hasErrors = hasErrors;
    }

    /**
     * Always reports true, whatever the body contains.
     */
    public boolean isRecursive()
    {
        return true;
    }

    /**
     * Filters the parsed body for FIRSTORDER expressions and records each one's operator; the
     * LinkedHashSet drops duplicates while keeping first-seen order. The set is built on the first
     * call and the same object is returned on every later call.
     */
    public Set<Operator> getUsedOperators()
    {
        if (m_usedOperators == null)
        {
            m_usedOperators = new LinkedHashSet<Operator>();
            Iterator operatorsIterator = ExpressionKindFilter.Factory.createFilter(Expression.FIRSTORDER).filter(this.m_parsedBody).iterator();
            while (operatorsIterator.hasNext())
            {
                FirstOrderExpression curOperator = (FirstOrderExpression) operatorsIterator.next();
                m_usedOperators.add(curOperator.getOperator());
            }
        }

        return m_usedOperators;
    }

    /**
     * Always throws UnsupportedOperationException.
     */
    public TokenIterator createRuntimeIterator(Routine routine,
                                               Context context,
                                               Context runtimeContext,
                                               TokenIterator[] params,
                                               String auditInfo,
                                               XQuerySourceLocation loc,
                                               TokenFactory tokenFactory) throws XQueryException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Requires setOptimizedBody to have been called, because the context is taken from the
     * optimized body; a null body throws NullPointerException here, and a null parameter list
     * fails at the isEmpty check.
     */
    public UVMRoutine instructionGen() throws XQueryException
    {
        Context context = this.m_optimizedBody.getContext();

        InstructionGenData data = new InstructionGenData(context);
        Substitution substitution = null;
        List param_list = null;

        // Each ParameterVariable maps to a fresh MutableVariable kept in list order; for
        // parameters a and b, param_list holds their mutable variables in that order and the
        // substitution maps a and b to them.
        if (m_parameters.isEmpty() == false)
        {
            if (substitution == null) substitution = new Substitution();
            param_list = new ArrayList(m_parameters.size());

            for (Iterator iter = m_parameters.iterator(); iter.hasNext();)
            {
                ParameterVariable pvar = (ParameterVariable) iter.next();
                MutableVariable mvar = data.newMutableVariable(context, pvar);
                param_list.add(mvar);
                substitution.put(pvar, mvar);
            }
        }

        Expression body;
        // Copying with the substitution rewrites uses of the parameters inside the body; with no
        // parameters a plain copy is used.
        if (substitution != null && substitution.isEmpty() == false)
        {
            body = this.m_optimizedBody.copy(substitution);
        }
        else
        {
            body = this.m_optimizedBody.copy();
        }

        // Instruction order matters: parameters are allocated first, the body then writes its
        // value into the return variable, and Return ends the routine with it. With no parameters,
        // param_list is still null when passed to createPAlloc.
        data.addInstruction(Tools.createPAlloc(context, param_list));
        MutableVariable retVar = data.newMutableVariable(context, CompilerConstants.RETURN_VAR);
        body.instructionGen(data, retVar);
        data.addInstruction(new Return(retVar));
        return data.createRoutine();
    }


    /**
     * Elements are cast to ParameterVariable in instructionGen, so any other element type fails
     * there.
     */
    private List m_parameters;
    private Expression m_parsedBody;
    private Expression m_normalizedBody;
    private Expression m_optimizedBody;

    private boolean m_hasErrors;
    /**
     * Filled lazily by getUsedOperators; null means not yet computed.
     */
    private Set<Operator> m_usedOperators;

}
