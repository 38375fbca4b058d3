/*
 * A named cursor whose identity is its name alone: equals and hashCode compare only names, so two
 * cursors with the same name but different return types are equal. The return type is mutable and
 * is set during type checking by COpen.
 */
package oracle.xml.xquery.update.compiler;

import oracle.xml.xquery.types.XQueryType;

/**
 * A cursor used to iterate a FLOWR expression.
 * 
 */
public class Cursor {

    private String m_name;

    private XQueryType m_returnType;

    public Cursor(String name, XQueryType returnType) {
        m_name = name;
        m_returnType = returnType;
    }

    public Cursor(String name) {
        // ITEM is the widest item type, used until COpen narrows it.
        this(name, XQueryType.ITEM);
    }

    public String getName() {
        return m_name;
    }

    public int hashCode() {
        return m_name.hashCode();
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof Cursor)) {
            return false;
        } else {
            // The return type is not compared, matching hashCode.
            return m_name.equals(((Cursor) obj).m_name);
        }
    }

    public String toString() {
        return "^" + m_name;
    }

    public void setReturnType(XQueryType returnType) {
        this.m_returnType = returnType;
    }
    
    public XQueryType returnType() {
        return m_returnType;
    }
}
