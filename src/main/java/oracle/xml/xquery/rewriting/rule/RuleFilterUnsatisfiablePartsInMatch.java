/*
 * rewritePre handles three cases of a match expression. If its whole input can never pass the node
 * test, it becomes the empty sequence. If the input is a concatenation, the parts that cannot pass
 * are dropped from it in place. Any other input is left alone. unsatisfiable judges only element
 * and attribute constructors: first against the type test, then by a constant QName name against
 * the name test.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.ConstantExpression;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.MatchExpression;
import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.compiler.NodeConstructor;
import oracle.xml.xquery.compiler.NodeTest;
import oracle.xml.xquery.compiler.NodeTypeTest;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.tokens.QNameToken;

/**
 * Drops from the input of a node test the element and attribute constructors that can never pass
 * it (an element where attributes are tested, or a constant name the test excludes):
 * a(&lt;a/&gt;, &lt;b/&gt;, E) -> a(&lt;a/&gt;, E); a(&lt;b/&gt;) -> ().
 */
public class RuleFilterUnsatisfiablePartsInMatch extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.MATCH) {
      return fail(0);
    }
    MatchExpression match = (MatchExpression) expr;
    NodeTest test = match.getNodeTest();
    Expression item = match.getItem();
    // This covers a single constructor as the whole input, e.g. a(<b/>).
    if (unsatisfiable(item, test)) {
      return pass(0, CompilerTools.generateEmptySeqExpr(match.getContext()));
    }
    if (!RuleFlattenSequencesInSequences.isConcatenate(item)) {
      return fail(1);
    }
    FirstOrderExpression concat = (FirstOrderExpression) item;
    List<Expression> kept = new ArrayList<Expression>();
    for (Expression part : concat.getArguments()) {
      if (!unsatisfiable(part, test)) {
        kept.add(part);
      }
    }
    // Nothing dropped means nothing changed, so the rule fails instead of reporting a pass.
    if (kept.size() == concat.getArguments().size()) {
      return fail(2);
    }
    // All parts were rejected, e.g. a(<b/>, <c/>), so no node can reach the test.
    if (kept.isEmpty()) {
      return pass(1, CompilerTools.generateEmptySeqExpr(match.getContext()));
    }
    // a(<a/>, <b/>, E) keeps [<a/>, E]; the input shrank, so the cached types of both the
    // concatenation and the match are reset.
    concat.setArguments(kept);
    concat.resetType();
    match.resetType();
    return pass(2, match);
  }

  private static boolean unsatisfiable(Expression part, NodeTest test) {
    // Other expressions, and constructors of other node kinds, may yield nodes that pass, so they
    // are never dropped.
    if (part.getExpressionKind() != Expression.NODECONSTR) {
      return false;
    }
    NodeConstructor nc = (NodeConstructor) part;
    char kind = nc.getNodekind();
    if (kind != NodeConstructor.ELEMENT && kind != NodeConstructor.ATTRIBUTE) {
      return false;
    }
    NodeTypeTest typeTest = test.getTypeTest();
    if (typeTest != null) {
      int tk = typeTest.getKind();
      // An element test rejects attribute constructors and an attribute test rejects element ones;
      // any other type test kind rejects both, since the constructor is one of those two.
      if ((tk == NodeTypeTest.ELEMENT && kind != NodeConstructor.ELEMENT)
          || (tk == NodeTypeTest.ATTRIBUTE && kind != NodeConstructor.ATTRIBUTE)
          || (tk != NodeTypeTest.NODE && tk != NodeTypeTest.ELEMENT && tk != NodeTypeTest.ATTRIBUTE)) {
        return true;
      }
    }
    NameTest nameTest = test.getNameTest();
    // The name is read from the first content expression; a missing name test or a computed name
    // gives no answer, so the part is kept.
    Expression name = nc.getContent().get(0);
    if (nameTest == null || name.getExpressionKind() != Expression.CONSTANT
        || !(((ConstantExpression) name).getValue() instanceof QNameToken)) {
      return false;
    }
    // A name test built from the constant QName is checked for disjointness with the match's name
    // test.
    return nameTest.disjointFrom(new NameTest((QNameToken) ((ConstantExpression) name).getValue()));
  }
}
