/*
 * Decides whether two expression trees are structurally equal by mutual recursion. equal() checks
 * identity first, then matching kind and class, then the property that kind carries. It passes the
 * children to childrenEqual(), which calls equal() back on each pair in order. The class has no
 * instance and keeps no state between calls.
 */
package oracle.xml.xquery.compiler.tools;

import java.util.List;

import oracle.xml.xquery.compiler.CastBaseExpression;
import oracle.xml.xquery.compiler.ConstantExpression;
import oracle.xml.xquery.compiler.ConvertSimpleOperandExpression;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.InstanceOfExpression;
import oracle.xml.xquery.compiler.MatchExpression;
import oracle.xml.xquery.compiler.PromoteTypeExpression;
import oracle.xml.xquery.compiler.TypeMatchExpression;
import oracle.xml.xquery.compiler.VariableRef;

/**
 * Structural equality of expressions: the same kind of expression with equal properties (value,
 * operator, variable, type, node test) over equal children. Expressions that bind variables
 * are equal only when they are the same object, so a false answer means "not known to be equal".
 */
public final class ExpressionComparator {

  private ExpressionComparator() {
  }

  /**
   * A false result for any kind not listed below only says the two are not the same object.
   */
  public static boolean equal(Expression a, Expression b) {
    if (a == b) {
      return true;
    }
    // Both the kind and the concrete class must match before the casts in the switch below are
    // done.
    if (a == null || b == null || a.getExpressionKind() != b.getExpressionKind()
        || a.getClass() != b.getClass()) {
      return false;
    }
    switch (a.getExpressionKind()) {
      case Expression.CONSTANT:
        return ((ConstantExpression) a).getValue().equals(((ConstantExpression) b).getValue());
      case Expression.VARIABLE_REF:
        // Two references are equal only when they point to the same variable object; equal names
        // are not enough.
        return ((VariableRef) a).getVariable() == ((VariableRef) b).getVariable();
      case Expression.FIRSTORDER:
        return ((FirstOrderExpression) a).getOperator() == ((FirstOrderExpression) b).getOperator()
          && childrenEqual(a, b);
      case Expression.MATCH:
        return ((MatchExpression) a).getNodeTest().equals(((MatchExpression) b).getNodeTest())
          && childrenEqual(a, b);
      case Expression.CAST:
      case Expression.CASTABLE:
        return ((CastBaseExpression) a).getCastType().equals(((CastBaseExpression) b).getCastType())
          && childrenEqual(a, b);
      case Expression.INSTANCEOF:
        return ((InstanceOfExpression) a).getInstanceOfType().equals(((InstanceOfExpression) b).getInstanceOfType())
          && childrenEqual(a, b);
      case Expression.TYPEMATCH:
        return ((TypeMatchExpression) a).getExpectedType().equals(((TypeMatchExpression) b).getExpectedType())
          && childrenEqual(a, b);
      case Expression.PROMOTE:
        return ((PromoteTypeExpression) a).getTargetType().equals(((PromoteTypeExpression) b).getTargetType())
          && childrenEqual(a, b);
      case Expression.CONVERTSIMPLEOPERAND:
        return ((ConvertSimpleOperandExpression) a).getTargetType()
          .equals(((ConvertSimpleOperandExpression) b).getTargetType())
          && childrenEqual(a, b);
      // An if expression has no property of its own, so equal condition and branches make the two
      // ifs equal.
      case Expression.IF:
        return childrenEqual(a, b);
      // This covers every kind not listed, including those that bind variables.
      default:
        return false;
    }
  }

  private static boolean childrenEqual(Expression a, Expression b) {
    List<Expression> ca = a.getChildren();
    List<Expression> cb = b.getChildren();
    // The size check keeps the loop below from indexing past the end of the shorter list.
    if (ca.size() != cb.size()) {
      return false;
    }
    // Children are paired by position, so the same children in another order compare unequal.
    for (int i = 0; i < ca.size(); i++) {
      if (!equal(ca.get(i), cb.get(i))) {
        return false;
      }
    }
    return true;
  }
}
