package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
Moves `let` clauses of an `FLWGDOR` expression to an earlier position,
either in the same clause list or at the end of the clause list
of a preceding join whose right branch binds all input variables of the `let`.
A `let` is not moved across a `group by` clause
or across a clause that binds one of its input variables.
@see oracle.xml.xquery.compiler.GeneralFLWGDORExpression
*/
public class RulePushLetClauses extends AbstractTopDownRule {

  private boolean m_pushIndependentLets;


/** Constructs a rule instance which pushes only those `let` clauses
that have input variables other than the context variable.
*/
public RulePushLetClauses()
{
  this(false);
}

/** Constructs a rule instance.
@param pushLets if `true`, `let` clauses without input variables
(other than the context variable) are pushed as well.
*/
public RulePushLetClauses (boolean pushLets)
{
  m_pushIndependentLets = pushLets;
}

@Override
public Expression rewritePre (OptimizerData data, Expression inExpr)
{
  if(inExpr.getExpressionKind() != Expression.FLWGDOR)
    return fail(0);

  GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression) inExpr;
  Collection<Variable> freeVars = flwgdor.getFreeVariables();

  pushLetsInClauseList(flwgdor.getClauses(), freeVars, new HashMap<>());
  return pass(0, null);
}

// recursive helper: processes a clause list, then the clause lists of its joins
private void pushLetsInClauseList(
    List<GeneralFLWGDORExpression.Clause> clauses,
    Collection<Variable> innerVars,
    Map<GeneralFLWGDORExpression.Clause, Set<Variable>> rightBranchVariables)
{
  List<GeneralFLWGDORExpression.JoinClause> nestedClauses = new ArrayList<>();
  for (int i = 0, runLength = clauses.size(); i < runLength; i++) {

    GeneralFLWGDORExpression.Clause clause = clauses.get(i);
    if (clause.getKind() == GeneralFLWGDORExpression.Clause.LET_CLAUSE) {

      GeneralFLWGDORExpression.LetClause targetLet = (GeneralFLWGDORExpression.LetClause) clause;
      Set<Variable> inputVars = targetLet.getFreeVariables();

      // context variables are not considered as inputs
      for (Iterator<Variable> freeIter = inputVars.iterator(); freeIter.hasNext();)
        if ('\u0004' == freeIter.next().getVariableKind())
          freeIter.remove();

      if ( m_pushIndependentLets || !inputVars.isEmpty() ) {
        // search backwards for the earliest position the let can be moved to
        List<GeneralFLWGDORExpression.Clause> stopClauses = null;
        int insertionPoint = -1;
        stopSearching: for (int k = i - 1; k >= 0; k--) {
          GeneralFLWGDORExpression.Clause affectedClause = clauses.get(k);
          int which = affectedClause.getKind();
          if (which == GeneralFLWGDORExpression.Clause.GROUPBY_CLAUSE) { // the let is not moved across a group by clause
            break;
          }
          if (which != GeneralFLWGDORExpression.Clause.JOIN_CLAUSE) { // stop at a clause that binds one of the let's input variables
            if (inputVars.removeAll(affectedClause.getOutputVariables())) {
              break stopSearching;
            }
          } else {
            GeneralFLWGDORExpression.JoinClause joinClause = (GeneralFLWGDORExpression.JoinClause) affectedClause;
            Set<Variable> rightVars = CompilerTools.cacheAndGetRightJoinBranchVars(joinClause, rightBranchVariables);
            if (!inputVars.isEmpty()) {
              if (rightVars.containsAll(inputVars)) {
                // all inputs are bound in the right branch: move the let to the end of that branch
                if (joinClause.preservesVariablesFromRight()) {
                  stopClauses = joinClause.getClauses();
                  insertionPoint = stopClauses.size();
                  // the let's variable is now bound in the right branch
                  rightVars.add(targetLet.getLetVariable());
                  break stopSearching;
                }
              } else if (inputVars.removeAll(rightVars)) {
                break stopSearching;
              }
            }
          }
          // the let can be placed before this clause
          stopClauses = clauses;
          insertionPoint = k;
        }

        if (stopClauses != null && insertionPoint >= 0) {
          clauses.remove(targetLet);
          stopClauses.add(insertionPoint, targetLet);
          if (clauses != stopClauses) {
            i--;
            runLength--;
          }
        }
      }

    } else if (clause.getKind() == GeneralFLWGDORExpression.Clause.JOIN_CLAUSE) {
      nestedClauses.add( (GeneralFLWGDORExpression.JoinClause) clause );
    }
  }

  for (GeneralFLWGDORExpression.JoinClause innerJoinClause : nestedClauses) {
    pushLetsInClauseList(innerJoinClause.getClauses(), innerVars, rightBranchVariables);
  }

}

}
