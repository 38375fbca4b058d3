package oracle.xml.xquery.tokens;

/**
 * A token that represents an array tuple, which is a functional tuple
 * optimized for the case that the number of fields is known.
 * @see ExtendedTokenFactory#createArrayTuple(Token[])
 **/
public interface ArrayTupleToken extends Token
{
   /**
    * Returns the number of fields in this array tuple.
    * @return the size of this array tuple
    * @see #getItem(int)
    **/
   public int getArity();

   /**
    * Returns the field at a particular index.
    * @param index the index of the desired field; <code>0 &le; index
    * &lt; {@linkplain #getArity()}</code>
    * @return the token for that field
    * @see #getArity()
    **/
   public Token getItem(int index);

   /**
    * Returns an array of the tokens representing the contents of this
    * array tuple.
    * @return an array of tokens.
    **/
   public Token[] getTokens();
}
