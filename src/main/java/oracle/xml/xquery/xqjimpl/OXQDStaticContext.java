package oracle.xml.xquery.xqjimpl;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.xquery.XQConstants;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQStaticContext;

import oracle.xml.xquery.xqjimpl.xqjdbinfrastructure.OXQDUtils;
import oracle.xml.xquery.xqjimpl.xqjdbinfrastructure.OXQDXQueryHelper;

/**
 * Holds the XQJ static context settings for a connection; clone() gives an independent copy of the
 * namespace map and string settings, so changes to a clone do not reach the original.
 */
public class OXQDStaticContext implements XQStaticContext, Cloneable 
{

  /**
   * Each int setting is checked against its XQConstants values by its setter, except that the
   * language type also takes any value of zero or less.
   */
  private int holdability,scrollability,langTypeAndVersion,bindingMode;

  private XQItemType contextItemStaticType;
  // The msg instance which contains the error messages.
  private XQJMesg    msg;

  // Not part of the XQJ specification but used to keep track of
  // namespaces that are/are not added to the static context.
  private HashMap namespaces;

  // These are not part of the XQJ specification but used here to keep
  // track of constructor-like settings in the static context.
  private String  defElemTypeNS,defFuncNS,defaultColl;
  /**
   * These three stay zero until setToXDBConnection runs, because the constructor does not set
   * them.
   */
  private int     constructionMode,orderingMode,defaultOrderForEmptySeq;
  private int     boundarySpace, namespaceModePreserve,namespaceModeInherit;
  private String  baseURI;
  private int     queryTimeout;
  /**
   * Bit set built from the XQUERY_* and other flag constants below; each flag is a distinct power
   * of two so several can be combined.
   */
  private int xqoption;
  private boolean baseURISet = false;

  // Set only once the application calls setDefaultElementTypeNamespace,
  // so that the default element/type namespace is otherwise not sent
  // to the DB.
  private boolean defElemTypeNSSet = false;

  public static final int XQUERY_NORMAL=0;
  public static final int XQUERY_PUSHDOWN=1;
  public static final int XQUERY_UNKNOWN_VARS_AS_EXTERNAL=2;
  public static final int XQUERY_EXTERNAL_FUNCTION_LAX_DECL=4;
  public static final int NO_XPATH_PUSHDOWN=8;
  public static final int NO_STATIC_TYPING=16;
  public static final int ENABLE_LAZY_DOM=32;
  public static final int CLONE_DOM=64;
  public static final int XDB_DIRECT_CONN=128;

  private PrintWriter xqxOut = null;
  private StringWriter xqxStr = null;

  private Object extObj = null;


  /**
   * The qsDB argument is not used. defFuncNS and baseURI stay null here, so clone() and the
   * ...DifferentFromDB methods throw NullPointerException unless setToXDBConnection or the
   * matching setters ran first.
   */
  OXQDStaticContext(XQJMesg m, OXQDXQueryHelper qsDB)
  {
    // The default values here correspond to the DB defaults.
    holdability=XQConstants.HOLDTYPE_HOLD_CURSORS_OVER_COMMIT;
    scrollability=XQConstants.SCROLLTYPE_FORWARD_ONLY;
    langTypeAndVersion=XQConstants.LANGTYPE_XQUERY;
    bindingMode=XQConstants.BINDING_MODE_IMMEDIATE;
    boundarySpace = XQConstants.BOUNDARY_SPACE_STRIP;
    contextItemStaticType = null;
    msg           = m;
    defElemTypeNS = "";
    defaultColl   ="http://www.w3.org/2005/xpath-functions/collation/codepoint";
    namespaces    = new HashMap();
    namespaceModePreserve=XQConstants.COPY_NAMESPACES_MODE_PRESERVE;
    namespaceModeInherit =XQConstants.COPY_NAMESPACES_MODE_INHERIT;
    xqoption=0;
  }

  OXQDXQueryHelper createQueryStateDB()
  {
    // The helper gets this context's namespaces map itself, not a copy, so later declareNamespace
    // calls are visible to it.
    OXQDXQueryHelper qsDB = new OXQDXQueryHelper(false);
    qsDB.setMessage(this.msg);
    qsDB.setNamespacesStack(this.namespaces);
    return qsDB;
  }

  public Object clone() throws CloneNotSupportedException
  {
    OXQDStaticContext c = (OXQDStaticContext)super.clone();
    // The map is copied so that declareNamespace on the clone leaves the original's prefixes
    // alone; its String values are shared.
    c.namespaces=(HashMap)namespaces.clone();
    c.defElemTypeNS=new String(defElemTypeNS);
    c.defFuncNS   = new String(defFuncNS);
    c.defaultColl = new String(defaultColl);
    c.baseURI = new String(baseURI);
    c.xqoption=xqoption;
    return c;
  }

