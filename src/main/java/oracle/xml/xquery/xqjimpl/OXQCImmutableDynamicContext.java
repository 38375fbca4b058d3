package oracle.xml.xquery.xqjimpl;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.TimeZone;

import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Source;
import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQDynamicContext;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQSequence;

import oracle.xml.scalable.PageManager;
import oracle.xml.xquery.OXQDebugListener;
import oracle.xml.xquery.OXQDynamicContext;
import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.tokens.URIToken;
import oracle.xml.xquery.xdbc.Context;

import org.w3c.dom.Node;

/**
 * <p>Java Bean wrapper for Dynamic Context.</p>
 * 
 * <p>This class wraps an immutable XQuery context; every mutating
 * operation throws {@link UnsupportedOperationException}.</p>
 */
public class OXQCImmutableDynamicContext extends OXQCViewAccessor<OXQDynamicContext>
    implements XQDynamicContext
{
  /**
   * The context "proxied" by this wrapper.
   */
  Context context;

  /**
   * The context is held, not copied, so the getters read its current state; a null context makes
   * every getter throw NullPointerException.
   */
  public OXQCImmutableDynamicContext(Context context)
  {
      this.context = context;
  }

  /**
   * Get the implicit timezone "proxied" by this wrapper.
   * @return Implicit timezone
   */
  @Override
  public TimeZone getImplicitTimeZone() throws XQException
  {
      // Reads straight through to the wrapped context, so a change made to that context elsewhere
      // shows up here.
      return context.getImplicitTimeZone();
  }

  /**
   * Package-private: it is reached through the OXQDynamicContext view, not through the XQJ
   * interface.
   */
  String getDefaultCollection() throws XQException
  {
      final URIToken defaultCollectionURI = context.getDefaultCollectionURI();
      // A context with no default collection yields null instead of throwing.
      return defaultCollectionURI == null ? null : defaultCollectionURI.getURIValue();
  }

   Object getUserExtension() throws XQException
   {
      return context.getProductExtension();
   }

   /**
    * Package-private and reached through the view. The context holds the bridge, so the cast fails
    * with ClassCastException if any other listener type was stored.
    */
   OXQDebugListener getDebugListener() throws XQException
   {
       final OXQCDebugListenerBridge listener = (OXQCDebugListenerBridge) context.getDebugListener();
       // Hands back the user's own listener, not the bridge, so callers get the object they
       // registered.
       return listener == null ? null : listener.getUserListener();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param varName
    * @param value
    * @param type
    * @throws javax.xml.xquery.XQException
    */
   @Override
   public void bindAtomicValue(QName varName, String value, XQItemType type)
           throws XQException
   {
      // Every bind and set method here throws an unchecked UnsupportedOperationException, not
      // XQException, so callers catching only XQException will not catch it.
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param varName
    * @param value
    * @param type
    * @throws javax.xml.xquery.XQException
    */
   @Override
   public void bindBoolean(QName varName, boolean value, XQItemType type)
           throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param varName
    * @param value
    * @param type
    * @throws javax.xml.xquery.XQException
    */
   @Override
   public void bindByte(QName varName, byte value, XQItemType type)
           throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param varName
    * @param value
    * @param type
    * @throws javax.xml.xquery.XQException
    */
   @Override
   public void bindDocument(QName varName, XMLStreamReader value,
           XQItemType type) throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param varName
    * @param value
    * @param type
    * @throws javax.xml.xquery.XQException
    */
   @Override
   public void bindDocument(QName varName, Source value, XQItemType type)
           throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param varName
    * @param value
    * @param baseURI
    * @param type
    * @throws javax.xml.xquery.XQException
    */
   @Override
   public void bindDocument(QName varName, String value, String baseURI,
           XQItemType type) throws XQException
   {
      throw new UnsupportedOperationException();
   }

  /**
    * Unsupported operation --- this is immutable
    * @param varName
    * @param value
    * @param baseURI
    * @param type
    * @throws javax.xml.xquery.XQException
    */
   @Override
   public void bindDocument(QName varName, Reader value, String baseURI,
           XQItemType type) throws XQException
   {
      throw new UnsupportedOperationException();
   }

  /**
    * Unsupported operation --- this is immutable
    * @param varName
    * @param value
    * @param baseURI
    * @param type
    * @throws javax.xml.xquery.XQException
    */
   @Override
   public void bindDocument(QName varName, InputStream value, String baseURI,
           XQItemType type) throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param varName
    * @param value
    * @param type
    * @throws javax.xml.xquery.XQException
    */
   @Override
   public void bindDouble(QName varName, double value, XQItemType type)
           throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param varName
    * @param value
    * @param type
    * @throws javax.xml.xquery.XQException
    */
   @Override
   public void bindFloat(QName varName, float value, XQItemType type)
           throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param varName
    * @param value
    * @param type
    * @throws javax.xml.xquery.XQException
    */
   @Override
   public void bindInt(QName varName, int value, XQItemType type)
           throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param varName
    * @param value
    * @throws javax.xml.xquery.XQException
    */
   @Override
   public void bindItem(QName varName, XQItem value) throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param varName
    * @param value
    * @param type
    * @throws javax.xml.xquery.XQException
    */
   @Override
   public void bindLong(QName varName, long value, XQItemType type)
           throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param varName
    * @param value
    * @param type
    * @throws javax.xml.xquery.XQException
    */
   @Override
   public void bindNode(QName varName, Node value, XQItemType type)
           throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param varName
    * @param value
    * @param type
    * @throws javax.xml.xquery.XQException
    */
   @Override
   public void bindObject(QName varName, Object value, XQItemType type)
           throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param varName
    * @param value
    * @throws javax.xml.xquery.XQException
    */
   @Override
   public void bindSequence(QName varName, XQSequence value) throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param varName
    * @param value
    * @param type
    * @throws javax.xml.xquery.XQException
    */
   @Override
   public void bindShort(QName varName, short value, XQItemType type)
           throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param varName
    * @param value
    * @param type
    * @throws javax.xml.xquery.XQException
    */
   @Override
   public void bindString(QName varName, String value, XQItemType type)
           throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param implicitTimezone
    * @throws javax.xml.xquery.XQException
    */
    @Override
   public void setImplicitTimeZone(TimeZone implicitTimezone)
           throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param uri
    * @throws javax.xml.xquery.XQException
    */
   void setDefaultCollection(String uri) throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param value
    * @throws javax.xml.xquery.XQException
    */
   void setUserExtension(Object value) throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param varName
    * @param value
    * @param type
    * @throws javax.xml.xquery.XQException
    */
   void bindBigDecimal(QName varName, BigDecimal value, XQItemType type)
           throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param varName
    * @param value
    * @param type
    * @throws javax.xml.xquery.XQException
    */
   void bindBigInteger(QName varName, BigInteger value, XQItemType type)
           throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param varName
    * @param value
    * @param type
    * @throws javax.xml.xquery.XQException
    */
   void bindBinary(QName varName, byte[] value, XQItemType type)
           throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param varName
    * @param value
    * @param type
    * @throws javax.xml.xquery.XQException
    */
   void bindCalendar(QName varName, XMLGregorianCalendar value,
           XQItemType type) throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param varName
    * @param value
    * @param type
    * @throws javax.xml.xquery.XQException
    */
   void bindDocument(QName varName, OXQEntity value, XQItemType type)
   		throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param varName
    * @param value
    * @param type
    * @throws javax.xml.xquery.XQException
    */
   void bindDuration(QName varName, Duration value, XQItemType type)
           throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param varName
    * @param value
    * @param type
    * @throws javax.xml.xquery.XQException
    */
   void bindQName(QName varName, QName value, XQItemType type)
           throws XQException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Unsupported operation --- this is immutable
    * @param listener
    * @throws javax.xml.xquery.XQException
    */
    void setDebugListener(OXQDebugListener listener) throws XQException
   {
      throw new UnsupportedOperationException();
   }
   
    /**
     * @see oracle.xml.xquery.OXQDynamicContext#setPageManager(oracle.xml.scalable.PageManager)
     */
    public void setPageManager(PageManager pagemgr)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * @see oracle.xml.xquery.OXQDynamicContext#getPageManager()
     */
    public PageManager getPageManager()
    {
        return context.getPageManager();
    }
   /**
    * Returns value for property connection.
    * @return the connection
    */
   XQConnection getConnection()
   {
      return context.getXQConnection();
   }
   
   /**
    * Returns underlying XDK xquery Context
    */
   public Context getContext()
   {
      return context;
   }

    /**
     * Final, so subclasses cannot turn this into a working unbind.
     */
    public final void unbindAllExternalVariablesAndContextItem()
            throws XQException {
        throw new UnsupportedOperationException();
    }

    /**
     * Supplies the OXQDynamicContext face of this wrapper; each of its members forwards to the
     * outer instance.
     */
    @Override
    protected OXQImmutableDynamicContextView createOXQView() {
        return new OXQImmutableDynamicContextView();
    }

    /**
     * Inner (non-static) class: every view is tied to the enclosing wrapper and shares its
     * context.
     */
    class OXQImmutableDynamicContextView implements OXQDynamicContext {
        @Override
        public OXQCImmutableDynamicContext getXQView() {
            return OXQCImmutableDynamicContext.this;
        }

        @Override
        public XQConnection getConnection() throws XQException {
            // Forwarding keeps both faces consistent: mutators throw here too, and getters read
            // the same context.
            return getXQView().getConnection();
        }

        @Override
        public void setDefaultCollection(String uri) throws XQException {
            getXQView().setDefaultCollection(uri);
        }

        @Override
        public String getDefaultCollection() throws XQException {
            return getXQView().getDefaultCollection();
        }

        @Override
        public void setUserExtension(Object value) throws XQException {
            getXQView().setUserExtension(value);
        }

        @Override
        public Object getUserExtension() throws XQException {
            return getXQView().getUserExtension();
        }

        @Override
        public void bindBigDecimal(QName varName, BigDecimal value,
                XQItemType type)
                throws XQException {
            getXQView().bindBigDecimal(varName, value, type);
        }

        @Override
        public void bindBigInteger(QName varName, BigInteger value,
                XQItemType type)
                throws XQException {
            getXQView().bindBigInteger(varName, value, type);
        }

        @Override
        public void bindBinary(QName varName, byte[] value,
                XQItemType type)
                throws XQException {
            getXQView().bindBinary(varName, value, type);
        }

        @Override
        public void bindCalendar(QName varName, XMLGregorianCalendar value,
                XQItemType type)
                throws XQException {
            getXQView().bindCalendar(varName, value, type);
        }

        @Override
        public void bindDocument(QName varName, OXQEntity value,
                XQItemType type)
                throws XQException {
            getXQView().bindDocument(varName, value, type);
        }

        @Override
        public void bindDuration(QName varName, Duration value,
                XQItemType type)
                throws XQException {
            getXQView().bindDuration(varName, value, type);
        }

        @Override
        public void bindQName(QName varName, QName value,
                XQItemType type)
                throws XQException {
            getXQView().bindQName(varName, value, type);
        }

        @Override
        public void setDebugListener(OXQDebugListener oxqStartListener)
                throws XQException {
            getXQView().setDebugListener(oxqStartListener);
        }

        @Override
        public OXQDebugListener getDebugListener() throws XQException {
            return getXQView().getDebugListener();
        }

        @Override
        public void setPageManager(PageManager pagemgr)
                throws XQException {
            getXQView().setPageManager(pagemgr);
        }

        @Override
        public PageManager getPageManager() throws XQException {
            return getXQView().getPageManager();
        }

        @Override
        public void setUpdateMode(int mode) throws XQException {
            // Throws directly, since the outer class has no setUpdateMode to forward to.
            throw new UnsupportedOperationException();
        }

        @Override
        public int getUpdateMode() {
            // Derived from the context flag: 2 when non-XDM updates are enabled, 1 otherwise. This
            // value is never stored.
            return context.getEnableNonXDMUpdates() ? 2
                    : 1;
        }

        /**
         * Forwards to the final outer method, which always throws.
         */
        @Override
        public final void unbindAllExternalVariablesAndContextItem()
                throws XQException
        {
            getXQView().unbindAllExternalVariablesAndContextItem();
        }
    }
}
