package oracle.xml.xquery.rewriting.rule;

import java.util.Set;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.LetExpression;
import oracle.xml.xquery.compiler.MapExpression;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * map($x in S, F(... E ...)) -> let $h := E return map($x in S, F(... $h ...))
 * <p>An expensive expression (document access, SQL, external function) inside the function of a
 * map that reads only variables bound outside the map is computed once, before the loop, instead
 * of once per item. Expressions creating nodes or with side effects stay in the loop.
 */
public class RuleHoistExpensiveExpressionsFromLoops extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.MAP) {
      return fail(0);
    }
    MapExpression map = (MapExpression) expr;
    // The map's own item variable is not free in the map, so anything reading it is never found
    // invariant.
    Set<Variable> outside = map.getFreeVariables();
    Expression e = findInvariant(map.getFunction(), outside);
    if (e == null) {
      return fail(1);
    }
    // The found expression itself becomes the let's definition; a reference takes its place in the
    // function.
    ForLetVariable h = new ForLetVariable(e.getContext(), e, Variable.LET);
    h.setSourceLocation(e.getSourceLocation());
    Expression ref = h.createRef(e.getContext());
    map.setFunction(map.getFunction().replaceDescendant(e, ref));
    // The function changed, so the map's cached type is reset.
    map.resetType();
    // The let wraps the map, so the value is computed once before the loop.
    Expression let = new LetExpression(map.getContext(), h, map);
    let.setSourceLocation(map.getSourceLocation());
    return pass(0, let);
  }

  /** The outermost expensive subexpression of f reading only variables bound outside the map. */
  private static Expression findInvariant(Expression f, Set<Variable> outside) {
    // A hoisted node constructor would give every item the same nodes instead of new ones per
    // item. A side effect would run once instead of once per item. So both stay in the loop.
    if (f.getExpressionKind() == Expression.FIRSTORDER && CompilerTools.containsExpensiveFunctions(f)
        && outside.containsAll(f.getFreeVariables()) && !f.createsNewNodes() && f.isFunction()
        && !hasSideEffects(f)) {
      return f;
    }
    // The search is preorder and stops at the first match: the outermost qualifying expression, in
    // child order. One expression is hoisted per call.
    for (Expression child : f.getChildren()) {
      Expression found = findInvariant(child, outside);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private static boolean hasSideEffects(Expression e) {
    for (Operator op : e.getOperators()) {
      if (op.hasSideEffects()) {
        return true;
      }
    }
    return false;
  }
}
