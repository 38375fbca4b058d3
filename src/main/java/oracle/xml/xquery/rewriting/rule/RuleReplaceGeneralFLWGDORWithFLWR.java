package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.CountVariable;
import oracle.xml.xquery.compiler.DistinctByExpression;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FLWRExpression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.IfThenElseExpression;
import oracle.xml.xquery.compiler.SortExpression;
import oracle.xml.xquery.compiler.Substitution;
import oracle.xml.xquery.compiler.TreeNode;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.compiler.VariableRef;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.xdbc.Context;

public class RuleReplaceGeneralFLWGDORWithFLWR
    extends AbstractTopDownRule 

{

  private static final class FLWRComponents 
  {
    List<ForLetVariable> variables;
    List<CountVariable>  counters;
    Expression           whereExpr;
    
    FLWRComponents() 
    {
      reset();
    }
    
    void reset() 
    {
      variables = new ArrayList<ForLetVariable>();
      counters  = new ArrayList<CountVariable>();
      whereExpr = null;
    }
  }

  
  private static final class InnerFLWRDescription 
  {
    ForLetVariable       flVariable;
    Substitution         substitution;
  }


  public Expression rewritePre(OptimizerData optData, Expression expr) 
  {   
    if (expr.getExpressionKind() != Expression.FLWGDOR) 
    {
      return fail(0);
    }
    
    GeneralFLWGDORExpression genFLWGDOR = (GeneralFLWGDORExpression) expr;
    Iterator<GeneralFLWGDORExpression.Clause> clauseIt = genFLWGDOR.getClauses().iterator();
    
    Substitution theCurrentSubstitution = new Substitution();

    // The final FLWR components
    FLWRComponents theFLWRComps = new FLWRComponents();
    
    InnerFLWRDescription theInnerFLWRDesc = null;
    GeneralFLWGDORExpression.Clause theClause = null;
    
    Set<Variable> theInScope = new HashSet<Variable>();
    
    while (clauseIt.hasNext()) 
    {
      theClause = clauseIt.next();
      switch (theClause.getKind())
      {
        case GeneralFLWGDORExpression.Clause.FOR_CLAUSE:            
        {
          GeneralFLWGDORExpression.ForClause forClause = (GeneralFLWGDORExpression.ForClause) theClause;
          // Apply the current substitution to the for sequence and bring the variable into scope
          ForLetVariable forVar = forClause.getForVariable();
          forVar.setSequence(forVar.getSequence().copy(theCurrentSubstitution));
          theFLWRComps.variables.add(forVar);
          theFLWRComps.counters.add(forClause.getCountVariable());
          theInScope.add(forVar);
          if (forClause.getCountVariable() != null) theInScope.add(forClause.getCountVariable());
          break;
        }
        case GeneralFLWGDORExpression.Clause.LET_CLAUSE:        
        {
          GeneralFLWGDORExpression.LetClause letClause = (GeneralFLWGDORExpression.LetClause) theClause;          
          ForLetVariable letvar = letClause.getLetVariable();
          letvar.setSequence(letvar.getSequence().copy(theCurrentSubstitution));
          theFLWRComps.variables.add(letvar);
          theFLWRComps.counters.add(null);
          theInScope.add(letvar);
          break;
        }
        
        case GeneralFLWGDORExpression.Clause.WHERE_CLAUSE:
        {
          GeneralFLWGDORExpression.WhereClause whereClause = (GeneralFLWGDORExpression.WhereClause) theClause;
          if (theFLWRComps.whereExpr == null) 
          {
            theFLWRComps.whereExpr = whereClause.getExpression().copy(theCurrentSubstitution);
          }
          else
          {
            List<Expression> args = new ArrayList<Expression>();
            args.add(theFLWRComps.whereExpr);
            args.add(whereClause.getExpression().copy(theCurrentSubstitution));
            theFLWRComps.whereExpr = FirstOrderExpression.createNewFunctionCall(
                expr.getContext(), 
                CompilerConstants.AND, 
                args);
            theFLWRComps.whereExpr.setSourceLocation(expr.getSourceLocation());
          }
          break;
        }
        
        case GeneralFLWGDORExpression.Clause.DISTINCTBY_CLAUSE:
        {
          GeneralFLWGDORExpression.DistinctbyClause distinctByClause = (GeneralFLWGDORExpression.DistinctbyClause) theClause;
          // We need to wrap all previous constructs
          theInnerFLWRDesc = wrapCurrentScope(expr.getContext(), theInScope, theFLWRComps, theCurrentSubstitution);
          // Add a distinct clause that will iterate on the inner FLWR
          ForLetVariable flVar = theInnerFLWRDesc.flVariable;
          List<Expression> distinctExprs = new ArrayList<Expression>();
          for(Expression e : distinctByClause.getDistinctbyExpressions()) 
          {
            distinctExprs.add(e.copy(theInnerFLWRDesc.substitution));
          }
          ForLetVariable newFlVar = 
            new ForLetVariable(
                expr.getContext(), 
                new DistinctByExpression(expr.getContext(), flVar, distinctExprs), 
                '\0');
          newFlVar.getSequence().setSourceLocation(flVar.getSourceLocation());
          newFlVar.setSourceLocation(flVar.getSourceLocation());
          
          // At this point we have created a new FLWOR that contains a single for
          // newVar. Let's start over and prepare the next portion of our input plan...
          // Cleanup all components. The invariant here is that the current in-scope variable
          // list and the current substitution should be in sync.
          theFLWRComps.reset();          
          theFLWRComps.variables.add(newFlVar);
          theFLWRComps.counters.add(null);
          // All in-scope variables now bind to fields of newVar       
          Substitution distinctByRewriteSubst = new Substitution();
          distinctByRewriteSubst.put(theInnerFLWRDesc.flVariable, newFlVar);
          theCurrentSubstitution = new Substitution();
          for(Variable v : theInScope) 
          {
              Expression refToV = ((Expression) theInnerFLWRDesc.substitution.get(v)).copy(distinctByRewriteSubst);
              theCurrentSubstitution.put(v, refToV);
          }
          break;
        }
        
        case GeneralFLWGDORExpression.Clause.ORDERBY_CLAUSE:
        {          
          GeneralFLWGDORExpression.OrderbyClause orderByClause = (GeneralFLWGDORExpression.OrderbyClause) theClause;
          theInnerFLWRDesc = wrapCurrentScope(expr.getContext(), theInScope, theFLWRComps, theCurrentSubstitution);
          // Add a orderBy clause that will iterate on the inner FLWR
          ForLetVariable flVar = theInnerFLWRDesc.flVariable;
          List<Expression> orderExprs = new ArrayList<Expression>();
          for(Expression e : orderByClause.getOrderingExpressions()) 
          {
            orderExprs.add(e.copy(theInnerFLWRDesc.substitution));
          }
          
          // Indicate that this for variable denotes the source sequence for a sort
          flVar.setVariableKind(Variable.SORT);
          SortExpression es = 
              new SortExpression(expr.getContext(), 
                  flVar, 
                  orderByClause.getIsStable(),
                  orderExprs,
                  orderByClause.getOrderingDirections(), 
                  orderByClause.getEmptyOrders(), 
                  orderByClause.getCollations(),
                  orderByClause.getClusterOnlyFlags());
          ForLetVariable newFlVar = 
              new ForLetVariable(
                  expr.getContext(), 
                  es, 
                  Variable.FOR);
          newFlVar.setSourceLocation(flVar.getSourceLocation());
          newFlVar.getSequence().setSourceLocation(flVar.getSourceLocation());

          // At this point we have created a new FLWOR that contains a single for
          // newVar. Let's start over and prepare the next portion of our input plan...
          // Cleanup all components. The invariant here is that the current in-scope variable
          // list and the current substitution should be in sync.
          theFLWRComps.reset();          
          theFLWRComps.variables.add(newFlVar);
          theFLWRComps.counters.add(null);
          // All in-scope variables now bind to fields of newVar       
          Substitution distinctByRewriteSubst = new Substitution();
          distinctByRewriteSubst.put(theInnerFLWRDesc.flVariable, newFlVar);
          theCurrentSubstitution = new Substitution();
          for(Variable v : theInScope) 
          {
              Expression refToV = ((Expression) theInnerFLWRDesc.substitution.get(v)).copy(distinctByRewriteSubst);
              theCurrentSubstitution.put(v, refToV);
          }
          
          break;
        }
        default:
        {
          // Sanity check
          throw new IllegalStateException();
        }
      }
    }
    
    // Create the rewritten FLWOR and apply final substitution
    Context ctx = expr.getContext();
    Expression newReturnExpr = genFLWGDOR.getReturn().copy(theCurrentSubstitution);
    FLWRExpression newFlwr = null;
    if (theFLWRComps.counters.isEmpty()) 
    {
      newFlwr = 
        new FLWRExpression(
          ctx,
          theFLWRComps.variables,                     
          theFLWRComps.whereExpr,
          newReturnExpr);
    }
    else
    {
      newFlwr = 
        new FLWRExpression(
            ctx,
            theFLWRComps.variables, 
            theFLWRComps.counters, 
            theFLWRComps.whereExpr, 
            newReturnExpr);
    }
    
    // Attach source location info to the new FLWOR
    newFlwr.setSourceLocation(expr.getSourceLocation());    
    return pass(0, newFlwr);
  }

  
  // Helpers
  
  private InnerFLWRDescription wrapCurrentScope(
    Context ctx, 
    Set<Variable> theInScope, 
    FLWRComponents theFLWRComps,
    Substitution theSubst) 
  {
    // Start collecting info for the creation of the tuple 
    InnerFLWRDescription flwrDesc = new InnerFLWRDescription();
    List<Expression> tupleArgs = new ArrayList<Expression>();
    for(Variable inScopeVar : theInScope)                       
    {
      TreeNode tn = inScopeVar.copy(theSubst);
      if (tn.getTreeNodeKind() == TreeNode.TreeNodeKind.EXPRESSION) 
      {
        // The variable is bound to an expression by the substitution; use it directly
        tupleArgs.add((Expression) tn);
      }
      else
      {
        tupleArgs.add(((Variable) tn).createRef(ctx));    
      }
    }
    FirstOrderExpression constructTupleExpr = 
        new FirstOrderExpression(
            ctx, 
            CompilerConstants.CONSTRUCT_TUPLE, 
            tupleArgs);

    // Wrap constructTupleExpr in a FLWOR if there are for/let clauses remaining,
    // or in a conditional if only a where clause remains. The result becomes the
    // sequence of a new for loop over temporary tuples containing bindings for each 
    // in-scope variable 
    Expression sourceExpr = constructTupleExpr;
    if (!theFLWRComps.variables.isEmpty()) 
    {
      sourceExpr = 
        new FLWRExpression(
          ctx, 
          theFLWRComps.variables, 
          theFLWRComps.counters, 
          theFLWRComps.whereExpr, 
          constructTupleExpr);
    }
    else if (theFLWRComps.whereExpr != null) 
    {
      sourceExpr = 
        new IfThenElseExpression(
          ctx,
          theFLWRComps.whereExpr,
          constructTupleExpr,
          FirstOrderExpression.createNewFunctionCall(
            ctx,
            CompilerConstants.CONCATENATE, 
            new ArrayList<Expression>()));
    }
    
    flwrDesc.flVariable = 
        new ForLetVariable(
          ctx, 
          sourceExpr, 
          Variable.FOR);

    flwrDesc.substitution = new Substitution();
    int i = 0;
    for(Variable var : theInScope) 
    {
      Expression valExpr = 
          CompilerTools.buildGetFieldValueExpression(
              ctx, 
              ctx.getTokenFactory().createInteger(i++),
              flwrDesc.flVariable.createRef(ctx));
      valExpr.setSourceLocation(var.getSourceLocation());
      flwrDesc.substitution.put(var, valExpr);
    }

    return flwrDesc;    
  }

}
