/*
 * Text node tokens in two forms: one wraps an UntypedAtomicToken and one wraps any CharSequence,
 * and each has a subclass that adds a node Identifier. The outer class fixes what every text node
 * shares: kind TEXT, the untypedAtomic type, no nilled flag or auxiliary namespaces, and equality
 * and hashing through getContent(). Both forms answer charAt, length and subSequence by forwarding
 * to their underlying characters.
 */
package oracle.xml.xquery.tokens.common;

import oracle.xml.xquery.schema.XMLSchemaType;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NamespaceBindings;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.UntypedAtomicToken;
import oracle.xml.xquery.tokens.basic.Basic_UntypedAtomicToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;

public abstract class BEA_TextToken implements TextToken {

  public static class UTATextToken extends BEA_TextToken {

    protected UntypedAtomicToken m_content;

    public UTATextToken(UntypedAtomicToken c) {
      m_content = c;
    }

    public char charAt(int p1) {
      // Every character call re-reads getStringValue() from the wrapped token, so index bounds and
      // exceptions follow that string.
      return getContent().getStringValue().charAt(p1);
    }

    public int length() {
      return getContent().getStringValue().length();
    }

    public CharSequence subSequence(int p1, int p2) {
      return getContent().getStringValue().subSequence(p1, p2);
    }

    @Override
    public String toString() {
      return getContent().getStringValue();
    }

    @Override
    public UntypedAtomicToken getContent() {
      return m_content;
    }

    public Token materialize() {
      // Swaps the wrapped token for its materialized form and returns this same text token.
      m_content = (UntypedAtomicToken)getContent().materialize();
      return this;
    }

  }

  public static class UTATextTokenWithId extends UTATextToken {

    protected final Identifier m_id;

    public UTATextTokenWithId(UntypedAtomicToken content, Identifier id) {
      super(content);
      m_id = id;
    }

    public Identifier getID() {
      return m_id;
    }

  }

  public static class CharSequenceTextToken extends BEA_TextToken {

    /**
     * Holds the reference as given, so later changes to a mutable sequence show through this
     * token.
     */
    protected final CharSequence m_content;

    public CharSequenceTextToken(CharSequence c) {
      m_content = c;
    }

    public char charAt(int p1) {
      return m_content.charAt(p1);
    }

    public int length() {
      return m_content.length();
    }

    public CharSequence subSequence(int p1, int p2) {
      return m_content.subSequence(p1, p2);
    }

    @Override
    public String toString() {
      return m_content.toString();
    }

    @Override
    public UntypedAtomicToken getContent() {
      // Builds a new untyped-atomic wrapper on every call, so equals and hashCode, which both call
      // getContent(), allocate each time.
      return Basic_UntypedAtomicToken.create(m_content);
    }

    public Token materialize() {
      // Returns this unchanged, because the wrapped CharSequence has nothing to materialize here.
      return this;
    }

  }

  public static class CharSequenceTextTokenWithId extends CharSequenceTextToken {

    protected final Identifier m_id;

    public CharSequenceTextTokenWithId(CharSequence c, Identifier id) {
      super(c);
      m_id = id;
    }

    public Identifier getID() {
      return m_id;
    }

  }

  public final XQueryTypeProfile getTypeProfile() {
    return XQueryType.UNTYPEDATOMIC.profile();
  }

  public QNameToken getTypeQName() {
    return XMLSchemaType.UNTYPEDATOMIC;
  }

  /**
   * The plain forms carry no identifier; only the WithId subclasses return one.
   */
  public Identifier getID() {
    return null;
  }

  public final BooleanToken getNilled() {
    return null;
  }

  public final NamespaceBindings getAuxNamespaces() {
    return null;
  }

  public final short getKind() {
    return Token.Kind.TEXT;
  }

  public final int hashCode() {
    // Depends only on the content token, so text nodes with different identifiers but the same
    // content hash alike and are equal.
    return getContent().hashCode() + 1;
  }

  public final boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (other instanceof Token && ((Token)other).getKind() == getKind()) {
      TextToken t = (TextToken)other;
      // The kind check means a text node never equals an untyped-atomic token, even one with the
      // same characters.
      return getContent().equals(t.getContent());
    }
    return false;
  }

}
