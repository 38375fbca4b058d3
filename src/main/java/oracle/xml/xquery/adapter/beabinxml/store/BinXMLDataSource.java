package oracle.xml.xquery.adapter.beabinxml.store;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.adapter.beabinxml.TokenByteReader;
import oracle.xml.xquery.adapter.beabinxml.TokenByteWriter;
import oracle.xml.xquery.adapter.beabinxml.util.BinaryStore;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryRuntimeSystemException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.store.AbstractDataSource;
import oracle.xml.xquery.store.DataSourceIdManager;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * An implementation of a DataSource that persists to a flat store based on a
 * byte representation of an XML document.
 */
public class BinXMLDataSource extends AbstractDataSource {

    /**
     * An iterator over a sequence of top level nodes in a BinXMLDataSource
     */
    private class InstanceIterator extends GenericIterator {
        /**
         * 0 is the first top level item; close sets it to -1.
         */
        long position;

        /**
         * @see oracle.xml.xquery.iterators.TokenIterator#open()
         */
        public void open() throws XQueryException {
            super.open();
            // Each open restarts from the first stored item.
            position = 0;
        }

        /**
         * @see oracle.xml.xquery.iterators.TokenIterator#close()
         */
        public void close() throws XQueryException {
            super.close();
            position = -1;
        }

        /**
         * @see oracle.xml.xquery.xdbc.iterators.TokenIterator#clone(oracle.xml.xquery.runtime.util.CloningContext)
         */
        public TokenIterator clone(CloningContext cc)
                throws CloneNotSupportedException {
            // The position is tied to one reader walk, so cloning is refused.
            throw new CloneNotSupportedException();
        }

        /**
         * @see oracle.xml.xquery.iterators.GenericIterator#fetchNext()
         */
        protected Token fetchNext() throws XQueryException {
            // Null from getItem, for NONE or a position the reader rejects, ends the iteration.
            Token next = getItem(position, true);
            if (next == null)
                return null;
            // Advances past the whole item, so children are not returned as top level items.
            position = reader.getNextItemPosition(position);
            return next;
        }
    }

    /**
     * Shared factory for end events, which carry no position.
     */
    static final TokenFactory TF = BasicTokenFactory.INSTANCE;
    BinaryStore store;
    TokenByteReader reader;
    TokenByteWriter writer;

    /**
     * Creates a new DataSource with the given BinaryStore.
     * 
     * @param instanceStore The underlying store for this document's structure
     * @param id the data source ID manager.
     * @param nodeId the node ID of this data source. This is the global id
     *            assigned by the data source ID manager.
     * @throws XQueryException
     */

    public BinXMLDataSource(BinaryStore instanceStore,
            DataSourceIdManager id, int nodeId) throws XQueryException {
        super(id, nodeId);
        this.store = instanceStore;
        // The reader shares the writer's dictionary so names written by the writer can be decoded
        // when read back.
        this.writer = TokenByteWriter.createIndexedWriter(instanceStore);
        reader = TokenByteReader.createIndexedReader(instanceStore, writer
                .getDictionary());
    }

    public BinXMLDataSource(BinaryStore instanceStore,
            DataSourceIdManager id) throws XQueryException {
        // Requests a fresh ID, so this data source is not bound to a URI.
        this(instanceStore, id, id.create());
    }


    public void close() throws XQueryException {
        super.close();
        try {
            // Clearing the store releases its contents; reader and writer are dropped so later use
            // fails rather than reading cleared data.
            store.clear();
            writer = null;
            reader = null;
        } catch (IOException e) {
            throw XQueryDynamicException.GET_RSRC_ERROR.create(e);
        }
    }

    /**
     * Add a node into the updateable DataSource.
     * 
     * @param node The token iterator that represents this node.
     * @return An interface which is used to refer to this node. This is also
     *         the returned data type of addNode.
     */
    public NodeToken addNode(TokenIterator node) throws XQueryException {
        // The cast fails if the iterator starts with an atomic value.
        return (NodeToken) addItem(node);
    }

