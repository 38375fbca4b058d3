/*
 * Changes the nodes of this store in place for the update facility. Each edit finds its node by
 * identifier and splices Node objects through their m_parent, m_children, m_attributes and
 * m_namespaces links. New content goes through parse, which builds detached nodes and numbers them
 * into this store. Most changes increment m_version. The checks flag turns on the XQUF checks on
 * attributes, prefixes and content kinds. finalizeChanges is meant to run after a batch of edits,
 * to merge the text nodes the edits left adjacent and to renumber.
 */
package oracle.xml.xquery.storeimpl.adv;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryUpdateException;
import oracle.xml.xquery.store.DataSourceIdManager;
import oracle.xml.xquery.store.MutableDataSource;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.NamespaceBinding;
import oracle.xml.xquery.tokens.NamespaceBindings;
import oracle.xml.xquery.tokens.PIToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.QualifiedName;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * The in-memory node store with the edits of the update facility. Each edit changes the trees at
 * once; finalizeChanges merges adjacent text nodes and numbers the nodes in their new document
 * order. With checks on, inserted attributes may not clash by name with those of the element
 * (XUDY0021) and content meant for elements may hold no attributes (XUTY0004).
 */
public class AdvMutableSource extends AdvSource implements MutableDataSource {

    public AdvMutableSource(DataSourceIdManager mgr, int id) {
        super(mgr, id);
    }

    public AdvMutableSource(DataSourceIdManager mgr) {
        super(mgr);
    }

    /**
     * The top-level nodes content reads (document nodes replaced by their children), detached
     * and with ids of this store.
     */
    private List<Node> parse(TokenIterator content) throws XQueryException {
        // Builds nodes from the token stream; the content iterator is opened and closed here, and
        // closed even when reading fails.
        AdvTokenHandler handler = new AdvTokenHandler(false);
        content.open();
        try {
            Token t;
            while ((t = content.next()) != null) {
                handler.add(t);
            }
        } finally {
            content.close();
        }
        List<Node> nodes = new ArrayList<Node>();
        for (Node n : handler.built()) {
            // A document node contributes its children instead of itself, e.g. a document holding
            // two elements yields those two elements.
            if (n.m_kind == Token.Kind.BEGIN_DOCUMENT) {
                nodes.addAll(n.m_children);
            } else {
                nodes.add(n);
            }
        }
        for (Node n : nodes) {
            // Gives every new node an id of this store before it is linked into the trees.
            number(n);
        }
        m_version++;
        return nodes;
    }

    /**
     * Parses content for child positions; with checks on, a top-level attribute among it raises
     * XUTY0004.
     */
    private List<Node> children(TokenIterator content, boolean checks) throws XQueryException {
        List<Node> nodes = parse(content);
        if (checks) {
            for (Node n : nodes) {
                if (n.m_kind == Token.Kind.BEGIN_ATTRIBUTE) {
                    throw XQueryUpdateException.XUTY0004.create((Object) null);
                }
            }
        }
        return nodes;
    }

    /**
     * Parents are set before the splice; addAll at index shifts the later siblings right.
     */
    private void insertChildren(Node parent, int index, List<Node> nodes) {
        for (Node n : nodes) {
            n.m_parent = parent;
        }
        parent.m_children.addAll(index, nodes);
    }

    /**
     * Throws for a root, so insertBefore, insertAfter and the non-attribute replaceNode need an
     * anchor that has a parent.
     */
    private static List<Node> siblingsOf(Node anchor) {
        if (anchor.m_parent == null) {
            throw new IllegalArgumentException("the node has no parent");
        }
        return anchor.m_parent.m_children;
    }

    public void insertBefore(oracle.xml.xquery.tokens.Identifier anchor, TokenIterator content,
            boolean checks) throws XQueryException {
        Node a = node(anchor);
        // Children [x, a, y] with content [n] give [x, n, a, y] here and [x, a, n, y] in
        // insertAfter.
        insertChildren(a.m_parent, siblingsOf(a).indexOf(a), children(content, checks));
    }

    public void insertAfter(oracle.xml.xquery.tokens.Identifier anchor, TokenIterator content,
            boolean checks) throws XQueryException {
        Node a = node(anchor);
        insertChildren(a.m_parent, siblingsOf(a).indexOf(a) + 1, children(content, checks));
    }

    public void insertIntoAsLast(oracle.xml.xquery.tokens.Identifier anchor, TokenIterator content,
            boolean checks) throws XQueryException {
        Node a = node(anchor);
        // Appends after the last child, so an empty element simply receives the content.
        insertChildren(a, a.m_children.size(), children(content, checks));
    }

    public void insertIntoAsFirst(oracle.xml.xquery.tokens.Identifier anchor, TokenIterator content,
            boolean checks) throws XQueryException {
        insertChildren(node(anchor), 0, children(content, checks));
    }

