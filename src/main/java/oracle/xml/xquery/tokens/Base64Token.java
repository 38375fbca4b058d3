package oracle.xml.xquery.tokens;

/**
 * A token that represents a BASE64-encoded value.
 **/
public interface Base64Token extends AtomicToken
{
   /**
    * Returns the decoded bytes for this token.
    * @return an array of bytes (from the result of the base64 decoding
    *		algorithm)
    **/
   public byte [] getBase64Value();
}
