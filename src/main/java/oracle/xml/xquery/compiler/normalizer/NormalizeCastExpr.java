package oracle.xml.xquery.compiler.normalizer;

import oracle.xml.xquery.compiler.CastBaseExpression;
import oracle.xml.xquery.compiler.CastableExpression;
import oracle.xml.xquery.compiler.ConstantExpression;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;

final class NormalizeCastExpr extends RewriteOperation {

	NormalizeCastExpr() {
		super();
	}

	@Override
	Expression execute(Expression expr, Object elim, Object to_rpt,
			NormalizerData exec) {
		CastBaseExpression cast = (CastBaseExpression) expr;

		// Ensure subject of expression
		//
		final XQueryType to = cast.getCastType();
		XQueryType castto;
		// Quantifier 1 allows exactly one atomic input and 2 allows an empty input; any other
		// quantifier on a cast target is rejected.
		switch (to.quantifier()) {
		case XQueryType.QUANT_ONE:
			castto = XQueryType.ANYATOMICTYPE;
			break;
		case XQueryType.QUANT_QUES:
			castto = XQueryType.ANYATOMICTYPE_QUES;
			break;
		default:
			throw new IllegalArgumentException("Invalid target type quantifier: " + cast);
		}

		Expression itemexpr = cast.getItem();
		
		XQueryType promto = to.primeType();
		boolean found = false;
		XQueryType test = null;
		// Takes the first namespace-sensitive type the target is a subtype of; that type then
		// narrows the input type.
		for (XQueryType t : XQueryType.NAMESPACE_SENSITIVE) {
			if (promto.isSubtypeOf(t)) {
				found = true;
				test = t;
				break;
			}
		}

		// For all ns-sensitive targets raise a type test node for an expression of type ns-insensitive
		// except if the input expression is a QName constant. In this case a type match is not necessary
		// but the cast can be reduced to a QName constructor at runtime.
		//
		if (found == true
				&& !(itemexpr.getExpressionKind() == Expression.CONSTANT && ((ConstantExpression) itemexpr).getValue().getKind() == Token.Kind.STRING)) {
			castto = XQueryType.of(test, castto.quantifier());
		}

		// value cast: atomize and type match the item
		if (cast.getExpressionKind() == Expression.CAST) {
			XQuerySourceLocation item_loc = getSourceLocation(itemexpr, cast);
			itemexpr = atomize(itemexpr, item_loc);
			itemexpr = typeMatch(itemexpr, castto, false, item_loc);
			cast.setItem(itemexpr);
		} else if (found == true) {
			((CastableExpression) cast).setInputMatch(castto);
		}

		return cast;
	}
}