    public void insertAttributes(oracle.xml.xquery.tokens.Identifier anchor, TokenIterator content,
            boolean checks) throws XQueryException {
        Node element = node(anchor);
        // New attributes are appended one at a time and each is checked against the attributes
        // already present, including those added earlier in this call, so two new attributes with
        // the same name raise XUDY0021.
        for (Node n : parse(content)) {
            if (checks) {
                checkAttribute(element, n);
            }
            n.m_parent = element;
            element.m_attributes.add(n);
        }
    }

    /** XUDY0021 and XUDY0023 for an attribute that joins element. */
    private static void checkAttribute(Node element, Node attribute) throws XQueryException {
        // Names match by local name and URI, ignoring prefixes; the prefix check follows only when
        // there is no duplicate.
        if (attributeNamed(element, attributeName(attribute)) != null) {
            throw XQueryUpdateException.XUDY0021.create(attributeName(attribute).canonicalString());
        }
        checkPrefix(element, attributeName(attribute), attribute);
    }

    /**
     * XUDY0023: the prefix of name is bound to another URI on the element, by its name, its
     * attributes (other than self, the node that takes the name) or its namespaces.
     */
    private static void checkPrefix(Node element, QualifiedName name, Node self) throws XQueryException {
        String prefix = name.getPrefix();
        // Unprefixed names, and owners that are missing or not elements, need no prefix check,
        // e.g. a processing instruction under a document.
        if (element == null || element.m_kind != Token.Kind.BEGIN_ELEMENT || prefix == null
                || prefix.length() == 0) {
            return;
        }
        List<NamespaceBinding> bound = new ArrayList<NamespaceBinding>();
        // Self is left out so that a renamed node is not compared with its own old name.
        if (element != self) {
            bound.add(((BeginElementToken) element.m_token).getQName());
        }
        for (Node a : element.m_attributes) {
            if (a != self) {
                bound.add(attributeName(a));
            }
        }
        for (Node ns : element.m_namespaces) {
            bound.add((NamespaceBinding) ns.m_token);
        }
        NamespaceBindings aux = ((BeginElementToken) element.m_token).getAuxNamespaces();
        if (aux != null) {
            bound.addAll(aux.getNamespaceBindings());
        }
        for (NamespaceBinding b : bound) {
            // Same prefix, other URI: an element that binds p to one URI rejects the name p:x in
            // another URI. String.valueOf lets a null URI be compared without a null check.
            if (prefix.equals(b.getPrefix()) && !String.valueOf(name.getURI()).equals(String.valueOf(b.getURI()))) {
                throw XQueryUpdateException.XUDY0023.create(name.canonicalString());
            }
        }
    }

    private static QualifiedName attributeName(Node attribute) {
        return ((BeginAttributeToken) attribute.m_token).getQName();
    }

    /**
     * Returns the first attribute with the same local name and URI, or null.
     */
    private static Node attributeNamed(Node element, QualifiedName name) {
        for (Node a : element.m_attributes) {
            QualifiedName other = attributeName(a);
            if (other.getName().equals(name.getName())
                    && String.valueOf(other.getURI()).equals(String.valueOf(name.getURI()))) {
                return a;
            }
        }
        return null;
    }

    public void delete(oracle.xml.xquery.tokens.Identifier anchor) {
        Node n = node(anchor);
        // A root is removed from m_roots; any other node is removed from the list its kind lives
        // in, namespaces and attributes included.
        if (n.m_parent == null) {
            m_roots.remove(n);
        } else if (n.m_kind == Token.Kind.BEGIN_ATTRIBUTE) {
            n.m_parent.m_attributes.remove(n);
        } else if (n.m_kind == Token.Kind.NAMESPACE) {
            n.m_parent.m_namespaces.remove(n);
        } else {
            n.m_parent.m_children.remove(n);
        }
        // Detached afterwards, so the node reads as parentless from then on.
        n.m_parent = null;
        m_version++;
    }

    public void rename(oracle.xml.xquery.tokens.Identifier anchor, QNameToken qname, boolean checks)
            throws XQueryException {
        Node n = node(anchor);
        if (checks) {
            // An element checks the new prefix against itself; an attribute or processing
            // instruction checks it against its parent.
            checkPrefix(n.m_kind == Token.Kind.BEGIN_ELEMENT ? n : n.m_parent, qname, n);
        }
        switch (n.m_kind) {
        case Token.Kind.BEGIN_ELEMENT: {
            BeginElementToken e = (BeginElementToken) n.m_token;
            // Only the token is rebuilt, keeping type profile, auxiliary namespaces and nilled;
            // the Node with its children and attributes stays the same.
            n.m_token = m_tf.createBeginElement(qname, e.getTypeProfile(), e.getAuxNamespaces(),
                    e.getNilled());
            break;
        }
        case Token.Kind.BEGIN_ATTRIBUTE: {
            if (checks && n.m_parent != null) {
                // Excluding n lets an attribute be renamed to its own name without XUDY0021.
                Node same = attributeNamed(n.m_parent, qname);
                if (same != null && same != n) {
                    throw XQueryUpdateException.XUDY0021.create(qname.canonicalString());
                }
            }
            n.m_token = m_tf.createBeginAttribute(qname, n.m_token.getTypeProfile());
            break;
        }
        case Token.Kind.PI: {
            PIToken p = (PIToken) n.m_token;
            n.m_token = m_tf.createPI(qname, p.getStringContent(), p.getBaseURI());
            break;
        }
        default:
            throw new IllegalArgumentException("cannot rename " + n.m_token);
        }
        m_version++;
    }

