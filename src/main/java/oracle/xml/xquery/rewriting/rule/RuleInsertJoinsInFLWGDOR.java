package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * Class implementing an insert joins rule for a General FLWGDOR expression.
 *
 */
public class RuleInsertJoinsInFLWGDOR extends AbstractTopDownRule {

    /**
     * Constructor.
     *
     */
    public RuleInsertJoinsInFLWGDOR() {
        super();
    }

    @Override
    public Expression rewritePre(OptimizerData data, Expression expression) {
        if (expression.getExpressionKind() != Expression.FLWGDOR) {
            return fail(0);
        }
        GeneralFLWGDORExpression gflwor = (GeneralFLWGDORExpression)expression;
        insertJoinsInClauseList(gflwor, gflwor.getClauses(), false);
        return pass(0, null);
    }

    private void insertJoinsInClauseList(
        GeneralFLWGDORExpression gflwor, 
        List<GeneralFLWGDORExpression.Clause> clauses,
        boolean predicateClause
    ) {
        for (int i = 0, in = clauses.size(); i < in; i++) {
            GeneralFLWGDORExpression.Clause clause = clauses.get(i);
            if (clause.getKind() == GeneralFLWGDORExpression.Clause.FOR_CLAUSE) {
                // The leading FOR clause of a nested join clause is left untouched.
                // Only FOR clauses whose sequence has no free variables are wrapped in a join.
                if (!(i == 0 && predicateClause) && (((GeneralFLWGDORExpression.ForClause)clause).getForVariable().getSequence().getFreeVariables().isEmpty())) {
                    List joinClauses = new ArrayList();
                    joinClauses.add(clause);
                    Expression condition = FirstOrderExpression.createNewFunctionCall(
                        gflwor.getContext(), CompilerConstants.AND, Collections.singletonList(
                        FirstOrderExpression.createNewFunctionCall(
                        gflwor.getContext(), CompilerConstants.TRUE, new ArrayList() // pass empty arguments
                    )));
                    condition.setSourceLocation(gflwor.getSourceLocation());
                    clauses.set(i, new GeneralFLWGDORExpression.JoinClause(
                        joinClauses,
                        condition,
                        (byte)0
                    ));
                }
            } else if (clause.getKind() == GeneralFLWGDORExpression.Clause.JOIN_CLAUSE) {
                // nested join clause
                insertJoinsInClauseList(
                    gflwor, ((GeneralFLWGDORExpression.JoinClause)clause).getClauses(), true
                );
            }
        }
    }
}
