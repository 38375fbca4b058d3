package oracle.xml.xquery.update.compiler;

/**
 * A jump target in a UVM routine: SetLabel marks its position, Goto, If and the exception
 * handlers jump to it. Labels are compared by identity, so a copied routine (whose labels are
 * substituted) never jumps into the original.
 */
public class Label {

    /**
     * Shown only by toString. Label does not override equals, so two labels with the same name are
     * still different labels.
     */
    private final String m_name;

    public Label(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    public String toString() {
        return "@" + m_name;
    }
}
