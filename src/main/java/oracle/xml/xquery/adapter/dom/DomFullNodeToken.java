/*
 * Presents one DOM document, fragment, element or attribute as a full node token whose source
 * walks a single level: the begin token, each visible attribute as its own full node token, each
 * child item found by the data source's itemFrom, then the end token. Children are returned as
 * item tokens and are not expanded here. An attribute's source instead gives the begin token, its
 * value as an untyped atomic, then the end token. Types are fixed: elements are untyped,
 * attributes untypedAtomic, documents have none.
 */
package oracle.xml.xquery.adapter.dom;

import java.util.Collections;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.node.DeflateRec;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A whole DOM document, fragment, element or attribute as one token; its source gives the begin
 * token, then the attributes and children each as one item token, then the end token.
 */
public class DomFullNodeToken extends DomNodeIdentifier implements FullNodeToken
{
    /**
     * One level of the node: begin, attributes, child items, end.
     */
    class SourceIter extends GenericIterator
    {
        /** 0 before the begin token, 1 in the attributes, 2 in the children, 3 done. */
        private int m_state;
        private List<Attr> m_attrs;
        private int m_attrIndex;
        /**
         * The DOM node where the search for the next child item starts; past a text run, not
         * inside it.
         */
        private Node m_nextChild;

        public void open() throws XQueryException
        {
            super.open();
            m_state = 0;
        }

        /**
         * The copy starts at the beginning of the level, whatever this iterator has already
         * returned.
         */
        public oracle.xml.xquery.xdbc.iterators.TokenIterator clone(CloningContext cc)
            throws CloneNotSupportedException
        {
            return new SourceIter();
        }

        /**
         * States as used here: 0 begin, 1 attributes, 2 children, 4 finished, and for an attribute
         * 3 value then 5 end. An element with one attribute and two child items gives begin,
         * attribute, item, item, end, then null on every later call.
         */
        protected Token fetchNext() throws XQueryException
        {
            switch (m_state) {
                case 0:
                    m_state = 1;
                    m_attrIndex = 0;
                    m_attrs = node.getNodeType() == Node.ELEMENT_NODE
                        ? dataSource.attributesOf((Element) node) : Collections.<Attr>emptyList();
                    m_nextChild = node.getFirstChild();
                    // Attributes skip the children: their DOM text children never reach the engine
                    // as separate items.
                    if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
                        m_state = 3;
                        m_attrs = Collections.singletonList((Attr) node);
                    }
                    return DomNodeTokenIterator.beginToken(node, dataSource);
                case 1:
                    if (m_attrIndex < m_attrs.size()) {
                        return new DomFullNodeToken(m_attrs.get(m_attrIndex++), dataSource);
                    }
                    // Falling through lets the call that finds the attributes used up return the
                    // first child, so no call returns nothing early.
                    m_state = 2;
                    // fall through
                case 2: {
                    DomNodeIdentifier item = dataSource.itemFrom(m_nextChild);
                    if (item != null) {
                        // Continues after the item's last DOM node, so a text item merged from
                        // several adjacent text nodes is not found again.
                        m_nextChild = item.getLastNode().getNextSibling();
                        return item;
                    }
                    // State 4 reaches the default case, so every call after the end token returns
                    // null.
                    m_state = 4;
                    return DomNodeTokenIterator.endToken(node);
                }
                case 3:
                    // the attribute value, then its end
                    m_state = 5;
                    return TF.createUntypedAtomic(DomBeginAttributeToken.getAttributeValue((Attr) node));
                case 5:
                    m_state = 4;
                    return DomNodeTokenIterator.endToken(node);
                default:
                    return null;
            }
        }
    }

    final Node node;

    public DomFullNodeToken(Node node, DomDataSource dataSource)
    {
        super(dataSource);
        this.node = node;
    }

    protected NodeToken asFullNodeToken()
    {
        return this;
    }

    public Node getFirstNode()
    {
        return node;
    }

    public short getKind()
    {
        return Kind.FULL_NODE;
    }

    public short getBeginKind()
    {
        switch (node.getNodeType()) {
            case Node.ELEMENT_NODE:
                return Kind.BEGIN_ELEMENT;
            case Node.ATTRIBUTE_NODE:
                return Kind.BEGIN_ATTRIBUTE;
            default:
                return Kind.BEGIN_DOCUMENT;
        }
    }

    /**
     * The begin token of the source names the same node, so this token serves as its id.
     */
    public Identifier getBeginID()
    {
        return this;
    }

    /**
     * Null for documents and fragments, which have no name.
     */
    public QNameToken getQName()
    {
        if (getBeginKind() == Kind.BEGIN_DOCUMENT) {
            return null;
        }
        return getQName(node);
    }

    public BooleanToken getNilled()
    {
        // Elements from the DOM are never nilled; other kinds have no nilled property.
        return getBeginKind() == Kind.BEGIN_ELEMENT ? TF.createBoolean(false) : null;
    }

    public QNameToken getTypeQName()
    {
        XQueryTypeProfile profile = getTypeProfile();
        return profile == null ? null : profile.getTypeQName();
    }

    /**
     * getTypeQName derives from this, so documents and fragments have neither a type profile nor a
     * type name.
     */
    public XQueryTypeProfile getTypeProfile()
    {
        switch (getBeginKind()) {
            case Kind.BEGIN_ELEMENT:
                return XQueryType.UNTYPED.profile();
            case Kind.BEGIN_ATTRIBUTE:
                return XQueryType.UNTYPEDATOMIC.profile();
            default:
                return null;
        }
    }

    /**
     * Each call starts a fresh walk; the flag only decides whether the iterator is wrapped by
     * DeflateRec.
     */
    public oracle.xml.xquery.xdbc.iterators.TokenIterator getSource(boolean disableTrading)
    {
        if (disableTrading) {
            return DeflateRec.wrap(new SourceIter());
        }
        return new SourceIter();
    }

    /**
     * The number of tokens of the node written out in full, begin and end included.
     */
    public int getSize() throws XQueryException
    {
        // Walks and counts the whole subtree on every call; nothing is cached, so the cost grows
        // with the size of the node.
        DomNodeTokenIterator it = new DomNodeTokenIterator(Collections.singletonList(node), dataSource, false);
        int size = 0;
        it.open();
        while (it.next() != null) {
            size++;
        }
        it.close();
        return size;
    }
}
