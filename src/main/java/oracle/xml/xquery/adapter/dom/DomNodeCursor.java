package oracle.xml.xquery.adapter.dom;

import org.w3c.dom.Node;

/**
 * Walks the subtree under a DOM node in document order. Each element, document or fragment is
 * reported twice, on entry and again on exit (after its children), so two nodes reported one
 * after another are adjacent siblings only when neither is such a container. The walk reads the
 * DOM as it goes, so a node already passed may be removed.
 */
public class DomNodeCursor
{
    private final Node m_root;
    private Node m_current;
    private boolean m_exiting;
    private boolean m_started;
    private boolean m_done;

    public DomNodeCursor(Node root)
    {
        m_root = root;
    }

    public void open()
    {
        m_current = null;
        m_exiting = false;
        m_started = false;
        m_done = false;
    }

    /**
     * The next node of the walk, or null once the root has been left.
     */
    public Node getNext()
    {
        if (m_done) {
            return null;
        }
        // The root is reported first, even when it is not a container.
        if (!m_started) {
            m_started = true;
            m_current = m_root;
            return m_root;
        }
        // m_exiting stops a container being entered again when the walk climbs back to it.
        if (!m_exiting && isContainer(m_current)) {
            Node child = m_current.getFirstChild();
            if (child != null) {
                m_current = child;
                return child;
            }
            // an empty container is left right after it is entered
            m_exiting = true;
            return m_current;
        }
        // The walk never leaves the root's subtree; e.g. a text-node root is reported once, then
        // null.
        if (m_current == m_root) {
            m_done = true;
            return null;
        }
        Node sibling = m_current.getNextSibling();
        if (sibling != null) {
            m_current = sibling;
            m_exiting = false;
            return sibling;
        }
        // No sibling left: the parent is reported again, as its exit.
        m_current = m_current.getParentNode();
        m_exiting = true;
        return m_current;
    }

    public void close()
    {
        // After close getNext returns null until open is called again.
        m_current = null;
        m_done = true;
    }

    private static boolean isContainer(Node node)
    {
        switch (node.getNodeType()) {
            case Node.ELEMENT_NODE:
            case Node.DOCUMENT_NODE:
            case Node.DOCUMENT_FRAGMENT_NODE:
                return true;
        }
        return false;
    }
}
