// Stand-in for the XQJ API (JSR 225, javax.xml.xquery), written for this project: no build of the
// API can be had here. It declares what the project's XQJ implementation implements and calls.
package javax.xml.xquery;

import javax.xml.namespace.QName;

/** Constants of the XQJ API. */
public final class XQConstants {
    private XQConstants() {
    }

    /** The name under which the context item is bound. */
    public static final QName CONTEXT_ITEM = new QName("http://jcp.org/xqj/contextitem", "contextItem", "xqj");

    public static final int ORDERING_MODE_ORDERED = 1;
    public static final int ORDERING_MODE_UNORDERED = 2;
    public static final int DEFAULT_ORDER_FOR_EMPTY_SEQUENCES_GREATEST = 1;
    public static final int DEFAULT_ORDER_FOR_EMPTY_SEQUENCES_LEAST = 2;
    public static final int BOUNDARY_SPACE_PRESERVE = 1;
    public static final int BOUNDARY_SPACE_STRIP = 2;
    public static final int CONSTRUCTION_MODE_PRESERVE = 1;
    public static final int CONSTRUCTION_MODE_STRIP = 2;
    public static final int COPY_NAMESPACES_MODE_PRESERVE = 1;
    public static final int COPY_NAMESPACES_MODE_NO_PRESERVE = 2;
    public static final int COPY_NAMESPACES_MODE_INHERIT = 1;
    public static final int COPY_NAMESPACES_MODE_NO_INHERIT = 2;
    public static final int BINDING_MODE_IMMEDIATE = 0;
    public static final int BINDING_MODE_DEFERRED = 1;
    public static final int HOLDTYPE_HOLD_CURSORS_OVER_COMMIT = 1;
    public static final int HOLDTYPE_CLOSE_CURSORS_AT_COMMIT = 2;
    public static final int SCROLLTYPE_FORWARD_ONLY = 1;
    public static final int SCROLLTYPE_SCROLLABLE = 2;
    public static final int LANGTYPE_XQUERY = 1;
    public static final int LANGTYPE_XQUERYX = 2;
}
