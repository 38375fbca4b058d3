package oracle.xml.xquery.rewriting.rule;

import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.Substitution;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
Moves a `where` clause that directly follows a `group by` clause in front of it,
if its condition uses grouping or functionally dependent variables,
does not use the partition variable, and uses further variables.
In the moved condition the grouping and functionally dependent variables
are replaced by their binding sequences.

@see oracle.xml.xquery.compiler.GeneralFLWGDORExpression
*/
public class RulePushPPKConditionsBelowGroupbys extends AbstractTopDownRule {

@Override
public Expression rewritePre (OptimizerData data, Expression inExpr)
{
  if(inExpr.getExpressionKind() != Expression.FLWGDOR)
    return fail(0);

  GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression) inExpr;

  pushWheresInClauseList(flwgdor.getClauses());
  return pass(0, null);
}

// recursive helper: processes a clause list and the clause lists of its joins
private void pushWheresInClauseList (
  List<GeneralFLWGDORExpression.Clause> clauses)
{
  for (int index = clauses.size()-1; index > 0; index--) {
    
    GeneralFLWGDORExpression.Clause clause = clauses.get(index);
  
    if (clause.getKind() == GeneralFLWGDORExpression.Clause.WHERE_CLAUSE) {
      GeneralFLWGDORExpression.WhereClause where = (GeneralFLWGDORExpression.WhereClause) clause;
      GeneralFLWGDORExpression.Clause preceder = clauses.get(index-1);
      if (preceder.getKind() == GeneralFLWGDORExpression.Clause.GROUPBY_CLAUSE) {
        GeneralFLWGDORExpression.GroupbyClause group = (GeneralFLWGDORExpression.GroupbyClause) preceder;
        Set<Variable> freeVars = where.getExpression().getFreeVariables();
        boolean eligible = freeVars.removeAll(group.getGroupbyVariables());
        eligible = freeVars.removeAll(group.getFuncDepVariables()) || eligible;
        if (eligible && ! freeVars.contains(group.getPartitionVariable()) && ! freeVars.isEmpty()) {
          Substitution groupsToSequences = new Substitution();
          for (ForLetVariable keyVar : group.getGroupbyVariables()) {
            groupsToSequences.put(keyVar, keyVar.getSequence());
          }
          for (ForLetVariable depVar : group.getFuncDepVariables()) {
            groupsToSequences.put(depVar, depVar.getSequence());
          }
        
          where.setExpression(where.getExpression().copy(groupsToSequences));
          clauses.remove(index);
          clauses.add(index-1, where);
        }
      }
    } else if (clause.getKind() == GeneralFLWGDORExpression.Clause.JOIN_CLAUSE) {
      pushWheresInClauseList( ((GeneralFLWGDORExpression.JoinClause) clause).getClauses());
    }
  }

}

}
