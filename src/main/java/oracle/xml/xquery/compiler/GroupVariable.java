/*
 * Models the variable that holds each group inside a grouping clause, tied to the input variable
 * whose items are grouped. Its static type is the input variable's type with quantifier +, and
 * type checking checks the input variable first.
 */
package oracle.xml.xquery.compiler;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

/**
 * Object that provides access to group variable inside of a group by statement.
 */
public class GroupVariable extends Variable {

	private Variable m_inputVariable;
	
	public GroupVariable(Context ctx, QNameToken name, Variable inputVariable) {
		super(ctx, name, Variable.GROUP);
		m_inputVariable = inputVariable;
	}

	public GroupVariable(Context ctx, Variable inputVariable) {
		this(ctx, CompilerTools.newVariableName(Variable.GROUP), inputVariable);
	}

	public Variable getInputVariable() {
		return m_inputVariable;
	}
	
	public void setInputVariable(Variable inputVariable) throws XQueryException {
		m_inputVariable = inputVariable;
	}

	@Override
	protected Variable fullCopyImpl(Substitution sub) {
		// The copy gets a freshly generated name and a copy of the input variable made through the
		// same substitution.
		return new GroupVariable(m_ctx, m_inputVariable.fullCopyImpl(sub));
	}

	@Override
	protected XQueryType returnTypeNoCache(boolean strict) {
		// The item type is the input variable's type; QUANT_PLUS makes the type state one or more
		// items.
		return XQueryType.of(m_inputVariable.returnType(strict), XQueryType.QUANT_PLUS);
	}

	@Override
	protected XQueryType typeCheckNoCache(boolean strict, boolean staticOnly)
	throws XQueryException {
		m_inputVariable.typeCheck(strict, staticOnly);
		return returnType(strict);
	}

	@Override
	public void accept(ExpressionVisitor visitor) {
		visitor.visitGroupVariable(this);
	}
}
