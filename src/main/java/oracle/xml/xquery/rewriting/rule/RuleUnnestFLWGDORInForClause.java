package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.ForClause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.JoinClause;
import oracle.xml.xquery.compiler.Substitution;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

public class RuleUnnestFLWGDORInForClause extends AbstractTopDownRule {

  @Override
  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.FLWGDOR) {
      return fail(0);
    }
    GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression)expr;
    Substitution flwgdorVarSubst = new Substitution();
    unnestFLWGDORInClauseList(flwgdor.getClauses(), flwgdorVarSubst);
    if (!flwgdorVarSubst.isEmpty()) {
      flwgdor.setReturn(flwgdor.getReturn().copy(flwgdorVarSubst));
      return pass(0, flwgdor);
    }

    return fail(1);
  }
  
  private void unnestFLWGDORInClauseList(
      List<GeneralFLWGDORExpression.Clause> clauses,
      Substitution flwgdorVarSubst) {
    for (int i = 0; i < clauses.size(); i++) {
      boolean setClause = false;
      if (!flwgdorVarSubst.isEmpty()) {
        setClause = true;
      }

      Clause clause = clauses.get(i);
      if (clause.getKind() == Clause.FOR_CLAUSE) {
        ForClause forClause = (ForClause)clause;
        // Unnest a FLWGDOR sequence of a for-clause that has no
        // count variable, if isUnnestableFLWGDOR allows it.
        List<Clause> unnestedClauseList = createUnnestedClauseList(
            forClause, flwgdorVarSubst, (i == 0));
        if (unnestedClauseList != null) {
          clauses.remove(i);
          clauses.addAll(i, unnestedClauseList);
          i += unnestedClauseList.size()-1;
          setClause = false;
        }
      }
      else if (clause.getKind() == Clause.JOIN_CLAUSE) {
        Substitution branchVarSubst = new Substitution();
        JoinClause joinClause = (JoinClause)clause;
        unnestFLWGDORInClauseList(joinClause.getClauses(), branchVarSubst);

        // Add the branch substitutions to the clause substitution.
        flwgdorVarSubst.putAll(branchVarSubst);

        // NOTE: never set on join clauses!
        setClause = false;

        if (!flwgdorVarSubst.isEmpty()) {
          // Apply substitution on the join expression
          Expression joinExpr = joinClause.getJoinExpression();
          joinClause.setJoinExpression(joinExpr.copy(flwgdorVarSubst));
        }
      }

      if (setClause) {
        clause = clause.copy(flwgdorVarSubst, flwgdorVarSubst);
        clauses.set(i, clause);
      }
    }
  }

  private List<Clause> createUnnestedClauseList(
      ForClause clause, Substitution flwgdorVarSubst,
      boolean firstForClause) {
    List<Clause> branchClauseList = null;
    if (clause.getCountVariable() == null) {
      Expression forSeqExpr = clause.getForVariable().getSequence();
      if (isUnnestableFLWGDOR(forSeqExpr, firstForClause)) {
        branchClauseList = new ArrayList<Clause>();
        GeneralFLWGDORExpression unnestedFLWGDOR
          = (GeneralFLWGDORExpression)forSeqExpr;
        if (!flwgdorVarSubst.isEmpty()) {
          // Set the seq-expr up-to-date regarding substitutions
          // made earlier...
          unnestedFLWGDOR = (GeneralFLWGDORExpression)
              unnestedFLWGDOR.copy(flwgdorVarSubst);
        }

        branchClauseList.addAll(unnestedFLWGDOR.getClauses());
        Expression resultExpr = unnestedFLWGDOR.getReturn();
        ForLetVariable forVar = new ForLetVariable(
            resultExpr.getContext(),
            resultExpr, '\0');
        forVar.setSourceLocation(unnestedFLWGDOR.getSourceLocation());
        branchClauseList.add(new ForClause(forVar, null));

        flwgdorVarSubst.put(clause.getForVariable(), forVar);
      }
    }

    return branchClauseList;
  }

  private boolean isUnnestableFLWGDOR(
      Expression expr, boolean orderedInput) {
    if (!(expr instanceof GeneralFLWGDORExpression)) {
      return false;
    }

    if (orderedInput) {
      // A FLWGDOR in the first clause can always be unnested.
      return true;
    }

    GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression)expr;
    List<Clause> branchClauseList = flwgdor.getClauses();
    for (Clause c : branchClauseList) {
      if (c.getKind() == Clause.GROUPBY_CLAUSE ||
          c.getKind() == Clause.DISTINCTBY_CLAUSE ||
          c.getKind() == Clause.LIMIT_CLAUSE ||
          c.getKind() == Clause.ORDERBY_CLAUSE) {
        return false;
      }
    }

    return true;
  }
}
