package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * for $x in (A1, ..., An) ... return R -> (for $x in A1 ... return R, ..., for $x in An ... return R)
 * <p>When the first clause iterates over a concatenation and the other clauses are for, let and
 * where clauses only (they work tuple by tuple), each part gets its own copy of the FLWGDOR, so
 * that the rules after it see each source alone. The number of parts is bounded by the maximal
 * concatenation expansion of the optimizer data.
 */
public class RulePushFLWGDORThruConcatenate extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.FLWGDOR) {
      return fail(0);
    }
    GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression) expr;
    List<Clause> clauses = flwgdor.getClauses();
    // A count variable is excluded because positions would restart at 1 in each copy. With parts
    // (a, b) and (c), the count for c would be 1 instead of 3.
    if (clauses.isEmpty() || clauses.get(0).getKind() != Clause.FOR_CLAUSE
        || ((GeneralFLWGDORExpression.ForClause) clauses.get(0)).hasCountVariable()) {
      return fail(1);
    }
    for (Clause clause : clauses) {
      char kind = clause.getKind();
      // Other clause kinds such as group by or order by work on all tuples together, so splitting
      // the input per part would change their result.
      if (kind != Clause.FOR_CLAUSE && kind != Clause.LET_CLAUSE && kind != Clause.WHERE_CLAUSE) {
        return fail(2);
      }
    }
    Expression seq = ((GeneralFLWGDORExpression.ForClause) clauses.get(0)).getForVariable().getSequence();
    if (!RuleFlattenSequencesInSequences.isConcatenate(seq)) {
      return fail(3);
    }
    List<Expression> parts = ((FirstOrderExpression) seq).getArguments();
    // Fewer than two parts gain nothing. The upper bound limits growth, since the whole FLWGDOR is
    // copied once per part: 4 parts give 4 copies.
    if (parts.size() < 2 || parts.size() > data.getMaxConcatSizeExpansion()) {
      return fail(4);
    }
    List<Expression> pushed = new ArrayList<Expression>(parts.size());
    for (Expression part : parts) {
      // A fresh copy per part. Its first for clause still holds the whole concatenation until
      // setSequence replaces it.
      GeneralFLWGDORExpression copy = (GeneralFLWGDORExpression) flwgdor.copy();
      ((GeneralFLWGDORExpression.ForClause) copy.getClauses().get(0)).getForVariable().setSequence(part);
      copy.setSourceLocation(flwgdor.getSourceLocation());
      pushed.add(copy);
    }
    // The parts stay in their original order, so all results for A1 come before those for A2, as
    // the single for clause produced them.
    Expression result = new FirstOrderExpression(flwgdor.getContext(), CompilerConstants.CONCATENATE, pushed);
    result.setSourceLocation(flwgdor.getSourceLocation());
    return pass(0, result);
  }
}
