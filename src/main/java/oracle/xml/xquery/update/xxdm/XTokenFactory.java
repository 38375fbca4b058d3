package oracle.xml.xquery.update.xxdm;

import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.ExtendedTokenFactory;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryTypeProfile;

/**
 * <tt>XTokenFactory</tt> extends the <tt>ExtendedTokenFactory</tt> with
 * create methods for the X tokens.
 */
public interface XTokenFactory extends ExtendedTokenFactory
{
    /**
     * Creates an XAtomicToken.
     * @return the newly created token.
     */
    XAtomicToken createXAtomic(AtomicToken atomic, int updateKind);

    /**
     * Creates an XAttributeToken.
     * @return the newly created token.
     */
    XAttributeToken createXAttribute(QNameToken name,
                                     XQueryTypeProfile typeProfile,
                                     TokenBuffer typedValue,
                                     int updateKind);

    /**
     * Creates an XElementToken.
     * @return the newly created token.
     */
    XElementToken createXElement(QNameToken name,
                                 XQueryTypeProfile typeProfile,
                                 TokenBuffer attributes,
                                 TokenBuffer children,
                                 TokenBuffer typedValue,
                                 int updateKind);

    /**
     * Creates an XElementToken.
     * @return the newly created token.
     */
    XElementToken createXElement(QNameToken name,
                                 XQueryTypeProfile typeProfile,
                                 TokenBuffer attributes,
                                 TokenBuffer children,
                                 TokenBuffer typedValue,
                                 int updateKind,
                                 XAtomicToken nilled);
}
