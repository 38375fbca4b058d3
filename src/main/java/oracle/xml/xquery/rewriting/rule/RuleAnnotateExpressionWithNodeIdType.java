/*
 * Decides, for each visited expression, which expressions it materializes and which kind of node
 * ID they need. It then traces those expressions back to their sources with
 * FlowAnalysisWizard.getSources. addAnnotations then writes a nodeids annotation of thin or thick
 * on each source, skipping sources that need no IDs and putting the annotation of a variable
 * reference on the variable itself. When the visited expression is the query root, the result may
 * also need IDs, taken from the options or else the context. Big-data mode, read from the root's
 * context, forces thick IDs.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.BasicUpdatingExpression;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.EvalExpression;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ExternalVariable;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.FlowAnalysisWizard;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.TreeNode;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.compiler.VariableRef;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.store.DataSource;
import oracle.xml.xquery.store.DataSource.Kind;
import oracle.xml.xquery.types.XQueryType;

/**
 * This rule visits each expression in the tree and determines if it needs to
 * materialize nodes. If it does, the sources of those nodes are tagged with
 * the type of node IDs expected ("thin" or "thick").
 */
public class RuleAnnotateExpressionWithNodeIdType extends AbstractTopDownRule
{
    @Override
    public Expression rewritePre(OptimizerData data, Expression expr)
    {
        // basic updating expression
        if( expr.getExpressionKind() == Expression.BASICUPDATING)
        {
            // The target of an updating expression always needs thick IDs. The rule passes at once
            // without running the general path below.
            Set<Expression> sources = FlowAnalysisWizard.getSources(Collections.singleton(((BasicUpdatingExpression)expr).getTarget()), null, data.getTypeChecker(), getAssignableVarMap(data));
            addAnnotations(data, Kind.THICK, sources);
            return pass(0, null);
        }
        
        
        //Expressions whose sources may need node IDs.
        List<Expression> children = null;

        //Kind of node IDs required by this expression.
        Kind ourNodeIdKind = null;

        //Sources to annotate.
        Set<Expression> sources = null;

        switch(expr.getExpressionKind())
        {
        case Expression.FIRSTORDER: // first-order expression
        {
            FirstOrderExpression fexpr = (FirstOrderExpression)expr;
            // An operator whose getIdType is null needs no IDs. children stays null in that case,
            // so nothing is traced for it.
            ourNodeIdKind = fexpr.getOperator().getIdType();
            if(ourNodeIdKind!= null)
            {
                if(isBigDataMode(data))
                    ourNodeIdKind=Kind.THICK;
                children = fexpr.getChildren();
            }
            break;
        }

        // FLWGDOR expressions are handled only in big-data mode; otherwise they need no IDs here.
        case Expression.FLWGDOR: // FLWGDOR expression
            if(isBigDataMode(data))
            {
                GeneralFLWGDORExpression gexpr = (GeneralFLWGDORExpression) expr;
                List<GeneralFLWGDORExpression.Clause> clauses = gexpr.getClauses();
                for (int i=0, dim =clauses.size(); i < dim; i++)
                {
                    GeneralFLWGDORExpression.Clause c = clauses.get(i);
                    ForLetVariable flvar=null;
                    if (c.getKind() == GeneralFLWGDORExpression.Clause.FOR_CLAUSE) // for clause
                    {
                        GeneralFLWGDORExpression.ForClause fc = (GeneralFLWGDORExpression.ForClause) c;
                        flvar = fc.getForVariable();
                    }
                    else if (c.getKind() == GeneralFLWGDORExpression.Clause.LET_CLAUSE) // let clause
                    {
                        GeneralFLWGDORExpression.LetClause fc = (GeneralFLWGDORExpression.LetClause) c;
                        flvar = fc.getLetVariable();
                    }

                    if(flvar != null)
                    {
                        // Only variables that the FLWGDOR reports as materialized contribute their
                        // binding sequence. The position passed is one past the clause's index.
                        if(gexpr.willMaterializeVar(flvar, i+1))
                        {
                            if(children==null)
                                children = new ArrayList<Expression>();
                            children.add(flvar.getSequence());
                        }
                    }
                }
                // The kind is set to THICK even when no clause materializes. children then stays
                // null, so no sources are traced.
                ourNodeIdKind=Kind.THICK;
            }
            break;
        case Expression.EVAL: // eval expression
            {
                    EvalExpression eexpr =(EvalExpression) expr;
                    children = new ArrayList<Expression>();
                    // All binding expressions of an eval are collected as children and always need
                    // thick IDs.
                    eexpr.getBindingExpressionsInto(children);
                    ourNodeIdKind = Kind.THICK;
            }
            break;
        default:
            //Don't do anything
        }


        FlowAnalysisWizard.AssignableVariableBindingMap map = null;
        // Tracing needs both a kind and children. The map built here is kept so that the root case
        // below can reuse it instead of building a second one.
        if(ourNodeIdKind != null && children != null)
        {
           map = getAssignableVarMap(data);
           sources = FlowAnalysisWizard.getSources(children, null,data.getTypeChecker(), map );
        }

        // Only the query root can require IDs for the final result.
        if(data.getExpression()==expr)
        {
            Kind generateFrom = getGenerateNodeIdsTypeForResult(data, expr);
            if(generateFrom != null)
            {
                // Asserts that the root is not a side-effecting first-order expression whenever
                // result IDs are to be generated.
                assert(! CompilerTools.isSideEffectingFirstOrderExpression(expr));
                if(isBigDataMode(data))
                    generateFrom=Kind.THICK;

                if(map == null)
                    map = getAssignableVarMap(data);
                
                //If this is the result expression and we may need to generate node Ids for it, then add it to our list of possible
                //node type generators.

                ourNodeIdKind = (ourNodeIdKind == null) ? generateFrom : Kind.max(ourNodeIdKind, generateFrom);
                // The sources found above (possibly null) are passed as the second argument, and
                // the returned set replaces sources.
                sources = FlowAnalysisWizard.getSources(Collections.singleton(expr), sources, data.getTypeChecker(), map);
            }
        }

        //adjust the annotations of any source that needs to be marked.
        if(ourNodeIdKind != null && sources != null)
        {
            addAnnotations(data, ourNodeIdKind, sources);
            // Passes once annotation has been attempted, even if skipNodeIds left every source
            // unchanged.
            return pass(1,null);
        }
        return fail(0);
    }

