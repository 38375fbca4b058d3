/*
 * For each variable in a block, wraps its initializer in a type match against the declared type
 * when both exist. The new expression is written back with setSequence, and the block itself is
 * returned.
 */
package oracle.xml.xquery.compiler.normalizer;

import oracle.xml.xquery.compiler.BlockExpression;
import oracle.xml.xquery.compiler.BlockVariable;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.types.XQueryType;

public class NormalizeBlockExpr extends RewriteOperation {

	@Override
	Expression execute(Expression expr, Object elim, Object to_rpt,
			NormalizerData exec) throws XQueryException {
		BlockExpression block = (BlockExpression) expr;

		for (BlockVariable v : block.getBlockVariables()) {
			XQueryType type = v.getDeclaredType();
			// A variable with no declared type, or with no initializer, is skipped.
			if (type != null) {
				Expression init = v.getSequence();
				if (init != null) {
					Expression typematched = typeMatch(init, type, true, init
							.getSourceLocation());
					v.setSequence(typematched);
				}
			}
		}

		return block;
	}

}
