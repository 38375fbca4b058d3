package oracle.xml.xquery.rewriting.rule;

import java.util.List;

import oracle.xml.xquery.compiler.CastExpression;
import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.ConstantExpression;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.TreeNode;
import oracle.xml.xquery.compiler.VariableRef;
import oracle.xml.xquery.context.BaseContextOperators;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.CollectionTools;
import oracle.xml.xquery.xdbc.Context;

/**
 * This rule inserts generate-node-id() operators into the query.
 */
public final class RuleInsertGenerateNodeIdOperators extends AbstractTopDownRule {
   public final Expression rewritePre(OptimizerData data, Expression expr) {
      if (Boolean.TRUE.equals(expr.getAnnotation("alreadyWrappedWithIds"))) {
         return fail(0);
      }

      Expression wrapped = expr;

      if (wrapped.getExpressionKind() == Expression.VARIABLE_REF) {
         VariableRef varRef = (VariableRef) wrapped;

         if (varRef.getVariableKind() == '\u0004') {
            return fail(1);
         }
      }

      if (getIdAnnotation(wrapped, "nodeids") != null) {
         wrapped = generateNodeIds(wrapped);
      }

      if (wrapped != expr) {
         return pass(0, wrapped);
      }

      return fail(2);
   }

   private Expression generateNodeIds(Expression nonWrappedExpr) {
      Expression wrappedExpr = generateNodeIdsImpl(nonWrappedExpr);

      wrappedExpr.replaceAnnotation("alreadyWrappedWithIds", Boolean.TRUE);
      nonWrappedExpr.replaceAnnotation("alreadyWrappedWithIds", Boolean.TRUE);

      return wrappedExpr;
   }

   private Expression generateNodeIdsImpl(Expression nonWrappedExpr) {
      Operator      op         = null;

      if (nonWrappedExpr.getExpressionKind() == Expression.FIRSTORDER) {
         op = ((FirstOrderExpression) nonWrappedExpr).getOperator();
      }

      if (CompilerTools.isDoc(op) || isCollection(op)) {
         FirstOrderExpression genericCall = (FirstOrderExpression) nonWrappedExpr;
         List               args        = genericCall.getArguments();

         Expression uriExpr = (args.isEmpty()) ? new ConstantExpression(nonWrappedExpr.getContext(), CompilerConstants.DEFAULT_COLLECTION_NODEID_URI) :
                                             ((Expression) args.get(0)).copy();

         if (uriExpr.getExpressionKind() == Expression.CONSTANT) {
            if (nonWrappedExpr.getAnnotation("nodeids").equals("thin")) {
               Operator thinOp = genericCall.getOperator();

               if (thinOp == CompilerConstants.DOC) {
                  genericCall.setOperator(CompilerConstants.DOC_THIN_NODES);

                  return genericCall;
               } else if (thinOp == CompilerConstants.DOC_UNTYPED) {
                  genericCall.setOperator(CompilerConstants.DOC_THIN_NODES_UNTYPED);

                  return genericCall;
               }
            }

            XQuerySourceLocation location = nonWrappedExpr.getSourceLocation();
            uriExpr = resolveURI(uriExpr, nonWrappedExpr.getContext(), location, op);

            FirstOrderExpression newDocExpr = new FirstOrderExpression(nonWrappedExpr.getContext(), 
                                                                       getNodeIdOperatorDoc(nonWrappedExpr), 
                                                                       CollectionTools.newList(nonWrappedExpr, uriExpr));
            newDocExpr.setSourceLocation(location);
            return newDocExpr;
         } else {
            XQuerySourceLocation location = nonWrappedExpr.getSourceLocation();
            uriExpr = resolveURI(uriExpr, nonWrappedExpr.getContext(), location, op);

            ForLetVariable fle = new ForLetVariable(nonWrappedExpr.getContext(), uriExpr, ForLetVariable.LET);

            fle.setSourceLocation(location);

            if (!args.isEmpty()) {
               genericCall.setArgument(0, fle.createRef(nonWrappedExpr.getContext()));
            }
            
            return generateDocNodeIds(nonWrappedExpr, fle);
         }
      }

      return generateGenericNodeIds(nonWrappedExpr);
   }

