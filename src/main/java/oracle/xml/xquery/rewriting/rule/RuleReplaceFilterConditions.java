package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.CountVariable;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FilterExpression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.IfThenElseExpression;
import oracle.xml.xquery.compiler.InstanceOfExpression;
import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.context.BaseContextOperators;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.CollectionTools;
import oracle.xml.xquery.xdbc.Context;

public class RuleReplaceFilterConditions extends AbstractTopDownRule {

    public Expression rewritePre(OptimizerData rewriterData, Expression e) {
        // '\u0011' is the filter expression kind
        if (e.getExpressionKind() != Expression.FILTER) return fail(0);

        TypeChecker typeChecker = rewriterData.getTypeChecker();
        FilterExpression filterExpression = (FilterExpression) e;
        boolean rewriteAsNth =
            !usesAnyContextVariable(filterExpression) &&
            typeChecker.returnType(filterExpression.getFilter()).isSubtypeOf(XQueryType.INTEGER_QUES) &&
            !rewriterData.isDebug();
        
        if (rewriteAsNth)
            return pass(0, rewriteAsNth(filterExpression));
        else
            return pass(1, rewriteGeneric(filterExpression, typeChecker, rewriterData.isDebug()));
    }
    
    
    private Expression rewriteAsNth(FilterExpression e) {
        Expression newExp = new FirstOrderExpression(e.getContext(), 
            CompilerConstants.NTH, e.getSequence().getSequence(), e.getFilter());
        newExp.setSourceLocation(e.getSourceLocation());
        return newExp;
    }

    // General FLWOR rewriting
    private Expression rewriteGeneric(FilterExpression e, TypeChecker typeChecker, boolean debug) {
        Context context = e.getContext();
        ForLetVariable sequence = e.getSequence();
        ForLetVariable dot = e.getDot();
        ForLetVariable last = e.getLast();
        CountVariable position = e.getPosition();
        Expression filter = e.getFilter();

        XQueryType ft = typeChecker.returnType(filter);
        XQuerySourceLocation sl = filter.getSourceLocation();
        Expression filterCondition;
        boolean hasPosition;

        if (CompilerTools.isVariableRef(filter, last)) {
            Expression newExp = new FirstOrderExpression(e.getContext(), 
                CompilerConstants.GET_LAST, e.getSequence().getSequence());
            newExp.setSourceLocation(e.getSourceLocation());
            return newExp;
        }

        if (ft.isSubtypeOf(XQueryType.NUMERIC_QUES)) {
            filterCondition = eq(filter, position.createRef(context));
            hasPosition = true;
        }
        else if (ft.intersects(XQueryType.NUMERIC)) {
            // '\u0001' marks a let variable
            ForLetVariable letSeq = new ForLetVariable(context, filter, '\u0001');
            letSeq.setSourceLocation(sl);
            Expression instanceOf = new InstanceOfExpression(
                context, letSeq.createRef(context), XQueryType.NUMERIC);
            instanceOf.setSourceLocation(sl);
            Expression ifThenElse = new IfThenElseExpression(context, instanceOf,
                eq(letSeq.createRef(context), position.createRef(context)),
                letSeq.createRef(context));
            ifThenElse.setSourceLocation(sl);
            filterCondition = new GeneralFLWGDORExpression(context,
                CollectionTools.newList(new GeneralFLWGDORExpression.LetClause(letSeq)),
                ifThenElse);
            filterCondition.setSourceLocation(sl);
            hasPosition = true;
        }
        else {
            filterCondition = filter;
            hasPosition = filter.usesVariable(position);
        }

        boolean hasLast = filter.usesVariable(last);
        
        List<GeneralFLWGDORExpression.Clause> clauses = new ArrayList(4);

        if (hasLast || debug) {
            clauses.add(new GeneralFLWGDORExpression.LetClause(sequence));
            clauses.add(new GeneralFLWGDORExpression.LetClause(last));            
        }
        else {        
            // alias dot with sequence
            dot.setSequence(sequence.getSequence());
        }

        Expression newExp;

        if (!CompilerTools.usesAnyVariable(filter, dot, position) && ft.isSubtypeOf(XQueryType.INTEGER_QUES)) {
            // FLWOR with filter expr = (let $seq := ... return nth($seq, filter))
            Expression nth = new FirstOrderExpression(e.getContext(), 
                CompilerConstants.NTH, sequence.createRef(context), filter);
            newExp = new GeneralFLWGDORExpression(context, clauses, nth);
        }
        else {
            // FLWOR with 
            // (let $seq := ...
            //  for $dot [at $pos]
            //  where filterCondition(filter, $pos)
            //  return $dot)            
            
            clauses.add(new GeneralFLWGDORExpression.ForClause(dot, hasPosition | debug ? position : null));
            Expression condition = CompilerTools.wrapBooleanEffValue(filterCondition, typeChecker);
            clauses.add(new GeneralFLWGDORExpression.WhereClause(condition));

            newExp = new GeneralFLWGDORExpression(context, clauses, dot.createRef(context));
        }

        newExp.setSourceLocation(e.getSourceLocation());

        return newExp;
    }

    private boolean usesAnyContextVariable(FilterExpression e) {
        return CompilerTools.usesAnyVariable(
            e.getFilter(), e.getDot(), e.getLast(), e.getPosition());
    }

    private Expression eq(Expression e1, Expression e2) {
        return CompilerTools.buildBinaryOpExpr(e1, BaseContextOperators.VALUE_EQUAL, e2);
    }

}
