package oracle.xml.xquery.rewriting.rule;

import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.LimitClause;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.CollectionTools;
import oracle.xml.xquery.xdbc.Context;

/**
 * A rule to translate a trailing limit clause
 * of a FLWGDOR-expression whose return expression
 * has quantifier 1.
 * 
 * The limit clause is removed from the clause list and
 * the remaining FLWGDOR-expression is wrapped in
 * <code>nth</code> or <code>subsequence</code>
 * (see {@link #translateLimitClause}).
 */
public final class RuleTranslateTrivialLimitClauses
  extends AbstractTopDownRule {

  @Override
  public Expression rewritePre(OptimizerData data, Expression args) {
    if (args.getExpressionKind() != Expression.FLWGDOR) {
      return fail(0);
    }
    GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression)args;
    List<Clause> clauseList = flwgdor.getClauses();
    int size = clauseList.size();
    if (size == 0) {
      return fail(1);
    }
    Clause lastClause = clauseList.get(size-1);
    if (lastClause.getKind() != Clause.LIMIT_CLAUSE) {
      return fail(2);
    }
    Expression result = flwgdor.getReturn();
    XQueryType retType = data.getTypeChecker().returnType(result);
    if (retType.quantifier() != XQueryType.QUANT_ONE) {
      return fail(3);
    }
    LimitClause clause = (LimitClause)lastClause;
    clauseList.remove(size-1);
    return pass(0, translateLimitClause(clause, flwgdor));
  }
  
  /**
   * Create a rewriting for the limit clause:
   *  nth($some-seq, $start)
   * if the length is a constant of value 1,
   *  subsequence($some-seq, $start, $len)
   * for any other length, or
   *  subsequence($some-seq, $start)
   * if the clause has no length.
   */
  static Expression translateLimitClause(
      LimitClause clause, Expression sequence) {
    Expression result;
    Context ctx = sequence.getContext();
    Expression startExpr = clause.getStartExpression();
    if (clause.hasLength()) {
      // Determine if the limit clause has only length 1 or not.
      Expression lengthExpr = clause.getLengthExpression();
      boolean isConst = lengthExpr.getExpressionKind()
        == Expression.CONSTANT;
      boolean isLengthOne = isConst
          && CompilerTools.getIntegerValueFromConstantExpr(lengthExpr) == 1;
      if (isLengthOne) {
        // Translate the clause to: nth(some-seq, $start) 
        result = new FirstOrderExpression(
            ctx, CompilerConstants.NTH,
            CollectionTools.newList(sequence, startExpr));
      }
      else {
        // Translate the clause to:
        // subsequence(some-seq, $start, $length)
        result = new FirstOrderExpression(
            ctx, CompilerConstants.SUBSEQUENCE_INTERNAL3,
            CollectionTools.newList(sequence, startExpr, lengthExpr));
      }
    }
    else {
      // Translate the clause to:
      // subsequence(some-seq, $start)
      result = new FirstOrderExpression(ctx, CompilerConstants.SUBSEQUENCE_INTERNAL2,
          CollectionTools.newList(sequence, startExpr));
    }

    result.setSourceLocation(clause.getSourceLocation());

    return result;
  }
}
