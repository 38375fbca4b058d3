package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.exceptions.XQueryStaticWarning;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * Notes (through the warning listener of the context) each call of a native relational function
 * that is left in the query after SQL generation: it is evaluated by the query engine, outside
 * the database. Once per call.
 */
public class RuleGenerateSQLNotesForRelationalCNFs extends AbstractTopDownRule {

  private static final String NOTED = "sqlnote";

  public Expression rewritePre(OptimizerData data, Expression expr) {
    // The kind test comes before the cast. The NOTED annotation keeps the warning to one per call
    // when the rule meets the call again.
    if (expr.getExpressionKind() != Expression.FIRSTORDER || expr.getAnnotation(NOTED) != null
        || !CompilerTools.isRelationalCNFFunction(((FirstOrderExpression) expr).getOperator())) {
      return fail(0);
    }
    FirstOrderExpression call = (FirstOrderExpression) expr;
    call.putAnnotation(NOTED, Boolean.TRUE);
    // The warning names the function by its canonical name and points at the call's source
    // location.
    XQueryStaticWarning.SQL_FUNCTION_NOT_PUSHED.raise(call.getContext().getWarningListener(),
        new Object[] { call.getOperator().getName().canonicalString() }, call.getSourceLocation());
    return pass(0, call);
  }
}
