/*
 * Base for atomic value comparisons that choose a type-specific comparison operator for two
 * tokens. valueComparison brings both operands to one primitive type, including numeric promotion.
 * getFunction then finds the operator for that type by walking supertypes, caches it, and turns it
 * into a comparison iterator whose compare gives the answer. Operators marked cluster-only are
 * refused unless allowClusterOnly was called first.
 */
package oracle.xml.xquery.runtime.compare;

import java.util.Map;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.operators.BaseOperator;
import oracle.xml.xquery.operators.OperatorManager;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.typing.DoubleCast;
import oracle.xml.xquery.runtime.typing.FloatCast;
import oracle.xml.xquery.runtime.util.OperatorMap;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.common.BEA_DurationToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Abstract class for comparison iterators used when creating
 * GenericCompare and ValueCompare iterators only.
 *
 */
public abstract class AtomicComparison extends ComparisonIterator {

	/**
	 * Operators for this operation kind, keyed by type; getFunction adds entries for types
	 * resolved through a supertype.
	 */
	private final Map<OperatorMap.TypeSpec, BaseOperator> m_functions;
	
	protected boolean m_clusterOnly;
	
	/**
	 * Reusable lookup key, changed in place with setType before each map lookup.
	 */
	protected OperatorMap.TypeSpec m_typeSpec;
	
	AtomicComparison (
			Context ctx,
			Context staticCtx,
			TokenIterator[] inputs,
			BaseOperator.OperationKind opKind) {
		super(ctx, staticCtx, inputs);
		m_functions = OperatorManager.getCmpMap().getFunctionsFor(opKind);
		m_clusterOnly = false;
		m_typeSpec = new OperatorMap.TypeSpec(null);
	}
	
	public void allowClusterOnly() {
		m_clusterOnly = true;
	}
	
	protected boolean valueComparison(Token lhs,
		Token rhs, XQueryCollator collator) throws XQueryException {
		AtomicToken a1 = (AtomicToken)lhs;
		AtomicToken a2 = (AtomicToken)rhs;
		// Untyped atomic and anyURI values count as strings here, so either compares with a string
		// as the same type.
		XQueryType t1 = getPrimitiveBaseType(a1);
		XQueryType t2 = getPrimitiveBaseType(a2);
		short kind1 = a1.getKind();
		short kind2 = a2.getKind();
		XQueryType type = null;
		if (!t1.equals(t2)) {
			// Mixed numerics go to the wider kind: double beats float, and float beats decimal.
			// For example, an integer and a float are both cast to float and the FLOAT operator is
			// used. Any other numeric mix raises IllegalStateException.
			if (Token.Kind.isNumeric(kind1) && Token.Kind.isNumeric(kind2)) {
				if ((kind1 == Token.Kind.DOUBLE) || (kind2 == Token.Kind.DOUBLE)) {
					a1 = DoubleCast.doCast(a1, BasicTokenFactory.INSTANCE);
					a2 = DoubleCast.doCast(a2, BasicTokenFactory.INSTANCE);
					type = XQueryType.DOUBLE;
				}
				else if ((kind1 == Token.Kind.FLOAT) || (kind2 == Token.Kind.FLOAT)) {
					a1 = FloatCast.doCast(a1, BasicTokenFactory.INSTANCE);
					a2 = FloatCast.doCast(a2, BasicTokenFactory.INSTANCE);
					type = XQueryType.FLOAT;
				}
				else if (kind1 == Token.Kind.DECIMAL && kind2 == Token.Kind.INTEGER) {
					a2 = m_tokenFactory.createDecimal((IntegerToken)a2);
					type = XQueryType.DECIMAL;
				}
				else if (kind1 == Token.Kind.INTEGER && kind2 == Token.Kind.DECIMAL) {
					a1 = m_tokenFactory.createDecimal((IntegerToken)a1);
					type = XQueryType.DECIMAL;
				}
				else
					throw new IllegalStateException();
			}
			else {
				// [err:XPTY0004] is raised if A and B are not comparable,
				// according to the rules for comparison of atomic values
				reportUserError(XQueryTypeException.ITEMS_NOT_COMPARABLE, t1, t2);
			}
		} else {
			type = t1;
			if (type.equals(XQueryType.DURATION)) {
				// Durations are narrowed to their specific subtype; if the two operands' subtypes
				// differ, the generic DURATION operator is used.
				type = BEA_DurationToken.getSpecificDurationType(
					(DurationToken)a1);
				XQueryType t = BEA_DurationToken.getSpecificDurationType(
					(DurationToken)a2);
				if (!type.equals(t))
					type = XQueryType.DURATION;
			}
		}
		return getFunction(type).compare(a1, a2, collator);
	}
	
	protected XQueryType getPrimitiveBaseType(AtomicToken a) {
		short kind = a.getKind();
		// Untyped atomic values compare as xs:string
		if (kind == Token.Kind.UNTYPEDATOMIC)
			return XQueryType.STRING;
		if (kind == Token.Kind.ANYURI)
			return XQueryType.STRING;
		else
			return Token.Kind.getBaseAtomicType(kind);
	}
	
	public final ComparisonIterator getFunction(XQueryType typ)
		throws XQueryException {
		XQueryType t = typ;
		m_typeSpec.setType(t, null);
		BaseOperator op = m_functions.get(m_typeSpec);
		// Climbs supertypes until an operator is found; reaching null or ANYSIMPLETYPE reports
		// BAD_STATIC_TYPE.
		while (op == null) {
			t = t.superType();
			if (t == null || t.equals(XQueryType.ANYSIMPLETYPE))
				reportUserError(XQueryTypeException.BAD_STATIC_TYPE, typ);
			m_typeSpec.setType(t, null);
			op = m_functions.get(m_typeSpec);
			if(op != null)
				m_functions.put(new OperatorMap.TypeSpec(typ), op);
		}
		// Cluster-only operators are an error unless allowClusterOnly was called; the message
		// names the operator kind, or the operator itself when it has no kind.
		if ( ! m_clusterOnly) {
			if (op.isClusterOnly()) {
				BaseOperator.OperationKind oK = op.getOperator();
				String name = (oK != null) ? oK.getName().toString() : 
					op.getName().toString();
				reportUserError(XQueryTypeException.BAD_OPERAND_TYPES_STATIC,
					name, typ, typ);
			}
		}
		return (ComparisonIterator)OperatorMap.getIterator(op, m_context,
				m_staticContext, m_tokenFactory, m_sourceLoc);
	}
}
