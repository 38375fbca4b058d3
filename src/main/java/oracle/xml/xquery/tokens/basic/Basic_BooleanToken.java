/*
 * Wraps an xs:boolean value. When no type profile is given, create returns one of two shared
 * instances, TRUE or FALSE. When a profile is given, it builds a Derived token that also keeps
 * that profile and reports the type name taken from it.
 */
package oracle.xml.xquery.tokens.basic;

import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.common.BEA_BooleanToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.xdbc.Context;

public class Basic_BooleanToken extends BEA_BooleanToken {
    private final boolean m_value;

    @Override
    public final boolean getBooleanValue() {
        return m_value;
    }

    /**
     * Calls without a profile allocate nothing and return a shared constant, so two such tokens
     * with the same value are the same object. Each call with a profile allocates a new Derived.
     */
    public static BooleanToken create(boolean v, XQueryTypeProfile tp) {
        if (tp==null)
            return v?TRUE:FALSE;
        else
            return new Derived(v, tp);
    }

    private Basic_BooleanToken(boolean v) { m_value = v; }

    private static final class Derived extends Basic_BooleanToken {
        private final XQueryTypeProfile m_typeProfile;

        Derived(boolean v, XQueryTypeProfile tp) {
            super(v);
            m_typeProfile = tp;
        }
        
        public QNameToken getTypeQName() {
            return getTypeProfile().getTypeQName();
        }
        
        public XQueryTypeProfile getTypeProfile() {
            return m_typeProfile;
        }


        /**
         * Looks the type up by name in the context's type manager on every call.
         */
        public XQueryType getXQueryType(Context context) {
            return context.getTypeManager().findType(getTypeQName());
        }
    }

    /**
     * These constants are built through the private constructor, so they are plain tokens with no
     * type profile.
     */
    public static final BooleanToken TRUE = new Basic_BooleanToken(true);
    public static final BooleanToken FALSE = new Basic_BooleanToken(false);

}
