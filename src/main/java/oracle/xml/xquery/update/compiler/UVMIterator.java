package oracle.xml.xquery.update.compiler;

import oracle.xml.xquery.exceptions.XQueryException;

/**
 * Yields instructions in order, one at a time.
 */
public interface UVMIterator {
	/**
	 * Return the next instruction or null at the end of the UVM.
	 */
	Instruction next() throws XQueryException;
}
