// Stand-in for the XQJ API (JSR 225, javax.xml.xquery), written for this project: no build of the
// API can be had here. It declares what the project's XQJ implementation implements and calls.
package javax.xml.xquery;

/** The static context a query is compiled in, with the XQJ settings for running it. */
public interface XQStaticContext {
    String[] getNamespacePrefixes();

    String getNamespaceURI(String prefix) throws XQException;

    void declareNamespace(String prefix, String uri) throws XQException;

    String getDefaultElementTypeNamespace();

    void setDefaultElementTypeNamespace(String uri) throws XQException;

    String getDefaultFunctionNamespace();

    void setDefaultFunctionNamespace(String uri) throws XQException;

    XQItemType getContextItemStaticType();

    void setContextItemStaticType(XQItemType contextItemType) throws XQException;

    String getDefaultCollation();

    void setDefaultCollation(String uri) throws XQException;

    int getConstructionMode();

    void setConstructionMode(int mode) throws XQException;

    int getOrderingMode();

    void setOrderingMode(int mode) throws XQException;

    int getDefaultOrderForEmptySequences();

    void setDefaultOrderForEmptySequences(int order) throws XQException;

    int getBoundarySpacePolicy();

    void setBoundarySpacePolicy(int policy) throws XQException;

    int getCopyNamespacesModePreserve();

    void setCopyNamespacesModePreserve(int mode) throws XQException;

    int getCopyNamespacesModeInherit();

    void setCopyNamespacesModeInherit(int mode) throws XQException;

    String getBaseURI();

    void setBaseURI(String baseUri) throws XQException;

    int getBindingMode();

    void setBindingMode(int bindingMode) throws XQException;

    int getHoldability();

    void setHoldability(int holdability) throws XQException;

    int getQueryLanguageTypeAndVersion();

    void setQueryLanguageTypeAndVersion(int langtype) throws XQException;

    int getScrollability();

    void setScrollability(int scrollability) throws XQException;

    int getQueryTimeout();

    void setQueryTimeout(int seconds) throws XQException;
}
