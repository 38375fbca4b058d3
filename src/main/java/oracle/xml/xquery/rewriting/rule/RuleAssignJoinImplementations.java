package oracle.xml.xquery.rewriting.rule;

import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.JoinClause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.JoinClause.JoinImpl;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * Gives each join clause without one its implementation: an index join when the join condition
 * is a conjunction of value equalities each between a key of the outer input alone and a key of
 * the joined input alone (the operands are put in that order), a nested loop join otherwise.
 */
public class RuleAssignJoinImplementations extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.FLWGDOR) {
      return fail(0);
    }
    // Nested join clauses are handled here as well, so visiting the outer FLWGDOR covers them.
    return assign(((GeneralFLWGDORExpression) expr).getClauses()) ? pass(0, expr) : fail(1);
  }

  private boolean assign(List<Clause> clauses) {
    boolean changed = false;
    for (Clause clause : clauses) {
      if (clause.getKind() != Clause.JOIN_CLAUSE) {
        continue;
      }
      JoinClause join = (JoinClause) clause;
      // Inner join clauses are processed first, whether or not this join already has an
      // implementation.
      changed |= assign(join.getClauses());
      if (join.getImplementation() != null) {
        continue;
      }
      join.setImplementation(isIndexable(join) ? JoinImpl.INDEX : JoinImpl.NL);
      changed = true;
    }
    return changed;
  }

  private static boolean isIndexable(JoinClause join) {
    // The join's output variables are the joined side; every other variable belongs to the outer
    // input.
    Set<Variable> inner = join.getOutputVariables();
    Expression pred = CompilerTools.bypassBooleanEffValue(join.getJoinExpression());
    List<Expression> terms = CompilerTools.getConjunctiveConditionsFromExpression(pred);
    // null means the condition is not a conjunction, so it is tested as a single equality.
    if (terms == null) {
      return orient(pred, inner);
    }
    for (Expression term : terms) {
      // Terms checked before a failing one keep their swapped operands; the join then gets NL.
      if (!orient(term, inner)) {
        return false;
      }
    }
    // An empty conjunction gives no key to index on.
    return !terms.isEmpty();
  }

  /** Whether term is an indexable equality; its operands are put outer key first. */
  private static boolean orient(Expression term, Set<Variable> inner) {
    term = CompilerTools.bypassBooleanEffValue(term);
    if (term.getExpressionKind() != Expression.FIRSTORDER
        || !RuleCreateIndexJoinsNew.isIndexableEquality(((FirstOrderExpression) term).getOperator())) {
      return false;
    }
    FirstOrderExpression eq = (FirstOrderExpression) term;
    Expression x = eq.getArguments().get(0);
    Expression y = eq.getArguments().get(1);
    boolean xInner = usesAny(x, inner);
    boolean yInner = usesAny(y, inner);
    // If both sides or neither side use joined variables, there is no outer/inner key pair. For
    // example, with only $b joined, $a/k = $b/k qualifies but $b/k = $b/j does not.
    if (xInner == yInner) {
      return false;
    }
    // This puts the outer key first, in the order an index join expects.
    if (xInner) {
      eq.setArgument(0, y);
      eq.setArgument(1, x);
    }
    return true;
  }

  private static boolean usesAny(Expression e, Set<Variable> vars) {
    for (Variable v : vars) {
      if (e.usesVariable(v)) {
        return true;
      }
    }
    return false;
  }
}
