/*
 * Contract for converting one atomic token to a target type; the cast classes here implement it
 * through AbstractCast.
 */
package oracle.xml.xquery.runtime.typing;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.Token;

public interface Cast
{

  /** Casts an atomic token */
  public Token cast( Token token )
    throws XQueryException;
}