    public void replaceNode(oracle.xml.xquery.tokens.Identifier anchor, TokenIterator iter,
            boolean checks) throws XQueryException {
        Node n = node(anchor);
        if (n.m_kind == Token.Kind.BEGIN_ATTRIBUTE) {
            Node element = n.m_parent;
            // The old attribute is removed before the checks, so a replacement with its name does
            // not clash, and the new ones take its place in order: [a, b, c] with b replaced by
            // [x, y] gives [a, x, y, c].
            int index = element.m_attributes.indexOf(n);
            element.m_attributes.remove(index);
            for (Node a : parse(iter)) {
                if (checks) {
                    checkAttribute(element, a);
                }
                a.m_parent = element;
                element.m_attributes.add(index++, a);
            }
        } else {
            // Other nodes are replaced at the same position among their siblings.
            List<Node> siblings = siblingsOf(n);
            int index = siblings.indexOf(n);
            siblings.remove(index);
            insertChildren(n.m_parent, index, children(iter, checks));
        }
        // The replaced node is detached from its parent.
        n.m_parent = null;
        m_version++;
    }

    public void replaceValue(oracle.xml.xquery.tokens.Identifier anchor, String value) {
        Node n = node(anchor);
        switch (n.m_kind) {
        case Token.Kind.BEGIN_ATTRIBUTE:
            // An attribute's value becomes one untyped atomic value of the string.
            n.m_values.clear();
            n.m_values.add(m_tf.createUntypedAtomic(value));
            break;
        case Token.Kind.TEXT:
            n.m_token = m_tf.createText(value);
            break;
        case Token.Kind.COMMENT:
            n.m_token = m_tf.createComment(m_tf.createString(value));
            break;
        case Token.Kind.PI: {
            PIToken p = (PIToken) n.m_token;
            // Keeps the target name and base URI and swaps only the content.
            n.m_token = m_tf.createPI(p.getQName().asQNameToken(), m_tf.createString(value),
                    p.getBaseURI());
            break;
        }
        default:
            throw new IllegalArgumentException("cannot replace the value of " + n.m_token);
        }
        m_version++;
    }

    public void replaceElementContent(oracle.xml.xquery.tokens.Identifier anchor, String value) {
        Node element = node(anchor);
        element.m_children.clear();
        // An empty value leaves the element with no children; otherwise one new text node,
        // numbered into this store, becomes its only child.
        if (value.length() > 0) {
            Node text = new Node(Token.Kind.TEXT, m_tf.createText(value));
            text.m_parent = element;
            number(text);
            element.m_children.add(text);
        }
        m_version++;
    }

    /**
     * Merges adjacent text nodes and numbers all nodes in document order.
     */
    public void finalizeChanges() {
        // Text merging runs on every root before renumbering, so the new numbers cover only the
        // nodes that remain.
        for (Node root : m_roots) {
            mergeTexts(root);
        }
        renumber();
        m_version++;
    }

    private void mergeTexts(Node n) {
        List<Node> children = n.m_children;
        // Each text child absorbs the text siblings after it, e.g. [t"a", t"b", e, t"c"] becomes
        // [t"ab", e, t"c"]; removing at i + 1 keeps i valid, and non-text children are searched
        // recursively.
        for (int i = 0; i < children.size(); i++) {
            Node c = children.get(i);
            if (c.m_kind == Token.Kind.TEXT) {
                StringBuilder text = null;
                while (i + 1 < children.size() && children.get(i + 1).m_kind == Token.Kind.TEXT) {
                    // The builder is created only when a second text node is found, so a lone text
                    // node keeps its token.
                    if (text == null) {
                        text = new StringBuilder(textOf(c));
                    }
                    text.append(textOf(children.remove(i + 1)));
                }
                if (text != null) {
                    c.m_token = m_tf.createText(text.toString());
                }
            } else {
                mergeTexts(c);
            }
        }
    }

    private static String textOf(Node text) {
        return ((oracle.xml.xquery.tokens.TextToken) text.m_token).getContent().getStringValue();
    }

    /**
     * Only this very instance counts as the same source.
     */
    public boolean isSameSource(MutableDataSource ds) {
        return ds == this;
    }
}
