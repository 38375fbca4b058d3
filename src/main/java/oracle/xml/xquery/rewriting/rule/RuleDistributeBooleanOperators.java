/*
 * Pushes OR and NOT down through boolean expression trees as a top-down rewrite rule. An OR that
 * has an AND among its operands becomes an AND of ORs. A NOT is pushed inward in one of three
 * ways: through AND or OR by De Morgan's laws, into a comparison by swapping in the operator from
 * complementaryOpMap, or into a quantified expression by negating its predicate. Any other shape
 * fails and is left unchanged.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.QuantifiedExpression;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

public class RuleDistributeBooleanOperators extends AbstractTopDownRule {
	
	/**
	 * Pairs each comparison with the operator that gives the negated result, in both directions.
	 * Equality and inequality are paired for eight types; the ordering pairs exist only for
	 * integer, float, decimal, double and string.
	 */
	private static Map<Operator, Operator> complementaryOpMap;
	
	static {
		complementaryOpMap = new HashMap<Operator, Operator>();
		complementaryOpMap.put(CompilerConstants.INTEGER_EQ, CompilerConstants.INTEGER_NEQ);
		complementaryOpMap.put(CompilerConstants.FLOAT_EQ, CompilerConstants.FLOAT_NEQ);
		complementaryOpMap.put(CompilerConstants.DECIMAL_EQ, CompilerConstants.DECIMAL_NEQ);
		complementaryOpMap.put(CompilerConstants.DOUBLE_EQ, CompilerConstants.DOUBLE_NEQ);
		complementaryOpMap.put(CompilerConstants.STRING_EQ, CompilerConstants.STRING_NEQ);
		complementaryOpMap.put(CompilerConstants.URI_EQ, CompilerConstants.URI_NEQ);
		complementaryOpMap.put(CompilerConstants.BOOLEAN_EQ, CompilerConstants.BOOLEAN_NEQ);
		complementaryOpMap.put(CompilerConstants.QNAME_EQ, CompilerConstants.QNAME_NEQ);
		
		complementaryOpMap.put(CompilerConstants.INTEGER_NEQ, CompilerConstants.INTEGER_EQ);
		complementaryOpMap.put(CompilerConstants.FLOAT_NEQ, CompilerConstants.FLOAT_EQ);
		complementaryOpMap.put(CompilerConstants.DECIMAL_NEQ, CompilerConstants.DECIMAL_EQ);
		complementaryOpMap.put(CompilerConstants.DOUBLE_NEQ, CompilerConstants.DOUBLE_EQ);
		complementaryOpMap.put(CompilerConstants.STRING_NEQ, CompilerConstants.STRING_EQ);
		complementaryOpMap.put(CompilerConstants.URI_NEQ, CompilerConstants.URI_EQ);
		complementaryOpMap.put(CompilerConstants.BOOLEAN_NEQ, CompilerConstants.BOOLEAN_EQ);
		complementaryOpMap.put(CompilerConstants.QNAME_NEQ, CompilerConstants.QNAME_EQ);
		
		// Negating an ordering flips both its direction and its strictness: not(a < b) is a >= b,
		// and not(a <= b) is a > b.
		complementaryOpMap.put(CompilerConstants.INTEGER_LESS, CompilerConstants.INTEGER_GREATER_EQ);
		complementaryOpMap.put(CompilerConstants.FLOAT_LESS, CompilerConstants.FLOAT_GREATER_EQ);
		complementaryOpMap.put(CompilerConstants.DECIMAL_LESS, CompilerConstants.DECIMAL_GREATER_EQ);
		complementaryOpMap.put(CompilerConstants.DOUBLE_LESS, CompilerConstants.DOUBLE_GREATER_EQ);
		complementaryOpMap.put(CompilerConstants.STRING_LESS, CompilerConstants.STRING_GREATER_EQ);
		

		complementaryOpMap.put(CompilerConstants.INTEGER_LESS_EQ, CompilerConstants.INTEGER_GREATER);
		complementaryOpMap.put(CompilerConstants.FLOAT_LESS_EQ, CompilerConstants.FLOAT_GREATER);
		complementaryOpMap.put(CompilerConstants.DECIMAL_LESS_EQ, CompilerConstants.DECIMAL_GREATER);
		complementaryOpMap.put(CompilerConstants.DOUBLE_LESS_EQ, CompilerConstants.DOUBLE_GREATER);
		complementaryOpMap.put(CompilerConstants.STRING_LESS_EQ, CompilerConstants.STRING_GREATER);
		
		complementaryOpMap.put(CompilerConstants.INTEGER_GREATER, CompilerConstants.INTEGER_LESS_EQ);
		complementaryOpMap.put(CompilerConstants.FLOAT_GREATER, CompilerConstants.FLOAT_LESS_EQ);
		complementaryOpMap.put(CompilerConstants.DECIMAL_GREATER, CompilerConstants.DECIMAL_LESS_EQ);
		complementaryOpMap.put(CompilerConstants.DOUBLE_GREATER, CompilerConstants.DOUBLE_LESS_EQ);
		complementaryOpMap.put(CompilerConstants.STRING_GREATER, CompilerConstants.STRING_LESS_EQ);
		
		complementaryOpMap.put(CompilerConstants.INTEGER_GREATER_EQ, CompilerConstants.INTEGER_LESS);
		complementaryOpMap.put(CompilerConstants.FLOAT_GREATER_EQ, CompilerConstants.FLOAT_LESS);
		complementaryOpMap.put(CompilerConstants.DECIMAL_GREATER_EQ, CompilerConstants.DECIMAL_LESS);
		complementaryOpMap.put(CompilerConstants.DOUBLE_GREATER_EQ, CompilerConstants.DOUBLE_LESS);
		complementaryOpMap.put(CompilerConstants.STRING_GREATER_EQ, CompilerConstants.STRING_LESS);
	}

	/**
	 * Float and double orderings are never complemented. A NaN operand makes every ordering false,
	 * so not(NaN < 1) is true while NaN >= 1 is false.
	 */
	private static boolean isFloatingOrdering(Operator op) {
		return op == CompilerConstants.FLOAT_LESS || op == CompilerConstants.FLOAT_LESS_EQ
			|| op == CompilerConstants.FLOAT_GREATER || op == CompilerConstants.FLOAT_GREATER_EQ
			|| op == CompilerConstants.DOUBLE_LESS || op == CompilerConstants.DOUBLE_LESS_EQ
			|| op == CompilerConstants.DOUBLE_GREATER || op == CompilerConstants.DOUBLE_GREATER_EQ;
	}

	public Expression rewritePre(OptimizerData data, Expression expr) {
		if (expr.getExpressionKind() != Expression.FIRSTORDER)
			return fail(0);
		FirstOrderExpression fo = (FirstOrderExpression)expr;
		
		if (fo.getOperator() == CompilerConstants.OR) {
			//distribute over AND: not generating common subexpressions
			//the first AND operand is the one distributed over
			
			List operands = fo.getArguments();
			// Only the first operand that is a first-order AND gets split. In or(and(a,b),
			// and(c,d)), the second AND is carried into each new OR whole.
			Expression terminalExpr = null;
			int andIndex = 0;
			for (; andIndex < operands.size(); ++andIndex) {
				terminalExpr = (Expression)operands.get(andIndex);
				if ((terminalExpr.getExpressionKind() == Expression.FIRSTORDER) &&
					((FirstOrderExpression)terminalExpr).getOperator() == CompilerConstants.AND)
					break;
			}
			if (andIndex == operands.size())
				return fail(1);
			
			//now, the pushing over
			List innerOperands = ((FirstOrderExpression)terminalExpr).getArguments();
			// Builds one OR for each AND operand: or(a, and(b,c), d) yields or(a,b,d) and
			// or(a',c,d'), which become the operands of a new AND.
			List outerOperands = new ArrayList();
			for (int i = 0; i < innerOperands.size(); i++) {
				List orOperands = new ArrayList();
				terminalExpr = (Expression)innerOperands.get(i);
				for (int j = 0; j < operands.size(); j++) {
					Expression operand = (Expression)operands.get(j);
					// The first new OR reuses the original sibling nodes, and each later OR gets
					// copies, so the ORs never hold the same sibling node.
					orOperands.add((j == andIndex) ? terminalExpr : 
						 (i == 0) ? operand : operand.copy());
				}
				FirstOrderExpression orFo =
					new FirstOrderExpression(expr.getContext(), CompilerConstants.OR, orOperands);
				orFo.setSourceLocation(expr.getSourceLocation());
				outerOperands.add(orFo);
			}
			
			//create the new and operator
			FirstOrderExpression andFo = FirstOrderExpression.createNewFunctionCall(expr.getContext(), CompilerConstants.AND, outerOperands);
			
			// An AND with n operands inside an OR with m operands yields n ORs of m operands each.
			return pass(0, andFo);
		}
		else {
			if (fo.getOperator() == CompilerConstants.NOT) {
				
				Expression arg = (Expression) fo.getArguments().get(0);
				if (arg.getExpressionKind() == Expression.FIRSTORDER) {
					FirstOrderExpression argExpr = (FirstOrderExpression)arg;
					Operator newOperator = null;
					// By De Morgan's laws, not(and(a,b)) becomes or(not(a),not(b)), and
					// not(or(a,b)) becomes and(not(a),not(b)).
					if (argExpr.getOperator() == CompilerConstants.AND)
						newOperator = CompilerConstants.OR;
					else if (argExpr.getOperator() == CompilerConstants.OR)
						newOperator = CompilerConstants.AND;
					else if (complementaryOpMap.containsKey(argExpr.getOperator())
							&& !isFloatingOrdering(argExpr.getOperator())) {
						// The comparison node is changed in place and replaces the NOT, so not(x
						// eq 3) becomes x ne 3 without building a new node.
						argExpr.setOperator(
								complementaryOpMap.get(argExpr.getOperator()));
						return pass(1, argExpr);
					}
					else
						return fail(2);
					
					//at this point we need to pass
					List opnd = new ArrayList();
					for (Expression operand : (List<Expression>)argExpr.getArguments()) {
						List arguments = new ArrayList();
						arguments.add(operand);
						FirstOrderExpression fon = new FirstOrderExpression(expr.getContext(), CompilerConstants.NOT, arguments);
						fon.setSourceLocation(expr.getSourceLocation());
						opnd.add(fon);
					}
					
					return pass(2, FirstOrderExpression.createNewFunctionCall(expr.getContext(), newOperator, opnd));
				}
				else if (arg.getExpressionKind() == Expression.QUANTIFIER){
					QuantifiedExpression qe = (QuantifiedExpression)arg;
					List arguments = new ArrayList();
					arguments.add(qe.getPredicate());
					qe.setPredicate(FirstOrderExpression.createNewFunctionCall(expr.getContext(), CompilerConstants.NOT, arguments));
					qe.getPredicate().setSourceLocation(expr.getSourceLocation());
					qe.setQuantifierType(!qe.getQuantifierType());
					
					return pass(3, qe);
				}
			}
			
			// Reached for operators other than OR and NOT, and for a NOT whose argument is neither
			// first-order nor quantified.
			return fail(3);
		}
	}
}
