/*
 * Rewrites a some or every quantifier into an exists or empty call over a new FLWGDOR. That
 * FLWGDOR has one for clause per quantified variable, a where clause holding the predicate
 * (negated for every), and a return of true().
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.QuantifiedExpression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.xdbc.Context;

/**
 * <ul>
 * <li>some $x in E satisfies P -> exists(for $x in E where P return true())</li>
 * <li>every $x in E satisfies P -> empty(for $x in E where not(P) return true())</li>
 * </ul>
 */
public class RuleReplaceQuantifiedExpressionsWithFLWGDOR extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.QUANTIFIER) {
      return fail(0);
    }
    QuantifiedExpression q = (QuantifiedExpression) expr;
    Context ctx = q.getContext();
    // A true quantifier type selects the every form: negated condition and empty. False selects
    // exists over the plain condition.
    boolean every = q.getQuantifierType();
    List<GeneralFLWGDORExpression.Clause> clauses = new ArrayList<GeneralFLWGDORExpression.Clause>();
    // The quantified variables are reused as for variables in their order, so some $x in A, $y in
    // B turns into for $x in A for $y in B.
    for (ForLetVariable var : q.getQuantifiedVariables()) {
      clauses.add(new GeneralFLWGDORExpression.ForClause(var));
    }
    // The predicate is wrapped in its effective boolean value before any negation, so not() gets a
    // boolean.
    Expression cond = CompilerTools.wrapBooleanEffValue(q.getPredicate(), data.getTypeChecker());
    if (every) {
      cond = new FirstOrderExpression(ctx, CompilerConstants.NOT, cond);
    }
    clauses.add(new GeneralFLWGDORExpression.WhereClause(cond));
    Expression flwgdor = new GeneralFLWGDORExpression(ctx, clauses,
        new FirstOrderExpression(ctx, CompilerConstants.TRUE, new ArrayList<Expression>(0)));
    flwgdor.setSourceLocation(q.getSourceLocation());
    // every ... satisfies P holds exactly when no tuple satisfies not(P), hence empty. some holds
    // when at least one tuple satisfies P, hence exists.
    Expression result = new FirstOrderExpression(ctx, every ? CompilerConstants.EMPTY : CompilerConstants.EXISTS,
                                                 flwgdor);
    result.setSourceLocation(q.getSourceLocation());
    return pass(0, result);
  }
}
