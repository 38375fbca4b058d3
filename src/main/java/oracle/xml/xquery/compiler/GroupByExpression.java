/*
 * Represents a grouping clause in the compiled expression tree: an input variable bound to the
 * sequence being grouped, groupby variables, a second list of fd variables, a group variable and a
 * return expression. The variables' sequences plus the return are the node's children, and
 * replaceChild, copyImpl and codeGenImpl walk them in the same order: input, groupby, fd, return.
 * Code generation turns each sequence into a TokenIterator and wires them, with the variables'
 * runtime variables, into a GroupByNoSortIterator. The static type and category come from the
 * return expression; type checking, category checking and drawing throw
 * UnsupportedOperationException.
 */
package oracle.xml.xquery.compiler;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.core.RTVariable;
import oracle.xml.xquery.runtime.sort.GroupByNoSortIterator;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Grouping expression.
 */
public class GroupByExpression extends SecondOrderExpression {
	
	/**
	 * Input variable; its sequence is the input being grouped, and that sequence's quantifier sets
	 * the result's quantifier.
	 */
	private ForLetVariable m_variable;
	/**
	 * Each sequence here is code-generated into one entry of the groupby iterator array, in list
	 * order.
	 */
	private List<ForLetVariable> m_groupbyVariables;
	/**
	 * Handled like the groupby variables in copying, children and code generation, but kept in a
	 * separate list and passed as the fd arrays.
	 */
	private List<ForLetVariable> m_fdVariables;
	private GroupVariable m_groupVariable;
	private Expression m_return;
	/**
	 * Printed as stable or unstable by toString and carried over by copyImpl.
	 */
	private boolean m_stable;
	/**
	 * Passed unchanged to GroupByNoSortIterator.
	 */
	private boolean m_preClusteredInput;
	
	public GroupByExpression(Context ctx,
			ForLetVariable variable,
			List<ForLetVariable> groupbyVariables,
			List<ForLetVariable> fdVariables,
			GroupVariable groupVariable,
			Expression returnExpr,
			boolean stable,
			boolean preClusteredInput) {
		super(ctx, Expression.GROUPBY);
		m_variable = variable;
		m_groupbyVariables = groupbyVariables;
		m_fdVariables = fdVariables;
		m_groupVariable = groupVariable;
		m_return = returnExpr;
		m_stable = stable;
		m_preClusteredInput = preClusteredInput; 
	}

	public ForLetVariable getVariable() {
		return m_variable;
	}

	public List<ForLetVariable> getGroupbyVariables() {
		return m_groupbyVariables;
	}

	public GroupVariable getGroupVariable() {
		return m_groupVariable;
	}

	public boolean getIsStable() {
		return m_stable;
	}

	public void setIsStable(boolean isStable) {
		m_stable = isStable;
	}

	public Expression getReturn() {
		return m_return;
	}

	public void setReturn(Expression ret) {
		m_return = ret;
	}

	public boolean getIsPreClustered() {
		return m_preClusteredInput;
	}
	
	public void setIsPreClustered(boolean isPreClusteredInput) {
		m_preClusteredInput = isPreClusteredInput;
	}

	@Override
	public List<Expression> getSecondOrderFunctions() {
		// Capacity is exact: one entry per groupby and fd variable plus the return. The input
		// variable's sequence is not included here, although getChildren lists it.
		List<Expression> funclet = new ArrayList<Expression>(m_groupbyVariables.size() + m_fdVariables.size() + 1);
		for (ForLetVariable gbv : m_groupbyVariables) {
			funclet.add(gbv.getSequence());
		}
		for (ForLetVariable fdv : m_fdVariables) {
			funclet.add(fdv.getSequence());
		}
		funclet.add(m_return);
		return funclet;
	}

	@Override
	public List<Variable> getSecondOrderVariables() {
		// Both the input and the group variable are listed, hence +2: input first, then groupby
		// and fd variables, the group variable last.
		List<Variable> letVars = new ArrayList<Variable>(m_groupbyVariables.size() + m_fdVariables.size() + 2);
		letVars.add(m_variable);
		letVars.addAll(m_groupbyVariables);
		letVars.addAll(m_fdVariables);
		letVars.add(m_groupVariable);
		return letVars;
	}

