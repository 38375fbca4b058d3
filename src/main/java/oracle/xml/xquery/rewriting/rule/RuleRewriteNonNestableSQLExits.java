package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * execute-sql(S, (... execute-sql(S2, P2) ...)) -> let $v := execute-sql(S2, P2) return execute-sql(S, (... $v ...))
 * <p>A statement cannot be run while another one is being read on the same connection, so an SQL
 * exit among the parameters of another is run first, into a let variable. Only when it reads no
 * variable bound inside the outer call's arguments.
 */
public class RuleRewriteNonNestableSQLExits extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (!isSQLExit(expr)) {
      return fail(0);
    }
    FirstOrderExpression outer = (FirstOrderExpression) expr;
    List<Expression> args = outer.getArguments();
    // Argument 0 is the statement itself; only the parameters after it are searched.
    for (int i = 1; i < args.size(); i++) {
      // An exit that reads only variables free in the outer call binds nothing inside it, so it
      // can be run before the call in a let.
      FirstOrderExpression inner = findExit(args.get(i), outer.getFreeVariables());
      if (inner == null) {
        continue;
      }
      ForLetVariable v = new ForLetVariable(inner.getContext(), inner, Variable.LET);
      v.setSourceLocation(inner.getSourceLocation());
      outer.setArgument(i, args.get(i).replaceDescendant(inner, v.createRef(inner.getContext())));
      // An argument changed, so the cached type of the call is dropped.
      outer.resetType();
      List<GeneralFLWGDORExpression.Clause> clauses = new ArrayList<GeneralFLWGDORExpression.Clause>(1);
      clauses.add(new GeneralFLWGDORExpression.LetClause(v));
      Expression let = new GeneralFLWGDORExpression(outer.getContext(), clauses, outer);
      let.setSourceLocation(outer.getSourceLocation());
      // Only the first exit found is moved per call.
      return pass(0, let);
    }
    return fail(1);
  }

  private static boolean isSQLExit(Expression expr) {
    return expr.getExpressionKind() == Expression.FIRSTORDER
        && CompilerConstants.EXECUTE_SQL_ALL.contains(((FirstOrderExpression) expr).getOperator());
  }

  private static FirstOrderExpression findExit(Expression expr, Set<Variable> outside) {
    // The search is preorder, so the outermost qualifying exit is taken, and the exits nested in
    // it move with it into the let.
    if (isSQLExit(expr) && outside.containsAll(expr.getFreeVariables())) {
      return (FirstOrderExpression) expr;
    }
    for (Expression child : expr.getChildren()) {
      FirstOrderExpression found = findExit(child, outside);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
