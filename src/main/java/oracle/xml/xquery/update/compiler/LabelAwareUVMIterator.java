/*
 * Adds one operation to UVMIterator, gotoLabel(Label), which may raise XQueryException.
 */
package oracle.xml.xquery.update.compiler;

import oracle.xml.xquery.exceptions.XQueryException;

public interface LabelAwareUVMIterator extends UVMIterator {
	
	void gotoLabel(Label l) throws XQueryException;
	
}
