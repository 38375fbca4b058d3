/*
 * Replaces a get_field_value call with a constant index by the field it reads from a tuple
 * construction. The construction may be the call's own argument or the sequence of a let variable.
 * The let case takes only a trivial field, and returns a copy of it.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.ConstantExpression;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.compiler.VariableRef;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.tokens.IntegerToken;

/**
 * Reads tuple fields at their source instead of through the tuple:
 * <ul>
 * <li>get_field_value(tuple(E0, ..., En), i) -> Ei</li>
 * <li>get_field_value($t, i) -> Ei, for let $t := tuple(E0, ..., En), when Ei is a constant or
 * a variable reference (so nothing is evaluated twice)</li>
 * </ul>
 */
public class RuleReplaceTupleNavigationOnLetVariableIfPossible extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.FIRSTORDER
        || ((FirstOrderExpression) expr).getOperator() != CompilerConstants.GET_FIELD_VALUE) {
      return fail(0);
    }
    List<Expression> args = ((FirstOrderExpression) expr).getArguments();
    Expression tuple = args.get(0);
    Expression index = args.get(1);
    // Without a constant index the field cannot be chosen while rewriting.
    if (index.getExpressionKind() != Expression.CONSTANT) {
      return fail(1);
    }
    // direct records whether the tuple construction is the argument itself. A let reference clears
    // it and looks through to the let's sequence. Any other variable kind fails.
    boolean direct = true;
    if (tuple.getExpressionKind() == Expression.VARIABLE_REF) {
      Variable v = ((VariableRef) tuple).getVariable();
      if (v.getVariableKind() != Variable.LET) {
        return fail(2);
      }
      tuple = ((ForLetVariable) v).getSequence();
      direct = false;
    }
    if (tuple.getExpressionKind() != Expression.FIRSTORDER
        || ((FirstOrderExpression) tuple).getOperator() != CompilerConstants.CONSTRUCT_TUPLE) {
      return fail(3);
    }
    List<Expression> fields = ((FirstOrderExpression) tuple).getArguments();
    long i = ((IntegerToken) ((ConstantExpression) index).getValue()).longValue();
    // Out-of-range indexes fail. With fields (a, b, c), i = 3 or i = -1 stops the rewrite, while i
    // = 1 yields b. The check also keeps the int cast below in range.
    if (i < 0 || i >= fields.size()) {
      return fail(4);
    }
    Expression field = fields.get((int) i);
    // In place, the field is returned as it is, because the tuple construction it came from is
    // replaced along with the call.
    if (direct) {
      return pass(0, field);
    }
    // Through a let, the field also stays in the let's tuple. So only a field that isTrivial
    // accepts is taken, and it is copied so that the two places do not share one expression.
    if (!RuleConservativelyInlineLetClauses.isTrivial(field)) {
      return fail(5);
    }
    return pass(1, field.copy());
  }
}
