package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.ForClause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.GroupbyClause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.GroupbyClause.GroupbyImplementation;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.LimitClause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.OrderbyClause;
import oracle.xml.xquery.compiler.GroupByExpression;
import oracle.xml.xquery.compiler.GroupVariable;
import oracle.xml.xquery.compiler.PartitionVariable;
import oracle.xml.xquery.compiler.SortExpression;
import oracle.xml.xquery.compiler.Substitution;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.xdbc.Context;

/**
 * Translate the order-by, group-by and limit clauses from GDOR expressions.
 */
public class RuleTranslateGDOLClauses extends AbstractTopDownRule {

    private static final ClauseTranslator ORDERBY_TRANSLR = new OrderByClauseTranslator();

    private static final ClauseTranslator LIMIT_TRANSLR = new LimitClauseTranslator();

    @Override
    public Expression rewritePre(OptimizerData opt, Expression e) {

        if (e.getExpressionKind() != Expression.FLWGDOR) {
            return fail(0);
        }

        GeneralFLWGDORExpression gdor = (GeneralFLWGDORExpression) e;

        Set<Variable> outerVars = gdor.getFreeVariables();

        List<Clause> clauses = gdor.getClauses();

        for (int i = clauses.size() - 1; i >= 0; i--) {

            switch (clauses.get(i).getKind()) {
            case Clause.GROUPBY_CLAUSE:
                return translateGroupByClause(opt, gdor, clauses, i);
            case Clause.ORDERBY_CLAUSE:
                return translateClause(opt, outerVars, gdor, clauses, i, ORDERBY_TRANSLR);
            case Clause.LIMIT_CLAUSE:
                return translateClause(opt, outerVars, gdor, clauses, i, LIMIT_TRANSLR);
            }
        }

        return fail(1);
    }

    private Expression translateGroupByClause(OptimizerData opt, GeneralFLWGDORExpression gdor,
            List<Clause> clauses, int clausePos) {

        GroupbyClause clause = (GroupbyClause) clauses.get(clausePos);
        if (!clause.getApplyVariables().isEmpty()) {

            // cannot translate grouping with explicit partitioning
            throw new IllegalStateException();
        }

        List<Clause> remainingClauses = new ArrayList<Clause>(clauses.subList(clausePos + 1, clauses.size()));
        GeneralFLWGDORExpression remainingGDOR = new GeneralFLWGDORExpression(gdor.getContext(), remainingClauses, gdor
                .getReturn());

        Set<Variable> outerVars = clause.getFreeVariables();

        Substitution allSub = new Substitution();

        ForLetVariable wrappedInput =
                CompilerTools.createWrappedExpressionAndSubstitution(gdor.getContext(), opt, new ArrayList<Clause>(
                        clauses.subList(0, clausePos)), outerVars, allSub);
        wrappedInput.setVariableKind('\u0005');
        wrappedInput.setSourceLocation(gdor.getSourceLocation());

        List<ForLetVariable> groupbyVars = clause.getGroupbyVariables();
        for (ForLetVariable v : groupbyVars) {
            v.setSequence(v.getSequence().copy(allSub));
        }

        List<ForLetVariable> funcDepVars = clause.getFuncDepVariables();
        for (ForLetVariable v : funcDepVars) {
            v.setSequence(v.getSequence().copy(allSub));
        }

        GroupVariable gv = new GroupVariable(gdor.getContext(), wrappedInput);

        Substitution rowSub = new Substitution();

        rowSub.put(clause.getPartitionVariable(), makePartitionExpression(gdor.getContext(), wrappedInput, gv, clause
                .getPartitionVariable(), allSub));

        Expression translated =
                new GroupByExpression(gdor.getContext(), wrappedInput, groupbyVars, funcDepVars, gv, remainingGDOR
                        .copy(rowSub), true, clause.getImplementation() == GroupbyImplementation.PRECLUSTERED);

        translated.setSourceLocation(gdor.getSourceLocation());
        return pass(0, translated);
    }

