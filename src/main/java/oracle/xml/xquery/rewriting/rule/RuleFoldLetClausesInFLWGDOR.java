package oracle.xml.xquery.rewriting.rule;

import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * Folds the let clauses that only name a value that is at hand anyway into their uses, however
 * many: lets bound to a constant, to a variable, or to a field of a tuple variable
 * (get_field_value($t, i)). The FLWGDOR replacement that follows then has fewer lets to bind.
 */
public class RuleFoldLetClausesInFLWGDOR extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.FLWGDOR) {
      return fail(0);
    }
    GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression) expr;
    List<Clause> clauses = flwgdor.getClauses();
    for (int i = 0; i < clauses.size(); i++) {
      // Lets at or after the first group by clause are never folded.
      if (clauses.get(i).getKind() == Clause.GROUPBY_CLAUSE) {
        break;
      }
      if (clauses.get(i).getKind() != Clause.LET_CLAUSE) {
        continue;
      }
      ForLetVariable var = ((GeneralFLWGDORExpression.LetClause) clauses.get(i)).getLetVariable();
      // Global variables and variables annotated force_mat are always kept bound.
      if (!var.isGlobal() && var.getAnnotation("force_mat") == null && isFoldable(var.getSequence())) {
        // Only one let is folded per application, because inlining changes the clause list under
        // the loop index.
        RuleConservativelyInlineLetClauses.inlineLetClause(flwgdor, i);
        return pass(0, flwgdor);
      }
    }
    return fail(1);
  }

  private static boolean isFoldable(Expression seq) {
    if (RuleConservativelyInlineLetClauses.isTrivial(seq)) {
      return true;
    }
    if (seq.getExpressionKind() != Expression.FIRSTORDER
        || ((FirstOrderExpression) seq).getOperator() != CompilerConstants.GET_FIELD_VALUE) {
      return false;
    }
    List<Expression> args = ((FirstOrderExpression) seq).getArguments();
    // Only get_field_value($t, i) with a variable reference and a constant index qualifies.
    return args.get(0).getExpressionKind() == Expression.VARIABLE_REF && args.get(1).getExpressionKind() == Expression.CONSTANT;
  }
}
