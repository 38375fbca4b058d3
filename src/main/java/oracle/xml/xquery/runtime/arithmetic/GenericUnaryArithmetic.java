/*
 * Runs a unary arithmetic operation chosen by the operand's runtime type. operate maps the token
 * to an XQuery type. getFunction then builds the iterator for the operator registered for that
 * type or its nearest supertype, and that iterator computes the value. The operator table for the
 * operation kind is fetched once, in the constructor.
 */
package oracle.xml.xquery.runtime.arithmetic;

import java.util.Map;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.operators.BaseOperator;
import oracle.xml.xquery.operators.OperatorManager;
import oracle.xml.xquery.runtime.util.OperatorMap;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.types.TokenTypeMapper;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class GenericUnaryArithmetic extends UnaryArithmeticIterator {
	
	protected final BaseOperator.OperationKind m_operation;
	/**
	 * Operators for m_operation, keyed by operand type spec and taken from the shared arithmetic
	 * map.
	 */
	protected final Map<OperatorMap.TypeSpec, BaseOperator> m_functions;
        
	public GenericUnaryArithmetic( Context context, Context statCtx, TokenIterator[] params, BaseOperator.OperationKind operation) {
		super( context, statCtx, params);
		m_operation = operation;
		m_context.getOperatorManager();
		m_functions = OperatorManager.getArithMap().getFunctionsFor( m_operation);
	}
	
	
	public Token operate( Token arg) throws XQueryException {
		TokenTypeMapper map = m_staticContext.getTokenTypeMapper();
		XQueryType type = map.getXQueryType( arg);
		if( type == null) {
			// A token whose type the mapper cannot resolve is reported as BAD_TYPE, naming the
			// token's type QName.
			reportUserError( XQueryTypeException.BAD_TYPE, arg.getTypeQName().canonicalString());
		}
		return getFunction( type).operate( arg);
	}

	
	public UnaryArithmeticIterator getFunction( XQueryType type) throws XQueryException {
		// try each supertype for matching op
		XQueryType nextType = type;
		// Walks up the supertype chain. For example, if only a supertype S of type T has an entry,
		// the lookup for T misses and the lookup for S hits. ANYATOMICTYPE itself is never looked
		// up.
		while( !nextType.equals( XQueryType.ANYATOMICTYPE)) {
			OperatorMap.TypeSpec spec = new OperatorMap.TypeSpec( nextType);
			BaseOperator operator = m_functions.get( spec);
			if( operator != null) {
				return (UnaryArithmeticIterator) OperatorMap.getIterator( operator, m_context, m_staticContext, m_tokenFactory, m_sourceLoc);
			} 
			else {  
				nextType = nextType.superType();
			}
		}
		// When no type in the chain has an entry, the error names the operation and passes the
		// operand type in both operand-type slots.
		reportUserError( XQueryTypeException.BAD_OPERAND_TYPES_DYNAMIC, m_operation, type, type);
		return null;
	}
	
	
}