	@Override
	public Expression copyImpl(Substitution sub) {
		// Each original variable is registered in the substitution with its copy before the next
		// part is copied, so later sequences and the return, copied through the same substitution,
		// can be rewritten to refer to the copies.
		ForLetVariable variable = (ForLetVariable)m_variable.fullCopy(sub);
		sub.put(m_variable, variable);
		
		List<ForLetVariable> groupbyVariables = new ArrayList<ForLetVariable>(m_groupbyVariables.size());
		for (ForLetVariable iv : m_groupbyVariables) {
			ForLetVariable ivcpy = (ForLetVariable)iv.fullCopy(sub);
			sub.put(iv, ivcpy);
			groupbyVariables.add(ivcpy);
		}

		List<ForLetVariable> fdVariables = new ArrayList<ForLetVariable>(m_fdVariables.size());
		for (ForLetVariable iv : m_fdVariables) {
			ForLetVariable ivcpy = (ForLetVariable)iv.fullCopy(sub);
			sub.put(iv, ivcpy);
			fdVariables.add(ivcpy);
		}
		
		GroupVariable groupVariable = (GroupVariable)m_groupVariable.fullCopy(sub);
		sub.put(m_groupVariable, groupVariable);
		
		return new GroupByExpression(m_ctx, variable,
				groupbyVariables, fdVariables, groupVariable,
				m_return.copy(sub),
				m_stable,
				m_preClusteredInput);
	}

	@Override
	public void replaceChild(Expression itsExpr, Expression resExpr) {
    	// Matching is by identity, and every variable whose sequence is that exact object gets the
    	// replacement, not only the first; setSequence also resets that variable's cached type.
    	if (m_variable.getSequence() == itsExpr) {
    		m_variable.setSequence(resExpr);
    	}
		for (ForLetVariable iv : m_groupbyVariables) {
			if (iv.getSequence() == itsExpr) {
				iv.setSequence(resExpr);
			}
		}
		for (ForLetVariable iv : m_fdVariables) {
			if (iv.getSequence() == itsExpr) {
				iv.setSequence(resExpr);
			}
		}
    	if (m_return == itsExpr) m_return = resExpr;
	}

	@Override
	public List<Expression> getChildren() {
		// Order is input sequence, groupby sequences, fd sequences, return; capacity is exact.
		List<Expression> children = new ArrayList<Expression>(m_groupbyVariables.size() + m_fdVariables.size() + 2);
		children.add(m_variable.getSequence());
		for (ForLetVariable iv : m_groupbyVariables) {
			children.add(iv.getSequence());
		}
		for (ForLetVariable iv : m_fdVariables) {
			children.add(iv.getSequence());
		}
		children.add(m_return);
		return children;
	}

	@Override
	protected XQueryType returnTypeNoCache(boolean strict) {
		// Otherwise the result quantifier follows the input, e.g. an input typed with quantifier *
		// gives the return expression's type with quantifier *.
		if (m_variable.getSequence().returnType(strict).equals(XQueryType.EMPTY_SEQ)) {
			/* An empty input sequence gives an empty result. */
			return XQueryType.EMPTY_SEQ;
		}
		return XQueryType.of(m_return.returnType(strict),
				m_variable.getSequence().returnType(strict).quantifier());
	}