  // Resets the namespaces and the other static context settings to
  // the XML DB defaults.
  void setToXDBConnection()
  {
    // Clearing first drops every application-declared prefix, not just the ones redefined below.
    namespaces.clear();
    // These six bindings must match the xdbdefaults table in getNamespacesDifferentFromDBDefaults,
    // or the defaults would be reported as differences.
    namespaces.put("ora",   "http://xmlns.oracle.com/xdb");
    namespaces.put("local", "http://www.w3.org/2003/11/xpath-local-functions");
    namespaces.put("fn",    "http://www.w3.org/2003/11/xpath-functions");
    namespaces.put("xml",   "http://www.w3.org/XML/1998/namespace");
    namespaces.put("xs",    "http://www.w3.org/2001/XMLSchema");
    namespaces.put("xsi",   "http://www.w3.org/2001/XMLSchema-instance");
    defElemTypeNS=""; // This really corresponds to "no namespace."
    defFuncNS="http://www.w3.org/2005/xpath-functions";
    constructionMode = XQConstants.CONSTRUCTION_MODE_PRESERVE;
    orderingMode = XQConstants.ORDERING_MODE_UNORDERED;
    defaultOrderForEmptySeq = XQConstants.DEFAULT_ORDER_FOR_EMPTY_SEQUENCES_LEAST;
    // Only the value is reset; baseURISet keeps its state, so a base URI set earlier is still sent
    // by getBaseURIForDB, now as "".
    baseURI = "";
  }

  public String[] getNamespacePrefixes()
  {
    // The zero-length array only gives toArray the element type; an empty map yields an empty
    // array, never null.
    String[] returnNull = new String[0];
     return (String[])namespaces.keySet().toArray(returnNull);
    // The XQJ API does not specify whether the array has to be sorted.
  }

  public String getNamespaceURI(String prefix) throws
                XQException
  {
    if(prefix==null)
    {
      throw new XQException(msg.getMessage0("XQJ-0641"));
    }
    // Keys are stored interned, so lookups intern too; an unknown prefix is an error rather than a
    // null return.
    if(namespaces.containsKey(prefix.intern()))
      return (String)namespaces.get(prefix.intern());
    throw new XQException(msg.getMessage0("XQJ-0679"));
  }

  public void declareNamespace(String prefix, String namespace) throws XQException 
  {
    // Namespace is an internal representation of uri.
    if(prefix==null || namespace==null)
    {
      throw new XQException(msg.getMessage0("XQJ-0641"));
    }
    // An empty URI removes the prefix. Removing a prefix that is not bound does nothing, and a
    // prefix can never map to "".
    if(namespace.equals(""))
    {
      // This is the way to delete a previously added namespace prefix
      // and uri bindings from the list.
      namespaces.remove(prefix.intern());
      return ;
    }
    else 
    {
      // Redeclaring a prefix replaces its earlier URI.
      namespaces.put(prefix.intern(),namespace);
      return ;
    }
  }

  // This method will return a HashMap of all the included namespaces that
  // are not declared in the default namespace lists in the DB.
  public HashMap getNamespacesDifferentFromDBDefaults()
  {
    // Returns a new map each time; a prefix bound to a default name with a different URI is
    // included. For example, fn bound to the 2005 functions namespace is reported, because the
    // default table uses the 2003 one.
    HashMap retval = new HashMap();
    HashMap xdbdefaults = new HashMap();
    xdbdefaults.put("ora",   "http://xmlns.oracle.com/xdb");
    xdbdefaults.put("local", "http://www.w3.org/2003/11/xpath-local-functions");
    xdbdefaults.put("fn",    "http://www.w3.org/2003/11/xpath-functions");
    xdbdefaults.put("xml",   "http://www.w3.org/XML/1998/namespace");
    xdbdefaults.put("xs",    "http://www.w3.org/2001/XMLSchema");
    xdbdefaults.put("xsi",   "http://www.w3.org/2001/XMLSchema-instance");

    // Gather what's in namespaces but not in xdbdefaults.
    Iterator ki = namespaces.keySet().iterator();

    for(;ki.hasNext(); )
    {
      String  key = (String)ki.next();
      if(xdbdefaults.containsKey(key))
      {
        // Check that the values are the same.
        if(!namespaces.get(key).equals(xdbdefaults.get(key)))
          retval.put(key,namespaces.get(key));
      }
      else
      {
        retval.put(key,namespaces.get(key));
      }
    }

    return retval;
  }
  public String getDefaultElementTypeNamespace() 
  {
    return defElemTypeNS;
  }

  public void setDefaultElementTypeNamespace(String namespace) throws XQException 
  {
    if(namespace==null)
    {
      throw new XQException(msg.getMessage0("XQJ-0641"));
    }
    // Namespace is an internal representation of uri.
    defElemTypeNS=namespace;
    // Records an explicit set even if the value equals the "" default, so
    // getDefaultElementTypeNamespaceForDB then returns "" instead of null.
    defElemTypeNSSet=true;
    return ;
  }

