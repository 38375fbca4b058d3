package oracle.xml.xquery.compiler.tools;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.Expression;

/**
 * Selects the expressions of one kind in an expression tree.
 */
public abstract class ExpressionKindFilter {

  /** The expressions of the tree rooted at root (root included) this filter selects, in tree order. */
  public abstract List<Expression> filter(Expression root);

  public static final class Factory {

    private Factory() {
    }

    /** A filter for the expressions of the given kind (Expression.FIRSTORDER, ...). */
    public static ExpressionKindFilter createFilter(final char kind) {
      return new ExpressionKindFilter() {
        public List<Expression> filter(Expression root) {
          List<Expression> result = new ArrayList<Expression>();
          // A null root gives an empty list, not an exception. Each call returns a new list the
          // caller may change.
          if (root == null) {
            return result;
          }
          // The root is tested on its own, before the loop over its descendants, so when it
          // matches it comes first.
          if (root.getExpressionKind() == kind) {
            result.add(root);
          }
          for (Expression e : root.getDescendants()) {
            if (e.getExpressionKind() == kind) {
              result.add(e);
            }
          }
          return result;
        }
      };
    }
  }
}
