package oracle.xml.xquery.rewriting.rule;

import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.metadata.FuncBinding;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * Moves an injective function from a value equality to the other operand, through its inverse
 * (registered in the function bindings of the optimizer data):
 * f(X) eq C -> X eq g(C), and C eq f(X) -> g(C) eq X, where g is the inverse of f, C reads no
 * variable and X does. The comparison then reads X directly (and can be pushed to the source of X).
 */
public class RuleOptimizeInjectiveFunctions extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.FIRSTORDER
        || ((FirstOrderExpression) expr).getOperator() != CompilerConstants.VALUE_EQUAL) {
      return fail(0);
    }
    FirstOrderExpression eq = (FirstOrderExpression) expr;
    List<Expression> args = eq.getArguments();
    // side 0 handles f(X) eq C and side 1 handles C eq f(X). The pass number records which side
    // applied.
    for (int side = 0; side < 2; side++) {
      Expression fx = args.get(side);
      Expression c = args.get(1 - side);
      if (fx.getExpressionKind() != Expression.FIRSTORDER) {
        continue;
      }
      FirstOrderExpression f = (FirstOrderExpression) fx;
      FuncBinding binding = data.getBindingForFun(f.getOperator());
      // Only single-argument functions with a registered inverse are moved.
      if (binding == null || !binding.hasInverses() || f.getArguments().size() != 1) {
        continue;
      }
      Operator inverse = binding.getInverse(0);
      // C must read no variable, so g(C) is constant. The argument X must read some variable, or
      // nothing is gained.
      if (inverse == null || !c.getFreeVariables().isEmpty()
          || f.getArguments().get(0).getFreeVariables().isEmpty()) {
        continue;
      }
      // c was read before this call, so replacing the argument at side does not lose it.
      eq.setArgument(side, f.getArguments().get(0));
      eq.setArgument(1 - side, new FirstOrderExpression(c.getContext(), inverse, c));
      eq.resetType();
      return pass(side, eq);
    }
    return fail(1);
  }
}
