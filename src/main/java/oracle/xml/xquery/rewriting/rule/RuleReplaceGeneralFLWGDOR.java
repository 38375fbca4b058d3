package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.IfThenElseExpression;
import oracle.xml.xquery.compiler.LetExpression;
import oracle.xml.xquery.compiler.MapExpression;
import oracle.xml.xquery.compiler.VariableRef;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * General FLWGDOR with only for, let, and where clauses is
 * rewritten as plan expression. Any other clause kind causes an
 * IllegalStateException.
 */
public class RuleReplaceGeneralFLWGDOR extends AbstractTopDownRule {

    public Expression rewritePre(OptimizerData rewriterData, Expression e) {
        // '\u0014' is the general FLWGDOR expression kind
        if (e.getExpressionKind() != Expression.FLWGDOR) 
            return fail(0);

        GeneralFLWGDORExpression flwg = (GeneralFLWGDORExpression)e;
        List<GeneralFLWGDORExpression.Clause> clauses = flwg.getClauses();
        Expression returnExp = flwg.getReturn();

        for (int i = clauses.size() - 1; i >= 0; i--) {
            GeneralFLWGDORExpression.Clause clause = clauses.get(i);

            switch(clause.getKind()) {
                case GeneralFLWGDORExpression.Clause.FOR_CLAUSE: {
                    GeneralFLWGDORExpression.ForClause forClause = 
                        (GeneralFLWGDORExpression.ForClause)clause;
                    ForLetVariable forVar = forClause.getForVariable();
                    // (for $x in (1,2,3) return $x) => (1,2,3)
                    // otherwise a map expression is built
                    returnExp = exprIsVar(returnExp, forVar) ? forVar.getSequence() :
                        (Expression)new MapExpression(
                            flwg.getContext(), forVar, forClause.getCountVariable(), returnExp);
                }
                break;
                
                case GeneralFLWGDORExpression.Clause.LET_CLAUSE: {
                    GeneralFLWGDORExpression.LetClause letClause = 
                        (GeneralFLWGDORExpression.LetClause)clause;
                    ForLetVariable letVar = letClause.getLetVariable();
                    // (let $x := (1,2,3) return $x) => (1,2,3)
                    // otherwise a let expression is built
                    returnExp = exprIsVar(returnExp, letVar) ? letVar.getSequence() :
                        (Expression)new LetExpression(flwg.getContext(), letVar, returnExp);
                }
                break;

                case GeneralFLWGDORExpression.Clause.WHERE_CLAUSE: {
                    GeneralFLWGDORExpression.WhereClause whereClause = 
                        (GeneralFLWGDORExpression.WhereClause)clause;
                    // where clause => if (condition) then return-expr else ()
                    returnExp = new IfThenElseExpression(
                        flwg.getContext(), whereClause.getExpression(), returnExp,
                        new FirstOrderExpression(
                            flwg.getContext(), CompilerConstants.CONCATENATE, new ArrayList(0)));
                }   
                break;
                
                default:
                    throw new IllegalStateException();
            }
        }

        return pass(0, returnExp);
    }

    private boolean exprIsVar(Expression e, ForLetVariable var) {
        // '\u000b' is the variable reference expression kind
        if (e.getExpressionKind() != Expression.VARIABLE_REF)
            return false;

        VariableRef varRef = (VariableRef)e;
        return varRef.getVariable() == var;
    }
}
