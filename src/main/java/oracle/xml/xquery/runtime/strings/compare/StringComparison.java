/*
 * Common base for the string and URI comparison iterators; it adds nothing to ComparisonIterator
 * and only passes the contexts and argument iterators up.
 */
package oracle.xml.xquery.runtime.strings.compare;

import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public abstract class StringComparison extends ComparisonIterator {

	// -------------------------------------------------------------------------
	// constructor

	public StringComparison(Context sc, Context c, TokenIterator[] array) {
		super(sc, c, array);
	}
}
