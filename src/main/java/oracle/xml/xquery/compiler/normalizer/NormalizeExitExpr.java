/*
 * Wraps the child of an exit expression so that it fits the declared return type held in the
 * normalizer data.
 */
package oracle.xml.xquery.compiler.normalizer;

import oracle.xml.xquery.compiler.ExitExpression;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.types.XQueryType;

public final class NormalizeExitExpr extends RewriteOperation {

	@Override
	Expression execute(Expression expr, Object elim, Object to_rpt,
			NormalizerData exec) throws XQueryException {
		XQueryType intended = exec.getDeclaredReturnType();
		// When no return type is declared, the expression is returned untouched.
		if (intended != null) {
			// Add typematch for the intended return type of the function.
			ExitExpression exit = (ExitExpression) expr;
			Expression exit_ret = exit.getChild();
			boolean adjustReturnType = exec.getAdjustReturnType();
			// The adjust flag from the normalizer data is passed on to the shared declared-type
			// normalization.
			exit_ret = XQueryNormalizer.normalizeToDeclaredTypeImpl(exit_ret,
					intended, adjustReturnType);
			exit.replaceChild(exit.getChild(), exit_ret);
		}
		return expr;
	}

}
