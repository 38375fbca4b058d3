package oracle.xml.xquery.tokens;

import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * A functional tuple buffered in a sequence.
 **/
public interface BufferTupleToken extends Token
{
   /**
    * Returns an iterator over the streams of tokens in this buffered tuple.
    * @return an iterator over the items in the tuple.
    **/
   public TokenIterator getStream();
}
