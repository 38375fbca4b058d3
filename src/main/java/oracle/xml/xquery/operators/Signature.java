package oracle.xml.xquery.operators;

import java.util.Collections;
import java.util.List;

import oracle.xml.xquery.types.XQueryType;

/**
 * The declared types of an operator: one input type per parameter, in order, and the return
 * type. The arity of the operator is the number of input types.
 */
public class Signature {

    private final List m_inputTypes;
    private final XQueryType m_returnType;

    /**
     * @param inputTypes the parameter types (XQueryType), in order; null means no parameters
     * @param returnType the declared return type
     */
    public Signature(List inputTypes, XQueryType returnType) {
        // Null becomes the shared empty list, so getArity returns 0 and callers need no null
        // check. A given list is kept as is, so later changes to it show through.
        m_inputTypes = inputTypes != null ? inputTypes : Collections.EMPTY_LIST;
        m_returnType = returnType;
    }

    public List getInputTypes() {
        return m_inputTypes;
    }

    public XQueryType getInputType(int n) {
        // Throws IndexOutOfBoundsException unless 0 <= n < getArity().
        return (XQueryType) m_inputTypes.get(n);
    }

    public XQueryType getReturnType() {
        return m_returnType;
    }

    public int getArity() {
        return m_inputTypes.size();
    }

    public String toString() {
        return m_inputTypes + " as " + m_returnType;
    }
}
