package oracle.xml.xquery.tokens;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.common.BEA_ArrayTupleToken;
import oracle.xml.xquery.tokens.common.BEA_BeginTupleToken;
import oracle.xml.xquery.tokens.common.BEA_BufferTupleToken;
import oracle.xml.xquery.tokens.common.BEA_EndTupleToken;
import oracle.xml.xquery.tokens.common.BEA_FieldSeparatorToken;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * A simple singleton factory for the tuple tokens in this package.
 * @see ExtendedTokenFactory
 **/
public class BasicExtendedTokenFactory extends BasicTokenFactory
      implements ExtendedTokenFactory
{
   /**
    * The one shared factory; the constructor is protected, so callers go through this instance or
    * through a subclass.
    */
   public static final BasicExtendedTokenFactory INSTANCE =
	      new BasicExtendedTokenFactory();

   /**
    * An array tuple token.
    * @see ArrayTupleToken
    **/
   public ArrayTupleToken createArrayTuple(Token[] fields)
   {
      // Creation is delegated to the common token classes, so this factory holds no state of its
      // own.
      return BEA_ArrayTupleToken.create(fields);
   }

   /**
    * A begin functional tuple token.
    * @see BeginTupleToken
    **/
   public BeginTupleToken createBeginTuple()
   {
      return BEA_BeginTupleToken.create();
   }

   /**
    * A buffer tuple token.
    * @exception XQueryException
    * if reading the input stream raises an exception
    * @see BufferTupleToken
    **/
   public BufferTupleToken createBufferTuple(TokenIterator stream)
         throws XQueryException
   {
      // Reads the given stream while building the token, which is why this is the one factory
      // method that can throw.
      return BEA_BufferTupleToken.create(stream);
   }

   /**
    * An end tuple token.
    * @see EndTupleToken
    **/
   public EndTupleToken createEndTuple()
   {
      return BEA_EndTupleToken.create();
   }

   /**
    * A field separator token.
    * @see FieldSeparatorToken
    **/
   public FieldSeparatorToken createFieldSeparator()
   {
      return BEA_FieldSeparatorToken.create();
   }

   /**
    * Protected rather than private so subclasses can extend the factory while others use the
    * shared instance.
    */
   protected BasicExtendedTokenFactory() { }
}
