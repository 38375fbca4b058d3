package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ExpressionCategory;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.NodeConstructor;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.types.XQueryType;

/**
 * This rule applies in following cases:
 * <li>fn:data(&lt;a&gt;hello&lt;/a&gt;) -> fn:data("hello")</li>
 * <li>operator_someaxis(construct node that does not
 * contain atomic values) ->
 * empty-seq</li>
 * <li>... works for expressions of model:<br/>
 * operator_someaxis(someexpression) return true than
 * someexpression can not return atomic values. Example
 * for false: fn:data(<a>{1}</a>))</li>
 * 
 */
public class RulePushAxisThruNodeConstructor extends AbstractTopDownRule {

    private static Collection<Operator> supportedAxes;

    static {
        supportedAxes = new ArrayList<>(2);
        supportedAxes.add(CompilerConstants.CHILDREN);
        supportedAxes.add(CompilerConstants.ATTRIBUTES);
    }

    @Override
    public Expression rewritePre(final OptimizerData optData, final Expression input) {
        // check if input is a first order
        if (input.getExpressionKind() != Expression.FIRSTORDER) {
            return fail(0);
        }

        // check if it is an axis operator
        final FirstOrderExpression axisExpr = (FirstOrderExpression) input;
        if (!supportedAxes.contains(axisExpr.getOperator())) {
            return fail(1);
        }

        final List<Expression> args = axisExpr.getArguments();

        // check if it has only one argument
        if (args.size() != 1) {
            return fail(2);
        }

        final Expression arg = args.get(0);

        // check if arg is node constructor
        if (arg.getExpressionKind() != Expression.NODECONSTR) {
            return fail(3);
        }

        // check if it is elementconstructor
        final NodeConstructor nodeConstr = (NodeConstructor) arg;
        if (nodeConstr.getNodekind() != NodeConstructor.ELEMENT) {
            return fail(4);
        }

        // we want to push the axis expression into
        // the constructors argument
        final List<Expression> content = nodeConstr.getContent();
        final List<Expression> newContent = new ArrayList<>();
        final Iterator<Expression> i = content.iterator();

        // we do not need to process the first nodes because
        // it can not become child of the constructor
        if (i.hasNext()) {
            i.next();
        }

        while (i.hasNext()) {
            final Expression e = i.next();
            // the expression returns the empty sequence and is simple
            final ExpressionCategory eCat = e.getCategory();

            if (XQueryType.EMPTY_SEQ.equals(optData.getTypeChecker().returnType(e)) // empty
                    && eCat.isSubCategoryOf(ExpressionCategory.SIMPLE) ||
                    //
                    // the axis is child::node() and
                    // expression is not a concatenates and
                    // expression creates attributes (or namespaces)
                    (axisExpr.getOperator() == CompilerConstants.CHILDREN
                            && (e.getExpressionKind() != Expression.FIRSTORDER ||
                                    ((FirstOrderExpression) e)
                                            .getOperator() != CompilerConstants.CONCATENATE)
                            && (e.getExpressionKind() == Expression.NODECONSTR ?
                                    (((NodeConstructor) e)
                                            .getNodekind() == NodeConstructor.ATTRIBUTE)
                                    : optData.getTypeChecker().returnType(e)
                                            .isSubtypeOf(XQueryType.ANYATTRIBUTE_OR_NAMESPACE_STAR)))

                    ||
                    //
                    // the axis is attribute::node() and the return type of the expression
                    // is not an attribute
                    (axisExpr.getOperator() == CompilerConstants.ATTRIBUTES
                            && XQueryType.NONE.equals(optData.getTypeChecker()
                                    .returnType(e).intersect(XQueryType.ANYATTRIBUTE)))

            ) {
                // drop the child since due to data axis this expression will be
                // removed
            } else if (!XQueryType.NONE.equals(optData.getTypeChecker().returnType(e)
                    .intersect(XQueryType.ANYATOMICTYPE))) {
                // the expression may return atomic values, so give up
                return fail(5);
            } else {
                newContent.add(e);
            }
        }

        if (newContent.size() == 1) {
            return pass(0, newContent.get(0));
        }
        final FirstOrderExpression e = new FirstOrderExpression(
                nodeConstr.getContext(),
                CompilerConstants.CONCATENATE, newContent);
        e.setSourceLocation(input.getSourceLocation());

        return pass(1, e);

    }
}
