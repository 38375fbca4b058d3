/*
 * rewritePre matches a get-sql or get-sql-formatted call and hands its first argument to collect.
 * collect walks that argument and gathers SQL strings, each node before its descendants. Each
 * string becomes a string constant carrying the call's source location. A single string replaces
 * the call by itself; any other count replaces it with a concatenation of the constants, and the
 * argument expression is dropped from the tree.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.ConstantExpression;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.xdbc.Context;

/**
 * get-sql(E) and get-sql-formatted(E) are replaced by the SQL statements generated for E (by
 * {@link RuleGenerateSQL}, and the constant statements of the execute-sql calls in E), in the
 * order E reads them; the formatted form starts each clause on a new line.
 */
public class RuleEvaluateGetSQL extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.FIRSTORDER) {
      return fail(0);
    }
    FirstOrderExpression call = (FirstOrderExpression) expr;
    Operator op = call.getOperator();
    if (op != CompilerConstants.GET_SQL && op != CompilerConstants.GET_SQL_FORMATTED) {
      return fail(1);
    }
    List<String> statements = new ArrayList<String>();
    collect(call.getArguments().get(0), statements);
    Context ctx = call.getContext();
    List<Expression> items = new ArrayList<Expression>(statements.size());
    for (String sql : statements) {
      if (op == CompilerConstants.GET_SQL_FORMATTED) {
        // The regex needs a space on both sides and is case sensitive: "SELECT a FROM t WHERE x =
        // 1" becomes "SELECT a\nFROM t\nWHERE x = 1", with $1 putting the matched keyword back.
        sql = sql.replaceAll(" (FROM|WHERE|GROUP BY|ORDER BY|HAVING) ", "\n$1 ");
      }
      Expression item = new ConstantExpression(ctx, ctx.getTokenFactory().createString(sql));
      item.setSourceLocation(call.getSourceLocation());
      items.add(item);
    }
    // With no statements collected, items is empty and the result is a concatenation with no
    // arguments.
    Expression result = items.size() == 1 ? items.get(0)
      : new FirstOrderExpression(ctx, CompilerConstants.CONCATENATE, items);
    result.setSourceLocation(call.getSourceLocation());
    return pass(0, result);
  }

  private static void collect(Expression expr, List<String> statements) {
    // Only a String annotation counts, and a node's own SQL is added before its children's, so
    // nested annotated expressions also contribute.
    Object sql = expr.getAnnotation(RuleGenerateSQL.SQL);
    if (sql instanceof String) {
      statements.add((String) sql);
    } else if (expr.getExpressionKind() == Expression.FIRSTORDER
               && CompilerConstants.EXECUTE_SQL_ALL.contains(((FirstOrderExpression) expr).getOperator())) {
      Expression statement = ((FirstOrderExpression) expr).getArguments().get(0);
      // An execute-sql call adds its statement only when the statement is a constant string token;
      // a computed statement adds nothing.
      if (statement.getExpressionKind() == Expression.CONSTANT
          && ((ConstantExpression) statement).getValue() instanceof StringToken) {
        statements.add(((StringToken) ((ConstantExpression) statement).getValue()).getStringValue());
      }
    }
    // Children are visited even after a match, so the list follows pre-order over the whole
    // argument.
    for (Expression child : expr.getChildren()) {
      collect(child, statements);
    }
  }
}
