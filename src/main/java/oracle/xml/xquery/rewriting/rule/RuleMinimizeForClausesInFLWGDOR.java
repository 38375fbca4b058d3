package oracle.xml.xquery.rewriting.rule;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.Substitution;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

public class RuleMinimizeForClausesInFLWGDOR extends AbstractTopDownRule {
    @Override
    public Expression rewritePre(OptimizerData optData, Expression expr) {
        if (expr.getExpressionKind() != Expression.FLWGDOR) {
            return fail(0);
        }
        
        GeneralFLWGDORExpression flwg = (GeneralFLWGDORExpression) expr;
        
        List clauses = flwg.getClauses();
        boolean changed = false;
        int i = 0;
        while (i < clauses.size()) {
            int endMarker = i;
            Set varsUsedInWhereClause = new HashSet();
            while (i < clauses.size() &&
                    ((GeneralFLWGDORExpression.Clause) clauses.get(i)).getKind() != GeneralFLWGDORExpression.Clause.GROUPBY_CLAUSE &&
                    ((GeneralFLWGDORExpression.Clause) clauses.get(i)).getKind() != GeneralFLWGDORExpression.Clause.LIMIT_CLAUSE &&
                    ((GeneralFLWGDORExpression.Clause) clauses.get(i)).getKind() != GeneralFLWGDORExpression.Clause.DISTINCTBY_CLAUSE) {
                if (((GeneralFLWGDORExpression.Clause) clauses.get(i)).getKind() == GeneralFLWGDORExpression.Clause.WHERE_CLAUSE) {
                    varsUsedInWhereClause.addAll(((GeneralFLWGDORExpression.WhereClause) clauses.get(i)).getExpression().getFreeVariables());
                }
                else if (((GeneralFLWGDORExpression.Clause) clauses.get(i)).getKind() == GeneralFLWGDORExpression.Clause.ORDERBY_CLAUSE) {
                    Iterator itr1 = ((GeneralFLWGDORExpression.OrderbyClause) clauses.get(i)).getOrderingExpressions().iterator();
                    while (itr1.hasNext()) {
                        Expression oexpr = (Expression) itr1.next();
                        varsUsedInWhereClause.addAll(oexpr.getFreeVariables());
                    }
                }
                i++;
            }
            
            for (int j = i - 1; j >= endMarker; j--) {
                GeneralFLWGDORExpression.Clause clause = (GeneralFLWGDORExpression.Clause) clauses.get(j);
                if (clause.getKind() == GeneralFLWGDORExpression.Clause.FOR_CLAUSE) {
                    GeneralFLWGDORExpression.ForClause fc = (GeneralFLWGDORExpression.ForClause) clause;
                    if (fc.getCountVariable() != null) {
                        continue;
                    }
                    if (!varsUsedInWhereClause.contains(fc.getForVariable()) &&
                            expr.computeOccurences(fc.getForVariable(), 2) == 1) {
                        Substitution substitution = new Substitution();
                        substitution.put(fc.getForVariable(), fc.getForVariable().getSequence());
                        for (int k = j + 1; k < i; k++) {
                            GeneralFLWGDORExpression.Clause laterClause = (GeneralFLWGDORExpression.Clause) clauses.get(k);
                            if (laterClause.getKind() == GeneralFLWGDORExpression.Clause.FOR_CLAUSE) {
                                GeneralFLWGDORExpression.ForClause later = (GeneralFLWGDORExpression.ForClause) laterClause;
                                if (later.getCountVariable() != null) {
                                    continue;
                                }
                                if (later.getForVariable().getSequence().usesVariable(fc.getForVariable()) &&
                                        later.getForVariable().getSequence().isMap(fc.getForVariable())) {
                                    later.getForVariable().setSequence(
                                            (Expression) later.getForVariable().getSequence().copy(substitution));
                                    clauses.remove(j);
                                    i--;
                                    changed = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            while (i < clauses.size() &&
                    ((GeneralFLWGDORExpression.Clause) clauses.get(i)).getKind() != GeneralFLWGDORExpression.Clause.FOR_CLAUSE) {
                i++;
            }
        }
        
        if (changed) {
            return pass(0, flwg);
        }
        return fail(1);
    }
}
