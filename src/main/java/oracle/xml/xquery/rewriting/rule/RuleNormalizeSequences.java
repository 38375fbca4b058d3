package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.rewriting.framework.AbstractBottomUpRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * Brings sequence constructors into a normal form: nested concatenations are spliced into the
 * enclosing one and empty sequences are dropped from them, and a concatenation left with one
 * argument is that argument.
 */
public class RuleNormalizeSequences extends AbstractBottomUpRule {

  public Expression rewritePost(OptimizerData data, Expression expr) {
    if (!RuleFlattenSequencesInSequences.isConcatenate(expr)) {
      return fail(0);
    }
    FirstOrderExpression concat = (FirstOrderExpression) expr;
    List<Expression> args = concat.getArguments();
    // A concatenation of one argument is that argument.
    if (args.size() == 1) {
      return pass(0, args.get(0));
    }
    List<Expression> normal = new ArrayList<Expression>(args.size());
    boolean changed = false;
    for (Expression arg : args) {
      if (RuleFlattenSequencesInSequences.isConcatenate(arg)) {
        // an empty sequence adds nothing, a nested one adds its items
        normal.addAll(((FirstOrderExpression) arg).getArguments());
        changed = true;
      } else {
        normal.add(arg);
      }
    }
    // Nothing was spliced, so failing leaves the expression unchanged.
    if (!changed) {
      return fail(1);
    }
    // One item left, as in concat(concat(), X), gives X alone. This is tested before the empty
    // case.
    if (normal.size() == 1) {
      return pass(1, normal.get(0));
    }
    // All arguments were empty sequences, as in concat(concat(), concat()).
    if (normal.isEmpty()) {
      return pass(2, CompilerTools.generateEmptySeqExpr(concat.getContext()));
    }
    concat.setArguments(normal);
    // The argument list changed, so the cached type is recomputed.
    concat.resetType();
    return pass(3, concat);
  }
}
