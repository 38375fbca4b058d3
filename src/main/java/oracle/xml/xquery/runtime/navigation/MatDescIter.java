/*
 * Hands out the buffer positions of tokens indexed in a MaterializedDescendants, in push order,
 * starting at a chosen slot of its index stack.
 */
package oracle.xml.xquery.runtime.navigation;

import oracle.xml.xquery.runtime.util.IntStack;

final class MatDescIter {
    private MaterializedDescendants m_buffer;
    private IntStack m_index;
    private int m_indexPointer;

    MatDescIter(MaterializedDescendants buffer, int index) {
        m_buffer = buffer;
        m_index = buffer.getIndex();
        m_indexPointer = index;
    }

    public boolean hasNext() {
        // The size is read from the buffer's live index stack on each call, so indexes pushed
        // after this iterator was made are still returned.
        return m_indexPointer < m_index.getSize();
    }

    public int next() {
        int index = m_index.get(m_indexPointer);
        m_indexPointer++;
        return index;
    }

    public MaterializedDescendants getBuffer() {
        return m_buffer;
    }
}
