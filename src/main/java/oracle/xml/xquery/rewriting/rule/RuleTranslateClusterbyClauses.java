package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.EmptyOrder;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.OrderbyClause;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.runtime.collation.CodepointCollator;

public class RuleTranslateClusterbyClauses extends AbstractTopDownRule {

    @Override
    public Expression rewritePre(OptimizerData opt_dont_use, Expression e) {

        if (e.getExpressionKind() != Expression.FLWGDOR) {
            return fail(0);
        }

        GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression) e;

        List<Clause> clauses = flwgdor.getClauses();

        return rewriteClauseList(clauses, false) ? pass(0, null) : fail(1);
    }

    private boolean rewriteClauseList(List<Clause> clauses, boolean res) {

        for (int i = clauses.size() - 1; i >= 0; i--) {

            Clause c = clauses.get(i);

            if (c.getKind() == Clause.CLUSTERBY_CLAUSE) {

                res = true;

                List clusteringExprs =
                        ((GeneralFLWGDORExpression.ClusterbyClause) c).getClusteringExpressions();
                List orderingDirs = new ArrayList();
                List emptyOrders = new ArrayList();
                List collations = new ArrayList();
                List clusterOnlyFlags = new ArrayList();
                for (int idx = clusteringExprs.size() - 1; idx >= 0; idx--) {
                    orderingDirs.add(Boolean.TRUE);
                    emptyOrders.add(EmptyOrder.ANY);
                    collations.add(CodepointCollator.INSTANCE);
                    clusterOnlyFlags.add(Boolean.TRUE);
                }
                clauses.set(i, new OrderbyClause(clusteringExprs, orderingDirs, emptyOrders,
                        collations, clusterOnlyFlags, false));
            }
            else if (c.getKind() == Clause.JOIN_CLAUSE) {

                GeneralFLWGDORExpression.JoinClause jc = (GeneralFLWGDORExpression.JoinClause) c;

                List clausesJoin = jc.getClauses();

                res = rewriteClauseList(clausesJoin, res);
            }
        }

        return res;
    }
}
