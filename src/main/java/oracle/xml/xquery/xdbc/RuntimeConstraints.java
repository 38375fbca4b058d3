package oracle.xml.xquery.xdbc;

import oracle.xml.xquery.exceptions.XQueryException;

/**
 * Defines a set of constraints that influence run-time processing of the
 * various inputs and outputs of an expression.
 */

public interface RuntimeConstraints {

	/**
	 * Returns constraints re-evaluated against context; callers must use the returned object, as
	 * this one may not change.
	 */
	public RuntimeConstraints recompute( Context context ) throws XQueryException;

	/**
	 * Redeclared so implementations define value equality, which lets recomputed constraints be
	 * compared with earlier ones.
	 */
	@Override
	public boolean equals( Object other );
	
	@Override
	public int hashCode();
}
