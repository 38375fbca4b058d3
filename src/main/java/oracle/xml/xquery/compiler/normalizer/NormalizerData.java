package oracle.xml.xquery.compiler.normalizer;

import oracle.xml.xquery.types.XQueryType;

/**
 * What a normalization pass knows about the body it normalizes: the declared return type of the
 * enclosing function (exit expressions are coerced to it; null when none is declared) and
 * whether that coercion is checked optimistically (adjustReturnType).
 */
public final class NormalizerData {

	private final XQueryType m_declaredReturnType;
	private final boolean m_adjustReturnType;

	/**
	 * declaredReturnType may be null. Both fields are final, so one instance serves the whole
	 * recursive pass.
	 */
	public NormalizerData(XQueryType declaredReturnType, boolean adjustReturnType) {
		m_declaredReturnType = declaredReturnType;
		m_adjustReturnType = adjustReturnType;
	}

	public XQueryType getDeclaredReturnType() {
		return m_declaredReturnType;
	}

	public boolean getAdjustReturnType() {
		return m_adjustReturnType;
	}
}
