package oracle.xml.xquery.tokens.common;

import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.UntypedAtomicToken;
import oracle.xml.xquery.tokens.basic.Basic_UntypedAtomicToken;

/*
 * Text token whose content is only materialized when needed.
 *
 * The inherited content field starts out empty; the lexical representation of
 * the wrapped atomic value is created on the first call to getContent().
 */
public final class BEA_LazyTextToken extends BEA_TextToken.UTATextTokenWithId implements TextToken
{
  public static TextToken create(AtomicToken nonTextContent, Identifier id) {
    return new BEA_LazyTextToken(nonTextContent, id);
  }
  @Override
  public UntypedAtomicToken getContent() {
	// The content is built once from the wrapped value's serialized form and then cached. This is
	// not synchronized, so concurrent first calls may each build it.
	if (m_content == null)
		m_content = Basic_UntypedAtomicToken.create(m_nonTextContent.serialize());
	return m_content;
  }
  private BEA_LazyTextToken(final AtomicToken nonTextContent, final Identifier id) {
    // The superclass gets null content, so reading the inherited field directly before
    // getContent() sees null.
    super((UntypedAtomicToken) null, id);
    m_nonTextContent = nonTextContent;
  }
  private final AtomicToken m_nonTextContent;  
}
