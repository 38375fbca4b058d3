package oracle.xml.xquery.tokens;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * A token that represents a complete XML instance in memory
 * and allows for updates on that XML instance
 **/
public interface FullNodeToken extends NodeToken
{
   /**
    * Returns an iterator over the tokens contained inside this token.
    * @param allowModification whether the returned source may be modified
    * @return an iterator over the items in the sequence this
    * token represents.
    **/
	 public TokenIterator getSource(boolean allowModification);

   /**
    * Returns the size of this token in bytes.
    * @return the size of this token
    * @exception XQueryException if the size cannot be determined
    **/
   public int getSize()
         throws XQueryException;
   
   /**
    * Kind of the begin token this full node stands for; Kind.getEffectiveKind uses it in place of
    * FULL_NODE.
    */
   public short getBeginKind ();
   
   /**
    * Identifier of that begin token.
    */
   public Identifier getBeginID ();

   /**
    * Name of the node this full node stands for.
    */
   public QualifiedName getQName();
}
