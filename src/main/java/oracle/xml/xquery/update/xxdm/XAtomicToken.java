package oracle.xml.xquery.update.xxdm;

import oracle.xml.xquery.tokens.AtomicToken;

/**
 * <p>The <tt>XAtomicToken</tt> class extends the regular Token with update operations.</p>
 */
public interface XAtomicToken extends XToken
{
    /** Returns the content.
     *  @return the contents
     */
    AtomicToken getValue();
}
