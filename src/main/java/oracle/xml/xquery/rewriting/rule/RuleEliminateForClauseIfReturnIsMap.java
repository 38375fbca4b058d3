package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.Substitution;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * This rule eliminates for-clauses who are compatible with the return expression,
 * that is, they are a map.
 * <ul>
 * <li>for $x in expr1 return $x -> expr1</li>
 * <li>for $x in expr1 return <a>{$x}</a> -> <a>{expr1}</a></li>
 * </ul>
 */
public class RuleEliminateForClauseIfReturnIsMap extends AbstractTopDownRule {

	public Expression rewritePre(OptimizerData data, Expression expr) {
		
		if (expr.getExpressionKind() != Expression.FLWGDOR)
			return fail (0);

		GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression) expr;
		boolean rewritten = false;
		
		{
			Substitution subst = new Substitution();
			Iterator it = flwgdor.getClauses ().iterator();
			List <GeneralFLWGDORExpression.Clause> regularClauses = new ArrayList<GeneralFLWGDORExpression.Clause> ();
	        while (it.hasNext()) {
	        	GeneralFLWGDORExpression.Clause clause = (GeneralFLWGDORExpression.Clause) it.next();
	        	switch (clause.getKind()) {
	        	case GeneralFLWGDORExpression.Clause.FOR_CLAUSE :
		        	GeneralFLWGDORExpression.ForClause forClause = (GeneralFLWGDORExpression.ForClause) clause;
		        	ForLetVariable forVariable = forClause.getForVariable();
		        	if((forClause.getCountVariable() == null)	&&
	        	 	   (!CompilerTools.isRelationalAccessFunction (forClause.getForVariable ().getSequence ())) &&
		        	   flwgdor.getReturn().isMap(forVariable)) {
		            	int secoc = flwgdor.computeOccurences(forVariable);
		            	int rhsoc = flwgdor.getReturn().computeOccurences(forVariable);
		            	if(secoc <= rhsoc) {
	        	    	   subst.put(forVariable, forVariable.getSequence ());
	        	    	   rewritten = true;
		            	   break;
		            	}
		        	}
		        	// else
		        	regularClauses.add (clause);
	        		break;
		        case GeneralFLWGDORExpression.Clause.LET_CLAUSE :
		        case GeneralFLWGDORExpression.Clause.ORDERBY_CLAUSE :
		        	regularClauses.add (clause);
		        	break;
		        case GeneralFLWGDORExpression.Clause.WHERE_CLAUSE :
		        case GeneralFLWGDORExpression.Clause.GROUPBY_CLAUSE :
		        case GeneralFLWGDORExpression.Clause.DISTINCTBY_CLAUSE :
		        case GeneralFLWGDORExpression.Clause.LIMIT_CLAUSE :
		        	return fail (1);
	        	}
	        }
	        
	        if (rewritten) {
		        Expression retExpr = flwgdor.getReturn().copy(subst);
		        if ((regularClauses.isEmpty ()))
		        	return pass (0, retExpr);
		        Expression retVal = new GeneralFLWGDORExpression (flwgdor.getContext (), 
		        		                                          regularClauses, 
		        		                                          retExpr);
		        retVal.setSourceLocation(expr.getSourceLocation());
	        	return pass (1, retVal);
	        }
		}
		
		return fail (2);
   }
   
}
