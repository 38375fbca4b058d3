package oracle.xml.xquery;

import javax.xml.namespace.QName;

import oracle.xml.xquery.util.Namespace;

/**
 * Constants of the extension API.
 */
public final class OXQConstants {
    /**
     * Private because the class only holds constants and is never instantiated.
     */
    private OXQConstants() {
    }

    /**
     * Stands for any name: the variable names returned by
     * {@link OXQStaticContext#getVariableNames()} include it when undeclared variables may be used.
     */
    public static final QName ANY_NAME = new QName(Namespace.XDK_XQUERY.uri(), "any-name", Namespace.XDK_XQUERY.prefix());
}