    /**
     * Adds a top level item into the DataSource. Can be either a node or an
     * atomic value.
     * 
     * @throws XQueryDynamicException if anything goes wrong with the store
     * @return a token representing the added item.
     */
    public Token addItem(TokenIterator item) throws XQueryException {
        // Appends always go to the end, so positions of earlier items stay valid.
        long pos = writer.endPosition();
        writer.position(pos);
        writer.append(item);
        // Reads back at the starting offset, so the token returned refers to the first item just
        // written.
        return getItem(pos, true);
    }

    /**
     * Adds a top level sequence into the DataSource. Can contain both nodes and
     * atomic values.
     * 
     * @throws XQueryDynamicException if anything goes wrong with the store
     */
    public void addSequence(TokenIterator seq) throws XQueryException {
        long pos = writer.endPosition();
        writer.position(pos);
        // Nothing is returned; reach the items through getIterator.
        writer.append(seq);
    }
    
    public TokenByteReader getReader(){
        return reader;
    }

    public TokenIterator getIterator() {
        return new InstanceIterator();
    }


    /*
     * Returns the token stored at the given position, or null if there is
     * none. When full is set, begin tokens are returned as full node tokens.
     */
    public Token getItem(long pos, boolean full) throws XQueryException {
        // NONE and positions the reader rejects both give null, which callers use as end of data.
        if (pos == BinXMLIdentifier.NONE || ! reader.position(pos))
            return null;
        switch (reader.getTokKind()) {
        case Token.Kind.BEGIN_ATTRIBUTE:
            // With full set, begin kinds become full node tokens covering the subtree; otherwise a
            // bare begin event.
            if (full)
                return new BinXMLFullNodeToken(this, pos);
            else
                return new BinXMLBeginAttributeToken(this, pos);

        case Token.Kind.BEGIN_DOCUMENT:
            if (full)
                return new BinXMLFullNodeToken(this, pos);
            else
                return new BinXMLBeginDocumentToken(this, pos);

        case Token.Kind.BEGIN_ELEMENT:
            if (full)
                return new BinXMLFullNodeToken(this, pos);
            else
                return new BinXMLBeginElementToken(this, pos);

        case Token.Kind.END_ATTRIBUTE:
            // End events share factory tokens and keep no position.
            return TF.createEndAttribute();
        case Token.Kind.END_DOCUMENT:
            return TF.createEndDocument();
        case Token.Kind.END_ELEMENT:
            return TF.createEndElement();
        case Token.Kind.TEXT:
            return new BinXMLTextToken(this, pos);
        case Token.Kind.COMMENT:
            return new BinXMLCommentToken(this, pos);
        case Token.Kind.NAMESPACE:
            // Namespace tokens are never handed out on their own; reaching one here is an error.
            throw new IllegalStateException();
        case Token.Kind.PI:
            return new BinXMLPIToken(this, pos);
        }
        // Any kind not listed is treated as an atomic value at the current position.
        return reader.createAtomicToken();
    }

    /**
     * Return the NodeToken associated with this identifier.
     */
    public NodeToken getNode(Identifier id) throws XQueryException {
        // The identifier must come from a BinXML data source; others fail the cast.
        return ((BinXMLIdentifier) id).asFullNodeToken();
    }

    /**
     * Return an identifier which points to the first child of a data source, if
     * it is available. Returns null if the node is not a document or element,
     * or if it has no child nodes.
     */
    public BinXMLIdentifier getFirstChild(Identifier id)
            throws XQueryException {
        long pos = ((BinXMLIdentifier) id).getPosition();
        reader.position(pos);
        // return null if not a document or element.
        if (reader.getTokKind() != Token.Kind.BEGIN_DOCUMENT
                && reader.getTokKind() != Token.Kind.BEGIN_ELEMENT)
            return null;
        // get the second token
        short kind = reader.nextToken();
        // Walks past namespaces and attributes, which come before children in the stream.
        long position = reader.getCurrentTokenPosition();
        // skip namespaces and attributes
        while (kind == Token.Kind.BEGIN_ATTRIBUTE
                || kind == Token.Kind.NAMESPACE) {
            position = reader.getNextItemPosition(position);
            reader.position(position);
            kind = reader.getTokKind();
        }
        // An end right after the attributes means no children.
        if (Token.Kind.isEnd(kind))
            return null;
        return (BinXMLIdentifier) getItem(reader.getCurrentTokenPosition(), true);
    }
    