  // This method returns null if not explicitly set by the
  // application.
  public String getDefaultElementTypeNamespaceForDB()
  {
    if(defElemTypeNSSet)
      return defElemTypeNS;
    else
      return null;
  }

  public String getDefaultFunctionNamespace() 
  {
    return defFuncNS;
  }

  public void setDefaultFunctionNamespace(String namespace) throws XQException 
  {
    if(namespace==null)
    {
      throw new XQException(msg.getMessage0("XQJ-0641"));
    }
    // Namespace is an internal representation of uri.
    defFuncNS=namespace;
    return ;
  }
  
  public String getDefaultFunctionNamespaceDifferentFromDBDefault()
  {
    // Returns null when the value equals the string set by setToXDBConnection, meaning nothing
    // needs to be sent.
    if(!defFuncNS.equals("http://www.w3.org/2005/xpath-functions"))
      return defFuncNS;
    else
      return null;
  }

  public XQItemType getContextItemStaticType() {
    return contextItemStaticType;
  }

  public void setContextItemStaticType(XQItemType contextItemStaticType) throws XQException {
        // User-defined types are rejected as the context item static type.
        if ((contextItemStaticType != null) && (OXQDUtils.userDefinedType(contextItemStaticType))) {
                // The message comes from OXQDConnection.getMesg(), not this context's msg.
                throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0648"), "XQJ-0648");
        }

        this.contextItemStaticType = contextItemStaticType;
  }

  public String getDefaultCollation()
  {
    return defaultColl;
  }

  // Question: Does having an empty string mean anything specific for
  // the default/statically known collation?
  public void setDefaultCollation(String collation) throws XQException
  {
    if(collation==null)
    {
      throw new XQException(msg.getMessage0("XQJ-0641"));
    }
    defaultColl=collation;
    return ;
  }

  public String getDefaultCollationDifferentFromDB()
  {
    // Same string as the constructor default; null means unchanged.
    if(!defaultColl.equals("http://www.w3.org/2005/xpath-functions/collation/codepoint"))
      return defaultColl;
    else
      return null;
  }

  public int getConstructionMode()
  {
    return constructionMode;
  }

  public void setConstructionMode(int mode) throws XQException
  {
    if(mode!=(XQConstants.CONSTRUCTION_MODE_STRIP)
       && mode!=(XQConstants.CONSTRUCTION_MODE_PRESERVE))
      throw new XQException(msg.getMessage0("XQJ-0711"));
    constructionMode=mode;
  }

  public boolean getConstructionModeDifferentFromDBDefault()
  {
    // preserve is the default.
    if(constructionMode!=XQConstants.CONSTRUCTION_MODE_PRESERVE)
      return true;
    else
      return false;
  }


  public int getOrderingMode()
  {
    return orderingMode;
  }

  public void setOrderingMode(int mode) throws XQException
  {
    // Should be the same as XQuery's value.
    if(!(mode==(XQConstants.ORDERING_MODE_UNORDERED)
         || mode==(XQConstants.ORDERING_MODE_ORDERED))) 
      throw new XQException(msg.getMessage0("XQJ-0712"));
    orderingMode=mode;
  }

  public boolean getOrderingModeDifferentFromDBDefault()
  {
    // only flip the switch if it is not unordered, since that is the default.
    if(orderingMode!=XQConstants.ORDERING_MODE_UNORDERED)
      return true;
    else
      return false;
  }

  public int getDefaultOrderForEmptySequences()
  {
    return defaultOrderForEmptySeq;
  }

  public void setDefaultOrderForEmptySequences(int order) throws XQException
  
  {
    // Should be the same as XQuery's value.
    if(!(order==(XQConstants.DEFAULT_ORDER_FOR_EMPTY_SEQUENCES_GREATEST) ||
         order==(XQConstants.DEFAULT_ORDER_FOR_EMPTY_SEQUENCES_LEAST)))
      throw new XQException(msg.getMessage0("XQJ-0713"));
    defaultOrderForEmptySeq=order;
  }

  public boolean getDefaultOrderForEmptySequencesDifferentFromDBDefault()
  {
    // Turn on the bit if it is greatest so that off corresponds to the
    // default, off = least order.
    if(defaultOrderForEmptySeq!=(XQConstants.DEFAULT_ORDER_FOR_EMPTY_SEQUENCES_LEAST))
      return true;
    else
      return false;
  }

  public int getBoundarySpacePolicy()
  {
    return boundarySpace;
  }