	@Override
	protected XQueryType typeCheckNoCache(boolean strict, boolean staticOnly) {
		// Checking is not supported on this node; calling it throws UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	@Override
	protected ExpressionCategory getCategoryNoCache() {
		// TODO: there may be cases when we might produce better category here
		return m_return.getCategory();
	}

	@Override
	protected ExpressionCategory categoryCheckNoCache() throws XQueryException {
		throw new UnsupportedOperationException();
	}

	@Override
	protected TokenIterator codeGenImpl(CodeGenData data) throws XQueryException {
		Context ctx = data.getContext();
		TokenIterator inputIterator = m_variable.getSequence().codeGenCommonImpl(data);
		TokenIterator returnIterator = m_return.codeGenCommonImpl(data);
		
		int numGroupbyVars = m_groupbyVariables.size();
		TokenIterator[] groupby = new TokenIterator[numGroupbyVars];
		RTVariable[][] groupbyRT = new RTVariable[numGroupbyVars][];
		XQueryType[] groupbyEffType = new XQueryType[numGroupbyVars];
		// Each groupby sequence gets its own iterator and the runtime variables it binds, stored
		// at the same index i in the parallel arrays.
		for (int i = 0; i < numGroupbyVars; i++) {
			ForLetVariable gv =  m_groupbyVariables.get(i);
			groupby[i] = gv.getSequence().codeGenCommonImpl(data);
			groupbyRT[i] = gv.getRTVariables(data);
			groupbyEffType[i] = null; // TODO: Need to compute these, used for sub element sequenceType checking
		}

		RTVariable[] inputRT = m_variable.getRTVariables(data);
		
		int numFDVars = m_fdVariables.size();
		TokenIterator[] fd = new TokenIterator[numFDVars];
		RTVariable[][] fdRT = new RTVariable[numFDVars][];
		for (int i = 0; i < numFDVars; i++) {
			ForLetVariable fv =  m_fdVariables.get(i);
			fd[i] = fv.getSequence().codeGenCommonImpl(data);
			fdRT[i] = fv.getRTVariables(data);
		}

		// fdInputRT holds the tail of allInputRT beyond inputRT's length, copied in order.
		RTVariable[] allInputRT = m_variable.getRTVariables(data);
		RTVariable[] fdInputRT = new RTVariable[allInputRT.length - inputRT.length];
		System.arraycopy(allInputRT, inputRT.length, fdInputRT, 0, fdInputRT.length);
		
		RTVariable[] groupRT = m_groupVariable.getRTVariables(data);
		
		GenericIterator iterator = new GroupByNoSortIterator(
				ctx, m_ctx, inputIterator, inputRT, fdInputRT,
				groupby, groupbyRT, groupbyEffType, fd, fdRT,
				groupRT, true, returnIterator, m_preClusteredInput);
		// The iterator gets a generated name and this node's source location.
		iterator.setName(CompilerTools.newName(ctx, "GroupByNoSort"));
		iterator.setSourceLocation(getSourceLocation());
		return iterator;
	}

	@Override
	public void accept(ExpressionVisitor visitor) {
		visitor.visitGroupByExpression(this);
	}

	@Override
	public void toString(StringBuilder b, int d) {
		b.append(StringTools.indent(d));
		// Prints group stable|unstable $v in (...) by (key as $k, ...) fd (...) with group $g
		// return (...), with nested expressions indented one or two levels deeper.
		b.append("group ").append(m_stable ? "stable " : "unstable ").append(m_variable.toString()).append(" in (\n");
		m_variable.getSequence().toString(b, d + 1);
		b.append("\n").append(StringTools.indent(d)).append(") by (\n");
		boolean first = true;
		for (ForLetVariable iv : m_groupbyVariables) {
			// The first flag puts the comma separator only between entries, never before the
			// first.
			if (!first) b.append(",\n");
			iv.getSequence().toString(b, d + 2);
			b.append("\n").append(StringTools.indent(d + 1)).append("as ").append(iv.toString());
			first = false;
		}
		b.append("\n").append(StringTools.indent(d)).append(") fd (\n");
		first = true;
		for (ForLetVariable iv : m_fdVariables) {
			if (!first) b.append(",\n");
			iv.getSequence().toString(b, d + 2);
			b.append("\n").append(StringTools.indent(d + 1)).append("as ").append(iv.toString());
			first = false;
		}
		b.append("\n").append(StringTools.indent(d)).append(") with group ").append(m_groupVariable.toString());
		b.append("\n").append(StringTools.indent(d)).append("return (").append("\n");
		m_return.toString(b, d + 1);
		b.append("\n").append(StringTools.indent(d)).append(')');
	} 

	@Override
	public void draw(Grapher g) {
		throw new UnsupportedOperationException();
	}
}
