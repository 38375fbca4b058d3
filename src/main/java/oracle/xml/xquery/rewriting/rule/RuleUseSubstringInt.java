package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.PromoteTypeExpression;
import oracle.xml.xquery.compiler.TypeMatchExpression;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.types.XQueryType;

/**

   Use substring-int instead of substring 
   if second and third arguments are of xs:integer type.
   
 */   

public final class RuleUseSubstringInt extends AbstractTopDownRule {

    
    public RuleUseSubstringInt() {
    }

    @Override
    public Expression rewritePre (OptimizerData data, 
                                  Expression expr) {

        if (expr.getExpressionKind() != Expression.FIRSTORDER) {
            return fail(0);
        }
        
        FirstOrderExpression fo = (FirstOrderExpression)expr;
        
        Operator op = fo.getOperator();
        Operator newop;

        if(op == CompilerConstants.SUBSTRING2) {
            newop = CompilerConstants.SUBSTRING2_INT;
        } else if(op == CompilerConstants.SUBSTRING3) {
            newop = CompilerConstants.SUBSTRING3_INT;
        } else {
            return fail(1);
        }

        // If 2) 3) arguments have the form of TypeMatch(promote(X)) with X
        // returning xs:integer, remove the promote expression and wrap X
        // in a TypeMatch[xs:integer].

        List args = fo.getArguments();
        List modifiedArgs = null;

        int i = 0, size = args.size();
        for(i = 1; i < size; i++) {
            Expression e = extractIntegerArgument(data, (Expression)args.get(i));
            if (e == null) {
                // we can not use substring-int
                return fail(i+1);
            }
            if (modifiedArgs == null) {
                modifiedArgs = new ArrayList(size);
                modifiedArgs.add(args.get(0)); 
                // the first argument is kept unchanged
            }
            // we need to use a TypeMatch on integer to statically tell 
            // the runtime that it is of integer type.

            Expression tm = new TypeMatchExpression(expr.getContext(), e, 
                                                    XQueryType.INTEGER);
            tm.setSourceLocation(expr.getSourceLocation());

            modifiedArgs.add(tm);
        }

        fo.setOperator(newop);
        fo.setArguments(modifiedArgs);

        return pass(0, fo);
    }

    /**
       return the bare expression X if the argument has the form of 
       TypeMatch(promote(X)) and X returns xs:integer; null otherwise
     */
    private Expression extractIntegerArgument(OptimizerData data, 
                                              Expression arg) {
        if (arg.getExpressionKind() != Expression.TYPEMATCH) {
            return null;
        }
        
        TypeMatchExpression tm = (TypeMatchExpression) arg;
        Expression e0 = tm.getChild();
        
        if (e0.getExpressionKind() != Expression.PROMOTE) {
            return null;
        }
        
        PromoteTypeExpression pr = (PromoteTypeExpression) e0;
        Expression e1 = pr.getChild();
        
        if (data.getTypeChecker().returnType(e1).primeType().isSubtypeOf(XQueryType.INTEGER)) {
            return e1;
        }

        return null;
    }

}
