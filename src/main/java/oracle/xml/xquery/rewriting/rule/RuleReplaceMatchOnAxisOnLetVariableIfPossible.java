package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.MatchExpression;
import oracle.xml.xquery.compiler.NodeConstructor;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.compiler.VariableRef;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * let $v := &lt;e&gt;{...}&lt;/e&gt; ... $v/child::T -> ... &lt;e&gt;{...}&lt;/e&gt;/child::T
 * <p>A child or attribute step on a let variable bound to an element constructor is applied to a
 * copy of the constructor, so that the step can be pushed into the constructor's content (view
 * unfolding) instead of navigating a constructed node. Only where the variable's nodes are not
 * compared for identity: the other references to the variable keep it.
 */
public class RuleReplaceMatchOnAxisOnLetVariableIfPossible extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.MATCH) {
      return fail(0);
    }
    Expression item = ((MatchExpression) expr).getItem();
    if (item.getExpressionKind() != Expression.FIRSTORDER) {
      return fail(1);
    }
    FirstOrderExpression axis = (FirstOrderExpression) item;
    Operator op = axis.getOperator();
    // Only child or attribute steps taken directly on a variable reference qualify.
    if ((op != CompilerConstants.CHILDREN && op != CompilerConstants.ATTRIBUTES)
        || axis.getArguments().size() != 1 || axis.getArguments().get(0).getExpressionKind() != Expression.VARIABLE_REF) {
      return fail(2);
    }
    Variable v = ((VariableRef) axis.getArguments().get(0)).getVariable();
    // Only local let variables qualify; for and global variables are left alone.
    if (v.getVariableKind() != Variable.LET || v.isGlobal()) {
      return fail(3);
    }
    Expression seq = ((ForLetVariable) v).getSequence();
    // Only element constructors qualify; other node kinds keep the variable.
    if (seq.getExpressionKind() != Expression.NODECONSTR || ((NodeConstructor) seq).getNodekind() != NodeConstructor.ELEMENT) {
      return fail(4);
    }
    // Each rewritten step gets its own copy of the constructor. The let and its other references
    // are unchanged.
    axis.setArgument(0, seq.copy());
    // The step's input changed from a variable to a constructor, so both the axis call and the
    // match need new types.
    axis.resetType();
    expr.resetType();
    return pass(0, expr);
  }
}
