package oracle.xml.xquery.tokens.types;

import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;

/**
 * Maps a token to the XQueryType of its value: the type its type annotation names, as the static
 * context knows it (built-in or imported from a schema).
 */
public interface TokenTypeMapper {

    /**
     * The type of the token, or null when the type it is annotated with is not known.
     */
    XQueryType getXQueryType(Token token);
}
