/*
 * Base for arithmetic iterators that pick a type-specific operator at run time from the two
 * operand tokens. operate maps each token to its XQuery type. If a common numeric type exists, the
 * shared GenericCast casts both tokens to it, and the operator is found by walking that type's
 * supertypes. Otherwise a two-type operator is searched for with promotion. The chosen operator is
 * turned into an iterator that does the actual arithmetic.
 */
package oracle.xml.xquery.runtime.arithmetic;

import java.util.Map;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.operators.BaseOperator;
import oracle.xml.xquery.operators.OperatorManager;
import oracle.xml.xquery.runtime.typing.GenericCast;
import oracle.xml.xquery.runtime.util.OperatorMap;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.tokens.types.TokenTypeMapper;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public abstract class GenericArithmetic extends ArithmeticIterator {

	protected final GenericCast m_cast;

	protected final BaseOperator.OperationKind m_operation;

	protected final Map<OperatorMap.TypeSpec, BaseOperator> m_functions;

	public GenericArithmetic(
		Context ctx,
		Context staticCtx,
		TokenIterator[] inputs,
		BaseOperator.OperationKind opKind) {
		super(ctx, staticCtx, inputs);
		// One cast instance is reused, and its target type is set right before each pair of casts
		// in operate.
		m_cast = new GenericCast(ctx, staticCtx, null, null);
		m_operation = opKind;
		m_context.getOperatorManager();
		m_functions = OperatorManager.getArithMap().getFunctionsFor(m_operation);
	}

	@Override
	public void setTokenFactory(TokenFactory tf) {
		super.setTokenFactory(tf);
		// Keeps the cast producing tokens from the same factory as this iterator.
		m_cast.setTokenFactory(tf);
	}

	@Override
	public Token operate(Token left, Token right) throws XQueryException {
		TokenTypeMapper ttm = m_staticContext.getTokenTypeMapper();
		XQueryType lT = ttm.getXQueryType(left);
		if (lT == null)
			reportUserError(
				XQueryTypeException.BAD_TYPE,
				left.getTypeQName().canonicalString());
		XQueryType rT = ttm.getXQueryType(right);
		if (rT == null)
			reportUserError(
				XQueryTypeException.BAD_TYPE,
				right.getTypeQName().canonicalString());

		XQueryType cType = XQueryType.commonMathTypeOf(lT, rT);
		if (cType != null) {
			m_cast.setTargetType(cType);
			left = m_cast.cast(left);
			right = m_cast.cast(right);
			return getFunction(cType).operate(left, right);
		}
		return getFunction(lT, rT).operate(left, right);
	}

	public ArithmeticIterator getFunction(XQueryType typ) throws XQueryException {
		XQueryType t = typ;
		// Walks from the given type up its supertypes, stopping before ANYATOMICTYPE; the first
		// type with a registered single-type operator wins, otherwise BAD_OPERAND_TYPES_DYNAMIC is
		// reported.
		while (!t.equals(XQueryType.ANYATOMICTYPE)) {
			OperatorMap.TypeSpec ts = new OperatorMap.TypeSpec(t);
			BaseOperator op = m_functions.get(ts);
			if(op!=null)
				return (ArithmeticIterator) OperatorMap.getIterator(
					op,
					m_context,
					m_staticContext,
					m_tokenFactory,
					m_sourceLoc);
			t = t.superType();
		}
		reportUserError(XQueryTypeException.BAD_OPERAND_TYPES_DYNAMIC, m_operation, typ, typ);
		return null;
	}

	public ArithmeticIterator getFunction(XQueryType typL, XQueryType typR) throws XQueryException {
		XQueryType tL = typL;
		XQueryType tR = typR;
		OperatorMap.TypeSpec ts = new OperatorMap.TypeSpec(tL, tR);
		BaseOperator op = m_functions.get(ts);
		// The left type is promoted step by step (decimal to float, float to double, anything else
		// to its supertype). When it runs out, the right type is promoted once and the left
		// restarts from its original type. For example, (decimal, R) tries (float, R) and then
		// (double, R) before R changes.
		while (op == null) {
			tL = promote(tL);
			if (tL == null || tL.equals(XQueryType.ANYATOMICTYPE)) {
				tR = promote(tR);
				if (tR == null || tR.equals(XQueryType.ANYATOMICTYPE))
					reportUserError(XQueryTypeException.BAD_OPERAND_TYPES_DYNAMIC, m_operation, typL, typR);
				tL = typL;
			}
			ts = new OperatorMap.TypeSpec(tL, tR);
			op = m_functions.get(ts);
			if (op != null)
				m_functions.put(new OperatorMap.TypeSpec(typL, typR), op);
		}
		return (ArithmeticIterator) OperatorMap.getIterator(
			op,
			m_context,
			m_staticContext,
			m_tokenFactory,
			m_sourceLoc);
	}
	
	private final XQueryType promote(XQueryType type) {
		if(type.equals(XQueryType.DECIMAL))
			return XQueryType.FLOAT;
		else
			if(type.equals(XQueryType.FLOAT))
				return XQueryType.DOUBLE;
		return type.superType();
	}

}
