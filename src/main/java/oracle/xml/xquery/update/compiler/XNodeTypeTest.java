/*
 * Offers exactly three shared type-test instances, one per kind constant, because the private
 * constructor lets no other class create more. toString maps each kind back to its constant's
 * name.
 */
package oracle.xml.xquery.update.compiler;

/**
 * The subset of <code>kind</code> test as defined by the XQuery specification which
 * are defined by XUpdate
 */
public class XNodeTypeTest {


    public static final byte X_NODE = 0;
    public static final byte X_ATTRIBUTE = 1;
    public static final byte X_ELEMENT = 2;

    public static final XNodeTypeTest X_NODE_TEST = new XNodeTypeTest(X_NODE);
    public static final XNodeTypeTest X_ATTRIBUTE_TEST = new XNodeTypeTest(X_ATTRIBUTE);
    public static final XNodeTypeTest X_ELEMENT_TEST = new XNodeTypeTest(X_ELEMENT);

    /**
     * Holds one of the three byte constants widened to int. toString would return null for any
     * other value, but the three static fields never pass one.
     */
    private int m_kind;

    private XNodeTypeTest(int kind) {
        m_kind = kind;
    }

    public int getKind()
    {
        return m_kind;
    }

    public String toString()
    {
        switch (m_kind)
        {
            case X_NODE:
                return "X_NODE";

            case X_ATTRIBUTE:
                return "X_ATTRIBUTE";

            case X_ELEMENT:
                return "X_ELEMENT";
            default:
                return null;
        }
    }
}
