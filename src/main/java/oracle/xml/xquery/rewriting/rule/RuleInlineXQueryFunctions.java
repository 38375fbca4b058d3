package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ExpressionCategory;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.Substitution;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.operators.UserDefinedFunction;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.rewriting.framework.OptimizerOptions;
import oracle.xml.xquery.xdbc.Context;

/**
 * This rule is responsible for the inlining of XQuery functions and also for the inlining of
 * external functions for which a body has been supplied. The default implementation performs XQuery
 * function inlining. This behavior can be modified using the "inline" and "getBody" methods.
 */
public class RuleInlineXQueryFunctions extends AbstractTopDownRule {
   public Expression rewritePre(OptimizerData data, Expression expr) throws XQueryException {
      if (data.isDebug()) {
         return fail(99);
      }

      if (expr.getExpressionKind() != Expression.FIRSTORDER) {
         return fail(0);
      }

      FirstOrderExpression foExpr = (FirstOrderExpression) expr;
      Operator            op     = foExpr.getOperator();

      if (!(op instanceof UserDefinedFunction)) {
         return fail(1);
      }
      
      // A sequential function is not inlined: its call runs the function's routine, which
      // applies the updates of each statement.
      if (op.getCategory() == ExpressionCategory.SEQUENTIAL) {
         return fail(5);
      }

      UserDefinedFunction udf = (UserDefinedFunction) op;

      if (udf.isRecursive()) {
         return fail(2);
      }

      if (!inline(udf, data.getOptions())) {
         return fail(3);
      }

      Context    ctx  = foExpr.getContext();
      Expression body = getBody(ctx, udf);

      if (body == null) {
         return fail(4);
      }

      Substitution        sub            = new Substitution();
      Iterator            params         = udf.getParameters().iterator();
      Iterator            args           = foExpr.getArguments().iterator();
      List                fleClauses     = new ArrayList();

      // Build the substitution
      while (params.hasNext()) {
         Variable param = (Variable) params.next();
         Expression arg   = (Expression) args.next();
         ForLetVariable    fleParam       = new ForLetVariable(ctx, arg, Variable.LET);
      
         fleClauses.add(new GeneralFLWGDORExpression.LetClause(fleParam));
         sub.put(param, fleParam);
      }

      Expression replacement = body.copy(sub);

      if (fleClauses.size() > 0) {
         replacement = new GeneralFLWGDORExpression(ctx, fleClauses, replacement);
      }

      return pass(1, replacement);
   }

   /**
    * This method can be used to inline external functions
    * @throws XQueryException
    */
   protected Expression getBody(Context ctx, UserDefinedFunction udf) throws XQueryException {
      return udf.getNormalizedBody();
   }

   protected boolean inline(UserDefinedFunction udf, OptimizerOptions opt) {
      return udf.isInline();
   }
}
