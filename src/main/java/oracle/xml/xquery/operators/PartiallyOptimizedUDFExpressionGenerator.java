/*
 * Turns a user-defined function's normalized body, or a global variable's bound sequence, into an
 * optimized Expression by running it through an optimizer of the kind chosen at construction.
 */
package oracle.xml.xquery.operators;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.rewriting.framework.Optimizer;
import oracle.xml.xquery.rewriting.framework.OptimizerFactory;
import oracle.xml.xquery.rewriting.framework.OptimizerOptions;

/**
 *
 * This is a central point for generating optimized UDF and Global Variable expressions.
 *
 */
public class PartiallyOptimizedUDFExpressionGenerator implements PartiallyOptimizedUDFExpressionProvider
{
	private final Optimizer.Kind m_optimizerKind;

	
	public PartiallyOptimizedUDFExpressionGenerator(Optimizer.Kind optimizerKind) {
		m_optimizerKind = optimizerKind;		
	}

	@Override
public Expression getPartiallyOptimizedUDFExpression(UserDefinedFunction udf) throws XQueryException {
		return optimize(udf.getNormalizedBody());
	}
	
	@Override
public Expression getPartiallyOptimizedGlobalVariableExpression(ForLetVariable globalVar) throws XQueryException {
		
		return optimize(globalVar.getSequence());
	}
	
	private Expression optimize(Expression exp) throws XQueryException{
		// Default OptimizerOptions are used for every call, and only the expression is taken from
		// the optimizer's result.
		return getOptimizer().optimizeExpression(exp, new OptimizerOptions()).getExpression();
	}
		
	/**
	 * The optimizer is requested from the factory on every call rather than kept in a field.
	 */
	private Optimizer getOptimizer(){		
		return OptimizerFactory.getInstance().createOptimizer(m_optimizerKind);
	}
	
}
