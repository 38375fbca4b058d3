package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.IfThenElseExpression;
import oracle.xml.xquery.compiler.InstanceOfExpression;
import oracle.xml.xquery.compiler.Substitution;
import oracle.xml.xquery.compiler.TypeswitchExpression;
import oracle.xml.xquery.compiler.TypeswitchExpression.TypeswitchClause;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.xdbc.Context;

/**
 * typeswitch ($v := E) case T1 return R1 ... default return Rn
 * -> let $v := E return if ($v instance of T1) then R1 else ... else Rn
 * <p>The last clause is the default one and is taken without a test.
 */
public class RuleReplaceTypeswitchWithIfThenElse extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.TYPESWITCH) {
      return fail(0);
    }
    TypeswitchExpression ts = (TypeswitchExpression) expr;
    Context ctx = ts.getContext();
    ForLetVariable var = ts.getVariable();
    ForLetVariable let = new ForLetVariable(ctx, var.getSequence(), '\u0001');
    let.setSourceLocationAttributesFrom(var);
    Substitution sub = new Substitution();
    sub.put(var, let);

    List<TypeswitchClause> clauses = ts.getClauses();
    int last = clauses.size() - 1;
    Expression result = clauses.get(last).getExpression().copy(sub);
    for (int i = last - 1; i >= 0; i--) {
      TypeswitchClause c = clauses.get(i);
      Expression test = new InstanceOfExpression(ctx, let.createRef(ctx), c.getType());
      test.setSourceLocation(ts.getSourceLocation());
      result = new IfThenElseExpression(ctx, test, c.getExpression().copy(sub), result);
      result.setSourceLocation(ts.getSourceLocation());
    }

    List<GeneralFLWGDORExpression.Clause> lets = new ArrayList<GeneralFLWGDORExpression.Clause>(1);
    lets.add(new GeneralFLWGDORExpression.LetClause(let));
    Expression flwgdor = new GeneralFLWGDORExpression(ctx, lets, result);
    flwgdor.setSourceLocation(ts.getSourceLocation());
    return pass(0, flwgdor);
  }
}
