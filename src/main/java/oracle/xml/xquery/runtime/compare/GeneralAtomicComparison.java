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
		m_cast.setTokenFactory(tf);
	}
	
	@Override
	public final boolean compare(
			Token f1, Token f2, XQueryCollator collator)
			throws XQueryException {
		// Two untyped atomic values compare as strings; when only one is untyped, it is first cast
		// to match the other operand.
		if (f1.getKind() == 1025) {
			if (f2.getKind() == 1025) {
				ComparisonIterator it = getFunction(XQueryType.STRING);
				return it.compare(f1, f2, collator);
			}
			f1 = castUntypedAtomic((UntypedAtomicToken)f1, (AtomicToken)f2);
		} else if (f2.getKind() == 1025)
			f2 = castUntypedAtomic((UntypedAtomicToken)f2, (AtomicToken)f1);
		return valueComparison(f1, f2, collator);
	}

	// Casts the untyped atomic value to a type matching the other operand's kind
	private Token castUntypedAtomic(UntypedAtomicToken ua, AtomicToken a) 
	throws XQueryException {
		short kind = a.getKind();
		switch (kind) {
		// Untyped, string-like and string operands leave the untyped value uncast, so it is
		// compared as a string.
		case 1025 :
		case 3074 :
		case 3091 :
			// The untypedAtomic value is compared as a string.
			return ua;
		case 3075 :
			m_cast.setTargetType(XQueryType.BASE64BINARY);
			break;
		case 3076 :
			m_cast.setTargetType(XQueryType.BOOLEAN);
			break;
		case 3077 :
			m_cast.setTargetType(XQueryType.DATE);
			break;
		case 3078 :
			m_cast.setTargetType(XQueryType.DATETIME);
			break;
		case 3079 :
		case 3080 :
		case 3082 :
		case 3089 :
			// The untypedAtomic value is cast to an xs:double.
			return DoubleCast.fromString(ua.getStringValue(), m_tokenFactory);
		// Durations cast to the other operand's specific duration subtype, so both sides share an
		// operator.
		case 3081 :
			m_cast.setTargetType(BEA_DurationToken.getSpecificDurationType(
				(DurationToken)a));
			return m_cast.cast(ua);
		case 3083 :
			m_cast.setTargetType(XQueryType.GDAY);
			break;
		case 3084 :
			m_cast.setTargetType(XQueryType.GMONTH);
			break;
		case 3085 :
			m_cast.setTargetType(XQueryType.GMONTHDAY);
			break;
		case 3086 :
			m_cast.setTargetType(XQueryType.GYEAR);
			break;
		case 3087 :
			m_cast.setTargetType(XQueryType.GYEARMONTH);
			break;
		case 3088 :
			m_cast.setTargetType(XQueryType.HEXBINARY);
			break;
		case 3090 :
			m_cast.setTargetType(XQueryType.QNAME);
			break;
		case 3092 :
			m_cast.setTargetType(XQueryType.TIME);
			break;
		case 3093 :
			m_cast.setTargetType(XQueryType.NOTATION);
			break;
		default :
			// Any kind not listed has no defined cast here, and the kind number is reported.
			throw new IllegalStateException(String.valueOf(kind));
		}
		return m_cast.cast(ua);
	}
}
