package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.IfThenElseExpression;
import oracle.xml.xquery.compiler.NodeConstructor;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.compiler.VariableRef;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.CollectionTools;

/**
 * This rule eliminates if-then-else expressions and where clauses
 * whose conditions can be decided.
 * <ul>
 * <li>if true() then expr1 else expr2 -> expr1</li>
 * <li>if false() then expr1 else expr2 -> expr2</li>
 * <li>if expr then true() else false() -> expr</li>
 * <li>if expr then false() else true() -> fn:not(expr)</li>
 * <li>if expr then c else c -> c</li>
 * <li>if exists($x) then expr2 else () -> expr2</li>
 * <li>if empty($x) then () else expr2 -> expr2</li>
 * </ul>
 */
public final class RuleEliminateIf extends AbstractTopDownRule {

  public Expression rewritePre (OptimizerData data, final Expression expr) {    
	if(expr.getExpressionKind() == Expression.IF)
		return eliminateIf((IfThenElseExpression)expr, data);

	else if(expr.getExpressionKind() == Expression.FLWGDOR)
		return eliminateWhereClause((GeneralFLWGDORExpression)expr, data);
	else
		return fail(0);
  }    
  
    private Expression eliminateWhereClause (GeneralFLWGDORExpression expr, OptimizerData data) {

	List toRemove = new ArrayList(); 
	for (GeneralFLWGDORExpression.Clause clause : expr.getClauses ()) {
	   if (clause.getKind () != GeneralFLWGDORExpression.Clause.WHERE_CLAUSE) continue;

       GeneralFLWGDORExpression.WhereClause whClause = (GeneralFLWGDORExpression.WhereClause) clause;
       Expression e = whClause.getExpression();
 
       Boolean constValue = getValueOfBooleanConstant (e);
       if (constValue != null) {
          if (constValue.booleanValue () == true)
             toRemove.add (whClause);
          else
             return pass(10, CompilerTools.generateEmptySeqExpr(expr.getContext()));
 
          continue;
       }
 
       Expression r = expr.getReturn ();
       Variable v = getVariableFrom (e, CompilerConstants.EXISTS);
       if (v != null) {
          if (!canBeEmpty (v, data) || r.isIdentityOnEmptySeq(v)) 
             toRemove.add (whClause);
          else {
          	boolean shouldChange = squishNodeConstructor(r, v);
          	if(shouldChange)
          		toRemove.add(whClause);
          }
       } 
    }


	if (toRemove.size () == 0)
	  return fail(0);
	expr.getClauses ().removeAll (toRemove);
	return pass(11, expr);

}

  private Expression eliminateIf (IfThenElseExpression expr, OptimizerData data) {
    Expression exIf = expr.getIf();
    Expression exThen = expr.getThen();
    Expression exElse = expr.getElse();

    Boolean constValue = getValueOfBooleanConstant(exIf);
    if (constValue != null)
       return pass(0, constValue.booleanValue() ? exThen : exElse);
       
    constValue = getValueOfBooleanConstant(exThen);
    if(constValue != null) {
       Boolean constValue2 = getValueOfBooleanConstant(exElse);
       if(constValue2 != null) {
          if(constValue.booleanValue() == true && constValue2.booleanValue() == false)
             return pass(10, exIf);
          else if(constValue.booleanValue() == false && constValue2.booleanValue() == true) {
             Expression notCall = new FirstOrderExpression(expr.getContext(), 
                                                           CompilerConstants.NOT, 
                                                           CollectionTools.newList(exIf));
             notCall.setSourceLocation(expr.getSourceLocation());
             return pass(11, notCall);
          }
          else {
             return pass(12, exThen);
          }
       }
      
    }

	Variable v = getVariableFrom(exIf, CompilerConstants.EXISTS);
	if(v != null && CompilerTools.isEmptyExpr(exElse)) {
		if(!canBeEmpty(v, data) || exThen.isIdentityOnEmptySeq(v))
			return pass(20, exThen);
		boolean shouldChange = squishNodeConstructor(exThen, v);
		if(shouldChange)
			return pass(21, exThen);
	}

    v = getVariableFrom(exIf, CompilerConstants.EMPTY);
    if(v != null && CompilerTools.isEmptyExpr(exThen)) {
    	if(!canBeEmpty(v, data) || exElse.isIdentityOnEmptySeq(v))
            return pass(22, exElse);
        boolean shouldChange = squishNodeConstructor(exElse, v);
        if(shouldChange)
        	return pass(23, exElse);    	
    }

	return fail(1);
  }

  private boolean canBeEmpty(Variable v, OptimizerData data) {
     XQueryType vType = data.getTypeChecker().returnType(v);
     return vType.isQuestion() || vType.isStar();
  }

  private boolean squishNodeConstructor(Expression r, Variable v) {
	if(r.getExpressionKind() != Expression.NODECONSTR)
		return false;
	NodeConstructor nodeConstr = (NodeConstructor) r;
	char nodeKind = nodeConstr.getNodekind();
	if(nodeKind != NodeConstructor.ATTRIBUTE && nodeKind != NodeConstructor.ELEMENT)
	    return false;
	List children = nodeConstr.getChildren();
    if(children.size() != 2)
       return false;
	if(!((Expression) children.get (1)).isIdentityOnEmptySeq(v))
	    return false;
    nodeConstr.setSquish(true);
    return true;
  }

  private Boolean getValueOfBooleanConstant(Expression e) {
	e = bypassRedundantLogicalExpr(e);
    if(CompilerTools.isTrue(e))
		return Boolean.TRUE;
	if(CompilerTools.isFalse(e))
		return Boolean.FALSE;
    return null;
  }


  private Variable getVariableFrom(Expression cond, Operator op) {
	cond = bypassRedundantLogicalExpr(cond);
	if(cond.getExpressionKind() != Expression.FIRSTORDER)
		return null;
    FirstOrderExpression foeCond = (FirstOrderExpression) cond;
    if(foeCond.getOperator() == CompilerConstants.BOOLEFFVALUE) {
    	List condArgs = foeCond.getArguments();
    	Expression e = (Expression) condArgs.get(0);
    	return getVariableFrom(e, op);
    }
    if(foeCond.getOperator() != op)
    	return null;

    List condArgs = foeCond.getArguments();
    Expression e = (Expression) condArgs.get(0);
    if(e.getExpressionKind() != Expression.VARIABLE_REF)
        return null;
    return ((VariableRef) e).getVariable();
  }

  public Expression bypassRedundantLogicalExpr(Expression expr) {
	if(expr.getExpressionKind() != Expression.FIRSTORDER)
		return expr;

    Operator op = ((FirstOrderExpression) expr).getOperator();
    if(op != CompilerConstants.AND && op != CompilerConstants.OR)
	    return expr;

    List args = ((FirstOrderExpression) expr).getArguments();

    return args.size() == 1 ? (Expression) args.get(0) : expr; 
  }
}