    private boolean isBigDataMode(OptimizerData data)
    {
        // Big-data mode depends only on the root expression's context, not on the expression being
        // visited.
        return data.getExpression().getContext().isUseExternalStorage();
    }

    /**
     * For a variable reference the annotation goes on the referenced Variable, so every reference
     * to that variable shares one setting.
     */
    private void addAnnotations(OptimizerData data,
                                Kind ourNodeIdKind,
                                Set<Expression> sources)
    {
        for(Expression e: sources)
        {
            if(skipNodeIds(e, data))
                continue;

            // variable reference
            if(e.getExpressionKind() == Expression.VARIABLE_REF)
            {
                VariableRef vref = (VariableRef)e;
                addIdAnnotation(ourNodeIdKind, vref.getVariable());
            }
            else
                addIdAnnotation(ourNodeIdKind, e);
        }
    }

    private void addIdAnnotation(Kind ourNodeIdKind,
                                     TreeNode em)
    {
        // thin is written only where no nodeids value exists yet, and THICK always overwrites. For
        // example, an existing thin becomes thick, while an existing thick stays thick when THIN
        // is requested.
        if (Kind.THIN == ourNodeIdKind && em.getAnnotation("nodeids") == null)
            em.putAnnotation("nodeids", "thin");
        //Thick IDs may replace thin ones, but not vice versa.
        else if (Kind.THICK == ourNodeIdKind)
            em.replaceAnnotation("nodeids", "thick");
    }


    /**
     * A new binding map is built from the root expression on every call.
     */
    private FlowAnalysisWizard.AssignableVariableBindingMap getAssignableVarMap(OptimizerData data)
    {
        return new FlowAnalysisWizard.AssignableVariableBindingImpl(data.getExpression());
    }

    /**
     * Options win over the expression's context; the context is consulted only when the options
     * give null. The assertion requires a non-null kind in UDF mode.
     */
    private DataSource.Kind getGenerateNodeIdsTypeForResult(OptimizerData data, Expression expr)
    {
        //Options take precedence over the context.
        DataSource.Kind generateFrom = data.getOptions().getGenerateNodeIdsTypeForResult();
        if(generateFrom == null)
            generateFrom = expr.getContext().getGenerateNodeIdsTypeForResult();

        assert(!data.getOptions().isUDF() || generateFrom != null);
        return generateFrom;
    }

    /**
     * Returns true for sources that must not be annotated: external variables that already have
     * node IDs or whose type cannot include nodes, copy variables, and first-order expressions
     * whose operator creates new IDs.
     */
    private boolean skipNodeIds(Expression e, OptimizerData data)
    {
        // variable reference
        if(e.getExpressionKind() == Expression.VARIABLE_REF)
        {
            Variable v = ((VariableRef)e).getVariable();
            // external variable
            if (v.getVariableKind() == Variable.EXTERNAL)
            {
                //External variables that already carry node IDs need none.
                ExternalVariable ev = (ExternalVariable) v;
                if (ev.hasNodeIds())
                    return true;
                else
                {
                    //If this is not a node, then we don't care
                    XQueryType in = data.getTypeChecker().returnType(ev);
                    if(!in.primeType().intersects(XQueryType.NODE))
                        return true;
                }
            }
            else if(v.getVariableKind() == Variable.COPY)
                return true;

        }
        else if(e.getExpressionKind() == Expression.FIRSTORDER &&
                CompilerTools.createsNewIDs(((FirstOrderExpression)e).getOperator()))
        {
            //nodes we are creating, that create their own node IDs
            return true;
        }
        return false;
    }
}
