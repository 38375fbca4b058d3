package oracle.xml.xquery.tokens;

/**
 * Common supertype of node tokens; it gives each node an identifier, a nilled flag and its
 * auxiliary namespace bindings.
 */
public interface NodeToken extends Token {
   /**
    * Returns the ID of this token.
    * @return a <tt>Identifier</tt> representing the identifier of this token
    **/
   public Identifier getID();

   /**
    * Returns if this node token represents an element that is 'nilled'.
    * @return a <tt>BooleanToken</tt> for this token
    **/
   public BooleanToken getNilled();

   /**
    * Returns the auxiliary NamespaceBindings of this NodeToken
    * @return NamespaceBindings of this NodeToken
    */
   public NamespaceBindings getAuxNamespaces();
}
