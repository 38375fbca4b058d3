/*
 * Reports fixed XQJ capabilities for one connection. Each query first checks that the connection
 * is still open and throws XQJ-0617 once it is closed, then returns a constant. The exceptions are
 * wasCreatedFromJDBCConnection and isUserDefinedXMLSchemaTypeSupported, which depend on whether
 * the connection is an OXQDConnection.
 */
package oracle.xml.xquery.xqjimpl;

import java.util.HashSet;
import java.util.Set;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQMetaData;

final class OXQCMetaData implements XQMetaData
{
   /**
    * The connection these answers describe; it is checked for closure on every call but never
    * changed.
    */
   private final XQConnection connection; 
   
   OXQCMetaData( XQConnection connection)
   {
      this.connection = connection;
   }

    // Interface methods ------------------------------------------------------
    public int getProductMajorVersion() throws XQException
    {
        doCxnChecks();
        return 1;
    }

    public int getProductMinorVersion() throws XQException
    {
        doCxnChecks();
        return 0;
    }

    public String getProductName() throws XQException
    {
        doCxnChecks();
        return "xqj";
    }

    public String getProductVersion() throws XQException
    {
        doCxnChecks();
        return "1.0";
    }

    public int getXQJMajorVersion() throws XQException
    {
        doCxnChecks();
        return 0;
    }

    public int getXQJMinorVersion() throws XQException
    {
        doCxnChecks();
        return 0;
    }

    public String getXQJVersion() throws XQException
    {
        doCxnChecks();
        return "1.0";
    }

    public boolean isReadOnly() throws XQException
    {
        doCxnChecks();
        return true;
    }

    public boolean isXQueryXSupported() throws XQException
    {
        doCxnChecks();
        return false;
    }

    public boolean isTransactionSupported() throws XQException
    {
        doCxnChecks();
        return false;
    }

    public boolean isStaticTypingFeatureSupported() throws XQException
    {
        doCxnChecks();
        return false;
    }

    public boolean isSchemaImportFeatureSupported() throws XQException
    {
        doCxnChecks();
        return true;
    }

    public boolean isSchemaValidationFeatureSupported() throws XQException
    {
        doCxnChecks();
        return true;
    }

    public boolean isFullAxisFeatureSupported() throws XQException
    {
        doCxnChecks();
        return true;
    }

    public boolean isModuleFeatureSupported() throws XQException
    {
        doCxnChecks();
        return true;
    }

   public boolean isSerializationFeatureSupported() throws XQException
   {
      doCxnChecks();
      return true;
   }

   public boolean isStaticTypingExtensionsSupported() throws XQException
   {
      doCxnChecks();
      return false;
   }

   public String getUserName() throws XQException
   {
      doCxnChecks();
      return null;
   }

   public int getMaxExpressionLength() throws XQException
   {
      doCxnChecks();
      // Both length limits report 0 rather than a concrete size.
      return 0;
   }

   public int getMaxUserNameLength() throws XQException
   {
      doCxnChecks();
      return 0;
   }

   public boolean wasCreatedFromJDBCConnection() throws XQException
   {
      doCxnChecks();
      // True only when the connection is the OXQDConnection subtype; any other XQConnection gives
      // false.
      return connection instanceof OXQDConnection;
   }

   public boolean isXQueryEncodingDeclSupported() throws XQException
   {
      doCxnChecks();
      return false;
   }

   public Set getSupportedXQueryEncodings() throws XQException
   {
      doCxnChecks();
      // A fresh empty set on each call, in line with isXQueryEncodingSupported answering false for
      // every non-null name.
      return new HashSet();
   }

   public boolean isXQueryEncodingSupported(String encoding)
           throws XQException
   {
      // The null check runs before doCxnChecks, so a null encoding on a closed connection reports
      // XQJ-0654 rather than XQJ-0617.
      if (encoding == null)
               throw new XQException(OXQCConnection.getMesg().getMessage0("XQJ-0654"));
      doCxnChecks();
      return false;
   }

   public boolean isUserDefinedXMLSchemaTypeSupported() throws XQException
   {
      doCxnChecks();
      // The exact opposite of wasCreatedFromJDBCConnection: user-defined schema types are reported
      // only for connections that are not OXQDConnection.
      return !(connection instanceof OXQDConnection);
   }

   private void doCxnChecks() throws XQException
   {
      // Shared guard for every query method; it only throws and returns nothing.
      if (connection.isClosed())
          throw OXQCUtils.createXQException("XQJ-0617");
   }

}
