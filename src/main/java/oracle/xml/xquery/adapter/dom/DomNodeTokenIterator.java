/*
 * Writes out DOM nodes of a DomDataSource as tokens, one per fetch. Top-level nodes come from
 * m_nodes in order. When a node must be written out, begin queues its begin and attribute tokens
 * and pushes a Frame. fetchNext then walks the innermost frame's children through the data
 * source's items, begins child elements the same way, and closes a frame with its end token once
 * its children run out. The queue always drains before any frame advances, and frames drain before
 * the next top-level node, so tokens come out in document order.
 */
package oracle.xml.xquery.adapter.dom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The tokens of DOM nodes of a DomDataSource, one item per node. Documents, fragments, elements
 * and attributes come as one full node token when the source's config asks for full node tokens,
 * else written out as begin, attribute, content and end tokens.
 */
public class DomNodeTokenIterator extends GenericIterator
{
    /** A container being written out: where to look for its next child item. */
    private static final class Frame
    {
        /**
         * The document, fragment or element whose children are being written; its node type also
         * picks the end token.
         */
        final Node container;
        /**
         * The DOM node where the next child item starts; it becomes null after the last child's
         * next sibling is taken.
         */
        Node next;

        Frame(Node container)
        {
            this.container = container;
            this.next = container.getFirstChild();
        }
    }

    private final List<Node> m_nodes;
    private final DomDataSource m_dataSource;
    private final boolean m_fullNodes;

    private int m_nextNode;
    /**
     * Tokens already decided but not yet returned, such as an element's attribute tokens;
     * fetchNext returns these before anything else.
     */
    private final LinkedList<Token> m_queue = new LinkedList<Token>();
    /**
     * Stack of open containers with the innermost last; each entry owes exactly one end token.
     */
    private final List<Frame> m_frames = new ArrayList<Frame>();

    public DomNodeTokenIterator(Node node, DomDataSource dataSource)
    {
        this(Collections.singletonList(node), dataSource, dataSource.getConfig().useFullNodeTokens());
    }

    DomNodeTokenIterator(List<Node> nodes, DomDataSource dataSource, boolean fullNodes)
    {
        m_nodes = nodes;
        m_dataSource = dataSource;
        m_fullNodes = fullNodes;
    }

    public void open() throws XQueryException
    {
        super.open();
        // Resetting the position, queue and frames lets a reopened iterator start again from the
        // first node.
        m_nextNode = 0;
        m_queue.clear();
        m_frames.clear();
    }

    public void close() throws XQueryException
    {
        super.close();
        m_queue.clear();
        m_frames.clear();
    }

    public TokenIterator clone(CloningContext cc) throws CloneNotSupportedException
    {
        // The copy starts from the same node list with no progress made and shares the list and
        // the data source.
        return new DomNodeTokenIterator(m_nodes, m_dataSource, m_fullNodes);
    }

    protected Token fetchNext() throws XQueryException
    {
        while (true) {
            if (!m_queue.isEmpty()) {
                return m_queue.removeFirst();
            }
            if (!m_frames.isEmpty()) {
                Frame frame = m_frames.get(m_frames.size() - 1);
                // An item may cover several DOM nodes, so the next child is looked up after the
                // item's last node; for example, a text item over two adjacent text nodes moves
                // frame.next past both.
                DomNodeIdentifier item = m_dataSource.itemFrom(frame.next);
                // No item left means the container's children are done, so its frame is popped and
                // its end token returned.
                if (item == null) {
                    m_frames.remove(m_frames.size() - 1);
                    return endToken(frame.container);
                }
                frame.next = item.getLastNode().getNextSibling();
                // Only elements are opened up; texts, comments and PIs are returned as their own
                // item tokens.
                if (item.getFirstNode().getNodeType() != Node.ELEMENT_NODE) {
                    return item;
                }
                // begin queues the element's begin and attribute tokens and pushes its frame; the
                // loop then drains that queue first.
                begin(item.getFirstNode());
                continue;
            }
            if (m_nextNode >= m_nodes.size()) {
                return null;
            }
            Node node = m_nodes.get(m_nextNode++);
            switch (node.getNodeType()) {
                case Node.DOCUMENT_NODE:
                case Node.DOCUMENT_FRAGMENT_NODE:
                case Node.ELEMENT_NODE:
                case Node.ATTRIBUTE_NODE:
                    // When full node tokens are wanted, these kinds fall through and, like every
                    // other kind, come as one node id.
                    if (!m_fullNodes) {
                        begin(node);
                        continue;
                    }
                    // fall through
                default:
                    return m_dataSource.createNodeId(node);
            }
        }
    }

    /**
     * Queues the begin token of node (with all of an element's attributes, or an attribute's
     * value and end) and, for containers, starts their children.
     */
    private void begin(Node node)
    {
        // For <a x="1">t</a> this queues begin a, begin x, "1" and end x; the frame then yields
        // the text item, and finally end a.
        m_queue.add(beginToken(node, m_dataSource));
        switch (node.getNodeType()) {
            case Node.ATTRIBUTE_NODE:
                // An attribute has no children, so only its value and end token are queued and no
                // frame is pushed.
                queueAttributeContent((Attr) node);
                return;
            case Node.ELEMENT_NODE:
                for (Attr attr : m_dataSource.attributesOf((Element) node)) {
                    m_queue.add(new DomBeginAttributeToken(attr, m_dataSource));
                    queueAttributeContent(attr);
                }
                break;
        }
        m_frames.add(new Frame(node));
    }

    private void queueAttributeContent(Attr attr)
    {
        m_queue.add(DomNodeIdentifier.TF.createUntypedAtomic(DomBeginAttributeToken.getAttributeValue(attr)));
        m_queue.add(DomNodeIdentifier.TF.createEndAttribute());
    }

    static Token beginToken(Node node, DomDataSource dataSource)
    {
        switch (node.getNodeType()) {
            case Node.ELEMENT_NODE:
                return new DomBeginElementToken((Element) node, dataSource);
            case Node.ATTRIBUTE_NODE:
                return new DomBeginAttributeToken((Attr) node, dataSource);
            default:
                // Documents and fragments both get a begin-document token, matching the
                // end-document token that endToken gives them.
                return new DomBeginDocumentToken(node, dataSource);
        }
    }

    static Token endToken(Node node)
    {
        switch (node.getNodeType()) {
            case Node.ELEMENT_NODE:
                return DomNodeIdentifier.TF.createEndElement();
            case Node.ATTRIBUTE_NODE:
                return DomNodeIdentifier.TF.createEndAttribute();
            default:
                return DomNodeIdentifier.TF.createEndDocument();
        }
    }
}
