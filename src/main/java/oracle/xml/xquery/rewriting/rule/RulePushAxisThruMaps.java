package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FLWRExpression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.MapExpression;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * This rewrite rule push axis expressions into the map body.
 * 
 * 
 * Xpath Expression matching pattern example:
 * e.g. <br>
 * <b>X1(/Y1)</b> = children::p1(<br>
 * <dd>&nbsp;&nbsp; children::p2(map{cal-template(0) defaultCal
 * := fnx:get_tab_defaultCal()<br>
 * <dd>&nbsp;&nbsp;return <br>
 * <dd>&nbsp;&nbsp;&nbsp;&nbsp;if (not (empty(ens:cal))) then<br>
 * <dd>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; for $cnst1 in (1,
 * $defaultCal)<br>
 * <dd>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; return
 * $cnst1<br>
 * <dd>&nbsp;&nbsp;&nbsp;&nbsp;else<br>
 * <dd>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; $defaultCal<br>
 * <dd>&nbsp;&nbsp; })<br>
 * <dd>)<br>
 * </dd>
 * 
 * <br>
 * <b>OUT</b> = map{cal-template(0) defaultCal := fnx:get_tab_defaultCal()<br>
 * <dd>&nbsp;&nbsp;return <br>
 * <dd>&nbsp;&nbsp;&nbsp;&nbsp;children::p1(children::p2(if (not (empty(ens:cal))) then<br>
 * <dd>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; children::p1(children::p2(for $cnst1 in (1,
 * $defaultCal)<br>
 * <dd>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; return
 * $cnst1)<br>
 * <dd>&nbsp;&nbsp;&nbsp;&nbsp;else<br>
 * <dd>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; $defaultCal)<br>
 * <dd>&nbsp;&nbsp; )<br>
 * <dd>)<br>
 * </dd>
 * 
 * <br>
 * <b>X1(a)</b> = $a
 * <br>
 * <b>OUT</b> = map{children::a(cal-template(0)) defaultCal
 * := fnx:get_tab_defaultCal()<br>
 * <dd>&nbsp;&nbsp;return <br>
 * <dd>&nbsp;&nbsp;&nbsp;&nbsp;if (not (empty(ens:cal))) then<br>
 * <dd>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; for $cnst1 in (1, $defaultCal)<br>
 * <dd>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; return<br>
 * <dd>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; children::a($cnst1)<br>
 * <dd>&nbsp;&nbsp;&nbsp;&nbsp;else<br>
 * <dd>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; children::a($defaultCal)<br>
 * <dd>&nbsp;&nbsp; }<br>
 * </dd>
 * 
 * </dd>
 * 
 * Example 2:
 * 
 * <ol>
 * <li>fn:data(map{$cnst(1)<br>
 * <dd>&nbsp;&nbsp;return <br>
 * <dd>&nbsp;&nbsp;&nbsp;&nbsp;$cnst(1)<br>
 * <dd>&nbsp;&nbsp;}<br>
 * <dd>)<br>
 * <br>
 * </li>
 * 
 * <li>=> fn:data(<br>
 * map{$cnst(1)<br>
 * <dd>&nbsp;&nbsp;return <br>
 * <dd>&nbsp;&nbsp;&nbsp;&nbsp;fn:data($cnst(1))<br>
 * <dd>&nbsp;&nbsp;}<br>
 * <dd>)<br>
 * <br>
 * </li>
 * 
 * <li>=> map{fn:data($cnst(1))<br>
 * <dd>&nbsp;&nbsp;return <br>
 * <dd>&nbsp;&nbsp;&nbsp;&nbsp;fn:data($cnst(1))<br>
 * <dd>&nbsp;&nbsp;}<br>
 * <dd>)<br>
 * <br>
 * </li>
 * 
 * </ol>
 * 
 */
public class RulePushAxisThruMaps extends AbstractTopDownRule {

    private static Collection<Operator> supportedAxes = Collections.singletonList((Operator) CompilerConstants.CHILDREN);

    @Override
    public Expression rewritePre(OptimizerData optData, Expression input) {

        // match children::p1(map...)
        // check if input is a first order
        if (input.getExpressionKind() != Expression.FIRSTORDER) {
            return fail(0);
        }
        // check if it is an axis operator
        FirstOrderExpression axisExpr = (FirstOrderExpression) input;
        Operator axis = axisExpr.getOperator();
        if (!supportedAxes.contains(axis)) {
            return fail(1);
        }

        List<Expression> args = axisExpr.getArguments();

        // check that it has arguments
        if (args.isEmpty()) {
            return fail(2);
        }
        if (args.size() == 1) {
            Expression arg = args.get(0);
            // concatenates
            if (arg.getExpressionKind() == Expression.FIRSTORDER) {
                FirstOrderExpression concat = (FirstOrderExpression) arg;
                if (concat.getOperator() == CompilerConstants.CONCATENATE) {
                    List<Expression> concatArgs = concat.getArguments();
                    List<Expression> newArgs = new ArrayList<>();
                    for (Expression e: concatArgs) {
                        List<Expression> args1 = new ArrayList<>();
                        args1.add(e);
                        FirstOrderExpression e1 = new FirstOrderExpression(arg.getContext(), axis, args1);

                        e1.setSourceLocation(input.getSourceLocation());
                        newArgs.add(e1);
                    }
                    concat.setArguments(newArgs);
                    concat.resetType();
                    return pass(0, concat);

                }
            }

            // check if arg is a map
            if (arg.getExpressionKind() == Expression.FLWR) {
                FLWRExpression map = (FLWRExpression) arg;
                List<Expression> args1 = new ArrayList<>();
                args1.add(map.getReturn());

                Expression e1 = FirstOrderExpression.createNewFunctionCall(arg.getContext(), axis, args1);
                map.setReturn(e1);
                map.getReturn().setSourceLocation(input.getSourceLocation());

                map.resetType();

                return pass(1, map);
            }
            if (arg.getExpressionKind() == Expression.FLWGDOR) {
                GeneralFLWGDORExpression map = (GeneralFLWGDORExpression) arg;
                List<Expression> args1 = new ArrayList<>();
                args1.add(map.getReturn());

                Expression e1 = FirstOrderExpression.createNewFunctionCall(arg.getContext(), axis, args1);
                map.setReturn(e1);
                map.getReturn().setSourceLocation(input.getSourceLocation());

                map.resetType();
                return pass(2, map);
            }
            if (arg.getExpressionKind() == Expression.MAP) {
                MapExpression map = (MapExpression) arg;
                List<Expression> args1 = new ArrayList<>();
                args1.add(map.getFunction());

                Expression e1 = FirstOrderExpression.createNewFunctionCall(arg.getContext(), axis, args1);
                map.setFunction(e1);
                map.getFunction().setSourceLocation(input.getSourceLocation());

                map.resetType();
                return pass(3, map);

            }
        }

        return fail(3);
    }

}
