/*
 * Applies XQuery update operations directly to a DOM document: inserts, deletes, replacements,
 * value changes and renames. Incoming token streams become DOM nodes through a TokensToDom
 * converter created on first use, and nodes that get detached are recorded in roots. When new
 * attributes clash by name with ones already on an element, that element's attributes are moved
 * into attributesMap and only set back on it in finalizeChanges. finalizeChanges also drops the ID
 * index and merges adjacent text nodes under each non-text root, so it has to run after the update
 * calls for held-back attributes to reach the DOM.
 */
package oracle.xml.xquery.adapter.dom;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.store.DataSourceIdManager;
import oracle.xml.xquery.store.MutableDataSource;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.util.Pair;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public class MutableDomDataSource extends DomDataSource implements MutableDataSource {

    /**
     * Pairs each element with the attributes held back from it until commit. Entries are found by
     * node identity through isSameNode; the list is null until first needed and is reset by
     * finalizeChanges.
     */
    List<Pair<Element, List<Attr>>> attributesMap = null;
    TokensToDom converter;

    protected MutableDomDataSource(Document odomDocument, DataSourceIdManager odataSourceIdManager, DomConversionConfig ddomConversionConfig) throws XQueryException {
        super(odomDocument, odataSourceIdManager, ddomConversionConfig);
    }

    public void insertBefore(Identifier identifier, TokenIterator ti, boolean expectAttr) throws XQueryException {
        // New nodes go in front of the identifier's first node, under that node's own parent.
        Node refNode = ((DomNodeIdentifier) identifier).getFirstNode();
        insertBefore(refNode.getParentNode(), refNode, convert(ti));
    }

    /**
     * Walks the list backwards and makes each inserted node the next reference, so the final order
     * matches the list. Example: for [a, b] before r, b goes before r and then a before b, giving
     * a b r.
     */
    private void insertBefore(Node parent, Node refNode, List<Node> nodes) {
        Node ref = refNode;
        for (int i = nodes.size() - 1; i >= 0; --i) {
            Node n = nodes.get(i);
            parent.insertBefore(n, ref);
            ref = n;
        }
    }

    public void insertAfter(Identifier identifier, TokenIterator ti, boolean expectAttr) throws XQueryException {
        Node refNode = ((DomNodeIdentifier) identifier).getLastNode();
        Node parent = refNode.getParentNode();
        List<Node> toInsert = convert(ti);
        // Without a next sibling the reference node is the last child, so the new nodes are
        // appended instead.
        Node nextSibling = refNode.getNextSibling();
        if (nextSibling != null) {
            insertBefore(parent, nextSibling, toInsert);
        } else {
            insertAsLast(parent, toInsert);
        }
    }

    public void insertIntoAsFirst(Identifier identifier, TokenIterator ti, boolean expectAttr) throws XQueryException {
        Node parent = ((DomNodeIdentifier) identifier).getFirstNode();

        List<Node> toInsert = convert(ti);
        Node firstChild = parent.getFirstChild();
        if (firstChild == null) {
            insertAsLast(parent, toInsert);
        } else {
            insertBefore(parent, firstChild, toInsert);
        }
    }

    public void insertIntoAsLast(Identifier identifier, TokenIterator ti, boolean expectAttr) throws XQueryException {
        Node parent = ((DomNodeIdentifier) identifier).getFirstNode();

        List<Node> toInsert = convert(ti);
        insertAsLast(parent, toInsert);
    }

    private void insertAsLast(Node parent, List<Node> toInsert) {
        for (Node node : toInsert) {
            parent.appendChild(node);
        }
    }

    public void delete(Identifier identifier) throws XQueryException {
        DomNodeIdentifier ni = (DomNodeIdentifier) identifier;
        Node node = ni.getFirstNode();
        Node parent = getParent(node);
        // An attribute has no DOM parent; getParent gives its owner element, and deleteAttribute
        // also copes with a null owner by searching attributesMap.
        if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
            deleteAttribute((Element) parent, (Attr) node);
            return;
        }
        // A node that is already detached has nothing to remove and is not recorded as a root
        // again.
        if (parent == null) {
            return;
        }
        removeFromParent(ni);
        // record the detached node as a root
        roots.add(new RootNode(ni, false));
    }

    public void removeFromParent(DomNodeIdentifier ni) {
        // remove from dom
        if (ni.getKind() == Token.Kind.TEXT && ni instanceof DomTextToken) { // handle complex text nodes
            for (Text textNode : ((DomTextToken) ni).getTextNodes()) {
                textNode.getParentNode().removeChild(textNode);
            }
            return;
        }
        Node node = ni.getFirstNode();
        node.getParentNode().removeChild(node);
    }

    public void replaceNode(Identifier identifier, TokenIterator ti, boolean expectAttr) throws XQueryException {
        DomNodeIdentifier ni = (DomNodeIdentifier) identifier;
        Node node = ni.getFirstNode();
        Node parent = getParent(node);
        List<Node> toInsert = convert(ti);
        if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
            replaceAttribute((Element) parent, (Attr) node, toInsert);
        } else {
            // The new nodes are inserted before the old node is removed because the old node is
            // their reference point.
            insertBefore(parent, node, toInsert);
            removeFromParent(ni);
        }
        // The replaced node is recorded as a root for both the attribute and the non-attribute
        // path.
        roots.add(new RootNode(ni, false));
    }

    public void replaceValue(Identifier identifier, String value) throws XQueryException {
        DomNodeIdentifier ni = (DomNodeIdentifier) identifier;
        short kind = Token.Kind.getEffectiveKind(ni);
        if (kind == Token.Kind.BEGIN_ATTRIBUTE) { // attribute
            Attr oattr = (Attr) ni.getFirstNode();
            oattr.setValue(value);
        } else if (kind == Token.Kind.TEXT) { // text
            // An empty value on an attached text node detaches the node instead of leaving an
            // empty text node.
            if ("".equals(value) && getParent(ni) != null) {
                removeFromParent(ni);
                roots.add(new RootNode(ni, false));
            } else {
                if (ni instanceof DomTextToken) {
                    // dispose inefficiently here, the document will be normalised upon commit
                    List<Text> textNodes = ((DomTextToken) ni).getTextNodes();
                    ((Text) textNodes.get(0)).setTextContent(value);
                    // The whole value goes into the first node and the rest are emptied;
                    // normalizeText later removes those empty nodes.
                    for (int i = 1; i < textNodes.size(); i++)
                        ((Text) textNodes.get(i)).setTextContent("");
                } else {
                    Text domText = (Text) ((DomSingletonTextToken) ni).getFirstNode();
                    domText.setTextContent(value);
                }
            }
        } else if (kind == Token.Kind.COMMENT) { // comment
            Comment oc = (Comment) ni.getFirstNode();
            oc.setNodeValue(value);
        } else if (kind == Token.Kind.PI) { // processing instruction
            ProcessingInstruction opi = (ProcessingInstruction) ni.getFirstNode();
            opi.setData(value);
        }
    }

    public void replaceElementContent(Identifier identifier, String value) throws XQueryException {
        DomNodeIdentifier ni = (DomNodeIdentifier) identifier;

        // remove all children

        DomNodeIdentifier child = getFirstChild(ni);
        while (child != null) {
            // The next sibling is read before the removal, because after removal the child no
            // longer sits among its former siblings.
            DomNodeIdentifier next = getNextSibling(child);
            removeFromParent(child);
            // record the removed child as a root
            roots.add(new DomDataSource.RootNode(child,false));
            child = next;
        }

        // A null or empty value leaves the element with no children at all.
        if (value != null && !"".equals(value)) {
            Text txt = ownerDoc.createTextNode(value);
            ni.getFirstNode().appendChild(txt);
        }
    }

    public void rename(Identifier identifier, QNameToken qName, boolean isInternal) throws XQueryException {
        Node node = ((DomNodeIdentifier) identifier).getFirstNode();

        if (node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
            // renaming processing instructions is not supported
            throw XQuerySystemException.RENAME_DOM_PI_NOT_SUPPORTED.create();
        }

        // A name without a URI maps to the empty namespace string, and a null prefix gives an
        // unprefixed name; for example, prefix p and name a give p:a.
        String namespaceURI = qName.hasURI() ? qName.getURI() : "";
        String prefix = qName.getPrefix();
        String localName = qName.getName();
        String qualifiedName = null;
        if (prefix == null) {
            qualifiedName = localName;
        } else {
            qualifiedName = prefix + ":" + localName;
        }

        if (node.getNodeType() == Node.ELEMENT_NODE) {
            // renameNode may hand back a different node instead of renaming in place, and that
            // case raises an error.
            if (ownerDoc.renameNode(node, namespaceURI, qualifiedName) != node) {
                throw XQuerySystemException.RENAME_DOM_CREATES_NEW_NODE.create();
            }
            return;
        }

        // attribute name
        renameAttribute((Attr) node, namespaceURI, localName, qualifiedName);
    }

    public void insertAttributes(Identifier identifier, TokenIterator ti, boolean expectAttr) throws XQueryException {
        insertAttributes((Element) ((DomNodeIdentifier) identifier).getFirstNode(), convert(ti));
    }

    /**
     * There are three paths. On a name clash, the element's attributes are moved into
     * attributesMap and the new ones are appended there. If the element has no attributes but
     * already has a held-back list, the new ones join that list. Otherwise they are set on the
     * element at once, each replacing any attribute of the same name.
     */
    public void insertAttributes(Element oelem, List<Node> nodes) {
        if (attributesConflict(oelem, nodes)) {
            List<Attr> oattrList = getFromAttributesMap(oelem);
            if (oattrList == null) {
                oattrList = addToAttributesMap(oelem);
            }

            for (Node onode : nodes) {
                oattrList.add((Attr) onode);
            }
        } else {
            if (!hasAttributes(oelem)) {
                List<Attr> oattrList = getFromAttributesMap(oelem);
                if (oattrList != null) {
                    for (Node onode : nodes) {
                        oattrList.add((Attr) onode);
                    }
                    return;
                }
            }
            for (Node onode : nodes) {
                oelem.setAttributeNode((Attr) onode);
            }

        }
    }

    /**
     * Strips every attribute from the element into a new list and registers it, so new attributes
     * can be added to the list without clashing until commit.
     */
    private List<Attr> addToAttributesMap(Element oelem) {
        // store original attributes into map
        if (attributesMap == null) {
            attributesMap = new ArrayList<Pair<Element, List<Attr>>>();
        }

        List<Attr> oattrList = new ArrayList<Attr>();

        NamedNodeMap attrs = oelem.getAttributes();
        for (int i = 0; attrs.getLength() > i; i++) {
            // The inner loop keeps index i while removals shrink the map, because each removal
            // shifts the next attribute into slot i. If a removal leaves the length unchanged,
            // that attribute stays and i moves past it. Example with attributes x and y: x is
            // taken and removed, y moves to slot 0 and is taken next.
            for (int length = attrs.getLength(); i < length; length = attrs.getLength()) {
                Attr attr = (Attr) attrs.item(i);
                oattrList.add(attr);
                attrs.removeNamedItemNS(attr.getNamespaceURI(), attr.getLocalName());
                if (attrs.getLength() == length) {
                    // removal didn't happen, move on to the next attribute
                    break;
                }
            }
        }
        attributesMap.add(new Pair(oelem, oattrList));

        return oattrList;
    }

    private List<Attr> getFromAttributesMap(Element oelem) {
        if (attributesMap == null) {
            return null;
        }
        for (Pair<Element, List<Attr>> pair : attributesMap) {
            // Matching is by node identity, not by name or equality of content.
            if (pair.first().isSameNode(oelem)) {
                return pair.second();
            }
        }
        return null;
    }

    private boolean hasAttributes(Element oelem) {
        return oelem.getAttributes() != null && oelem.getAttributes().getLength() > 0;
    }

    private boolean attributeConflict(Element oelem, Attr oattr) {
        return oelem.getAttributeNodeNS(oattr.getNamespaceURI(), oattr.getLocalName()) != null;
    }

    public void finalizeChanges() throws XQueryException {
        // transaction commit

        // clear index
        m_idIndex = null;

        // apply attribute changes
        applyAttributeChanges();
        // Clearing the map means the next update session starts with no held-back attributes.
        attributesMap = null;

        // normalize document - remove empty strings, combine adjacent text nodes
        normalizeText();
    }

    private void normalizeText() {
        // Normalization runs once per recorded root, so only trees reached from roots get merged
        // text.
        for (RootNode root : roots) {
            DomNodeIdentifier ni = root.getNode();
            if (ni.getKind() != Token.Kind.TEXT) { // skip text roots
                normalizeText(ni.getFirstNode());
            }
        }
    }

    /**
     * Walks the nodes with a cursor in order and removes empty text nodes. When a non-empty text
     * node n1 is directly followed by a text node, n1 is swapped for a fresh empty node. Each
     * following text node is appended to a buffer, skipping empty ones, and removed. The buffer
     * then becomes the new node's content. Example with texts "a" and "b" followed by an element:
     * "a" is replaced, "b" is appended and removed, and the new node ends as "ab".
     */
    private void normalizeText(Node node) {
        DomNodeCursor dnc = new DomNodeCursor(node);
        dnc.open();
        Node n1;
        Node n2;
        StringBuilder innerValue;
        n1 = getNextNode(dnc);
        while (n1 != null) {
            if (!DomTextToken.isText(n1)) {
                n1 = getNextNode(dnc);
                continue;
            }
            // The cursor is advanced before the empty node is removed, so the cursor never stands
            // on a detached node.
            if (isEmptyText((Text) n1)) {
                n2 = n1;
                n1 = getNextNode(dnc);
                n2.getParentNode().removeChild(n2); // n2 has been read already
                continue;
            }
            n2 = getNextNode(dnc);
            if (n2 == null) {
                break; // node void of siblings anyway
            }
            if (!DomTextToken.isText(n2)) {
                // skip over non-text nodes
                n1 = getNextNode(dnc);
                continue;
            }

            //   n1 is non-empty text followed by text n2, merge them

            innerValue = new StringBuilder();
            innerValue.append(n1.getNodeValue());

            // remove n1, insert empty node
            Text empty = ownerDoc.createTextNode("");
            // The replacement is inserted before n1 is removed so that it keeps n1's position
            // among the siblings.
            n1.getParentNode().insertBefore(empty, n1);
            n1.getParentNode().removeChild(n1);

            do {
                n1 = getNextNode(dnc);
                if (n1 == null) {
                    break;
                }
                if (!isEmptyText((Text) n2)) {
                    innerValue.append(n2.getNodeValue());
                }
                n2.getParentNode().removeChild(n2); // n2 has been read already
                n2 = n1;
            } while (n1 != null && DomTextToken.isText(n1));

            empty.setTextContent(innerValue.toString());
        }
        dnc.close();
    }

    /**
     * Document type and entity reference nodes are skipped, so normalizeText never sees them as
     * text or as separators.
     */
    private Node getNextNode(DomNodeCursor dnc) {
        Node node = null;
        do {
            node = dnc.getNext();
        } while (node != null && (node.getNodeType() == Node.DOCUMENT_TYPE_NODE || node.getNodeType() == Node.ENTITY_REFERENCE_NODE));
        return node;
    }

    private List<Node> convert(TokenIterator ti) throws XQueryException {
        // The converter is built once with the config's pass-through setting and reused for later
        // calls.
        if (converter == null) {
            converter = new TokensToDom(config.passThrough());
        }
        return converter.convertItems(ti, ownerDoc);
    }

    private Node getParent(Node node) {
        if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
            return ((Attr) node).getOwnerElement();
        } else {
            return node.getParentNode();
        }
    }

    /**
     * Returns the attributesMap entry the attribute was removed from. It returns null when the
     * attribute was removed from a live element or was found nowhere; replaceAttribute uses this
     * result to decide where the replacements go.
     */
    private Pair<Element, List<Attr>> deleteAttribute(Element parent, Attr node) {
        if (parent == null) { // might have already been removed
            return deleteInMap(node);
        } else if (parent.getAttributes() != null) {
            String localName = ((Attr) node).getLocalName();
            String nsUri = ((Attr) node).getNamespaceURI();
            parent.getAttributes().removeNamedItemNS(nsUri, localName);
        }
        return null;
    }

    private Pair<Element, List<Attr>> deleteInMap(Attr node) {
        if (attributesMap == null) {
            return null;
        }
        for (Pair<Element, List<Attr>> pair : attributesMap) {
            List<Attr> list = pair.second();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isSameNode(node)) {
                    list.remove(i);
                    return pair;
                }
            }
        }
        return null;
    }

    private void replaceAttribute(Element oelem, Attr oattr, List<Node> nodes) {
        Pair<Element, List<Attr>> deleted =
                deleteAttribute(oelem, oattr);
        // An ownerless attribute that is not held in the map has nowhere to receive replacements,
        // so they are dropped.
        if (oelem == null && deleted == null) {
            return;
        }
        // Replacements follow the old attribute: into its held-back list, into a new held-back
        // list on a clash, or straight onto the element.
        if (deleted != null) {
            List<Attr> target = deleted.second();
            for (Node onode : nodes) {
                target.add((Attr) onode);
            }
        } else if (attributesConflict(oelem, nodes)) {
            List<Attr> target = addToAttributesMap(oelem);
            for (Node onode : nodes) {
                target.add((Attr) onode);
            }
        } else {
            for (Node onode : nodes) {
                oelem.setAttributeNodeNS((Attr) onode);
            }
        }
    }

    private boolean attributesConflict(Element oelem, List<Node> nodes) {
        if (!hasAttributes(oelem)) {
            return false;
        }
        for (Node onode : nodes) {
            if (attributeConflict(oelem, (Attr) onode)) {
                return true;
            }
        }
        return false;
    }

    private void renameAttribute(Attr node, String namespaceURI, String localName, String qualifiedName) throws XQueryException {
        Element parent = (Element) getParent(node);
        if (parent != null) {
            // If the new name is already taken on the element, all of its attributes, this one
            // included, are moved into attributesMap first so the rename cannot clash in the DOM.
            if (parent.getAttributeNodeNS(namespaceURI, localName) != null) {
                addToAttributesMap(parent);
            }
        }
        if (ownerDoc.renameNode(node, namespaceURI, qualifiedName) != node) {
            throw XQuerySystemException.RENAME_DOM_CREATES_NEW_NODE.create();
        }
    }

    private void applyAttributeChanges() {
        if (attributesMap == null) {
            return;
        }
        // setAttributeNodeNS replaces any attribute with the same name, so within one list a later
        // entry wins over an earlier one.
        for (Pair<Element, List<Attr>> pair : attributesMap) {
            Element oelem = pair.first();
            for (Attr oattr : pair.second()) {
                oelem.setAttributeNodeNS(oattr);
            }
        }
    }

    public boolean isSameSource(MutableDataSource source) {
        if (!(source instanceof MutableDomDataSource)) {
            return false;
        }
        // Two sources match only when they wrap the same DOM document node.
        return ((MutableDomDataSource) source).ownerDoc.isSameNode(ownerDoc);
    }
}
