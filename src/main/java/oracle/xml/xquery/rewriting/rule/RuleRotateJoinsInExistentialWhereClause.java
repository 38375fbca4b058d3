package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.JoinClause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.WhereClause;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * Rotate joins in the following pattern inside where-clause
 * 
 * <pre>
 * <code>
 * For $x In a,
 *     $y In b,
 *     $y In c
 * </pre>
 * 
 * or (equivalently)
 * 
 * <pre>
 * <code>
 * For $y In a
 * For $x In b,
 *     $y In b
 * </pre>
 * 
 * which produce a left deep plan which looks something like
 * 
 * <pre>
 * <code>
 *            J3
 *           / \
 *          J2  V2
 *         / \
 *        J1  V1
 *       / \
 *      V0  A0
 * </pre>
 * 
 * and rotates the joins into
 * 
 * <pre>
 * <code>
 *         J1
 *        / \
 *       V0  J2
 *          / \
 *         V1  J3
 *            / \
 *           V2  A0
 * </pre>
 * 
 * (or some other random permutation of the two alternatives; we cannot push the select and carry the result columns over
 * this transform because we have no dependency on $y while performing this check.
 */
public class RuleRotateJoinsInExistentialWhereClause extends AbstractTopDownRule {

    @Override
    public Expression rewritePre(OptimizerData opt, Expression e) {

        if (e.getExpressionKind() != Expression.FLWGDOR) {
            return fail(0);
        }

        GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression) e;

        if (processClauseList(flwgdor.getClauses(), false)) {
            return pass(0, flwgdor);
        }

        return fail(1);
    }

    private boolean processClauseList(List<Clause> clauseList, boolean res) {

        for (Clause c : clauseList) {

            if (c.getKind() == Clause.WHERE_CLAUSE) {

                Expression expr = ((WhereClause) c).getExpression();

                // this gives us all expressions in the form of
                // $var eq $var1 and $val2 eq ...
                List conj = CompilerTools.getConjunctiveConditionsFromExpression(expr);

                if (conj == null) {
                    conj = new ArrayList<Expression>();
                    conj.add(expr);
                }

                for (int i = 0; i < conj.size(); i++) {

                    Expression subToExamine = (Expression) conj.get(i);

                    Expression input = CompilerTools.getInputOfExistentialCheck(subToExamine);

                    if (input != null && input.getExpressionKind() == Expression.FLWGDOR) {
                        boolean success = rotateJoinsInFLWGDOR((GeneralFLWGDORExpression) input, res);
                        res = res || success;
                    }
                }
            }
            else if (c.getKind() == Clause.JOIN_CLAUSE) {
                JoinClause jc = (JoinClause) c;
                List clauses = jc.getClauses();
                boolean success = processClauseList(clauses, res);
                res = res || success;
            }
        }

        return res;
    }

    /**
     * Rotate joins in the following pattern inside where-clause
     * 
     * <pre>
     * <code>
     * For $x In a,
     *     $y In b,
     *     $y In c
     * </pre>
     * 
     * or (equivalently)
     * 
     * <pre>
     * <code>
     * For $y In a
     * For $x In b,
     *     $y In b
     * </pre>
     * 
     * which produce a left deep plan which looks something like
     * 
     * <pre>
     * <code>
     *            J3
     *           / \
     *          J2  V2
     *         / \
     *        J1  V1
     *       / \
     *      V0  A0
     * </pre>
     * 
     * and rotates the joins into
     * 
     * <pre>
     * <code>
     *         J1
     *        / \
     *       V0  J2
     *          / \
     *         V1  J3
     *            / \
     *           V2  A0
     * </pre>
     * 
     * (or some other random permutation of the two alternatives; we cannot push the select and carry the result columns
     * over this transform because we have no dependency on $y while performing this check.
     */
    private boolean rotateJoinsInFLWGDOR(GeneralFLWGDORExpression gdor, boolean res) {

        List clauses = gdor.getClauses();

        for (int i = clauses.size() - 1; i > 0; i--) {

            Clause jCurr = (Clause) clauses.get(i);

            Clause jPrev = (Clause) clauses.get(i - 1);

            if (jCurr.getKind() == Clause.JOIN_CLAUSE && jPrev.getKind() == Clause.JOIN_CLAUSE) {

                JoinClause jc1 = (JoinClause) jCurr;
                JoinClause jc2 = (JoinClause) jPrev;

                if (jc1.getJoinKind() == JoinClause.INNER_JOIN && jc2.getJoinKind() == JoinClause.INNER_JOIN) {

                    Set attributesLeft = CompilerTools.getClauseListSchema(jc2.getClauses());
                    attributesLeft.addAll(CompilerTools.getClauseListSchema(jc1.getClauses()));
                    List badPredicates = extractBadJoinConditions(jc1.getJoinExpression(), attributesLeft);

                    // push the current clause down the plan
                    jc2.getClauses().add(jc1);

                    // move joins into the clause on which we cross product
                    ((FirstOrderExpression) jc2.getJoinExpression()).getArguments().addAll(badPredicates);

                    // remove ourself
                    clauses.remove(i);
                    res = true;
                }
            }
        }

        return res;
    }

    private List<Expression> extractBadJoinConditions(Expression join, Set<Variable> attributesLeft) {

        List<Expression> res = new ArrayList<Expression>();

        List conj = CompilerTools.getConjunctiveConditionsFromExpression(join);

        for (int i = 0; i < conj.size(); i++) {

            Expression e = (Expression) conj.get(i);

            Set<Variable> predFree = e.getFreeVariables();

            if (!predFree.isEmpty()) {

                if (!attributesLeft.containsAll(predFree)) {

                    res.add(e);
                    conj.remove(i);
                    i--;
                }
            }
        }

        return res;
    }

}
