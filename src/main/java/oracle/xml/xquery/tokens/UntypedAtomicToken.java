/*
 * Atomic token type exposing an untyped value as a string, a length, and a char array.
 */
package oracle.xml.xquery.tokens;

public interface UntypedAtomicToken extends AtomicToken {
    public String getStringValue();

    public int getLength();
    
    public char[] getUntypedAtomicValue();
}
