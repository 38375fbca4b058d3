package oracle.xml.xquery.rewriting.rule;

import java.util.List;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.compiler.Substitution;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * Replaces a let variable by its expression where that cannot cost more: the expression is a
 * constant or a variable reference, or the variable is used once and not inside a loop (so the
 * expression is still evaluated at most once). Lets followed by a group by clause stay, since
 * grouping changes what the variable stands for after it.
 */
public class RuleConservativelyInlineLetClauses extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (data.isDebug()) {
      return fail(99);
    }
    if (expr.getExpressionKind() != Expression.FLWGDOR) {
      return fail(0);
    }
    GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression) expr;
    List<Clause> clauses = flwgdor.getClauses();
    for (int i = 0; i < clauses.size(); i++) {
      // Lets after a group by are never inlined, so the scan stops there.
      if (clauses.get(i).getKind() == Clause.GROUPBY_CLAUSE) {
        break;
      }
      if (clauses.get(i).getKind() != Clause.LET_CLAUSE) {
        continue;
      }
      ForLetVariable var = ((GeneralFLWGDORExpression.LetClause) clauses.get(i)).getLetVariable();
      if (var.isGlobal() || var.getAnnotation("force_mat") != null) {
        continue;
      }
      // The question is asked of the clauses from i + 1 on, since only they and the return can use
      // the variable.
      if (isTrivial(var.getSequence()) || !flwgdor.willMaterializeVar(var, i + 1)) {
        inlineLetClause(flwgdor, i);
        // The clause list has changed, so the rule returns after one inline and the next pass
        // continues.
        return pass(0, flwgdor);
      }
    }
    return fail(1);
  }

  /** A constant or a variable reference. */
  static boolean isTrivial(Expression expr) {
    char kind = expr.getExpressionKind();
    return kind == Expression.CONSTANT || kind == Expression.VARIABLE_REF;
  }

  /**
   * Removes the let clause at index i and puts its expression in place of the references to its
   * variable in the clauses after it and in the return expression.
   */
  static void inlineLetClause(GeneralFLWGDORExpression flwgdor, int i) {
    List<Clause> clauses = flwgdor.getClauses();
    // The clause is removed first, so index i now holds the clause that followed it.
    ForLetVariable var = ((GeneralFLWGDORExpression.LetClause) clauses.remove(i)).getLetVariable();
    Substitution sub = new Substitution();
    sub.put(var, var.getSequence());
    for (int j = i; j < clauses.size(); j++) {
      clauses.get(j).copyExpressions(sub);
    }
    flwgdor.setReturn(flwgdor.getReturn().copy(sub));
    flwgdor.resetType();
  }
}
