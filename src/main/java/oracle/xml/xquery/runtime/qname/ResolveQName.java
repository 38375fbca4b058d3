/*
 * Resolves a lexical QName string against the in-scope namespaces of an element. The first
 * sub-iterator supplies the QName string, and the second is handed out as the element source. Each
 * namespace binding passed to map is added to the namespace context held by the QNameCast.
 * computeFinalValue then casts the string through that cast, so a prefix can only resolve against
 * bindings added before it runs.
 */
package oracle.xml.xquery.runtime.qname;

import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.typing.QNameCast;
import oracle.xml.xquery.tokens.NamespaceBinding;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

import org.apache.xmlbeans.XmlValidationError;

public final class ResolveQName extends InScopeNamespacesIterator
{
  private StringToken m_qname;
  private QNameCast m_cast;


    /**
     Constructs a new ResolveQName
     @param context  the parent Context at runtime
     @param staticContext  the Context at compile time
     @param subIters  the array of sub iterators inside this iterator
     */
    public ResolveQName(Context context,Context staticContext,
                        TokenIterator[] subIters)
    {
        super(context,staticContext,subIters);
    }


    protected final void init() throws XQueryException
    { 
      super.init();
      if (XQRL.DEBUG_RUNTIME) assertArity(2,2);
      // The cast and its namespace context are created on the first init only; later inits clear
      // the context so bindings from an earlier evaluation do not resolve prefixes in the next
      // one.
      if (m_cast == null) 
      {
        m_cast = new QNameCast(m_context.getSimpleXMLValidator(m_staticContext),
                               m_tokenFactory,
                               NamespaceContext.newInstance(null));
      }
      else
      {
        // reuse namespace context
        m_cast.getNamespaceContext().clear();
      }
      m_qname = null;
    }
    
    protected void deinit() throws XQueryException    
    {
        super.deinit();
        m_qname = null;  // cleanup
    }
   
    protected final boolean initParams() 
        throws XQueryException
    {
      // Only the first item of the first argument is read; an empty argument makes this return
      // false.
      m_qname = (StringToken)m_subIters[0].next();
      return (m_qname != null);
    }

    protected TokenIterator getElementSource() { return m_subIters[1]; }

    /**
     Does nothing but enter the namespace binding into the
       NamespaceContext
     @param binding  the in-scope namespace binding to add
     */
    protected Token map(NamespaceBinding binding) throws XQueryException {
      // Returning null means no token is produced per binding; the binding only feeds the later
      // cast.
      m_cast.getNamespaceContext().addNamespace(binding);
      return null;
    }
    
    protected Token computeFinalValue() throws XQueryException
    {
      try
      {
        return m_cast.cast(m_qname);
      }
      catch (XQueryException xe) 
      {
        Object attachment = xe.getAttachment();
        // Only a validation failure whose message starts with "Invalid QName value" is turned into
        // a lexical-value error carrying the input string.
        if (attachment instanceof XmlValidationError && 
            ((XmlValidationError)attachment).getMessage().startsWith("Invalid QName value"))
        {
          throw XQueryDynamicException.BAD_LEX_VAL.create(m_sourceLoc, m_qname.getStringValue());
        }
        else 
        {
          // Other cast failures are rethrown unchanged except for this iterator's source location.
          xe.setSourceLocation(m_sourceLoc);
          throw xe;
        }
      }
    }
    
}
