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

/**
 * Binary arithmetic that picks the concrete operator from the runtime types of the operands,
 * looked up in the operator map for this operation kind.
 */
public abstract class GenericArithmetic extends ArithmeticIterator {

	protected final GenericCast m_cast;
	protected final BaseOperator.OperationKind m_operation;
	protected final Map<OperatorMap.TypeSpec, BaseOperator> m_functions;
        
	
	public GenericArithmetic( Context context, Context statCtx, TokenIterator[] params, BaseOperator.OperationKind operation) {
		super( context, statCtx, params);
		m_cast = new GenericCast(context, statCtx, null, null);
		m_operation = operation;
		m_context.getOperatorManager();
		m_functions = OperatorManager.getArithMap().getFunctionsFor( m_operation);
	}
	
	public void setTokenFactory( TokenFactory p_tokenFac) {
		super.setTokenFactory( p_tokenFac);
		m_cast.setTokenFactory( p_tokenFac);
	}
	
	public Token operate( Token arg1, Token arg2) throws XQueryException {
		TokenTypeMapper map = m_staticContext.getTokenTypeMapper();
		XQueryType type1 = map.getXQueryType( arg1);
		// Unknown token types are reported as a user error naming the token's type.
		if( type1 == null) {
			reportUserError( XQueryTypeException.BAD_TYPE, arg1.getTypeQName().canonicalString());
		}
		XQueryType type2 = map.getXQueryType( arg2);
		if( type2 == null) {
			reportUserError( XQueryTypeException.BAD_TYPE, arg2.getTypeQName().canonicalString());
		}
		
		// optimization for special type combis:
		XQueryType commonType = XQueryType.commonMathTypeOf( type1, type2);
		// A common numeric type exists, so both operands are cast to it and a single-type operator
		// is looked up.
		if( commonType != null) {
			// m_cast is shared, so the target type must be set before each pair of casts.
			m_cast.setTargetType( commonType);
			
			Token val1 = m_cast.cast( arg1);
			Token val2 = m_cast.cast( arg2);
			return getFunction( commonType).operate( val1, val2);
		}

		// other type combis causing dynamic number/type of parameters
		return getFunction( type1, type2).operate( arg1, arg2);
	}

	/**
	 * Walks the supertype chain of type up to, but not including, anyAtomicType, returning the
	 * first operator registered for a single type.
	 */
	public ArithmeticIterator getFunction( XQueryType type) throws XQueryException {
		// try each supertype for matching op
		
                XQueryType nextType = type;
		while( !nextType.equals( XQueryType.ANYATOMICTYPE)) {
			OperatorMap.TypeSpec spec = new OperatorMap.TypeSpec( nextType);
			BaseOperator operator = m_functions.get( spec);
			if( operator != null) {
				return (ArithmeticIterator) OperatorMap.getIterator( operator, m_context, m_staticContext, m_tokenFactory, m_sourceLoc);
			} 
                        else {
				nextType = nextType.superType();
			}
		}
		// No match anywhere in the chain; the error names the type as both operands.
		reportUserError( XQueryTypeException.BAD_OPERAND_TYPES_DYNAMIC, m_operation, type, type);
		return null;
	}
	
	/**
	 * Looks up a two-type operator, first promoting type1 along the numeric chain, then resetting
	 * type1 and promoting type2 one step at a time; type2 rises only after type1 runs out.
	 */
	public ArithmeticIterator getFunction( XQueryType type1, XQueryType type2) throws XQueryException {
		// try each supertype for matching op:
		XQueryType nextType1 = type1;
		XQueryType nextType2 = type2;
		OperatorMap.TypeSpec spec = new OperatorMap.TypeSpec( nextType1, nextType2);
		BaseOperator operator = m_functions.get( spec);

		// Each pass either finds an operator or promotes a type until anyAtomicType, where
		// reportUserError is reached.
		while( operator == null) {
			// promote the first type; check if next exists:
			nextType1 = promote( nextType1);
			if( null == nextType1 || nextType1.equals( XQueryType.ANYATOMICTYPE)) {
				// try other approach: reset type1, promote type2
				nextType1 = type1;
				nextType2 = promote( nextType2);
				if( null == nextType2 || nextType2.equals( XQueryType.ANYATOMICTYPE)) {
					// nothing matches 
					reportUserError( XQueryTypeException.BAD_OPERAND_TYPES_DYNAMIC, m_operation, type1, type2);
				}
			}
			
			spec = new OperatorMap.TypeSpec( nextType1, nextType2);
			operator = m_functions.get( spec);
			// A hit is also stored under the original, unpromoted pair so the next lookup for the
			// same types succeeds at once; this writes into the shared map.
			if( operator != null) {
				// cache operator for non-promoted type combo
				m_functions.put( new OperatorMap.TypeSpec( type1, type2), operator);
			}
		}
		return (ArithmeticIterator) OperatorMap.getIterator( operator, m_context, m_staticContext, m_tokenFactory, m_sourceLoc);
	}
	
	// next type in numeric promotion order: decimal -> float -> double, otherwise the supertype
	private final XQueryType promote( XQueryType type) {
		if( type.equals( XQueryType.DECIMAL)) {
			return XQueryType.FLOAT;
		}
		if( type.equals( XQueryType.FLOAT)) {
			return XQueryType.DOUBLE;
		}
		return type.superType();
	}
	
	
}
