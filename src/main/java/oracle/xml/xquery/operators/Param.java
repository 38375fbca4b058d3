package oracle.xml.xquery.operators;

import oracle.xml.xquery.types.XQueryType;

/**
 * One declared parameter of a built-in operator, as handed to Operator.Builder.params: its
 * name (for messages) and its type, which becomes the matching input type of the signature.
 */
public class Param {

    private final String m_name;
    private final XQueryType m_type;

    public Param(String name, XQueryType type) {
        // The type is required because it becomes the signature's input type. The name may be null
        // and is used only as the exception message and in toString.
        if (type == null) {
            throw new IllegalArgumentException(name);
        }
        m_name = name;
        m_type = type;
    }

    public String getName() {
        return m_name;
    }

    public XQueryType getType() {
        return m_type;
    }

    public String toString() {
        return "$" + m_name + " as " + m_type;
    }
}
