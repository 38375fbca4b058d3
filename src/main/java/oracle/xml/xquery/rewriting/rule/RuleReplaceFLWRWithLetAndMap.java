/*
 * Peels the first variable off a FLWR expression and turns it into a LetExpression or a
 * MapExpression. The body is the remaining FLWR, or just the return expression when no variable is
 * left. Where conjuncts whose free variables lie among the peeled variable, its counter and the
 * free variables of the shortened FLWR move into an if-then-else that yields the empty sequence
 * when false. The FLWR is changed in place, so its variable and counter lists shrink by one on
 * each application.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FLWRExpression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.IfThenElseExpression;
import oracle.xml.xquery.compiler.LetExpression;
import oracle.xml.xquery.compiler.MapExpression;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
  Replaces the first variable of a FLWR expression with the corresponding
  let or map expression; `where` conjuncts that only depend on variables
  bound so far become a conditional around the body.
*/
public class RuleReplaceFLWRWithLetAndMap extends AbstractTopDownRule {

@Override
public Expression rewritePre (OptimizerData data, Expression inExpr)
{
  if(inExpr.getExpressionKind() != Expression.FLWR)
    return fail(0);

  FLWRExpression expr = (FLWRExpression) inExpr;
  Expression where = expr.getWhere();
  Expression ret = expr.getReturn();
  // Removing the first entry from both lists keeps variables and counters aligned; a null counter
  // means the variable has none.
  ForLetVariable forVar = expr.getFLWRVariables().remove(0);
  Variable counterVar = expr.getCounters().remove(0);
  ret = expr.getFLWRVariables().isEmpty() ? ret : expr;

  Set<Variable> bindVars = expr.getFreeVariables();
  bindVars.add(forVar);
  if (counterVar != null) {
    bindVars.add(counterVar);
  }

  Expression cond = null;

  if (where != null) {
    List<Expression> conditions = null;
     // handle conjuncts of `where` clause
    if (where.getExpressionKind() == Expression.FIRSTORDER &&
      ((FirstOrderExpression)where).getOperator() == CompilerConstants.AND) {
      conditions = ((FirstOrderExpression)where).getArguments();
    } else {
      // single-conjuct condition
      conditions = new ArrayList<Expression>();
      conditions.add(where);
    }

    // Iterating over an array copy lets the loop remove moved conjuncts from conditions while
    // scanning.
    Object[] conditionArray = conditions.toArray();
    List<Expression> pushdownfilterConjuncts = new ArrayList<Expression>();

    for (int pos = 0; pos < conditionArray.length; pos++) {
      Expression predicate = (Expression)conditionArray[pos];
      // Example: for $x in X, $y in Y where $x > 1 and $y > $x; peeling $x moves $x > 1, while $y
      // > $x stays because $y is still bound by the FLWR.
      if (bindVars.containsAll(predicate.getFreeVariables())) {
        pushdownfilterConjuncts.add(predicate);
        conditions.remove(predicate);
      }
    }

    if (!pushdownfilterConjuncts.isEmpty()) {
      if (pushdownfilterConjuncts.size() == 1) {
        cond = pushdownfilterConjuncts.get(0);
      } else {
        cond = FirstOrderExpression.createNewFunctionCall(expr.getContext(), CompilerConstants.AND, pushdownfilterConjuncts);
        cond.setSourceLocation(inExpr.getSourceLocation());
      }
      // The where clause is cleared only when every conjunct moved.
      if (conditions.isEmpty()) {
        expr.setWhere(null);
      }
    }
  }

  if (cond != null) {
    // The else branch is an empty concatenation, the empty sequence, so bindings failing the
    // condition contribute nothing.
    Expression empty = FirstOrderExpression.createNewFunctionCall(inExpr.getContext(), CompilerConstants.CONCATENATE, new ArrayList<Expression>());
    ret = new IfThenElseExpression(inExpr.getContext(), cond, ret, empty);
    ret.setSourceLocation(cond.getSourceLocation());
  }

  Expression mapExpr = null;
  // A let-kind variable becomes a LetExpression over its whole sequence; any other kind becomes a
  // MapExpression that also carries the counter.
  if (forVar.getVariableKind() == Variable.LET) {
    mapExpr = new LetExpression(inExpr.getContext(), forVar, ret);
  } else {
    mapExpr = new MapExpression(inExpr.getContext(), forVar, counterVar, ret);
  }

  mapExpr.setSourceLocation(forVar.getSourceLocation());
  return pass(0, mapExpr);
}

}
