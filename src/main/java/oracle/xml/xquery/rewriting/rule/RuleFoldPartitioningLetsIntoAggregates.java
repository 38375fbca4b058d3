package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.compiler.PartitionVariable;
import oracle.xml.xquery.compiler.VariableRef;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * group by ... let $l := E($partition) ... agg($l) -> group by ... agg(E($partition))
 * <p>A let clause after a group by that reads the partition, and whose variable is used only as
 * the argument of aggregate calls, is folded into those calls, so that each aggregate sees the
 * partition it aggregates over (and can be computed by the grouping, in SQL).
 */
public class RuleFoldPartitioningLetsIntoAggregates extends AbstractTopDownRule {

  /**
   * Only FLWGDORs are rewritten. One let is folded per call: inlining removes the clause and
   * shifts the indices of the clauses after it.
   */
  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.FLWGDOR) {
      return fail(0);
    }
    GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression) expr;
    List<Clause> clauses = flwgdor.getClauses();
    PartitionVariable partition = null;
    // partition is the variable of the nearest group by before clause i. Lets before any group by
    // are skipped.
    for (int i = 0; i < clauses.size(); i++) {
      Clause clause = clauses.get(i);
      if (clause.getKind() == Clause.GROUPBY_CLAUSE) {
        partition = ((GeneralFLWGDORExpression.GroupbyClause) clause).getPartitionVariable();
        continue;
      }
      if (partition == null || clause.getKind() != Clause.LET_CLAUSE) {
        continue;
      }
      ForLetVariable let = ((GeneralFLWGDORExpression.LetClause) clause).getLetVariable();
      // A let that does not read the partition is left as it is.
      if (!let.getSequence().usesVariable(partition)) {
        continue;
      }
      // scope holds every expression that can read the let variable: those of the later clauses,
      // and the return.
      List<Expression> scope = new ArrayList<Expression>();
      for (int k = i + 1; k < clauses.size(); k++) {
        scope.addAll(clauses.get(k).getExpressions());
      }
      scope.add(flwgdor.getReturn());
      // The let is folded only when every reference to it in scope is a direct aggregate argument.
      if (usedOnlyInAggregates(scope, let)) {
        RuleConservativelyInlineLetClauses.inlineLetClause(flwgdor, i);
        return pass(0, flwgdor);
      }
    }
    return fail(1);
  }

  private static boolean usedOnlyInAggregates(List<Expression> scope, ForLetVariable let) {
    int uses = 0;
    int aggregated = 0;
    for (Expression root : scope) {
      uses += root.computeOccurences(let);
      List<Expression> all = root.getDescendants();
      // The root is added because it may itself be an aggregate call.
      all.add(root);
      for (Expression e : all) {
        if (CompilerTools.isAggregate(e)) {
          for (Expression arg : ((FirstOrderExpression) e).getArguments()) {
            if (arg.getExpressionKind() == Expression.VARIABLE_REF && ((VariableRef) arg).getVariable() == let) {
              aggregated++;
            }
          }
        }
      }
    }
    // uses > 0 leaves an unused let alone. With count($l) + $l, uses is 2 and aggregated is 1, so
    // the let is not folded.
    return uses > 0 && uses == aggregated;
  }
}
