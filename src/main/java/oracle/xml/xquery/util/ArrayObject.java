/*
 * Wraps an Object array so that two wrappers are equal and hash alike whenever their arrays hold
 * equal elements in the same order, letting arrays act as content-based keys; the array is held by
 * reference and can be replaced.
 */
package oracle.xml.xquery.util;

import java.util.Arrays;

public class ArrayObject {
    
    Object[] m_array;
   
    public ArrayObject() {
        this(null);
    }
    
    
    
    public ArrayObject(Object[] array) {
      m_array = array;  
    }
    
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        else if (other == null || !(other instanceof ArrayObject)) {
            return false;
        }
        else {
            // Arrays.equals treats two null arrays as equal and compares elements pairwise with
            // equals, so {"a", null} matches another {"a", null}.
            return Arrays.equals(((ArrayObject)other).m_array, m_array);
        }
    }
    
    public Object[] getArray() {
        return m_array;
    }

    public int hashCode() {
        int hashCode = 0;
        if (m_array != null) {
            for (int i = 0; i < m_array.length; i++) {
                // A null element contributes zero. Rotating after each XOR makes the hash depend on
                // element order.
                hashCode = hashCode ^ (m_array[i] == null ? 0 : m_array[i].hashCode());
                hashCode = Integer.rotateRight(hashCode, 1);
            }
        }
        return hashCode;
    }
    
    public void setArray(Object[] array) {
        m_array = array;
    }
}
