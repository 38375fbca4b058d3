/*
 * Comparison used for general comparisons, which first resolves untyped atomic operands and then
 * defers to the shared value-comparison logic. Two untyped values compare as strings. A single
 * untyped value is cast according to the other operand's kind, and the result goes to
 * valueComparison. The shared GenericCast gets its target type set before each cast, so the set
 * and the cast must stay together.
 */
package oracle.xml.xquery.runtime.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.operators.BaseOperator;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.typing.DoubleCast;
import oracle.xml.xquery.runtime.typing.GenericCast;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.tokens.UntypedAtomicToken;
import oracle.xml.xquery.tokens.common.BEA_DurationToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Class for creating GeneralCompare iterators only.
 *
 */
public abstract class GeneralAtomicComparison extends AtomicComparison {

	protected final GenericCast m_cast;
	
	
	GeneralAtomicComparison(
			Context ctx,
			Context staticCtx,
			TokenIterator[] inputs,
			BaseOperator.OperationKind opKind) {
		super(ctx, staticCtx, inputs, opKind);
		m_cast = new GenericCast(ctx, staticCtx, null, null);
	}
	
	@Override
	public void setTokenFactory(TokenFactory tf) {
		super.setTokenFactory(tf);
		// Keeps the cast creating tokens from the same factory as the comparison.
		m_cast.setTokenFactory(tf);
	}
	
	@Override
	public final boolean compare(
			Token f1, Token f2, XQueryCollator collator)
			throws XQueryException {
		if (f1.getKind() == Token.Kind.UNTYPEDATOMIC) {
			if (f2.getKind() == Token.Kind.UNTYPEDATOMIC) {
				ComparisonIterator it = getFunction(XQueryType.STRING);
				return it.compare(f1, f2, collator);
			}
			// Only one side is untyped here; for example, untyped "10" against integer 9 becomes
			// double 10.0, after which valueComparison casts 9 to double too.
			f1 = castUntypedAtomic((UntypedAtomicToken)f1, (AtomicToken)f2);
		} else if (f2.getKind() == Token.Kind.UNTYPEDATOMIC)
			f2 = castUntypedAtomic((UntypedAtomicToken)f2, (AtomicToken)f1);
		return valueComparison(f1, f2, collator);
	}

	// Casts the untyped atomic value to a type matching the other operand's kind
	private Token castUntypedAtomic(UntypedAtomicToken ua, AtomicToken a) 
	throws XQueryException {
		short kind = a.getKind();
		switch (kind) {
		// Returned unchanged, since valueComparison treats untyped atomic as string and so
		// compares it with the string or anyURI as a string.
		case Token.Kind.UNTYPEDATOMIC :
		case Token.Kind.ANYURI :
		case Token.Kind.STRING :
			// The untypedAtomic value is compared as a string.
			return ua;
		case Token.Kind.BASE64BINARY :
			m_cast.setTargetType(XQueryType.BASE64BINARY);
			break;
		case Token.Kind.BOOLEAN :
			m_cast.setTargetType(XQueryType.BOOLEAN);
			break;
		case Token.Kind.DATE :
			m_cast.setTargetType(XQueryType.DATE);
			break;
		case Token.Kind.DATETIME :
			m_cast.setTargetType(XQueryType.DATETIME);
			break;
		case Token.Kind.DECIMAL :
		case Token.Kind.DOUBLE :
		case Token.Kind.FLOAT :
		case Token.Kind.INTEGER :
			// The untypedAtomic value is cast to an xs:double.
			return DoubleCast.fromString(ua.getStringValue(), m_tokenFactory);
		case Token.Kind.DURATION :
			// The target is the other operand's specific duration subtype, so both operands later
			// resolve to the same duration operator.
			m_cast.setTargetType(BEA_DurationToken.getSpecificDurationType(
				(DurationToken)a));
			return m_cast.cast(ua);
		case Token.Kind.GDAY :
			m_cast.setTargetType(XQueryType.GDAY);
			break;
		case Token.Kind.GMONTH :
			m_cast.setTargetType(XQueryType.GMONTH);
			break;
		case Token.Kind.GMONTHDAY :
			m_cast.setTargetType(XQueryType.GMONTHDAY);
			break;
		case Token.Kind.GYEAR :
			m_cast.setTargetType(XQueryType.GYEAR);
			break;
		case Token.Kind.GYEARMONTH :
			m_cast.setTargetType(XQueryType.GYEARMONTH);
			break;
		case Token.Kind.HEXBINARY :
			m_cast.setTargetType(XQueryType.HEXBINARY);
			break;
		case Token.Kind.QNAME :
			m_cast.setTargetType(XQueryType.QNAME);
			break;
		case Token.Kind.TIME :
			m_cast.setTargetType(XQueryType.TIME);
			break;
		case Token.Kind.NOTATION :
			m_cast.setTargetType(XQueryType.NOTATION);
			break;
		default :
			// Kinds not listed have no cast rule and raise IllegalStateException carrying the kind
			// number.
			throw new IllegalStateException(String.valueOf(kind));
		}
		return m_cast.cast(ua);
	}
}
