/*
 * Removes a convert-simple-operand wrapper and returns its child when the child's static type can
 * never be xs:untypedAtomic.
 */
package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.ConvertSimpleOperandExpression;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.types.XQueryType;

public class RuleEliminateConvertSimpleOperands extends AbstractTopDownRule {

	public Expression rewritePre(OptimizerData data, Expression expr){
		if(expr.getExpressionKind() == Expression.CONVERTSIMPLEOPERAND) {
			Expression simpleExpr = ((ConvertSimpleOperandExpression)expr).getChild();
			XQueryType simpleType = data.getTypeChecker().returnType(simpleExpr);
			// The wrapper stays if the prime type overlaps xs:untypedAtomic at all, as with
			// xs:anyAtomicType. An empty intersection, as with xs:integer, lets the child replace
			// it.
			if (simpleType.primeType().intersect(XQueryType.UNTYPEDATOMIC).equals(XQueryType.NONE)) {
				return pass(0, simpleExpr);
			}
			else {
				return fail(1);
			}
		}
		return fail(0);
	}
}
