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
import oracle.xml.xquery.types.XQueryType;

/**
 *  This rule removes a for-clause if its sequence denotes a single
 *  item. It does it by replacing all occurences of the for-variable to the corresponding
 *  sequence expression.
 * <ul>
 * <li>for $x in expr1 return expr2 -> expr2[expr1\x]</li>
 * </ul>
 */
public class RuleEliminateForClauseOnItem extends AbstractTopDownRule {

	public Expression rewritePre(OptimizerData data, Expression expr) {
		
		if (expr.getExpressionKind() != Expression.FLWGDOR)
			return fail (0);
		
		GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression) expr;
        
        Substitution subst = new Substitution();
        boolean rewritten = false;
        List<GeneralFLWGDORExpression.Clause> newClauses = new ArrayList<GeneralFLWGDORExpression.Clause> ();
        Iterator it = flwgdor.getClauses ().iterator ();
        while (it.hasNext()) {
        	GeneralFLWGDORExpression.Clause clause = (GeneralFLWGDORExpression.Clause) it.next();

        	// add the next clause iff it is not a for-item clause
            if ((clause.getKind() != GeneralFLWGDORExpression.Clause.FOR_CLAUSE)) {
            	newClauses.add (rewritten ? clause.copy (subst, subst) : clause);
                continue;
            }

            GeneralFLWGDORExpression.ForClause forClause = (GeneralFLWGDORExpression.ForClause) clause;       
            ForLetVariable forVar = forClause.getForVariable();
            Expression forClauseSeq = forVar.getSequence();
            if( (forClause.getCountVariable() != null)	||
            	(data.getTypeChecker().returnType(forClauseSeq).quantifier() != XQueryType.QUANT_ONE) ) {
            	newClauses.add (rewritten ? clause.copy (subst, subst) : clause);
            	continue;
            }          
            
            // substitute the sequence directly iff it creates no new nodes or ids,
            // contains no expensive functions and the for-variable occurs at most once.
            if (!forClauseSeq.createsNewNodes() &&
                !forClauseSeq.createsNewIDs () &&
                !CompilerTools.containsExpensiveFunctions(forClauseSeq) && 
                (flwgdor.computeOccurences(forVar, 2) <= 1)) {
                subst.put (forVar, forClauseSeq.copy (subst));
            }
            else {
            	// don't remove the forClause, rewrite into a LetClause
            	ForLetVariable x = new ForLetVariable (flwgdor.getContext(), // context
            										   rewritten ? forClauseSeq.copy (subst) : forClauseSeq,        // sequence!
            										   ForLetVariable.LET);    // type of clause
            	newClauses.add (new GeneralFLWGDORExpression.LetClause(x));
            	subst.put(forVar, x);
            }
            rewritten = true;
        }

        if (!rewritten)
        	return fail (1);

        Expression retExpr = flwgdor.getReturn().copy(subst);
        if (!validSubstitution(retExpr))
        	return fail (1);

        Expression retVal = new GeneralFLWGDORExpression (flwgdor.getContext (), 
        												  newClauses, 
        												  retExpr);
        retVal.setSourceLocation(expr.getSourceLocation());
        return pass (0, retVal);
    }
    
    protected boolean validSubstitution(Expression expr) {
		return true;
	}
}
