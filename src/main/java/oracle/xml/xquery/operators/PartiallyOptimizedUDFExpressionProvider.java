/*
 * Declares two ways to obtain an optimized expression: one from a user-defined function, one from
 * a global variable, both possibly throwing XQueryException.
 */
package oracle.xml.xquery.operators;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.exceptions.XQueryException;

public interface PartiallyOptimizedUDFExpressionProvider {

	Expression getPartiallyOptimizedUDFExpression(UserDefinedFunction udf) throws XQueryException;

	Expression getPartiallyOptimizedGlobalVariableExpression(ForLetVariable globalVar) throws XQueryException;

}
