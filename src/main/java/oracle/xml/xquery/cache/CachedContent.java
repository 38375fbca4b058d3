/*
 * Holds a cached result as a byte array plus a time-to-live. One constructor serializes a token
 * iterator through TokenByteWriter and starts with UNDEFINED_TTL; the other copies the given bytes
 * and takes the given TTL. getIterator builds a fresh token iterator from the bytes on each call,
 * so one entry can be read many times.
 */
package oracle.xml.xquery.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.channels.ClosedByInterruptException;

import oracle.xml.xquery.adapter.beabinxml.TokenByteWriter;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.streams.Materializer;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

// container abstraction for entry with associated ttl. 
public class CachedContent  {
	private final byte[] m_content;
	private long m_ttl;

	public CachedContent(TokenIterator iterator) throws XQueryException {
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    TokenByteWriter.createStreamWriter(out).append(iterator); 
	    m_content = out.toByteArray();
	    m_ttl = Cache.UNDEFINED_TTL;
	}
	
	public CachedContent(byte[] content, long ttl) {
	    // Copying keeps later changes to the caller's array out of the cache. A null array throws
	    // NullPointerException here.
	    m_content = new byte[content.length];
        System.arraycopy(content, 0, m_content, 0, content.length);
	    m_ttl = ttl;
	}
	
	/**
	 * @return a token iterator representing this instance
	 * @throws XQueryException
	 */
	public TokenIterator getIterator(Context ctx, Context revalidationContext, 
	                                 TokenFactory tokenFactory) throws XQueryException {
        try {
            
            return Materializer.createTokenIterator(ctx, revalidationContext, tokenFactory,
                        new ByteArrayInputStream(m_content));
            
        } catch (ClosedByInterruptException e) {
            // An interrupt while reading becomes the runtime interrupt error. This catch must come
            // first because ClosedByInterruptException is itself an IOException.
            throw XQuerySystemException.RT_INTERRUPT.create(e);
        } catch (IOException e) {
            throw XQuerySystemException.UNEXPECTED.create(e);
        }
	}

	public byte[] getBinary() {
		// Returns the internal array itself, so writes through it change the cached content.
		return m_content;
	}

    public long getTTL() {
        return m_ttl;
    }

    public void setTTL(int ttl) {
        this.m_ttl = ttl;
    }
	
}
