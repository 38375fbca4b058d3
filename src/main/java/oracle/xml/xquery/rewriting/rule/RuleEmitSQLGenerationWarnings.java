package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.exceptions.XQueryStaticWarning;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * Warns (through the warning listener of the context) about each call of a relational access
 * function for which {@link RuleGenerateSQL} generated no SQL, once per call.
 */
public class RuleEmitSQLGenerationWarnings extends AbstractTopDownRule {

  private static final String WARNED = "sqlwarning";

  public Expression rewritePre(OptimizerData data, Expression expr) {
    // An SQL annotation means SQL was generated for the call. WARNED marks calls already reported,
    // so running the rule again raises no second warning.
    if (!CompilerTools.isRelationalAccessFunction(expr) || expr.getAnnotation(RuleGenerateSQL.SQL) != null
        || expr.getAnnotation(WARNED) != null) {
      return fail(0);
    }
    FirstOrderExpression call = (FirstOrderExpression) expr;
    // The call is marked before the warning is raised.
    call.putAnnotation(WARNED, Boolean.TRUE);
    XQueryStaticWarning.SQL_NOT_GENERATED.raise(call.getContext().getWarningListener(),
        new Object[] { call.getOperator().getName().canonicalString() }, call.getSourceLocation());
    return pass(0, call);
  }
}
