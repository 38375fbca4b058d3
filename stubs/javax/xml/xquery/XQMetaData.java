// Stand-in for the XQJ API (JSR 225, javax.xml.xquery), written for this project: no build of the
// API can be had here. It declares what the project's XQJ implementation implements and calls.
package javax.xml.xquery;

import java.util.Set;

/** What the engine behind a connection is and supports. */
public interface XQMetaData {
    int getProductMajorVersion() throws XQException;

    int getProductMinorVersion() throws XQException;

    String getProductName() throws XQException;

    String getProductVersion() throws XQException;

    int getXQJMajorVersion() throws XQException;

    int getXQJMinorVersion() throws XQException;

    String getXQJVersion() throws XQException;

    boolean isReadOnly() throws XQException;

    boolean isXQueryXSupported() throws XQException;

    boolean isTransactionSupported() throws XQException;

    boolean isStaticTypingFeatureSupported() throws XQException;

    boolean isSchemaImportFeatureSupported() throws XQException;

    boolean isSchemaValidationFeatureSupported() throws XQException;

    boolean isFullAxisFeatureSupported() throws XQException;

    boolean isModuleFeatureSupported() throws XQException;

    boolean isSerializationFeatureSupported() throws XQException;

    boolean isStaticTypingExtensionsSupported() throws XQException;

    String getUserName() throws XQException;

    int getMaxExpressionLength() throws XQException;

    int getMaxUserNameLength() throws XQException;

    boolean wasCreatedFromJDBCConnection() throws XQException;

    boolean isXQueryEncodingDeclSupported() throws XQException;

    Set getSupportedXQueryEncodings() throws XQException;

    boolean isXQueryEncodingSupported(String encoding) throws XQException;

    boolean isUserDefinedXMLSchemaTypeSupported() throws XQException;
}
