package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * Rewrite FLWGDOR expressions to always start with a join
 * branch - all let and where clauses which precede the first
 * join clause are moved into a new enclosing FLWGDOR expression
 * whose return is the remaining expression.
 * 
 * <pre>
 * let $a := A
 * for-branch ...
 * </pre>
 * 
 * becomes
 * 
 * <pre>
 * let $a := A
 * return (for-branch ...)
 * </pre>
 */
public class RuleRewriteFLWGDORToHaveLeftJoinBranch
  extends AbstractTopDownRule
{
  @Override
  public Expression rewritePre(
    final OptimizerData data, final Expression expr)
  {
    // match FLWGDOR
    if (expr.getExpressionKind() != Expression.FLWGDOR)
      return fail(0);
    GeneralFLWGDORExpression flwgdorExpr = (GeneralFLWGDORExpression) expr;
    
    // determine if we need to rewrite this at all - left branches must 
    // be joins
    List<GeneralFLWGDORExpression.Clause> clauses = flwgdorExpr.getClauses();
    // After the loop, start is the index of the first join clause, or of the clause that stopped
    // the scan.
    int start = 0;
    boolean leftJoinBranchRequiredFound = false;
    
    // find start of the clause list - always start with a 
    // join branch, so skip all preceeding let/where clauses
    for (start = 0; start < clauses.size(); ++start) {
      GeneralFLWGDORExpression.Clause ncl = clauses.get(start);
      // Kind 7 is a join clause. Reaching one means only let (1) and where (2) clauses came before
      // it.
      if (ncl.getKind() == GeneralFLWGDORExpression.Clause.JOIN_CLAUSE) {
        leftJoinBranchRequiredFound = true;
        break;
      }
      
      // skip let expressions
      else if (ncl.getKind() == GeneralFLWGDORExpression.Clause.LET_CLAUSE) {
        // Leading let and where clauses are collected for the new outer FLWGDOR.
        continue;
      }
      // skip where expressions
      else if (ncl.getKind() == GeneralFLWGDORExpression.Clause.WHERE_CLAUSE) {
        continue;
      }
      
      // any other clause - break
      break;
    }
    
    // check if we may match in order to rewrite this guy
    if (!leftJoinBranchRequiredFound || start <= 0)
      return fail(1);
    
    // move the leading clauses [0..start[ out of the clause
    // list into a separate list
    List<GeneralFLWGDORExpression.Clause> list = 
      clauses.subList(0, start);
    // The copy is needed because clear() on the subList also empties the prefix of the original
    // list.
    List<GeneralFLWGDORExpression.Clause> testList = 
      new ArrayList<GeneralFLWGDORExpression.Clause>(list);
    // Removes clauses [0, start) from the inner expression, so it now starts with the join clause.
    list.clear();
    
    // wrap the remaining expression into a new FLWGDOR with the moved clauses
    GeneralFLWGDORExpression inlinedJoinClause = 
      new GeneralFLWGDORExpression(flwgdorExpr.getContext(), testList, flwgdorExpr);
    
    // Example: [let, where, join, ...] becomes an outer FLWGDOR with [let, where] whose return is
    // the inner one, starting at the join.
    return pass(0, inlinedJoinClause);
  }
}
