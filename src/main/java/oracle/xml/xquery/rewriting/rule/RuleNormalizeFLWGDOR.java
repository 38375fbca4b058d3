/*
 * Turns a FLWGDOR that no longer iterates into a simpler expression, or reports that it cannot.
 * rewritePre tries the cases in a fixed order: an empty clause list becomes the return expression;
 * a list made only of where clauses becomes an if-then-else over the conjunction of their
 * conditions; a single for clause without a count variable, or a single let clause, whose return
 * is a reference to that clause's own variable becomes the bound sequence. Each outcome is
 * reported through pass or fail with its own number.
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
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.compiler.IfThenElseExpression;
import oracle.xml.xquery.compiler.VariableRef;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.xdbc.Context;

/**
 * Removes FLWGDORs that the other rules have left trivial:
 * <ul>
 * <li>a FLWGDOR without clauses -> its return expression</li>
 * <li>for $x in E return $x -> E (without a positional variable)</li>
 * <li>let $x := E return $x -> E</li>
 * <li>a FLWGDOR with where clauses only: where C1 ... where Cn return R
 * -> if (C1 and ... and Cn) then R else ()</li>
 * </ul>
 */
public class RuleNormalizeFLWGDOR extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.FLWGDOR) {
      return fail(0);
    }
    GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression) expr;
    List<Clause> clauses = flwgdor.getClauses();
    Expression ret = flwgdor.getReturn();
    // This test must come before onlyWhereClauses, which returns true for an empty list and would
    // otherwise build an and() with no arguments.
    if (clauses.isEmpty()) {
      return pass(0, ret);
    }
    if (onlyWhereClauses(clauses)) {
      List<Expression> conds = new ArrayList<Expression>(clauses.size());
      for (Clause c : clauses) {
        // Each condition is wrapped in an effective boolean value, so the conjunction tests the
        // same truth value that the where clause tested.
        conds.add(CompilerTools.wrapBooleanEffValue(((GeneralFLWGDORExpression.WhereClause) c).getExpression(),
                                                    data.getTypeChecker()));
      }
      Context ctx = flwgdor.getContext();
      // With one where clause its condition is used directly; with two, the condition becomes
      // and(boolean(C1), boolean(C2)).
      Expression cond = conds.size() == 1 ? conds.get(0) : new FirstOrderExpression(ctx, CompilerConstants.AND, conds);
      // A false condition leaves no tuples, so the else branch is the empty sequence.
      Expression ite = new IfThenElseExpression(ctx, cond, ret, CompilerTools.generateEmptySeqExpr(ctx));
      ite.setSourceLocation(flwgdor.getSourceLocation());
      return pass(2, ite);
    }
    // For example, "for $x in E where C return $x" has two clauses and fails here with 1.
    if (clauses.size() != 1 || ret.getExpressionKind() != Expression.VARIABLE_REF) {
      return fail(1);
    }
    Clause clause = clauses.get(0);
    ForLetVariable var;
    if (clause.getKind() == Clause.FOR_CLAUSE) {
      GeneralFLWGDORExpression.ForClause fc = (GeneralFLWGDORExpression.ForClause) clause;
      // A count variable makes the clause bind more than the returned item, so it blocks the
      // rewrite.
      if (fc.hasCountVariable()) {
        return fail(2);
      }
      var = fc.getForVariable();
    } else if (clause.getKind() == Clause.LET_CLAUSE) {
      var = ((GeneralFLWGDORExpression.LetClause) clause).getLetVariable();
    } else {
      return fail(3);
    }
    // This compares identity, so the return must reference the very variable this clause binds,
    // not another variable in scope.
    if (((VariableRef) ret).getVariable() != var) {
      return fail(4);
    }
    // "for $x in E return $x" yields E's items in order, and "let $x := E return $x" yields E
    // whole; both equal E.
    return pass(1, var.getSequence());
  }

  private static boolean onlyWhereClauses(List<Clause> clauses) {
    for (Clause c : clauses) {
      if (c.getKind() != Clause.WHERE_CLAUSE) {
        return false;
      }
    }
    return true;
  }
}