    /**
     * Return an identifier of the parent node, if the node, identified by the
     * identifier, has a parent. Returns null if no such node exists.
     */
    public BinXMLIdentifier getParent(Identifier id) {
        // The reader-level exception is wrapped unchecked, since this method declares none.
        long pos = ((BinXMLIdentifier) id).getPosition();
        try {
            reader.position(pos);
        } catch (XQueryException e) {
            throw new XQueryRuntimeSystemException(e);
        }
        long parentPosition = reader.getParentPosition();
        // Top level items have NONE as parent.
        if (parentPosition == BinXMLIdentifier.NONE)
            return null;
        try {
            return (BinXMLIdentifier) getItem(parentPosition, true);
        } catch (XQueryException e) {
            throw new XQueryRuntimeSystemException(e);
        }
    }

    public BinXMLIdentifier getNextSibling(Identifier id) throws XQueryException {
        long pos = ((BinXMLIdentifier) id).getPosition();
        reader.position(pos);
        if (Token.Kind.isBegin(reader.getTokKind())) {
            // if we're at a begin, seek to our end and then pull node to get
            // next sibling.
            long end = reader.getNextItemPosition(pos);
            if (end == BinXMLIdentifier.NONE){
                return null;
            }
            reader.position(end);
        } else {
            // skip past the simple tokens
            while (true) {
                // Skips a run of simple tokens, so adjacent atomic values count as one item.
                short k = reader.nextToken();
                if (Token.Kind.isSimple(k)) {
                    // while atomic
                } else {
                    break;
                }
            }
        }
        // Zero, an end, or an attribute after the current node means there is no next sibling
        // among children.
        if (!Token.Kind.isEnd(reader.getTokKind())
                && reader.getTokKind() != Token.Kind.UNKNOWN
                && reader.getTokKind() != Token.Kind.BEGIN_ATTRIBUTE) {
            return (BinXMLIdentifier) getItem(reader.getCurrentTokenPosition(), true);
        }
        // presumably no next sibling, or end of doc.
        return null;
    }

    /**
     * Return an identifier of the previous sibling of an identified node, if
     * possible. Returns null if no such item exists.
     */
    public BinXMLIdentifier getPreviousSibling(Identifier id)
            throws XQueryException {

        BinXMLIdentifier bid = (BinXMLIdentifier) id;
        BinXMLIdentifier parent = getParent(bid);
        if (parent == null) {
            // we have no parent
            return null;
        }
        // Walks forward from the first child, as siblings are only linked forward; cost grows with
        // the preceding sibling count.
        BinXMLIdentifier iden = getFirstChild(parent);
        BinXMLIdentifier next = null;
        // A first child of null makes getNextSibling fail the cast, so this needs a parent with
        // children.
        while ((next = getNextSibling(iden)) != null) {
            if (next.equals(bid)) {
                return iden;
            }
            iden = next;
        }

        return null;
    }

    /**
     * Return a list containing identifiers of the attributes of an identified
     * node, in stored order. Returns null if the node is not an element.
     */
    public List<Identifier> getAttributes(Identifier id) throws XQueryException {
        long pos = ((BinXMLIdentifier) id).getPosition();
        reader.position(pos);
        if (reader.getTokKind() != Token.Kind.BEGIN_ELEMENT)
            return null;
        // skip namespace declarations
        while (reader.nextToken() == Token.Kind.NAMESPACE)
            continue;

        List<Identifier> result = new ArrayList<Identifier>();
        // Stops at the first non-attribute token, which starts children or is the element end.
        while (reader.getTokKind() == Token.Kind.BEGIN_ATTRIBUTE) {
            result.add((Identifier)getItem(reader.getCurrentTokenPosition(), true));
            long next = reader.getNextItemPosition(reader
                    .getCurrentTokenPosition());
            // no next sibling
            if (next == BinXMLIdentifier.NONE)
                    break;
            reader.position(next);
        }
        return result;
    }

}
