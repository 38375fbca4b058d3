package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.operators.OperatorAnnotation;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * Generates the SQL statement that reads a relational table, for each call of a table access
 * function (without arguments) whose table is known (the physical source identifier of its
 * annotation, a possibly schema-qualified name), and records it on the call under {@link #SQL}.
 * The call itself still reads the table; the statement is what fn-bea:get-sql reports and what the
 * SQL warnings and notes refer to.
 */
public class RuleGenerateSQL extends AbstractTopDownRule {

  /** Annotation key of the SQL statement generated for an expression. */
  public static final String SQL = "sql";

  public Expression rewritePre(OptimizerData data, Expression expr) {
    // The SQL annotation makes each call handled once; a later visit fails here.
    if (!CompilerTools.isRelationalAccessFunction(expr) || expr.getAnnotation(SQL) != null) {
      return fail(0);
    }
    FirstOrderExpression call = (FirstOrderExpression) expr;
    Operator op = call.getOperator();
    OperatorAnnotation anno = op.getAnnotation();
    String table = anno.getPhysicalSourceIdentifier();
    // A statement is made only for a table read with no arguments and a non-empty identifier.
    if (anno.getDataSourceKind() != OperatorAnnotation.DataSourceKind.RELATIONAL_TABLE
        || !call.getArguments().isEmpty() || table == null || table.length() == 0) {
      return fail(1);
    }
    // The call is annotated, not replaced, so the tree itself is unchanged.
    call.putAnnotation(SQL, "SELECT * FROM " + quoteName(table));
    return pass(0, call);
  }

  /** The name as SQL delimited identifiers, one per dot-separated part. */
  static String quoteName(String name) {
    StringBuilder sb = new StringBuilder();
    // The -1 limit keeps empty parts, so "a." gives "a"."" rather than dropping the trailing part.
    // For example, s.t gives "s"."t".
    for (String part : name.split("\\.", -1)) {
      if (sb.length() > 0) {
        sb.append('.');
      }
      // An embedded double quote is doubled, as SQL delimited identifiers need: a"b gives "a""b".
      sb.append('"').append(part.replace("\"", "\"\"")).append('"');
    }
    return sb.toString();
  }
}
