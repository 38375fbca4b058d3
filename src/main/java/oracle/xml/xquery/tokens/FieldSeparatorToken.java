package oracle.xml.xquery.tokens;

/**
 * A token used internally to separate the fields of a buffered functional tuple.
 **/
public interface FieldSeparatorToken extends Token
{
}
