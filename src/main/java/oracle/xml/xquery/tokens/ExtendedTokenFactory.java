package oracle.xml.xquery.tokens;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * A factory that can create tokens for functional tuples.
 * @see ArrayTupleToken
 * @see BufferTupleToken
 * @see BeginTupleToken
 * @see EndTupleToken
 * @see FieldSeparatorToken
 * @see BasicExtendedTokenFactory
 **/

public interface ExtendedTokenFactory extends TokenFactory
{
   /**
    * Creates an array tuple token.
    * @param fields the fields of the tuple, each of which must be a
    * valid token
    * @return an array tuple token containing the given fields
    * @see ArrayTupleToken
    **/
   public ArrayTupleToken createArrayTuple(Token[] fields);

   /**
    * Creates a begin functional tuple token.
    * @return a begin functional tuple token
    * @see BeginTupleToken
    **/
   public BeginTupleToken createBeginTuple();

   /**
    * Creates a buffer tuple token.
    * @param stream the tokens that make up all the fields of the tuple
    * @return a buffer tuple token representing the contents of the
    * tuple
    * @exception XQueryException if reading the stream raises an exception
    * @see BufferTupleToken
    **/
   public BufferTupleToken createBufferTuple(TokenIterator stream)
         throws XQueryException;

   /**
    * Creates an end functional tuple token.
    * @return an end functional tuple token
    * @see EndTupleToken
    **/
   public EndTupleToken createEndTuple();

   /**
    * Creates a field separator token.
    * @return a field separator token
    * @see FieldSeparatorToken
    **/
   public FieldSeparatorToken createFieldSeparator();
}
