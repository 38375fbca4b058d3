/*
 * Normalizes the body of an eval expression according to its syntax. XQuery syntax atomizes the
 * body, while XQueryX syntax type-matches it against PARENT. Any other syntax throws
 * IllegalStateException.
 */
package oracle.xml.xquery.compiler.normalizer;

import oracle.xml.xquery.compiler.EvalExpression;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.types.XQueryType;

public class NormalizeEvalExpr extends RewriteOperation {

	@Override
	Expression execute(Expression expr, Object to_eliminate, Object to_rpt,
			NormalizerData exec) throws XQueryException {
		EvalExpression eval = (EvalExpression) expr;
		Expression body = eval.getBody();
		switch (eval.getSyntax()) {
		case APPLICATION_XQUERY: {
			// atomize the body, without requiring a singleton
			Expression atomized = atomize(body, body.getSourceLocation());
			eval.replaceChild(body, atomized);
			break;
		}
		case APPLICATION_XQUERYX: {
			Expression typematched = typeMatch(body, XQueryType.PARENT, true,
					body.getSourceLocation());
			eval.replaceChild(body, typematched);
			break;
		}
		default:
			throw new IllegalStateException();
		}
		return eval;
	}

}