    /**
     * Create a for clause that links the group variable into the right hand side of the group-by operator.
     */
    private Expression makePartitionExpression(Context cxt, ForLetVariable vin, GroupVariable gv,
            PartitionVariable partVar, Substitution allSub) {

        ForLetVariable tuple = new ForLetVariable(cxt, gv.createRef(cxt), '\0');

        Substitution rowSub = new Substitution();
        rowSub.put(vin, tuple);

        List attrList = partVar.getInputExpressions();
        List newattrList = new ArrayList();
        for (int k = 0, size = attrList.size(); k < size; ++k) {
            newattrList.add(((Expression) attrList.get(k)).copy(allSub).copy(rowSub));
        }

        Expression constructTuple =
                new FirstOrderExpression(cxt, CompilerConstants.CONSTRUCT_TUPLE, newattrList);

        List forClauses = new ArrayList();
        forClauses.add(new ForClause(tuple, null));
        Expression partition = new GeneralFLWGDORExpression(cxt, forClauses, constructTuple);
        partition.setSourceLocation(gv.getSourceLocation());
        return partition;
    }

    private Expression translateClause(OptimizerData opt, Set<Variable> outerVars, GeneralFLWGDORExpression gdor,
            List<Clause> clauses, int clausePos, ClauseTranslator translator) {

        Clause clause = clauses.get(clausePos);

        List<Clause> remainingClauses = new ArrayList<Clause>(clauses.subList(clausePos + 1, clauses.size()));
        GeneralFLWGDORExpression remainingGDOR = new GeneralFLWGDORExpression(gdor.getContext(), remainingClauses, gdor
                .getReturn());

        Set<Variable> freeVars = clause.getFreeVariables();
        freeVars.addAll(remainingGDOR.getFreeVariables());
        freeVars.removeAll(outerVars);

        Substitution allSub = new Substitution();

        ForLetVariable wrappedInput =
                CompilerTools.createWrappedExpressionAndSubstitution(gdor.getContext(), opt, new ArrayList<Clause>(
                        clauses.subList(0, clausePos)), freeVars, allSub);

        Expression translated = translator.translateClause(clause, gdor, wrappedInput, allSub);
        ForLetVariable resultVar = new ForLetVariable(gdor.getContext(), translated, '\0');

        // bind remaining expressions to result-variable
        Substitution resultSub = new Substitution();
        resultSub.put(wrappedInput, resultVar);
        allSub.composeWith(resultSub);

        // issue: we must substitute free variables in input since they refer to return
        // expressions in the plan. If we copy as a whole we might copy input multiple times
        //
        // solution: we pass in result substitution 2x
        allSub.putAll(resultSub);

        GeneralFLWGDORExpression resultGDOR = (GeneralFLWGDORExpression) remainingGDOR.copy(allSub);
        resultGDOR.getClauses().add(0, new ForClause(resultVar, null));

        resultGDOR.setSourceLocation(gdor.getSourceLocation());

        return pass(2, resultGDOR);
    }

    private interface ClauseTranslator {

        Expression translateClause(Clause clause, GeneralFLWGDORExpression gdor, ForLetVariable wrappedInput,
                Substitution allSub);
    }

    private static final class OrderByClauseTranslator implements ClauseTranslator {

        @Override
        public Expression translateClause(Clause clause, GeneralFLWGDORExpression gdor, ForLetVariable wrappedInput,
                Substitution allSub) {

            OrderbyClause orderbyClause = (OrderbyClause) clause;
            List orderingExprs = orderbyClause.getOrderingExpressions();

            for (int k = 0, size = orderingExprs.size(); k < size; ++k) {
                orderingExprs.set(k, ((Expression) orderingExprs.get(k)).copy(allSub));
            }

            wrappedInput.setVariableKind('\t');

            Expression translated =
                    new SortExpression(gdor.getContext(), wrappedInput, orderbyClause.getIsStable(), orderingExprs,
                            orderbyClause.getOrderingDirections(), orderbyClause.getEmptyOrders(), orderbyClause
                                    .getCollations(), orderbyClause.getClusterOnlyFlags(), orderbyClause
                                    .getPresortedSeparator());

            translated.setSourceLocation(clause.getSourceLocation());
            return translated;
        }
    }

    private static final class LimitClauseTranslator implements ClauseTranslator {

        @Override
        public Expression translateClause(Clause clause, GeneralFLWGDORExpression gdor, ForLetVariable wrappedInput,
                Substitution allSub) {

            return RuleTranslateTrivialLimitClauses.translateLimitClause((LimitClause) clause, wrappedInput
                    .getSequence());
        }
    }
}
