/*
 * The constructor consumes the source completely. The first prefix items stay in a memory buffer,
 * and anything after them is written through a DiskResidentStreamManager. Every open restarts from
 * the memory prefix. fetchNext switches to a disk read iterator once the prefix is exhausted and
 * does so at most once per pass, so the sequence can be replayed by reopening.
 */
package oracle.xml.xquery.runtime.join;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.DiskResidentStreamManager;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.runtime.util.TokenIteratorFileKeeper;
import oracle.xml.xquery.runtime.util.UnopenableTokenIterator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Consumes a given TokenIterator and flushes the tokens to disk
 * Remembers the first prefix items in memory if they are available
 */
public class SpillableTokenIterator extends GenericIterator  {
   
    private boolean m_hasDiskTokens;
    private boolean m_readingDisk;
    
    private TokenIterator m_iter;
    private DiskResidentStreamManager m_manager;
    private TokenIteratorFileKeeper m_keeper; 
    private TokenBuffer m_prefixCache;
    private int m_prefixSize;

    /**
     * The prefix is counted in items, not tokens. With prefix 0 everything after the source is
     * opened goes to disk. The source is opened here only if it is not already open.
     */
    public SpillableTokenIterator(TokenIterator iterator, Context runtimeContext, Context staticContext, TokenFactory tokenFactory, int prefix, XQuerySourceLocation location) throws XQueryException{
        m_manager = new DiskResidentStreamManager(runtimeContext, staticContext);
        m_manager.setTokenFactory(tokenFactory);
        m_manager.setSourceLocation(location);
        m_prefixSize = prefix;
        m_name = iterator.getName();
        
        m_prefixCache = new TokenBuffer();
        
        if (!iterator.isOpen()) iterator.open();
        ItemIterator it = new ItemIterator();
        for (int i = 0 ; i < m_prefixSize ; i++) {
            if (!iterator.hasNext()) break;
            it.bind(iterator);
            it.open();
            while (it.hasNext()) {
                m_prefixCache.add(it.next());
            }
            it.close();
        }
        // A disk file is written only when items remain after the prefix; otherwise m_keeper stays
        // null and getFilePath returns null.
        m_hasDiskTokens = iterator.hasNext();
        if (m_hasDiskTokens) {
            m_keeper = m_manager.writeIterator(UnopenableTokenIterator.wrap(iterator),
                                               new XQueryType[0],
                                               "BlockedJoin");
        }
    }

    public String getFilePath() {
        return m_keeper == null ? null : m_keeper.toString();
    }

    public void open() throws XQueryException {
        // Reopening in the middle of a disk pass closes the disk iterator first; reading always
        // resumes from the start of the memory prefix.
        if (m_readingDisk) m_iter.close();
        m_iter = m_prefixCache.iterator();
        m_iter.open();
        m_readingDisk = false;
        super.open();
    }

    public void close() throws XQueryException {
        if (m_readingDisk) {
            m_iter.close();
            m_readingDisk = false;
        }
        super.close();
    }

    public Token fetchNext() throws XQueryException {
        Token t = m_iter.next();
        if (t != null) return t;
        // The switch to disk happens only once per pass. Each pass asks the manager for a new read
        // iterator over the same kept file.
        if (m_hasDiskTokens && !m_readingDisk) {
            m_readingDisk = true;
            m_iter = m_manager.readIterator(m_keeper);
            m_iter.open();
            // m_readingDisk stays true after this, so later calls keep reading from the disk
            // iterator until it returns null.
            return m_iter.next();
        }
        return null;
    }

    public TokenIterator clone(CloningContext cloningContext) throws CloneNotSupportedException {
        throw new CloneNotSupportedException("");
    }
}
