package oracle.xml.xquery.compiler.normalizer;

import oracle.xml.xquery.compiler.Expression;

/**
 * This class is only a utility to annotate an expression with the information
 * whether the expression is only valid after Normalization or already.
 */
public final class NormalizeAnnotation {

	/**
	 * The "normalize" annotation has three states: TRUE when set, FALSE when disabled, absent when
	 * clear.
	 */
	public static void set(Expression normalizing) {
		normalizing.putAnnotation("normalize", Boolean.TRUE);
	}

	public static boolean isSet(Expression expr) {
		return Boolean.TRUE.equals(expr
				.getAnnotation("normalize"));
	}

	public static void clear(Expression normalized) {
		normalized.removeAnnotation("normalize");
	}

	/**
	 * A disabled expression is not clear, since FALSE is still stored.
	 */
	public static boolean isClear(Expression expr) {
		return expr.getAnnotation("normalize") == null;
	}

	public static void disable(Expression normalizing) {
		normalizing.putAnnotation("normalize", Boolean.FALSE);
	}

	public static boolean isDisabled(Expression expr) {
		return Boolean.FALSE.equals(expr
				.getAnnotation("normalize"));
	}

	private NormalizeAnnotation() {
		super();
	}
}
