package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.ConstantExpression;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.NodeConstructor;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.types.XQueryType;

public class RuleEliminateDataAndNodeConstructorWhenPossible extends
    AbstractTopDownRule
{
  
  // data(<a>X</a>) => X
  public Expression rewritePre(OptimizerData data, Expression expr)
  {
    if (expr.getExpressionKind()!=Expression.FIRSTORDER)
      return fail (0);
    FirstOrderExpression fome=(FirstOrderExpression) expr;
    Operator op=fome.getOperator();
    if ((op!=CompilerConstants.DATA) && (op!=CompilerConstants.EFF_DATA_OF_NODE))
      return fail (1);
    List args=fome.getArguments();
    if (args.size()!=1)
      return fail (2);
    Expression e=(Expression) args.get(0);
    if (e.getExpressionKind()!=Expression.NODECONSTR)
      return fail (3);
    NodeConstructor cons=(NodeConstructor) e;
    char nodeKind=cons.getNodekind();
    if ((nodeKind!=NodeConstructor.ELEMENT) &&
        (nodeKind!=NodeConstructor.ATTRIBUTE))
      return fail (4);
    if((op == CompilerConstants.EFF_DATA_OF_NODE) && !cons.getSquish()) {
      return new ConstantExpression(cons.getContext(), cons.getContext().getTokenFactory().createInteger(1L));
    }
    List retList = new ArrayList ();
    Iterator it = cons.getContent ().iterator ();
    // skip the first content entry
    if (it.hasNext ())
       it.next ();
    while (it.hasNext ()) {
      Expression arg = (Expression) it.next ();
      if (arg.getExpressionKind () == Expression.NODECONSTR) {
        if (((NodeConstructor)arg).getNodekind () == NodeConstructor.ATTRIBUTE &&
            nodeKind == NodeConstructor.ELEMENT)
          continue;
        return fail (5);
      }
      // only a single child of simple type is kept
      XQueryType exprType = data.getTypeChecker ().returnType (arg);
      if (!exprType.isSubtypeOf (XQueryType.ANYSIMPLETYPE) ||
          retList.size () != 0)
        return fail (6);
      retList.add(arg);
    }
    Expression retVal;
    if (retList.size () == 0)
      retVal = CompilerTools.generateEmptySeqExpr (expr.getContext ());
    else if (retList.size () == 1)
      retVal = (Expression) retList.get (0);
    else
      return fail (7);
    return pass (0, retVal);

  }


}
