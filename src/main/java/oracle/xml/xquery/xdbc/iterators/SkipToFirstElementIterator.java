package oracle.xml.xquery.xdbc.iterators;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;

/**
* This iterator will skip tokens until it encounters the first
* begin element token, such as <a>. Once this token is found, it is returned
* and all subsequent tokens are also returned until the matching end
* element token, such as </a> is found. Once that token is returned, the stream
* of tokens is terminated.
*/
public class SkipToFirstElementIterator extends DefaultTokenIterator {
	/**
	 * True until the first element start has been found.
	 */
	private boolean skip;
	private final String m_value;
	private final TokenIterator m_iter;
	 // keep track of how far we are in the stream with the number of pair tokens seen
	private int numOfPairTokens;


	public SkipToFirstElementIterator( TokenIterator iter, String value ) {
		m_iter = iter;
		m_value = value;
	}

	@Override
	protected void onOpen() throws XQueryException {
		skip = true;
		numOfPairTokens = 0;
		m_iter.open();
	}

	@Override
	protected void onClose() throws XQueryException {
		m_iter.close();
	}

	@Override
	protected Token fetchNext() throws XQueryException {
		// the first element has already been returned in full
		if ( numOfPairTokens < 0 ) {
			return null;
		}
		Token t = null;
		while ( true ) {
			t = m_iter.next();
			if ( skip ) {
				// while skipping, if we reach the end of the stream then
				//  throw an exception
				if ( t == null ) {
					String value = m_value;
					// Long values are cut to 10 characters plus "..." in the message; values up to
					// 13 characters are shown whole.
					if ( value.length() > 13 ) {
						value = value.substring( 0, 10 ) + "...";
					}
					throw XQueryTypeException.BAD_VAL_FOR_TYPE.create( value, XQueryType.ANYELEMENT );
				}

				short kind = t.getKind();
				// a begin element token, or a full node token that begins an element
				if ( kind == Token.Kind.BEGIN_ELEMENT || kind == Token.Kind.FULL_NODE &&
						( ( FullNodeToken )t ).getBeginKind() == Token.Kind.BEGIN_ELEMENT ) {
					// we found our start element
					skip = false;
				} else {
					continue;
				}
			}
			break;
		}
		// if we reach the end of the stream, then return
		if ( t == null ) {
			return null;
		}

		// otherwise get the token, increment or decrement numOfPairTokens depending on it's kind
		//  and return it the token back
		if ( Token.Kind.isBegin( t ) ) {
			// The first element's own begin token counts too, so its matching end brings the count
			// back to zero.
			numOfPairTokens++;
		} else if ( Token.Kind.isEnd( t ) ) {
			numOfPairTokens--;
		}

		// once the element's end tag is returned, terminate the stream
		if ( numOfPairTokens == 0 ) {
			// Marks the stream as finished so that the next call returns null.
			numOfPairTokens = -1;
		}

		return t;
	}
}
