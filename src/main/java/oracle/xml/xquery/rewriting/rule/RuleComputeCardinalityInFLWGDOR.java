package oracle.xml.xquery.rewriting.rule;

import java.util.List;

import oracle.xml.xquery.compiler.Annotations;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.JoinClause;
import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.compiler.tools.Cardinality;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.types.XQueryType;

/**
 * Annotates each join clause with the input cardinality of its joined branch
 * ({@link Annotations#INPUT_CARDINALITY}): how many tuples the branch gives, from the static
 * types of the sequences its for clauses iterate over (where clauses lower the minimum to 0).
 * The join implementation and order rules read it.
 */
public class RuleComputeCardinalityInFLWGDOR extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.FLWGDOR) {
      return fail(0);
    }
    boolean changed = annotate(data.getTypeChecker(), ((GeneralFLWGDORExpression) expr).getClauses());
    return changed ? pass(0, expr) : fail(1);
  }

  private static boolean annotate(TypeChecker tc, List<Clause> clauses) {
    boolean changed = false;
    for (Clause clause : clauses) {
      if (clause.getKind() != Clause.JOIN_CLAUSE) {
        continue;
      }
      JoinClause join = (JoinClause) clause;
      // Nested joins are annotated first, each with its own branch cardinality.
      changed |= annotate(tc, join.getClauses());
      Cardinality c = cardinality(tc, join.getClauses());
      // Comparing with the stored value keeps an unchanged cardinality from counting as a change,
      // which lets the pass loop end.
      if (!c.equals(join.getAnnotation(Annotations.INPUT_CARDINALITY))) {
        join.replaceAnnotation(Annotations.INPUT_CARDINALITY, c);
        changed = true;
      }
    }
    return changed;
  }

  /** The number of tuples a clause list gives for one input tuple. */
  static Cardinality cardinality(TypeChecker tc, List<Clause> clauses) {
    // This starts at exactly one tuple per input tuple, and each clause widens the bounds. For
    // example, a for over xs:int* followed by a where gives [0, unbounded].
    long lower = 1;
    long upper = 1;
    for (Clause clause : clauses) {
      switch (clause.getKind()) {
      case Clause.FOR_CLAUSE: {
        XQueryType t = tc.returnType(((GeneralFLWGDORExpression.ForClause) clause).getForVariable().getSequence());
        int q = t.quantifier();
        // An empty for sequence yields no tuples, whatever follows it.
        if (XQueryType.EMPTY_SEQ.equals(t)) {
          return new Cardinality(0, 0);
        }
        if (q == XQueryType.QUANT_QUES || q == XQueryType.QUANT_STAR) {
          lower = 0;
        }
        if (q == XQueryType.QUANT_PLUS || q == XQueryType.QUANT_STAR) {
          upper = Cardinality.UNBOUNDED;
        }
        break;
      }
      case Clause.WHERE_CLAUSE:
        lower = 0;
        break;
      case Clause.JOIN_CLAUSE: {
        JoinClause join = (JoinClause) clause;
        Cardinality c = cardinality(tc, join.getClauses());
        byte kind = join.getJoinKind();
        if (kind == JoinClause.INNER_JOIN) {
          // The bounds multiply, so [1,2] joined with [2,3] gives [2,6]. An unbounded bound stays
          // unbounded.
          lower = lower * c.getLowerBound();
          upper = upper == Cardinality.UNBOUNDED || !c.hasExactUpperBound()
            ? Cardinality.UNBOUNDED : upper * c.getExactUpperBound();
        } else if (kind == JoinClause.LEFT_OUTER_JOIN) {
          // A left outer join keeps every outer tuple at least once, so the lower bound stays and
          // an empty branch counts as 1.
          upper = upper == Cardinality.UNBOUNDED || !c.hasExactUpperBound()
            ? Cardinality.UNBOUNDED : upper * Math.max(1, c.getExactUpperBound());
        } else {
          lower = 0; // a (anti) semijoin keeps or drops each tuple
        }
        break;
      }
      // A let binds one value per tuple, so the counts are unchanged.
      case Clause.LET_CLAUSE:
        break;
      default:
        // grouping and limits may merge or drop tuples
        lower = 0;
        upper = Cardinality.UNBOUNDED;
      }
    }
    return new Cardinality(lower, upper);
  }
}