   private boolean isCollection(Operator op) {
      return op == CompilerConstants.COLLECTION || op == CompilerConstants.COLLECTION0;
   }

   private Expression resolveURI(Expression expr, Context ctx, XQuerySourceLocation loc, Operator op) {
      Operator resolverOp = null;

      if (CompilerTools.isDoc(op)) {
         resolverOp = BaseContextOperators.RESOLVE_URI_DOC;
      } else if (isCollection(op)) {
         resolverOp = BaseContextOperators.RESOLVE_URI_COLLECTION;
      } else {
         resolverOp = BaseContextOperators.RESOLVE_URI;
      }

      Expression newExpr = new FirstOrderExpression(ctx, resolverOp, CollectionTools.newList(expr));
      newExpr.setSourceLocation(loc);

      newExpr = new CastExpression(ctx, newExpr, XQueryType.STRING_QUES);
      newExpr.setSourceLocation(loc);

      return newExpr;
   }

   private Object getIdAnnotation(TreeNode exprOrVar, String annotation) {
      if (exprOrVar.getTreeNodeKind() == TreeNode.TreeNodeKind.EXPRESSION) {
         Expression expr = (Expression) exprOrVar;

         if (expr.getExpressionKind() == Expression.VARIABLE_REF) {
            exprOrVar = ((VariableRef) expr).getVariable();
         }
      }

      return exprOrVar.getAnnotation(annotation);
   }

   private Expression generateDocNodeIds(Expression nonWrappedExpr, ForLetVariable fle) {
      FirstOrderExpression newDocExpr; 

      if (nonWrappedExpr.getExpressionKind() == Expression.FIRSTORDER && 
      CompilerTools.isDoc(((FirstOrderExpression) nonWrappedExpr).getOperator()) && 
      nonWrappedExpr.getAnnotation("nodeids").equals("thin")) {
         newDocExpr = (FirstOrderExpression) nonWrappedExpr;

         if (((FirstOrderExpression) nonWrappedExpr).getOperator() == CompilerConstants.DOC) {
            newDocExpr.setOperator(CompilerConstants.DOC_THIN_NODES);
         } else {
            newDocExpr.setOperator(CompilerConstants.DOC_THIN_NODES_UNTYPED);
         }
      } else {
         newDocExpr = new FirstOrderExpression(nonWrappedExpr.getContext(),
            getNodeIdOperatorDoc(nonWrappedExpr),
            CollectionTools.newList(nonWrappedExpr, fle.createRef(nonWrappedExpr.getContext())));
      }
      newDocExpr.setSourceLocation(nonWrappedExpr.getSourceLocation());

      Expression letExpr = new GeneralFLWGDORExpression(nonWrappedExpr.getContext(),
                                                        CollectionTools.newList(new GeneralFLWGDORExpression.LetClause(fle)),
                                                        newDocExpr);
      letExpr.setSourceLocation(nonWrappedExpr.getSourceLocation());

      return letExpr;
   }

   private Expression generateGenericNodeIds(Expression nonWrappedExpr) {
      Operator        nodeIdOp = getNodeIdOperatorGeneric(nonWrappedExpr);
      List            nodeIdArgs = CollectionTools.newList(nonWrappedExpr);

      Expression wrappedExpr = new FirstOrderExpression(nonWrappedExpr.getContext(), nodeIdOp, nodeIdArgs);
      wrappedExpr.setSourceLocation(nonWrappedExpr.getSourceLocation());

      return wrappedExpr;
   }

   private Operator getNodeIdOperatorDoc(Expression nonWrappedExpr) {
      return getIdAnnotation(nonWrappedExpr, "nodeids").equals("thin") ? 
         (Operator) CompilerConstants.GENERATE_THIN_DOC_NODE_IDS : 
         (Operator) CompilerConstants.GENERATE_THICK_DOC_NODE_IDS;
   }

   private Operator getNodeIdOperatorGeneric(TreeNode nonWrappedExpr) {
      return getIdAnnotation(nonWrappedExpr, "nodeids").equals("thin") ? 
         (Operator) CompilerConstants.GENERATE_THIN_NODE_IDS : 
         (Operator) CompilerConstants.GENERATE_THICK_NODE_IDS;
   }
}
