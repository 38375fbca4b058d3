package oracle.xml.xquery.rewriting.rule;

import java.util.List;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.compiler.VariableRef;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * Removes FLWGDORs that the other rules have left trivial:
 * <ul>
 * <li>a FLWGDOR without clauses -> its return expression</li>
 * <li>for $x in E return $x -> E (without a positional variable)</li>
 * <li>let $x := E return $x -> E</li>
 * </ul>
 */
public class RuleNormalizeFLWGDOR extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != '\u0014') {
      return fail(0);
    }
    GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression) expr;
    List<Clause> clauses = flwgdor.getClauses();
    Expression ret = flwgdor.getReturn();
    if (clauses.isEmpty()) {
      return pass(0, ret);
    }
    if (clauses.size() != 1 || ret.getExpressionKind() != '\u000b') {
      return fail(1);
    }
    Clause clause = clauses.get(0);
    ForLetVariable var;
    if (clause.getKind() == Clause.FOR_CLAUSE) {
      GeneralFLWGDORExpression.ForClause fc = (GeneralFLWGDORExpression.ForClause) clause;
      if (fc.hasCountVariable()) {
        return fail(2);
      }
      var = fc.getForVariable();
    } else if (clause.getKind() == Clause.LET_CLAUSE) {
      var = ((GeneralFLWGDORExpression.LetClause) clause).getLetVariable();
    } else {
      return fail(3);
    }
    if (((VariableRef) ret).getVariable() != var) {
      return fail(4);
    }
    return pass(1, var.getSequence());
  }
}
