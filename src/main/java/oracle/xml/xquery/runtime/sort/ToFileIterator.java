/*
 * Feeds the entries of a TokenBufferIndex, in index order, to the FileIterator one at a time: each
 * reset() call sets m_item to the next entry, and the constructor's own call loads the first.
 */
package oracle.xml.xquery.runtime.sort;

import java.util.Comparator;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.runtime.util.TokenBufferIndex;

public class ToFileIterator extends FileIterator {
	private TokenBufferIndex m_items;
	private int m_itemPtr;

	public ToFileIterator(Comparator cmp, TokenBuffer buffer, int maxInMem,
			TokenBufferIndex items) {
		super(maxInMem, cmp);
		m_buffer = buffer;
		m_items = items;
		m_itemPtr = 0;
		reset();
	}

	public void open() throws XQueryException {
		super.open();
	}

	public void close() {
		super.close();
		m_items = null;
	}

	/**
	 * Moves to the next buffered item.
	 * 
	 * @return false when no items are left
	 **/
	public boolean reset() {
		// m_itemPtr only grows, so once every entry is used each later call returns false and
		// leaves m_item unchanged.
		if (m_itemPtr < m_items.size) {
			m_item = m_items.items[m_itemPtr++];
			return true;
		}
		return false;
	}
}
