package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.compiler.tools.ExpressionComparator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * Binds the projections of a for variable ($x/a/b: paths that read no other variable) that the
 * where clauses and the return expression use to let variables right after the for clause, one
 * let per distinct projection: for $x in X where $x/a eq 1 return $x/a
 * -> for $x in X let $p := $x/a where $p eq 1 return $p.
 */
public class RuleMoveProjectionsIntoLets extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.FLWGDOR) {
      return fail(0);
    }
    GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression) expr;
    List<Clause> clauses = flwgdor.getClauses();
    // The first for clause with a projection is handled, and one projection is bound per call.
    // Repeated calls bind the others.
    for (int i = 0; i < clauses.size(); i++) {
      if (clauses.get(i).getKind() != Clause.FOR_CLAUSE) {
        continue;
      }
      ForLetVariable x = ((GeneralFLWGDORExpression.ForClause) clauses.get(i)).getForVariable();
      List<Expression> uses = new ArrayList<Expression>();
      // Only where clauses after the for, and the return, are searched and rewritten. Other
      // clauses, such as lets and order by, keep their paths.
      for (int j = i + 1; j < clauses.size(); j++) {
        if (clauses.get(j).getKind() == Clause.WHERE_CLAUSE) {
          uses.add(((GeneralFLWGDORExpression.WhereClause) clauses.get(j)).getExpression());
        }
      }
      uses.add(flwgdor.getReturn());
      Expression projection = null;
      for (Expression use : uses) {
        // The first projection found wins: where clauses in order, then the return.
        projection = findProjection(use, x);
        if (projection != null) {
          break;
        }
      }
      if (projection == null) {
        continue;
      }
      // The let gets a copy, because the projection node itself is replaced in the tree by a
      // reference.
      ForLetVariable let = new ForLetVariable(projection.getContext(), projection.copy(), Variable.LET);
      let.setSourceLocation(projection.getSourceLocation());
      for (int j = i + 1; j < clauses.size(); j++) {
        if (clauses.get(j).getKind() == Clause.WHERE_CLAUSE) {
          GeneralFLWGDORExpression.WhereClause where = (GeneralFLWGDORExpression.WhereClause) clauses.get(j);
          where.setExpression(replace(where.getExpression(), projection, let));
        }
      }
      flwgdor.setReturn(replace(flwgdor.getReturn(), projection, let));
      // The let goes right after the for, before every where clause that now reads it.
      clauses.add(i + 1, new GeneralFLWGDORExpression.LetClause(let));
      flwgdor.resetType();
      return pass(0, flwgdor);
    }
    return fail(1);
  }

  /** A path expression in expr whose only free variable is x. */
  private static Expression findProjection(Expression expr, Variable x) {
    // The search is preorder, so the outermost path is taken: $x/a/b is bound whole rather than
    // $x/a.
    if (expr.getExpressionKind() == Expression.MATCH) {
      Set<Variable> free = expr.getFreeVariables();
      // The path must read only x: $x/a qualifies, but $x/a[. eq $y] does not.
      if (free.size() == 1 && free.contains(x)) {
        return expr;
      }
    }
    for (Expression child : expr.getChildren()) {
      Expression p = findProjection(child, x);
      if (p != null) {
        return p;
      }
    }
    return null;
  }

  /** expr with the subexpressions equal to projection replaced by references to let. */
  private static Expression replace(Expression expr, Expression projection, ForLetVariable let) {
    // Comparison is structural, so every occurrence equal to the projection is replaced, including
    // the projection itself.
    if (ExpressionComparator.equal(expr, projection)) {
      Expression ref = let.createRef(expr.getContext());
      ref.setSourceLocation(expr.getSourceLocation());
      return ref;
    }
    for (Expression child : expr.getChildren()) {
      Expression n = replace(child, projection, let);
      // A child is replaced, and the type reset, only when its subtree changed.
      if (n != child) {
        expr.replaceChild(child, n);
        expr.resetType();
      }
    }
    return expr;
  }
}
