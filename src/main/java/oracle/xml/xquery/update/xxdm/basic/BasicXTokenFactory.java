/*
 * Creates the basic update tokens behind the XTokenFactory interface, on top of the ordinary token
 * creation inherited from BasicExtendedTokenFactory. Callers normally use the shared INSTANCE.
 * Each create method simply constructs the matching basic token, passing arguments through
 * unchanged. The six-argument createXElement fills in a default nilled flag, an unchanged atomic
 * false built with the inherited createBoolean, and then delegates to the seven-argument form, so
 * both paths go through the same null check on the flag and the same element constructor.
 */
package oracle.xml.xquery.update.xxdm.basic;

import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BasicExtendedTokenFactory;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.update.xxdm.XAtomicToken;
import oracle.xml.xquery.update.xxdm.XAttributeToken;
import oracle.xml.xquery.update.xxdm.XElementToken;
import oracle.xml.xquery.update.xxdm.XToken;
import oracle.xml.xquery.update.xxdm.XTokenFactory;

/**
 * Basic implementation of an XTokenFactory.
 */
public class BasicXTokenFactory extends BasicExtendedTokenFactory
         implements XTokenFactory
{
    /**
     * Shared instance; the class declares no constructor, so the implicit public one still allows
     * further instances.
     */
    public static final BasicXTokenFactory INSTANCE = new BasicXTokenFactory();

    /**
     * Creates an XAtomicToken.
     * @return the newly created token.
     */
    public XAtomicToken createXAtomic(AtomicToken atomic, int updateKind)
   {
       // The atomic value is not checked here; a null value is kept and toString then omits it.
       return new BasicXAtomicToken(atomic, updateKind);
   }

    /**
     * Creates an XAttributeToken.
     * @return the newly created token.
     */
    public XAttributeToken createXAttribute(QNameToken name,
                                            XQueryTypeProfile typeProfile,
                                            TokenBuffer typedValue,
                                            int updateKind)
    {
        // Name and type profile must be non-null; the named-node constructor checks this only when
        // assertions are enabled.
        return new BasicXAttributeToken(name, typeProfile, typedValue, updateKind);
    }

    /**
     * Creates an XElementToken.
     * @return the newly created token.
     */
    public XElementToken createXElement(QNameToken name,
                                        XQueryTypeProfile typeProfile,
                                        TokenBuffer attributes,
                                        TokenBuffer children,
                                        TokenBuffer typedValue,
                                        int updateKind)
    {
        // Builds a fresh false flag marked UpdateKind.NONE on each call, so elements created
        // without an explicit flag report themselves as not nilled.
        return createXElement(name, typeProfile, attributes, children, typedValue, updateKind
            , createXAtomic(createBoolean(false), XToken.UpdateKind.NONE)
        );
    }

    /**
     * Creates an XElementToken.
     * @return the newly created token.
     */
    public XElementToken createXElement(QNameToken name,
                                        XQueryTypeProfile typeProfile,
                                        TokenBuffer attributes,
                                        TokenBuffer children,
                                        TokenBuffer typedValue,
                                        int updateKind,
                                        XAtomicToken nilled)
    {
        // Checked here and again in the element constructor; both checks are assertions, so with
        // assertions disabled a null is stored and getNilled returns null.
        assert nilled != null;
        return new BasicXElementToken(name, typeProfile, attributes, children, typedValue, updateKind, nilled);
    }

}
