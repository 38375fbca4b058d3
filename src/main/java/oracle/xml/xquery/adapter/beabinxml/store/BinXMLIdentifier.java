/*
 * Base class for node tokens that refer to a node by its byte position in a BinXMLDataSource.
 * Subclasses read node properties through positionReader, which moves the data source's single
 * shared reader to this token's position before each read. Equality, hashing and ordering depend
 * only on the data source and the position, so two token objects made for the same node compare
 * equal. The getters here return null for properties a node kind lacks, and subclasses override
 * them where the kind has the property.
 */
package oracle.xml.xquery.adapter.beabinxml.store;

import oracle.xml.xquery.adapter.beabinxml.TokenByteReader;
import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryRuntimeSystemException;
import oracle.xml.xquery.store.DataSource;
import oracle.xml.xquery.store.DataSourceIdManager;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryTypeProfile;

/**
 * An identifier into a BinXML data source.
 */
public abstract class BinXMLIdentifier implements Identifier, NodeToken {

    /**
     * Sentinel for "no position": the data source returns null for it, and the reader reports it
     * when there is no next item or parent.
     */
    public static final int NONE = -1;

    BinXMLDataSource ds;
    long position;

    public BinXMLIdentifier(BinXMLDataSource ds, long position) {
        this.position = position;
        this.ds = ds;
    }

    public final Identifier getID() {
        return this;
    }

    public final Token materialize() {
        return this;
    }

    protected abstract NodeToken asFullNodeToken();

    /**
     * The reader is shared, so this discards any position a caller set earlier; read from it at
     * once. The checked exception is rethrown unchecked because the getters cannot declare it.
     */
    protected TokenByteReader positionReader() {
        try {
            ds.getReader().position(position);
            return ds.getReader();
        } catch (XQueryException e) {
            throw new XQueryRuntimeSystemException(e);
        }
    }

    public int compareTo(Identifier id) {
        // cross document compare!
        int result = DataSourceIdManager.compareDataSources(this, id);
        if (result != 0)
            return result;
        // Within one data source, order is storage position, e.g. positions 10 and 40 give -30, so
        // the node at 10 sorts first.
        return getLocalValue() - id.getLocalValue();
    }

    public final boolean equals(Object o) {
        if (o instanceof BinXMLIdentifier) {
            BinXMLIdentifier bid = (BinXMLIdentifier) o;
            return (DataSourceIdManager.compareDataSources(this, bid) == 0)
                    && (bid.getLocalValue() == this.getLocalValue());
        }
        return false;
    }

    public final int hashCode() {
        return ds.getId() ^ getLocalValue();
    }

    public DataSource getDataSource() {
        return ds;
    }

    /** local value is the position in the tape. */
    public int getLocalValue() {
        // The tape position is narrowed to int for identity and ordering.
        return (int) position;
    }

    public BooleanToken getNilled() {
        return null;
    }

    public NamespaceContext getAuxNamespaces() {
        return null;
    }

    public QNameToken getTypeQName() {
        return null;
    }

    public XQueryTypeProfile getTypeProfile() {
        return null;
    }

    public long getPosition(){
        return position;
    }
    
    public String toString(){
        String rawKind = Kind.getName(getKind());
        return "[BINARY " + rawKind + " " + position + "]";
    }
}
