package oracle.xml.xquery.rewriting.rule;

import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.ConstantExpression;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.Substitution;
import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.CollectionTools;
import oracle.xml.xquery.xdbc.Context;

/**
 * This rewriter replaces for-clauses with let clauses in case the
 * quantifier of the for expression passes testForExprQuantifier.
 */
public class RuleReplaceForClauseOnItemWithLetClause extends AbstractTopDownRule {

    public Expression rewritePre(OptimizerData rewriterData, Expression e) {
        // '\u0014' is the general FLWGDOR expression kind
        if (e.getExpressionKind() != Expression.FLWGDOR) return fail(0);
        
        GeneralFLWGDORExpression flwCOR = (GeneralFLWGDORExpression)e;
        Substitution subst = new Substitution();
        
        replaceForClausesInClauseList(rewriterData, flwCOR.getClauses(), subst);

        if (!subst.isEmpty()) {
            flwCOR.setReturn(flwCOR.getReturn().copy(subst));
            return pass(0, flwCOR);
        }
        else {
            return fail(2);
        }
    }

    protected void replaceForClausesInClauseList(OptimizerData rewriterData, 
        List<GeneralFLWGDORExpression.Clause> cl, Substitution subst) 
    {
        for (int i = 0; i < cl.size(); i++) {
            boolean copyClause = !subst.isEmpty();

            GeneralFLWGDORExpression.Clause c = cl.get(i);
            // '\0' is a for clause, '\u0007' a join clause
            if (c.getKind() == GeneralFLWGDORExpression.Clause.FOR_CLAUSE) {
                GeneralFLWGDORExpression.ForClause forClause = (GeneralFLWGDORExpression.ForClause)c;
                Expression exp = forClause.getForVariable().getSequence();
                
                TypeChecker typeChecker = rewriterData.getTypeChecker();
                int forExprQuantifier = typeChecker.returnType(exp).quantifier();

                if (testForExprQuantifier(forExprQuantifier)) {
                    if (!subst.isEmpty())
                        exp = exp.copy(subst);

                    Context ctx = exp.getContext();
                    ForLetVariable let = new ForLetVariable(ctx, exp, '\u0001');
                    let.setSourceLocation(exp.getSourceLocation());

                    cl.set(i, new GeneralFLWGDORExpression.LetClause(let));
                    subst.put(forClause.getForVariable(), let);

                    Variable countVariable = forClause.getCountVariable();
                    if (countVariable != null) {
                        ForLetVariable countLet = new ForLetVariable(ctx, new ConstantExpression(
                            ctx, CompilerConstants.INTEGER_1), '\u0001');
                        countLet.setSourceLocation(countVariable.getSourceLocation());

                        cl.add(i+1, new GeneralFLWGDORExpression.LetClause(countLet));
                        i++;  // added let clause
                        subst.put(countVariable, countLet);
                    }

                    if (forExprQuantifier == XQueryType.QUANT_QUES) {
                        // if quantifier was 0 or 1, add where clause exists($let)
                        cl.add(i+1, new GeneralFLWGDORExpression.WhereClause(new FirstOrderExpression(
                            ctx, CompilerConstants.AND, 
                            CollectionTools.newList(
                                new FirstOrderExpression(ctx, CompilerConstants.EXISTS, 
                                    CollectionTools.newList((Expression)let.createRef(ctx)))))));
                        i++;
                    }

                    copyClause = false;
                }
            }
            else if (c.getKind() == GeneralFLWGDORExpression.Clause.JOIN_CLAUSE) {
                // recurse into clauses
                Substitution joinSubst = new Substitution();
                GeneralFLWGDORExpression.JoinClause joinClause = (GeneralFLWGDORExpression.JoinClause)c;
                replaceForClausesInClauseList(rewriterData, joinClause.getClauses(), joinSubst);
                // now add new entries to subst
                subst.putAll(joinSubst);
                // finally, apply join clause substitutions
                if (!subst.isEmpty())
                    joinClause.setJoinExpression(joinClause.getJoinExpression().copy(subst));
                copyClause = false;
            }
            
            if (copyClause)
                cl.set(i, (GeneralFLWGDORExpression.Clause)c.copy(subst, subst));
        }        
    }

    protected boolean testForExprQuantifier(int quantifier) {
        return quantifier == XQueryType.QUANT_ONE;
    }
}
