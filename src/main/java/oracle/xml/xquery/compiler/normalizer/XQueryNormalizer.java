package oracle.xml.xquery.compiler.normalizer;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.PromoteTypeExpression;
import oracle.xml.xquery.compiler.TreatExpression;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.types.XQueryType;

/**
 * Normalizes a parsed expression tree: every expression of a kind that has a normalization
 * step (FLWOR, cast, castable, treat, the basic update expressions, block, exit, eval) is rewritten by
 * it, children before parents; the wrappers the steps add are not normalized again.
 */
public final class XQueryNormalizer {

	private static final RewriteOperation FLWGDOR = new NormalizeFLWGDORExpr();
	private static final RewriteOperation CAST = new NormalizeCastExpr();
	private static final RewriteOperation BASIC_UPDATE = new NormalizeBasicUpdateExpr();
	private static final RewriteOperation BLOCK = new NormalizeBlockExpr();
	private static final RewriteOperation EXIT = new NormalizeExitExpr();
	private static final RewriteOperation EVAL = new NormalizeEvalExpr();
	/** treat as: the operand is matched against the type, XPDY0050 when it does not match. */
	private static final RewriteOperation TREAT = new RewriteOperation() {
		// The operand is wrapped in place, and treat itself is returned as the changed expression.
		Expression execute(Expression expr, Object elim, Object to_rpt, NormalizerData exec) {
			TreatExpression treat = (TreatExpression) expr;
			treat.setItem(typeMatch(treat.getItem(), treat.getTreatType(), false,
					getSourceLocation(treat.getItem(), treat), XQueryDynamicException.BAD_TREAT_TYPE));
			return treat;
		}
	};

	private XQueryNormalizer() {
	}

	/** Normalizes expr; gives the expression that replaces it. */
	public static Expression normalize(Expression expr) throws XQueryException {
		// Top-level use has no declared return type and no optimistic coercion.
		return normalize(expr, new NormalizerData(null, false));
	}

	/**
	 * Normalizes the body of a function declared to return declaredReturnType: exit
	 * expressions in it are coerced to that type too.
	 */
	public static Expression normalize(Expression expr, NormalizerData data) throws XQueryException {
		// A disabled expression is returned untouched, children included.
		if (NormalizeAnnotation.isDisabled(expr))
			return expr;
		// The loop runs over a copy because replaceChild changes expr while it runs.
		List<Expression> children = new ArrayList<Expression>(expr.getChildren());
		for (Expression child : children) {
			Expression n = normalize(child, data);
			// Identity comparison: a step that changed a child in place returns the same object,
			// and nothing is replaced.
			if (n != child)
				expr.replaceChild(child, n);
		}
		// This is checked after the children, so a marked wrapper still has its operands walked
		// but is not rewritten itself.
		if (NormalizeAnnotation.isSet(expr))
			return expr;
		RewriteOperation op = operationFor(expr);
		if (op == null)
			return expr;
		Expression result = op.execute(expr, null, null, data);
		// Null from a step means unchanged, so expr itself is kept and marked.
		if (result == null)
			result = expr;
		// Marking the result makes a later normalize over the same tree skip this node.
		NormalizeAnnotation.set(result);
		return result;
	}

	private static RewriteOperation operationFor(Expression expr) {
		switch (expr.getExpressionKind()) {
		case Expression.FLWGDOR:
			return FLWGDOR;
		case Expression.CAST:
		case Expression.CASTABLE:
			return CAST;
		case Expression.BASICUPDATING:
			return BASIC_UPDATE;
		case Expression.BLOCK_EXPR:
			return BLOCK;
		case Expression.EXIT:
			return EXIT;
		case Expression.EVAL:
			return EVAL;
		case Expression.TREAT:
			return TREAT;
		default:
			return null;
		}
	}

	/**
	 * Coerces expr to a declared type by the function conversion rules: when the type is
	 * atomic the value is atomized, its untyped items are cast to the type and numbers and URIs
	 * are promoted; then it is matched against the type (optimistically when adjustReturnType).
	 * A null type leaves expr as it is.
	 */
	public static Expression normalizeToDeclaredTypeImpl(Expression expr, XQueryType declaredType,
			boolean adjustReturnType) {
		return normalizeToDeclaredTypeImpl(expr, declaredType, null, adjustReturnType);
	}

	/**
	 * As above; untypedTo (may be null) is the type untyped items are cast to where the declared
	 * type is xs:anyAtomicType (the operands of arithmetic, value comparisons and aggregates).
	 * Untyped items for a numeric parameter are cast to xs:double.
	 */
	public static Expression normalizeToDeclaredTypeImpl(Expression expr, XQueryType declaredType,
			XQueryType untypedTo, boolean adjustReturnType) {
		if (declaredType == null)
			return expr;
		XQuerySourceLocation loc = expr.getSourceLocation();
		XQueryType prime = declaredType.primeType();
		Expression e = expr;
		if (prime.isSubtypeOf(XQueryType.ANYATOMICTYPE)) {
			e = RewriteOperation.atomize(e, loc);
			// Examples: for xs:numeric, untyped items are cast to xs:double. For xs:anyAtomicType
			// with untypedTo xs:double, they are also cast to xs:double. For xs:anyAtomicType with
			// untypedTo null, no conversion is added.
			XQueryType castTo = prime.equals(XQueryType.NUMERIC) ? XQueryType.DOUBLE
					: prime.equals(XQueryType.ANYATOMICTYPE) && untypedTo != null ? untypedTo : prime;
			// No conversion is added when xs:untypedAtomic cannot be cast to the target type.
			if (castTo.isAtomicSimple() && !castTo.equals(XQueryType.ANYATOMICTYPE)
					&& XQueryType.UNTYPEDATOMIC.isCastableTo(castTo, false)) {
				e = RewriteOperation.convertSimpleOperand(e, castTo, loc);
			}
			// Promotion is chosen from the declared prime type, not from castTo. So xs:numeric
			// converts untyped items but is never promoted.
			XQueryType target = promotionTarget(prime);
			if (target != null) {
				e = new PromoteTypeExpression(e.getContext(), e, target);
				e.setSourceLocation(loc);
				NormalizeAnnotation.set(e);
			}
		}
		// The type match always comes last, after atomization, conversion and promotion.
		return RewriteOperation.typeMatch(e, declaredType, adjustReturnType, loc);
	}

	/** The shared promotion target type equal to t (xs:double, xs:float, xs:anyURI, xs:string), or null. */
	private static XQueryType promotionTarget(XQueryType t) {
		// At most one entry can equal t, so the order only affects lookup cost.
		XQueryType[] targets = { XQueryType.DOUBLE, XQueryType.FLOAT, XQueryType.ANYURI, XQueryType.STRING };
		for (XQueryType target : targets) {
			if (t.equals(target) && CompilerTools.isPromotionTargetType(target))
				return target;
		}
		return null;
	}
}
