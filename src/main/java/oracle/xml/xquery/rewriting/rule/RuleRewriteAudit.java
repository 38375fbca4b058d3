package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.audit.DataAuditProvider;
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
 * Rules for rewriting a function call into an audit function
 * if the function call is configured to be audited.
 */
public class RuleRewriteAudit 
  extends AbstractTopDownRule
{
  /**
   * Switch if an inlined rule should be used.
   */
  protected boolean _used_inline = false;

  /**
   * Create audit fn:audit call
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
         expr.getAnnotation("audited") == null)
    {
      // The "audited" annotation stops the same call from being wrapped again when traversal later
      // reaches it inside the generated expression.
      FirstOrderExpression foe = (FirstOrderExpression)expr;
      Operator operator = foe.getOperator();
      
      // check for side effects
      if (operator.hasSideEffects()) {
        return fail(0);
      }
      
      if (operator != null && operator.getAnnotation() != null) {
        // check current configuration for switching
        BasicExtension be = 
          (BasicExtension)foe.getContext().getProductExtension();
        
        if (be == null) {
          return fail(1);
        }
        
        // Check provider for pertaining active information
        DataAuditProvider cp = be.getAuditingProvider();
        if (cp == null) {
          return fail(1);
        }
        
        // An inactive provider disables auditing for all calls.
        if (cp.active()) {
          // fetch operator name
          QNameToken name2 = operator.getName();
          FunctionId functionId = new FunctionId(name2.asQName(),
                                          operator.getArity());
          
          // check static bit
          boolean queryAudit = false;
          // The inline variant also requires mayBeInlined, so it audits a subset of what the plain
          // rule would.
          if (_used_inline) {
            queryAudit = cp.isConfiguredAsAudited(functionId) &&
                         cp.mayBeInlined(functionId);
          } 
          else {
            queryAudit = cp.isConfiguredAsAudited(functionId);
          } 
          
          if (queryAudit) {
            // construct function
            final List<Expression> refPool = new ArrayList <Expression>();
            // Each argument becomes a let variable, so it is evaluated once and shared by the call
            // and the audit.
            final List<GeneralFLWGDORExpression.Clause> clausePool = 
              new ArrayList<GeneralFLWGDORExpression.Clause>();
            int i = 0;
            
            // audit arguments: function name and the call itself
            refPool.add(new ConstantExpression(expr.getContext(), name2));
            // The audit receives the function name, the call itself, then one reference per
            // argument, in argument order.
            refPool.add(foe);
              
            // modify tree here
            for (Expression ne : foe.getChildren())
            {
              // ref for replacement variable
              ForLetVariable flv = 
                new ForLetVariable(expr.getContext(), ne, (char) 1);
              // The variable keeps the argument's source location for diagnostics.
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
            foe.replaceAnnotation("audited", Boolean.TRUE);
            
            // create the audit call
            Expression newConstructor = 
              new FirstOrderExpression(
                expr.getContext(), CompilerConstants.AUDIT, refPool);
            // The result has the form: let $v1 := arg1, ... return audit(name, f($v1,...), $v1,
            // ...).
            newConstructor.setSourceLocation(foe.getSourceLocation());
                       
            // wrap the let clauses and the audit call into a flwgdor expression
            Expression newFLWGDOR =
              new GeneralFLWGDORExpression(expr.getContext(), 
                                           clausePool, newConstructor);
            newFLWGDOR.setSourceLocation(foe.getSourceLocation());
            
            // set return and break
            return pass(0, newFLWGDOR);
          }
          else {
            // function is not tagged for audit within that collection
            return fail(0);
          }
        }
        else {
          // current configuration does not make use of any 
          // auditing provider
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
