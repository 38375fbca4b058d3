package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.cache.CacheProvider;
import oracle.xml.xquery.cache.CachingProvider;
import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.ConstantExpression;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.context.BasicExtension;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.util.FunctionId;

/**
 * Rules for rewriting and marking a function call into a cache function
 * if the function call is configured to be cached.
 */
public final class RuleRewriteCache 
  extends AbstractTopDownRule
{
  /**
   * Create cached fn:cache call
   * 
   */
  @Override
  public final Expression rewritePre(
    final OptimizerData data,
    final Expression expr)
      throws XQueryException
  {
    final QNameToken name = null;
    final Expression refExpr = null;
    final List<Expression> refList = null;
    
    // Match operator
    if ((expr.getExpressionKind() == Expression.FIRSTORDER) &&
         expr.getAnnotation("cached") == null)
    {
      // The "cached" annotation, set below, keeps an already wrapped call from matching again.
      FirstOrderExpression foe = (FirstOrderExpression)expr;
      Operator operator = foe.getOperator();
      
      if (operator != null && operator.getAnnotation() != null) {
        // check current configuration for switching
        BasicExtension be = 
          (BasicExtension)foe.getContext().getProductExtension();
        
        if (be == null) {
          return fail(1);
        }
        
        // Check provider for pertaining active information
        CachingProvider cp = be.getCachingProvider();
        if (cp == null) {
          return fail(1);
        } 
        // Both the caching provider and its data caching provider must exist; a missing one
        // disables the rewrite.
        CacheProvider dcp = cp.getDataCachingProvider();
        if (dcp == null) {
          return fail(1);
        } 
        
        if (dcp.active()) {
          // fetch operator name
          QNameToken name2 = operator.getName();
          
          // The lookup key is the function name plus arity, so overloads are configured
          // separately.
          if (dcp.isCacheable(new FunctionId(name2.asQName(), operator.getArity())))
          {            
            // construct function
            final List<Expression> refPool = new ArrayList <Expression>();
            final List<GeneralFLWGDORExpression.Clause> clausePool = 
              new ArrayList<GeneralFLWGDORExpression.Clause>();
            int i = 0;
            
            // cache arguments: function name and the call itself
            refPool.add(new ConstantExpression(expr.getContext(), name2));
            // The cache call receives the function name, the call, then one let variable reference
            // per argument. Each argument is evaluated once.
            refPool.add(foe);
              
            // modify tree here
            for (Expression ne : foe.getChildren())
            {
              // ref for replacement variable
              ForLetVariable flv = 
                new ForLetVariable(expr.getContext(), ne, (char) 1);
              flv.setSourceLocation(ne.getSourceLocation());
              
              // generated expression clone
              refPool.add(flv.createRef(expr.getContext()));
              
              // clause
              clausePool.add(new GeneralFLWGDORExpression.LetClause(flv));
              
              // replace function arc by variable reference
              foe.setArgument(i++, flv.createRef(expr.getContext()));
            }
            
            // stamp new node with annotation to indicate a previous
            // visit
            foe.replaceAnnotation("cached", Boolean.TRUE);
            
            // create the cache call
            Expression newConstructor = 
              new FirstOrderExpression(
                expr.getContext(), CompilerConstants.CACHE, refPool);
            newConstructor.setSourceLocation(foe.getSourceLocation());
                       
            // wrap the let clauses and the cache call into a flwgdor expression
            Expression newFLWGDOR =
              new GeneralFLWGDORExpression(expr.getContext(), 
                                           clausePool, newConstructor);
            // The result has the form: let $v1 := arg1 ... return cache(name, f($v1,...), $v1,
            // ...).
            newFLWGDOR.setSourceLocation(foe.getSourceLocation());
            
            // set return and break
            return pass(0, newFLWGDOR);
          }
          else {
            // function is not tagged to be cached within that collection
            return fail(0);
          }
        }
        else {
          // current configuration does not make use of any 
          // caching provider
          return fail(1);
        }
      }
      else {
        // ignore non-annotated operators
        return fail(2);
      }
    }
    
    // other expressions are ignored
    return fail(3);
  }
}
