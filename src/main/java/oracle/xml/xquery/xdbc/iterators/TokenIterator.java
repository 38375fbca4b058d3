/*
 * Token stream that adds an open check, look-ahead with hasNext and peekNext, skipping by node or
 * by item, and a name to TokenSource's open, next and close.
 */
package oracle.xml.xquery.xdbc.iterators;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.Token;

/**
 * Represents a stream of tokens.
 *
 */
public interface TokenIterator extends TokenSource {
	@Override
	void open() throws XQueryException;

	boolean isOpen();

	@Override
	Token next() throws XQueryException;

	boolean hasNext() throws XQueryException;

	/**
	 * Returns the next token without consuming it, so the following next call returns the same
	 * token.
	 */
	Token peekNext() throws XQueryException;

	void skipToNextNode() throws XQueryException;

	void skipItems( long count ) throws XQueryException;

	@Override
	void close() throws XQueryException;

	void setName( String name );

	String getName();

}
