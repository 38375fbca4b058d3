/*
 * Searches the where clauses of a FLWGDOR expression for nested FLWGDOR expressions and deletes
 * their order by clauses that follow the last limit clause. The descent stops at operators whose
 * result depends on item positions and at operators not of the base kind.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.WhereClause;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

public class RuleEliminateUselessOrdering extends AbstractTopDownRule
{
	/**
	 * Positional operators such as index-of, insert-before, remove and subsequence forms, under
	 * which ordering must be kept.
	 */
	private final static Set<Operator> ORDER_REQUIRING_OPERATORS;
	
	static
	{
		Set<Operator> operators = new HashSet<Operator>();
		operators.add(CompilerConstants.INDEX_OF2);
		operators.add(CompilerConstants.INDEX_OF3);
		operators.add(CompilerConstants.INSERT_BEFORE);
		operators.add(CompilerConstants.REMOVE);
		operators.add(CompilerConstants.SUBSEQUENCE);
		operators.add(CompilerConstants.SUBSEQUENCE2);
		operators.add(CompilerConstants.SUBSEQUENCE_INTERNAL2);
		operators.add(CompilerConstants.SUBSEQUENCE_INTERNAL3);
		operators.add(CompilerConstants.SUBSEQUENCE_INTERNAL4);
		ORDER_REQUIRING_OPERATORS = Collections.unmodifiableSet(operators);
	}

	public Expression rewritePre(OptimizerData data, Expression expression)
	{
		boolean modified = false;
		if(expression.getExpressionKind() == Expression.FLWGDOR)
		{
			for(Clause clause : ((GeneralFLWGDORExpression)expression).getClauses())
				if(clause.getKind() == Clause.WHERE_CLAUSE)
					modified = eliminateUselessOrderingInSubtree(((WhereClause)clause).getExpression(), modified);
		}
		if(modified)
			return pass(0, expression);
		else
			return fail(0);
	}

	private boolean eliminateUselessOrderingInSubtree(Expression expression, boolean modified)
	{
		/* don't traverse through order-requiring operators
		 * or operators of a nonzero kind */
		if(expression.getExpressionKind()==Expression.FIRSTORDER)
		{
			FirstOrderExpression foe = (FirstOrderExpression) expression;
			Operator operator = foe.getOperator();
			if(ORDER_REQUIRING_OPERATORS.contains(operator) ||
					operator.getKind() != Operator.KIND_BASE_OPERATOR)
				return modified;
		}
			
		// Children are visited before this node's own clauses are edited, so nested expressions
		// are handled first.
		for(Expression subexpression : expression.getChildren())
			modified = eliminateUselessOrderingInSubtree(subexpression, modified);
		if(expression.getExpressionKind() == Expression.FLWGDOR)
		{
			GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression) expression;
			List<Clause> clauses = flwgdor.getClauses();
			/* only delete trailing order by clauses */
			for(int i = flwgdor.getClauses().size() - 1; i >= 0; --i)
				if(clauses.get(i).getKind() == Clause.ORDERBY_CLAUSE)
				{
					clauses.remove(i);
				}
				else if(clauses.get(i).getKind() == Clause.LIMIT_CLAUSE)
					break;
		}
		return modified;
	}
}
