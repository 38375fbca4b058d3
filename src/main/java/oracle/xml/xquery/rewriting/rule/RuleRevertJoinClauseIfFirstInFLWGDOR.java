package oracle.xml.xquery.rewriting.rule;

import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.rewriting.framework.AbstractBottomUpRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * If a join clause is the first in a FLWGDOR and it can be inlined,
 * we replace the join clause with its own series of clauses and add
 * a where clause with the join expression right after them.
 */
public class RuleRevertJoinClauseIfFirstInFLWGDOR 
  extends AbstractBottomUpRule
{

  @Override
  public Expression rewritePost(OptimizerData data, Expression expr)
  {
    // match FLWGDOR
    if (expr.getExpressionKind() != Expression.FLWGDOR)
      return fail(0);
    // Bottom-up, so join clauses inside this expression have already been processed.
    GeneralFLWGDORExpression flwgdorExpr = 
      (GeneralFLWGDORExpression)expr;
    
    // fetch clauses
    List<GeneralFLWGDORExpression.Clause> clauses = 
      flwgdorExpr.getClauses();
    
    // empty statements not possible
    if (clauses.isEmpty())
      return fail(1);
    
    // match join clause which is at the beginning
    GeneralFLWGDORExpression.Clause nextClause = clauses.get(0);
    // Only a join clause in first position is unrolled; later join clauses are left alone.
    if (nextClause.getKind() != GeneralFLWGDORExpression.Clause.JOIN_CLAUSE)
      return fail(1);
    
    // test if clause is valid for an unroll
    GeneralFLWGDORExpression.JoinClause joinClause = 
      (GeneralFLWGDORExpression.JoinClause) nextClause;
    // This is the join clause's own list. Its size after inlining gives the index for the new
    // where clause. Example: 3 inner clauses land at 0..2, and the join expression's where goes at
    // index 3.
    List<GeneralFLWGDORExpression.Clause> jClauses =
      joinClause.getClauses();
    
    // try to serialize
    if (isClauseListInlinable(flwgdorExpr, joinClause)) {
      // remove the join clause
      clauses.remove(0);
    
      // insert clause through simple inlining
      clauses.addAll(0, jClauses);
    
      // and add the join expression as where clause after the
      // inlined clauses
      clauses.add(jClauses.size(), 
        new GeneralFLWGDORExpression.WhereClause(
          joinClause.getJoinExpression()));
      
      // The join condition becomes an ordinary where filter after the inlined clauses.
      return pass(0, flwgdorExpr);
    }
    
    return fail(1);
  }

  /**
   * The clause list is serializable if:
   * 
   *  1) the join kind of the branch is 0
   *  2) if the branch contains a clause of kind 3, all free variables
   *     of the expression without the branch are defined by the branch
   */
  private boolean isClauseListInlinable(
    GeneralFLWGDORExpression flwgdorExpr,
    GeneralFLWGDORExpression.JoinClause joinClause)
  {
    
    // Only join kind 0 may be inlined; other kinds are not unrolled.
    if (joinClause.getJoinKind() != GeneralFLWGDORExpression.JoinClause.INNER_JOIN)
      return false;
    
    // Clauses other than kind 3 impose no variable condition.
    for (GeneralFLWGDORExpression.Clause nextClause : joinClause.getClauses()) {
      if (nextClause.getKind() != GeneralFLWGDORExpression.Clause.GROUPBY_CLAUSE)
        continue;
    
      // remove branch from the structure, then test variables
      flwgdorExpr.getClauses().remove(0);
        
      // free variables of the expression without the branch
      Set<?> freeVariables = 
        flwgdorExpr.getFreeVariables();
    
      // place the branch back
      flwgdorExpr.getClauses().add(0, joinClause);
      
      // if containsAll, then all variables which are referenced
      // outside the branch are defined in the branch
      if (!CompilerTools.getClauseListSchema(joinClause.getClauses())
            .containsAll(freeVariables))
        return false;
      
      // only the first such clause is checked
      break;
    }
    
    // With no kind 3 clause in the branch, the branch is inlinable.
    return true;
  }
}
