package oracle.xml.xquery.rewriting.rule;

import java.util.List;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
This query rewriting rule moves the apply variables of `group by` clauses
(other than those with the wrapper implementation) out into `let` clauses
placed directly after the `group by` clause.
 
@see oracle.xml.xquery.compiler.GeneralFLWGDORExpression
*/
public class RulePushOutSettingLetsFromGroupbyClauses extends AbstractTopDownRule {

@Override
public Expression rewritePre (OptimizerData data, Expression inExpr)
{
  if(inExpr.getExpressionKind() != Expression.FLWGDOR)
    return fail(0);

  GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression) inExpr;

  return pushLetsInClauseList(flwgdor.getClauses(), false) ?
    pass(0, flwgdor) :
    fail(1);
}

// recursive helper: processes a clause list and the clause lists of its joins
private boolean pushLetsInClauseList (
  List<GeneralFLWGDORExpression.Clause> clauses,
  boolean foundAny)
{
  for (int index = clauses.size()-1; index >= 0; index--) {

    GeneralFLWGDORExpression.Clause clause = clauses.get(index);
    if (clause.getKind() == GeneralFLWGDORExpression.Clause.GROUPBY_CLAUSE) {
      GeneralFLWGDORExpression.GroupbyClause groupby = (GeneralFLWGDORExpression.GroupbyClause) clause;
      if (groupby.getImplementation() != GeneralFLWGDORExpression.GroupbyClause.GroupbyImplementation.WRAPPER) {
        List<ForLetVariable> setVars = groupby.getApplyVariables();
        if ( ! setVars.isEmpty() ) {
          foundAny = true;
          int insertionPoint = index+1;
          for ( ForLetVariable lv : setVars )
            clauses.add(insertionPoint++, new GeneralFLWGDORExpression.LetClause(lv));
          // the variables are now bound by the new let clauses
          setVars.clear();
          groupby.setIsRelational(false);
        }
      }
    } else if (clause.getKind() == GeneralFLWGDORExpression.Clause.JOIN_CLAUSE) {
      foundAny = pushLetsInClauseList( ((GeneralFLWGDORExpression.JoinClause) clause).getClauses(), foundAny);
    }
  }

  return foundAny;
}

}
