package oracle.xml.xquery.tokens;

import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Token that stands for another stream; readers are meant to go on with getSource instead of this
 * token.
 */
public interface GotoToken extends Token
{
   /**
    * Returns a stream to be interpreted in place of this.
    * @return a token stream
    **/
   public TokenIterator getSource();
}
