package oracle.xml.xquery.rewriting.rule;

import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.CopyNamespacesMode;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.NodeConstructor;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

/**
 * This rule inserts deflate operators on top of the input of validate expressions
 * and on top of the content expressions of node constructors.
 */
public class RuleInsertDeflate extends AbstractTopDownRule {
   public Expression rewritePre(OptimizerData data, Expression expr) {
      if (expr.getAnnotation("alreadyDeflated") != null) {
         return fail(0);
      }

      switch (expr.getExpressionKind()) {
         case Expression.FIRSTORDER: {
            FirstOrderExpression foExpr = (FirstOrderExpression) expr;
            Operator             op     = foExpr.getOperator();

            if (op != CompilerConstants.VALIDATE && op != CompilerConstants.VALIDATE_LAX) {
               return fail(1);
            }

            Expression arg    = (Expression) foExpr.getChildren().get(0);
            Expression deflate = new FirstOrderExpression(expr.getContext(), CompilerConstants.DEFLATE_REC, arg);

            deflate.setSourceLocation(arg.getSourceLocation());
            foExpr.replaceChild(arg, deflate);
            foExpr.putAnnotation("alreadyDeflated", true);
            
            return pass(1, foExpr);
         }

         case Expression.NODECONSTR: {
            Context         ctx         = expr.getContext();
            NodeConstructor nodeCons    = (NodeConstructor) expr;
            List            consContent = nodeCons.getContent();
            boolean         empty       = consContent.size() <= 1;

            if (empty) {
               return fail(2);
            }

            CopyNamespacesMode copyNamespacesMode = ctx.getCopyNamespacesMode();
            // With preserve, no-inherit only content expressions that may yield documents get a
            // non-recursive deflate; otherwise every content expression gets a recursive deflate.
            XQueryType deflateAllExcept;
            Operator   deflateOp;

            if (copyNamespacesMode.preserve() && !copyNamespacesMode.inherit()) {
               deflateAllExcept = XQueryType.DOCUMENT;
               deflateOp        = CompilerConstants.DEFLATE;
            } else {
               deflateAllExcept = null;
               deflateOp = CompilerConstants.DEFLATE_REC;
            }

            XQuerySourceLocation sourceLoc = expr.getSourceLocation();
            int                  consSize  = consContent.size();

            for (int i=1; i<consSize; i++) {
               Expression contentExpr = (Expression) consContent.get(i);

               if (deflateAllExcept == null || data.getTypeChecker().returnType(contentExpr).primeType().intersects(deflateAllExcept)) {
                  Expression deflate = new FirstOrderExpression(ctx, deflateOp, contentExpr);

                  deflate.setSourceLocation(sourceLoc);
                  consContent.set(i, deflate);
               }
            }

            nodeCons.putAnnotation("alreadyDeflated", true);

            return pass(2, nodeCons);
         }
      }

      return fail(9);
   }
}
