package oracle.xml.xquery.update.xxdm;

import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * <p>The <tt>XAttributeToken</tt> class extends the regular Token with update operations.</p>
 */
public interface XAttributeToken extends XToken
{
    /**
     * A <code>Token</code> may have a <code>QName</code>. If the <code>Token</code> doesn't have a <code>QName</code>
     * <code>null</code> is returned.
     *
     * @return an instance of <code>QName</code>
     *         or <code>null</code> if the calling <code>Token</code> has no <code>QName</code>
     */
    public QNameToken getQName();

    /** Returns an iterator of all typed values of attributes.
     * @return an iterator of all typed values of attributes.
     */
    public TokenIterator getTypedValue();
}