  public void setBoundarySpacePolicy(int policy) throws XQException
  {
    // Should be the same as XQuery's value.
    if(!(policy==(XQConstants.BOUNDARY_SPACE_STRIP) ||
         policy==(XQConstants.BOUNDARY_SPACE_PRESERVE)))
      throw new XQException(msg.getMessage0("XQJ-0714"));
    boundarySpace = policy;
  }

  public int getCopyNamespacesModePreserve() {
    return namespaceModePreserve;
  }

  public void setCopyNamespacesModePreserve(int mode) throws XQException {
    // mode should be of two values
    if(!(mode==(XQConstants.COPY_NAMESPACES_MODE_PRESERVE)
         || mode==(XQConstants.COPY_NAMESPACES_MODE_NO_PRESERVE)))
      throw new XQException(msg.getMessage0("XQJ-0715"));
    namespaceModePreserve=mode;
    return ;
  }

  public int getCopyNamespacesModeInherit()
  {
    return namespaceModeInherit;
  }

  public void setCopyNamespacesModeInherit(int mode) throws XQException
  {
    // mode should be of two values
    if(!(mode==(XQConstants.COPY_NAMESPACES_MODE_INHERIT)
         || mode==(XQConstants.COPY_NAMESPACES_MODE_NO_INHERIT)))
      throw new XQException(msg.getMessage0("XQJ-0716"));
    namespaceModeInherit=mode;
    return ;
  }

  public String getBaseURI()
  {
    return baseURI;
  }

  public void setBaseURI(String baseUri) throws XQException
  {
    if(baseUri==null)
    {
      throw new XQException(msg.getMessage0("XQJ-0641"));
    }
    baseURI=baseUri;
    baseURISet = true;
    return ;
  }

  // This is an extension method so that the XQJ runtime can decide
  // whether to send baseuri to the DB or not.
  public String getBaseURIForDB()
  {
    // Keyed on the flag, not the value, so an explicit setBaseURI("") still returns "".
    if(baseURISet == true)
      return baseURI;
    else
      return null;
  }

  public void setBindingMode(int mode) throws XQException
  {
    // only two values
    if(mode!=(XQConstants.BINDING_MODE_IMMEDIATE)
       && mode!=(XQConstants.BINDING_MODE_DEFERRED))
      throw new XQException(msg.getMessage0("XQJ-0717"));
    bindingMode=mode;
    return ;
  }

  public int getBindingMode()
  {
    return bindingMode;
  }

  public void setHoldability(int holdability) throws XQException 
  {
    // only two legitimate values.
    if(holdability!=XQConstants.HOLDTYPE_CLOSE_CURSORS_AT_COMMIT 
       && holdability!=XQConstants.HOLDTYPE_HOLD_CURSORS_OVER_COMMIT)
      throw new XQException(msg.getMessage0("XQJ-0718"));
    this.holdability=holdability;
    return ;
  }

  public int getHoldability()
  {
    return holdability;
  }

  public void setQueryLanguageTypeAndVersion(int langTypeAndVersion) throws XQException
  {
    // Values other than these two are rejected unless not positive.
    if(langTypeAndVersion!=XQConstants.LANGTYPE_XQUERYX &&
       langTypeAndVersion!=XQConstants.LANGTYPE_XQUERY && 
       langTypeAndVersion>0)
      throw new XQException(msg.getMessage0("XQJ-0719"));
    this.langTypeAndVersion=langTypeAndVersion;
    return ;
  }

  public int getQueryLanguageTypeAndVersion()
  {
    return langTypeAndVersion;
  }

  public void setScrollability(int scrollability) throws XQException
  {
    // only two legitimate values.
    if (scrollability!=XQConstants.SCROLLTYPE_FORWARD_ONLY && 
        scrollability!=XQConstants.SCROLLTYPE_SCROLLABLE)
      throw new XQException(msg.getMessage0("XQJ-0720"));
    this.scrollability=scrollability;
    return ;
  }

  public int getScrollability()
  {
    return scrollability;
  }

  public int getQueryTimeout() {
    return queryTimeout;
  }

  public void setQueryTimeout(int ms) throws XQException
  {
     if(ms<0)
       throw new XQException(msg.getMessage0("XQJ-0721"));
     queryTimeout=ms;
     return ;
  }
  
  // Extension method to allow, for example, setting XQuery
  // translation options.
  public void setXQueryOption(int xqo)
  {
    // OR-ing adds flags without clearing others; setXQueryOption(XQUERY_PUSHDOWN|NO_STATIC_TYPING)
    // sets 1|16 = 17.
    xqoption |= xqo;
  }
  public void clearXQueryOption(int xqo)
  {
    // Clears only the given bits; for example 17 with clearXQueryOption(1) leaves 16.
    xqoption &= ~xqo;
  }
  public void setPrintXQueryx(PrintWriter pw)
  {
    xqxOut=pw;
  }
  public void setStringXQueryx(StringWriter pw)
  {
    xqxStr=pw;
  }
}
