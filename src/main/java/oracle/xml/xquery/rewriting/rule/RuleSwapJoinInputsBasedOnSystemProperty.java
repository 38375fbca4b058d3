package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.FlowAnalysisWizard;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.ForClause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.JoinClause;
import oracle.xml.xquery.compiler.TypeCheckerImpl;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.operators.OperatorAnnotation;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.xdbc.Context;

/**
 * Process inner join clauses and swap left and right if left side comes from a worse source than right side.
 */
public class RuleSwapJoinInputsBasedOnSystemProperty extends AbstractTopDownRule {

    /**
     * Ranks sources by their position in the list taken from the system property query.rewriting.SOURCE_ORDER, which
     * gives the source identifiers in the preferred order. Given a variable we can now decide whether the source is
     * better before or behind a given variable.
     */
    private static class SourceRankProvider {

        Hashtable<String, Integer> m_rankLU = new Hashtable<String, Integer>();

        SourceRankProvider(String[] sourceOrder) {

            for (int i = 0; i < sourceOrder.length; i++) {

                System.err.println("Assigning rank: " + i + " to " + sourceOrder[i]);
                m_rankLU.put(sourceOrder[i].trim(), new Integer(i));
            }
        }

        public int getRank(Context context, ForLetVariable v1) {

            Set srcExprs = FlowAnalysisWizard.getSources(Collections
                    .<Expression> singleton(v1.createRef(context)), null, TypeCheckerImpl.LD, null);

            // start with the worst possible rank
            int rank = Integer.MAX_VALUE;

            for (Expression e : (Set<Expression>) srcExprs) {

                if (e.getExpressionKind() == Expression.FIRSTORDER) {

                    FirstOrderExpression foe = (FirstOrderExpression) e;

                    OperatorAnnotation annot = foe.getOperator().getAnnotation();

                    // sources without an annotation are skipped
                    if (annot == null) {
                        continue;
                    }

                    String physicalName = annot.getPhysicalSourceIdentifier();
                    if (physicalName != null) {

                        Integer r = m_rankLU.get(physicalName);

                        System.err.println("Probing for source name: " + physicalName + ", got " + r);

                        if (r != null) {
                            // keep the best (lowest) rank of all sources
                            rank = Math.min(rank, r.intValue());
                        }
                    }
                }
            }

            // no known source => worst rank
            return rank;
        }
    }

    @Override
    public Expression rewritePre(OptimizerData opt, Expression e) throws XQueryException {

        if (e.getExpressionKind() != Expression.FLWGDOR) {
            return fail(0);
        }

        String sourceOrder = System.getProperty("query.rewriting.SOURCE_ORDER");

        if (sourceOrder == null) {
            return fail(0);
        }

        SourceRankProvider rankProvider = new SourceRankProvider(sourceOrder.split(","));

        // protect against infinite loops
        Set<Clause> alreadyDone = new HashSet<Clause>();

        GeneralFLWGDORExpression gdor = (GeneralFLWGDORExpression) e;
        List clauses = gdor.getClauses();

        boolean again = true;
        while (again) {
            again = false;
            for (int i = 0; i < clauses.size(); i++) {

                GeneralFLWGDORExpression.Clause join = (GeneralFLWGDORExpression.Clause) clauses.get(i);

                if (join.getKind() == Clause.JOIN_CLAUSE && !alreadyDone.contains(join)) {

                    GeneralFLWGDORExpression.JoinClause j = (GeneralFLWGDORExpression.JoinClause) join;

                    List clausesBefore = clauses.subList(0, i);

                    int rankBefore = getRank(gdor.getContext(), clausesBefore, rankProvider);
                    int rankLeft = getRank(gdor.getContext(), j.getClauses(), rankProvider);

                    if (rankLeft < rankBefore && j.getJoinKind() == JoinClause.INNER_JOIN) {
                        // swap left and right (an outer, semi or anti-semi join keeps its sides)
                        swapLeftAndRight(clauses, i);
                    }

                    again = true;
                    alreadyDone.add(j);
                    break;
                }
            }
        }

        return pass(0, null);
    }

    /**
     * Compute the rank of all clauses in the list.
     */
    private static int getRank(Context context, List<Clause> clauses, SourceRankProvider rankProvider) {

        int rank = Integer.MAX_VALUE;

        for (int i = 0; i < clauses.size(); i++) {
            Clause c = clauses.get(i);

            if (c.getKind() == Clause.JOIN_CLAUSE) {
                rank = Math.min(rank, getRank(context, ((JoinClause) c).getClauses(), rankProvider));
            }
            else if (c.getKind() == Clause.FOR_CLAUSE) {
                rank = Math.min(rank, rankProvider.getRank(context, ((ForClause) c).getForVariable()));
            }
        }

        return rank;
    }

    /**
     * Swap left and right of a join clause at position i.
     */
    private static int swapLeftAndRight(List<Clause> clauses, int i) {

        JoinClause j = (JoinClause) clauses.get(i);

        List leftClauses = clauses.subList(0, i);

        List rightClauses = new ArrayList<Clause>(j.getClauses());

        j.getClauses().clear();

        ((List) j.getClauses()).addAll(leftClauses);

        clauses.subList(0, i).clear();

        clauses.addAll(0, rightClauses);

        return rightClauses.size();
    }
}
