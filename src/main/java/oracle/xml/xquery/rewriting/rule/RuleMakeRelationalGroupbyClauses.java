package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.PartitionVariable;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * <p>This rule looks for group-by clauses whose partition variable is only used
 * by the following let-clauses that bind an aggregate of that variable alone.
 * Such let-clauses are removed and their variables are moved into a new
 * group-by clause. A group-by clause without partition input expressions is
 * marked as relational.</p>
 *
 * <p>For example, given the expression:</p>
 * <pre>
 *   FLWGor
 *     for $v1 in document("books.xml")//item
 *     group $v1 as $partition-var by $v1/title as $by-var-1
 *     let $v2 := fn:count($partition-var)
 *     return $v2
 * </pre>
 *
 * <p>the let-clause binding <b>$v2</b> is folded into the group-by clause.</p>
 */
public final class RuleMakeRelationalGroupbyClauses extends AbstractTopDownRule {
    @Override
    public Expression rewritePre(OptimizerData optData, Expression expr) {
        if (expr.getExpressionKind() != Expression.FLWGDOR) {
            return fail(0);
        }
        
        GeneralFLWGDORExpression flwor = (GeneralFLWGDORExpression) expr;
        
        if (!processClauses(flwor.getClauses())) {
            return fail(1);
        }
        
        return pass(0, flwor);
    }

    private boolean processClauses(List<GeneralFLWGDORExpression.Clause> clauses) {
        boolean changed = false;
        
        for (int i = 0; i < clauses.size(); i++) {
            GeneralFLWGDORExpression.Clause clause = clauses.get(i);
            switch (clause.getKind()) {
            case GeneralFLWGDORExpression.Clause.GROUPBY_CLAUSE:
                GeneralFLWGDORExpression.GroupbyClause groupBy = (GeneralFLWGDORExpression.GroupbyClause) clause;
                if (groupBy.getIsRelational()) {
                    break;
                }
                
                PartitionVariable partitionVariable = groupBy.getPartitionVariable();
                
                if (partitionVariable.getInputExpressions().isEmpty()) {
                    groupBy.setIsRelational(true);
                    changed = true;
                    break;
                }
                
                // Make the list of eligible let-clauses
                Set<GeneralFLWGDORExpression.Clause> partitionAggregateClauses = null;
                for (int j = i + 1, n = clauses.size(); j < n; j++) {
                    GeneralFLWGDORExpression.Clause other = clauses.get(j);
                    Set<Variable> freeVariables = other.getFreeVariables();
                    if (freeVariables.contains(partitionVariable)) {
                        if (!isRelationalAggregateClause(other, freeVariables)) {
                            // One of the clauses is not eligible. We have to abort this group-by
                            // transformation
                            partitionAggregateClauses = null;
                            break;
                        }
                        if (partitionAggregateClauses == null) {
                            partitionAggregateClauses = new HashSet<GeneralFLWGDORExpression.Clause>();
                        }
                        partitionAggregateClauses.add(other);
                    }
                }
                
                // If the group-by is eligible for being relational
                if (partitionAggregateClauses != null) {
                    // Move the eligible let-variables into the group-by clause
                    List<ForLetVariable> clauseVariables =
                        new ArrayList<ForLetVariable>(partitionAggregateClauses.size());
                    for (int j = i + 1; j < clauses.size(); ) {
                        GeneralFLWGDORExpression.Clause other = clauses.get(j);
                        if (partitionAggregateClauses.contains(other)) {
                            clauseVariables.add(((GeneralFLWGDORExpression.LetClause) other).getLetVariable());
                            clauses.remove(j);
                        }
                        else {
                            j++;
                        }
                    }
                    clauses.set(i,
                                new GeneralFLWGDORExpression.GroupbyClause(groupBy.getGroupbyVariables(),
                                                  groupBy.getFuncDepVariables(),
                                                  groupBy.getPartitionVariable(),
                                                  clauseVariables,
                                                  groupBy.getIsRelational(),
                                                  groupBy.getImplementation(),
                                                  true));
                    changed = true;
                }
                break;
            case GeneralFLWGDORExpression.Clause.JOIN_CLAUSE:
                GeneralFLWGDORExpression.JoinClause joinClause = (GeneralFLWGDORExpression.JoinClause) clause;
                changed |= processClauses(joinClause.getClauses());
                break;
            }
        }
        
        return changed;
    }

    private boolean isRelationalAggregateClause(GeneralFLWGDORExpression.Clause clause, Set<Variable> freeVariables) {
        if (clause.getKind() != GeneralFLWGDORExpression.Clause.LET_CLAUSE) {
            return false;
        }

        if (freeVariables.size() != 1) {
            return false;
        }

        GeneralFLWGDORExpression.LetClause letClause = (GeneralFLWGDORExpression.LetClause) clause;
        Expression aggregateExpr = letClause.getLetVariable().getSequence();
        if (!CompilerTools.isAggregate(aggregateExpr)) {
            return false;
        }
        
        return true;
    }
}
