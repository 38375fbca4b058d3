/*
 * Push-style validator contract: callers feed tokens with giveToken, read results back with
 * hasToken and getToken, and choose STRICT or LAX with setValidationMode.
 */
package oracle.xml.xquery.schema;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.Token;

public interface XMLValidator
{

    public static enum ValidationMode
    {
        STRICT, LAX;
    }

    public void giveToken(Token token) throws XQueryException;

    public Token getToken();

    public boolean hasToken();

    public boolean flushTokens() throws XQueryException;

    public void setValidationMode(ValidationMode mode);

}
