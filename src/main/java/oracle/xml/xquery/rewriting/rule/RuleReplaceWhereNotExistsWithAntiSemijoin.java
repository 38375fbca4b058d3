package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.CollectionTools;

/*
 * This rule rewrites where conditions of the form <p>
 * 
 * <pre>
 *   for $x in X
 *   where not (exists (for $y in Y where (pY) return R))
 * </pre>
 * into an anti-semijoin branch built from the single join clause
 * of the inner expression. The branch is placed in front of the
 * where clause; the condition is replaced by true(), or the where
 * clause is removed if it consisted of this condition only.
 */
public class RuleReplaceWhereNotExistsWithAntiSemijoin
  extends AbstractTopDownRule
{
  /**
   * Matches only FLWGDOR expressions (kind 20). The clause lists are changed in place, so the same
   * expression object is returned on success.
   */
  @Override
  public Expression rewritePre(
    final OptimizerData data, 
    final Expression expr)
  {
    // match FLWGDOR
    if (expr.getExpressionKind() != Expression.FLWGDOR)
      return fail(0);
    
    // rewrite where clauses
    GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression) expr;
    if (processClauseList(data, flwgdor.getClauses(), false))
      return pass(0, flwgdor);
    else
      return fail(1);
  }
  
  /**
   * Rewrite all where clauses.
   */
  private boolean processClauseList(
    OptimizerData data,
    List<GeneralFLWGDORExpression.Clause> clauses,
    boolean valid)
  {
    // The index i is moved inside the body when a branch is inserted before or removed after the
    // current clause, so clauses.size() is re-read on every iteration.
    for (int i = 0; i < clauses.size(); ++i) {

      GeneralFLWGDORExpression.Clause currentClause = clauses.get(i);
      
      // process where clauses
      if (currentClause.getKind() == GeneralFLWGDORExpression.Clause.WHERE_CLAUSE)
      {
        GeneralFLWGDORExpression.WhereClause whereClause =
          (GeneralFLWGDORExpression.WhereClause) currentClause;
        Expression whereCondition = whereClause.getExpression();
        
        // create join conditions from expression
        boolean conditionWrappedInList = false;
        // A null result means the condition is not a conjunction. It is then wrapped as a
        // one-element list, so the loop below handles both shapes the same way.
        List<Expression> conditions = CompilerTools.
          getConjunctiveConditionsFromExpression(whereCondition);
        
        // helper, when using single condition instead of a list of
        // conditions
        if (conditions == null) {
          conditions = new ArrayList<Expression>();
          conditions.add(whereCondition);
          conditionWrappedInList = true;
        }
        
        // The size of the conditions list never changes here; a rewritten condition is replaced in
        // place with true(), never removed.
        for (int cIndex = 0; cIndex < conditions.size(); ++cIndex) {
          Expression nexExpr = conditions.get(cIndex);
          
          nexExpr = CompilerTools.
            getInputOfNegatedExistentialCheck(nexExpr);
          // ignore, if not matched
          if (nexExpr == null)
            continue;
          
          // the checked input must be a FLWGDOR
          if (nexExpr.getExpressionKind() != Expression.FLWGDOR)
            continue;
         
          // Only a nested FLWGDOR whose sole clause is a join clause qualifies. That join clause
          // becomes the anti-semijoin branch.
          GeneralFLWGDORExpression flwgdorExpr = (GeneralFLWGDORExpression)nexExpr;
          List<GeneralFLWGDORExpression.Clause> clauseList = 
            flwgdorExpr.getClauses();
          
          // detect if we have a single join clause
          if (clauseList.size() != 1 || 
              clauseList.get(0).getKind() != GeneralFLWGDORExpression.Clause.JOIN_CLAUSE)
            continue;
          
          // The branch object is moved, not copied. It ends up in the outer clause list while the
          // inner expression still holds it.
          GeneralFLWGDORExpression.JoinClause branch = 
            (GeneralFLWGDORExpression.JoinClause) clauseList.get(0);
          
          // only branches of join kind 0 are converted
          if (branch.getJoinKind() != GeneralFLWGDORExpression.JoinClause.INNER_JOIN)
            continue;
          
          // successful if the free variables of the return expression
          // are defined inside this branch - otherwise, we may have a
          // cartesian join here
          if (!CompilerTools.getClauseListSchema(branch.getClauses())
                .containsAll(flwgdorExpr.getReturn().getFreeVariables()))
            continue;
          
          // depending on the quantifier of the return type, add
          // fn:exists on the return expression as where clause of
          // the branch
          if (XQueryType.quantifierIntersect(
            data.getTypeChecker().returnType(flwgdorExpr.getReturn()).quantifier(), XQueryType.QUANT_QUES) == XQueryType.QUANT_QUES)
          {
            // attach exists on the return expression
            Expression quantifiedInput = flwgdorExpr.getReturn();
            // For a return type that may be empty, the branch must only produce a tuple when R is
            // non-empty. Wrapping R in fn:exists as a where clause keeps "not exists" meaning the
            // same.
            FirstOrderExpression fExpr = 
              new FirstOrderExpression(
                flwgdorExpr.getContext(), CompilerConstants.EXISTS, 
                CollectionTools.newList(quantifiedInput));
            // The generated exists call reuses the source location of R, so errors point at the
            // original return expression.
            fExpr.setSourceLocation(quantifiedInput.getSourceLocation());
            
            // and a where clause on this item
            branch.getClauses().add(
              new GeneralFLWGDORExpression.WhereClause(fExpr));
          }
          
          // mark branch as anti-semijoin
          branch.setJoinKind(GeneralFLWGDORExpression.JoinClause.ANTI_SEMI_JOIN);
          
          // and place branch outside, before the current clause
          clauses.add(i++, branch);
          
          // don't forget to erase the current clause
          if (conditionWrappedInList) {
            // remove where clause from expression
            clauses.remove(i--);
          }
          else {
            // set condition to true() for now
            conditions.set(cIndex, 
              new FirstOrderExpression(flwgdorExpr.getContext(), 
                CompilerConstants.TRUE, new ArrayList<Expression>()));
          }
          // After add(i++, branch), i points at the where clause again. If that clause held only
          // this condition, remove(i--) deletes it and leaves i on the branch. The loop's ++i then
          // moves to the next clause. Example: where at index 2 becomes branch at 2, where at 3;
          // the where is removed and i is 2, then 3 next iteration.
          valid = true;
        }
      }
      else if (currentClause.getKind() == GeneralFLWGDORExpression.Clause.JOIN_CLAUSE) 
      {
        // Join clauses hold their own clause lists, so where clauses nested inside them are
        // rewritten recursively.
        GeneralFLWGDORExpression.JoinClause jc = 
          (GeneralFLWGDORExpression.JoinClause) currentClause;
        // Once any level succeeds, valid stays true; the OR keeps an earlier success from being
        // lost.
        valid |= processClauseList(data, jc.getClauses(), valid);
      }
    }
    
    // True if at least one where condition in this list, or in a nested join clause, was
    // rewritten.
    return valid;
  }
}
