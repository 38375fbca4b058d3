/*
 * Base for Cast implementations. It holds the schema validator used for lexical conversions and
 * the token factory used to build results, and subclasses supply cast.
 */
package oracle.xml.xquery.runtime.typing;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.schema.SimpleXMLValidator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;

public abstract class AbstractCast implements Cast
{
  protected TokenFactory m_tokenFactory;
  protected SimpleXMLValidator m_validator;

  public AbstractCast( SimpleXMLValidator validator, TokenFactory tokenFactory )
  {
    m_tokenFactory = tokenFactory;
    m_validator = validator;
  }

  public abstract Token cast( Token token )
    throws XQueryException;

}
