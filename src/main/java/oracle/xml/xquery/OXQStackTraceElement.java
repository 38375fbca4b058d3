package oracle.xml.xquery;

import javax.xml.xquery.XQStackTraceElement;
import javax.xml.xquery.XQStaticContext;

/**
 * Extensions of an {@link XQStackTraceElement}: module location and static context.
 */
public interface OXQStackTraceElement {
    /**
     * The standard XQJ stack trace element that this object extends.
     */
    XQStackTraceElement getXQView();

    String getModuleLocationURI();

    XQStaticContext getStaticContext();
}
