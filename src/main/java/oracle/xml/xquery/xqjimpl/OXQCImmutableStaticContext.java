package oracle.xml.xquery.xqjimpl;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQSequenceType;

import oracle.xml.xquery.OXQEntityKind;
import oracle.xml.xquery.OXQEntityResolver;
import oracle.xml.xquery.OXQOptions;
import oracle.xml.xquery.xdbc.Context;

/**
 * <p>Java Bean wrapper for Static Context.</p>
 * 
 * <p>This class wraps an XQuery static context; every mutating
 * operation throws {@link UnsupportedOperationException}.</p>
 */
public class OXQCImmutableStaticContext extends OXQCStaticContext
{
   /**
    * Create a context with the specified delegate.
    * @param context
    */
   public OXQCImmutableStaticContext(final Context context)
   {
      // The false flag is passed on to OXQCStaticContext; its meaning is defined there.
      super(context, false);
   }

   /**
    * Unsupported operation --- this is immutable
    * @param prefix
    * @param uri
    * @throws javax.xml.xquery.XQException
    */
   @Override
   public void declareNamespace(String prefix, String uri)
           throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param baseURI
    * @throws javax.xml.xquery.XQException
    */
   @Override
   public void setBaseURI(String baseURI) throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param moduleURI
    * @throws javax.xml.xquery.XQException
    */
   @Override
   public void setModuleURI(String moduleURI) throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param bindingMode
    * @throws javax.xml.xquery.XQException
    */
   @Override
   public void setBindingMode(int bindingMode) throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param policy
    * @throws javax.xml.xquery.XQException
    */
   @Override
   public void setBoundarySpacePolicy(int policy) throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param constructionMode
    * @throws javax.xml.xquery.XQException
    */
   @Override
   public void setConstructionMode(int constructionMode) throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param type
    * @throws javax.xml.xquery.XQException
    */
   @Override
   public void setContextItemStaticType(XQItemType type) throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param copyNamespacesModeInherit
    * @throws javax.xml.xquery.XQException
    */
   @Override
   public void setCopyNamespacesModeInherit(int copyNamespacesModeInherit)
           throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param copyNamespacesModePreserve
    * @throws javax.xml.xquery.XQException
    */
   @Override
   public void setCopyNamespacesModePreserve(int copyNamespacesModePreserve)
           throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param defaultCollation
    * @throws javax.xml.xquery.XQException
    */
   @Override
   public void setDefaultCollation(String defaultCollation)
           throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param defaultElementTypeNamespace
    * @throws javax.xml.xquery.XQException
    */
   @Override
   public void setDefaultElementTypeNamespace(String defaultElementTypeNamespace)
           throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param defaultFunctionNamespace
    * @throws javax.xml.xquery.XQException
    */
   @Override
   public void setDefaultFunctionNamespace(String defaultFunctionNamespace)
           throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param orderEmpty
    * @throws javax.xml.xquery.XQException
    */
   @Override
   public void setDefaultOrderForEmptySequences(int orderEmpty)
           throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param holdability
    * @throws javax.xml.xquery.XQException
    */
   @Override
   public void setHoldability(int holdability) throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param orderingMode
    * @throws javax.xml.xquery.XQException
    */
   @Override
   public void setOrderingMode(int orderingMode) throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param languageTypeAndVersion
    * @throws javax.xml.xquery.XQException
    */
   @Override
   public void setQueryLanguageTypeAndVersion(int languageTypeAndVersion)
           throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param timeout
    * @throws javax.xml.xquery.XQException
    */
   @Override
   public void setQueryTimeout(int timeout) throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param scrollability
    * @throws javax.xml.xquery.XQException
    */
   @Override
   public void setScrollability(int scrollability) throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * This one declares no XQException. Like every setter here it always throws
    * UnsupportedOperationException.
    */
   @Override
   public void setProcessingMode(int mode)
   {
       throw new UnsupportedOperationException();
   }

    @Override
    public void setBindingTypeCheckMode(int bindingTypeCheckMode)
            throws XQException
    {
      throw new UnsupportedOperationException();
    }

   /**
    * Declarations are refused, so the static context cannot grow imports, variables or functions
    * through this wrapper.
    */
   @Override
   public void declareImport(final OXQEntityKind entityKind,
                             final String namespace,
                             final String... locationUris)
   {
      throw new UnsupportedOperationException();
   }

   @Override
   public void declareVariable(final QName qname, final XQSequenceType type) throws XQException
   {
      throw new UnsupportedOperationException();
   }

   @Override
   public void declareFunction(
           final QName functionQName,
           final XQSequenceType[] params,
           final XQSequenceType outputType,
           final OXQOptions options) throws XQException
   {
      throw new UnsupportedOperationException();
   }

   @Override
   public void setEntityResolver(final OXQEntityResolver entityResolver)
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Returns underlying XDK xquery Context
    */
   public Context getContext()
   {
      // Exposes the mutable underlying context, so anyone holding it can still change what this
      // wrapper reports.
      return context;
   }
}
