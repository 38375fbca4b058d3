package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.xml.xquery.compiler.BlockExpression;
import oracle.xml.xquery.compiler.BlockVariable;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ExpressionCategory;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.Substitution;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
Replaces a non-sequential `BlockExpression` node
by an equivalent `GeneralFLWGDORExpression`
whose `let` clauses bind the block variables.
A block without variables is replaced by its body.
@see oracle.xml.xquery.compiler.BlockExpression
*/

public final class RuleReplaceBlockWithFLWGDOR extends AbstractTopDownRule {

  @Override
  public Expression rewritePre (OptimizerData data, final Expression inExpr)
        throws XQueryException
  {
    if(inExpr.getExpressionKind() != Expression.BLOCK_EXPR) {
      return fail(0);
    }

    try {
      ExpressionCategory.assertNoCategory(
          inExpr.getCategory(), ExpressionCategory.S_SEQUENTIAL);
    }
    catch (ExpressionCategory.InvalidCategoryException cause) {
      throw cause.asInternalException(inExpr.getSourceLocation());
    }

    BlockExpression blockExpr = (BlockExpression)inExpr;
    List<BlockVariable> blockVars = blockExpr.getBlockVariables();

    if (blockVars.isEmpty()) {
      return pass(0, blockExpr.getBlockBody());
    }

    Substitution transform = new Substitution();
    List<GeneralFLWGDORExpression.Clause> letClauses =
        new ArrayList<GeneralFLWGDORExpression.Clause>(blockVars.size());

    for (Iterator<BlockVariable> scan = blockVars.iterator(); scan.hasNext();) {
      BlockVariable declVar = scan.next();
      Expression declVal = declVar.getSequence();
      if (declVal == null) {
        throw new IllegalStateException(String.valueOf(declVar));
      }
      if (!transform.isEmpty()) {
        declVal = declVal.copy(transform);
      }
      ForLetVariable letVar = new ForLetVariable(declVar.getContext(), declVal, '\u0001');
      letVar.setSourceLocationAttributesFrom(declVar);
      letVar.setDeclaredType(declVar.getDeclaredType());
      letClauses.add(new GeneralFLWGDORExpression.LetClause(letVar));
      transform.put(declVar, letVar);
    }

    Expression blockBody = blockExpr.getBlockBody().copy(transform);
    Expression result = new GeneralFLWGDORExpression(blockExpr.getContext(), letClauses, blockBody);

    return pass(1, result);
  }

}
