package oracle.xml.xquery.xdbc.iterators;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.Token;

/**
 * Provides a base interface for classes that can be iterated over to get a stream of Tokens.
 *
 */
public interface TokenSource {
	/**
	 * Must be called before next(); close() ends use of the source.
	 */
	void open() throws XQueryException;

	/**
	 * Returns null when the source has no more tokens.
	 */
	Token next() throws XQueryException;

	void close() throws XQueryException;
}
