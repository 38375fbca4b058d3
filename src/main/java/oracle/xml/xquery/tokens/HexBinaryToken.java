package oracle.xml.xquery.tokens;

/**
 * Atomic token whose value is the hex-decoded bytes.
 */
public interface HexBinaryToken extends AtomicToken
{
   /**
    * Returns the decoded bytes for this token.
    * @return an array of bytes (from result of hex decoding)
    **/
   public byte [] getHexBinaryValue();
}
