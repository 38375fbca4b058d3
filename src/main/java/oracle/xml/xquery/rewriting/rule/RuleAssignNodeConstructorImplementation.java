package oracle.xml.xquery.rewriting.rule;

import java.util.List;

import oracle.xml.xquery.compiler.Annotations;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.NodeConstructor;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * Chooses the implementation of each element and attribute constructor and records it under
 * {@link Annotations#NODECONSTRUCTOR_IMPL}: the atomic one when all the content (after the name)
 * is atomic, so no node has to be copied, the default one otherwise. The implementation names
 * come from the options (annotations {@link Annotations#NODECONSTRUCTOR_IMPL_ATOMIC} and
 * {@link Annotations#NODECONSTRUCTOR_IMPL_DEFAULT} on the constructor) when they were given; a
 * constructor that already has an implementation keeps it.
 */
public class RuleAssignNodeConstructorImplementation extends AbstractTopDownRule {

  public static final String ATOMIC = "atomic";
  public static final String DEFAULT = "default";

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.NODECONSTR) {
      return fail(0);
    }
    NodeConstructor nc = (NodeConstructor) expr;
    char kind = nc.getNodekind();
    if (kind != NodeConstructor.ELEMENT && kind != NodeConstructor.ATTRIBUTE) {
      return fail(1);
    }
    // An existing choice is kept, so each constructor is assigned at most once.
    if (nc.getAnnotation(Annotations.NODECONSTRUCTOR_IMPL) != null) {
      return fail(2);
    }
    boolean atomic = true;
    List<Expression> content = nc.getContent();
    // Index 0 is the name, not content. The scan stops at the first non-atomic item, and a
    // constructor with only a name counts as atomic.
    for (int i = 1; i < content.size() && atomic; i++) {
      atomic = data.getTypeChecker().returnType(content.get(i)).isAtomic();
    }
    // A name given in the options overrides the built-in ATOMIC or DEFAULT.
    Object impl = nc.getAnnotation(atomic ? Annotations.NODECONSTRUCTOR_IMPL_ATOMIC
                                          : Annotations.NODECONSTRUCTOR_IMPL_DEFAULT);
    nc.putAnnotation(Annotations.NODECONSTRUCTOR_IMPL, impl != null ? impl : (atomic ? ATOMIC : DEFAULT));
    return pass(0, nc);
  }
}
