/*
 * Defines the shared static-error instances for the XQuery processor, each keyed by a QNameToken
 * error code built in ERR_NS or ORA_ERR_NS. The private Q_ constants hold the codes, and the
 * public constants wrap each code in a template XQueryStaticException. Some templates name another
 * template as their parent, which links a specific code to a general one. The class is final and
 * every constructor is private, so instances come only from these static initializers and from
 * create. Field order matters: codes come first, and each parent is declared before the children
 * that use it.
 */
package oracle.xml.xquery.exceptions;

import oracle.xml.xquery.tokens.QNameToken;

/*
 * The class defines some of the static XPath exceptions.
 */
public final class XQueryStaticException extends XQueryException {
  /**
   * Fixed stream identifier, so serialized instances stay readable as long as this value stays the
   * same.
   */
  private static final long serialVersionUID = -6859586725862184597L;

  /**
   * Codes built in ERR_NS start here; each QNameToken is made once at class load and reused by the
   * matching public instance below.
   */
  private static final QNameToken Q_BAD_EXTENSION_CONTENTS =
    ERR_NS.createQName("XQST0014");

  private static final QNameToken Q_BAD_FN_NS =
    ERR_NS.createQName("XQST0045");

  private static final QNameToken Q_BAD_FN_QNAME_OR_ARITY =
    ERR_NS.createQName("XPST0017");

  private static final QNameToken Q_BAD_LIB_MOD_NS =
    ERR_NS.createQName("XQST0048");

  private static final QNameToken Q_BAD_NS_PFX_TARGET =
    ERR_NS.createQName("XQST0057");

  private static final QNameToken Q_BAD_OR_MULTIPLE_COLLATIONS =
    ERR_NS.createQName("XQST0038");

  private static final QNameToken Q_BAD_PRAGMA_CONTENTS =
    ERR_NS.createQName("XQST0013");

  private static final QNameToken Q_BAD_SCHEMAS =
    ERR_NS.createQName("XQST0012");

  private static final QNameToken Q_BAD_URI =
    ERR_NS.createQName("XQST0046");

  private static final QNameToken Q_CIRCULAR_EXPR =
    ERR_NS.createQName("XQST0054");

  /**
   * Every Q_ constant is private, so code outside this class sees an error code only through the
   * public instance that wraps it.
   */
  private static final QNameToken Q_CTX_ITEM_UNDEF =
    ERR_NS.createQName("FONC0001");

  private static final QNameToken Q_DUP_ATTR_NAME =
    ERR_NS.createQName("XQST0040");

  private static final QNameToken Q_DUP_BASE_URI =
    ERR_NS.createQName("XQST0032");

  private static final QNameToken Q_DUP_COPY_NS =
    ERR_NS.createQName("XQST0055");

  private static final QNameToken Q_DUP_FN_PARAM_NAME =
    ERR_NS.createQName("XQST0039");

  private static final QNameToken Q_DUP_FN_QNAME =
    ERR_NS.createQName("XQST0034");

  private static final QNameToken Q_DUP_NS_ATTS_DECL =
    ERR_NS.createQName("XQST0071");

  private static final QNameToken Q_DUP_NS_PFX_DECL =
    ERR_NS.createQName("XQST0033");

  private static final QNameToken Q_DUP_SCHEMA_NAME =
    ERR_NS.createQName("XQST0035");

  private static final QNameToken Q_DUP_VAR_QNAME =
    ERR_NS.createQName("XQST0049");

  private static final QNameToken Q_EMPTY_STATIC_TYPE_ASSIGNED =
    ERR_NS.createQName("XPST0005");

  private static final QNameToken Q_FN_NAME_NS_EMPTY_URI =
    ERR_NS.createQName("XQST0060");

  private static final QNameToken Q_FOCUS_UNDEF =
    ERR_NS.createQName("XPTY0018");

  private static final QNameToken Q_FULL_AXIS_UNSUP =
    ERR_NS.createQName("XPST0010");

  private static final QNameToken Q_INVAL_EXPR =
    ERR_NS.createQName("XPST0003");

  private static final QNameToken Q_MOD_IMP_CYCLE =
    ERR_NS.createQName("XQST0093");

  private static final QNameToken Q_MOD_IMP_DUP_TARGET_NS =
    ERR_NS.createQName("XQST0047");

  private static final QNameToken Q_MOD_UNSUP =
    ERR_NS.createQName("XQST0016");

  private static final QNameToken Q_MULT_BOUNDARY_SPACE_DECL =
    ERR_NS.createQName("XQST0068");

  private static final QNameToken Q_MULT_CONST_DECL =
    ERR_NS.createQName("XQST0067");

  private static final QNameToken Q_MULT_DEF_NS_DECL =
    ERR_NS.createQName("XQST0066");

  private static final QNameToken Q_MULT_DEF_ORDER_DECL =
    ERR_NS.createQName("XQST0065");

  private static final QNameToken Q_NOT_ATOMIC_TYPE =
    ERR_NS.createQName("XPST0051");

  private static final QNameToken Q_NS_DECL_ATTR_NOT_STRING =
    ERR_NS.createQName("XQST0022");

  private static final QNameToken Q_SCHEMA_IMP_DUP_TARGET_NS =
    ERR_NS.createQName("XQST0058");

  private static final QNameToken Q_SCHEMA_IMP_UNSUP =
    ERR_NS.createQName("XQST0009");

  private static final QNameToken Q_STATIC_CTX_VAL_UNDEF =
    ERR_NS.createQName("XPST0001");

  private static final QNameToken Q_STATIC_NAME_NOT_FOUND =
    ERR_NS.createQName("XPST0008");

  /**
   * The code string in each createQName call is the only thing that sets which error a public
   * instance reports, so edit it here, not at the instance.
   */
  private static final QNameToken Q_TARGET_NS_CONFLICT =
    ERR_NS.createQName("XP0056");

  /**
   * This one code serves as the shared parent template SCHEMA_MODULE_NOT_FOUND_ABSTRACT, under
   * which four ORA_ERR_NS codes hang further down.
   */
  private static final QNameToken Q_SCHEMA_MODULE_NOT_FOUND =
    ERR_NS.createQName("XQST0059");

  private static final QNameToken Q_UNKNOWN_EXTENSION =
    ERR_NS.createQName("XQST0079");

  private static final QNameToken Q_UNKNOWN_OPTION =
    ERR_NS.createQName("XQST0078");

  private static final QNameToken Q_UNKNOWN_PRAGMA =
    ERR_NS.createQName("XQST0077");

  private static final QNameToken Q_UNKNOWN_ATOMIC_TYPE =
    ERR_NS.createQName("XPST0080");

  private static final QNameToken Q_UNKNOWN_COLLATION =
    ERR_NS.createQName("XQST0076");

  private static final QNameToken Q_VALIDATION_UNSUP =
    ERR_NS.createQName("XQST0075");

  private static final QNameToken Q_VERSION_UNSUP =
    ERR_NS.createQName("XQST0031");

  private static final QNameToken Q_MULTIPLE_DEFAULT_EMPTY_ORDER_DECLS =
    ERR_NS.createQName("XQST0069");

  private static final QNameToken Q_XML_NS_DECL_REDEF =
    ERR_NS.createQName("XQST0070");

  private static final QNameToken Q_BAD_QNAME_PREFIX =
    ERR_NS.createQName("XPST0081");

  private static final QNameToken Q_EMPTY_NAMESPACE_DECL =
    ERR_NS.createQName("XQST0085");

  private static final QNameToken Q_BAD_ENCODING =
    ERR_NS.createQName("XQST0087");

  private static final QNameToken Q_MOD_EMPTY_TARGET_NS =
    ERR_NS.createQName("XQST0088");

  private static final QNameToken Q_DUP_VAR_QNAME_IN_FOR_CLAUSE =
    ERR_NS.createQName("XQST0089");

  private static final QNameToken Q_BAD_CHARACTER_REFERENCE =
    ERR_NS.createQName("XQST0090");

  /**
   * Codes from here on are built in ORA_ERR_NS rather than ERR_NS, so they differ as QNames even
   * where the local part resembles an ERR_NS code.
   */
  private static final QNameToken Q_PRAGMA_NOT_RECOGNIZED =
    ORA_ERR_NS.createQName("EXT0001");

  private static final QNameToken Q_INVALID_PRAGMA_EXISTS_CONTENT =
    ORA_ERR_NS.createQName("EXT0002");

  /* Oracle specific */
  private static final QNameToken Q_NCNAME_INVALID = 
    ORA_ERR_NS.createQName("TYPE002");

  /**
   * These three ORA_ERR_NS codes, like the TYPE002 and VAR002 ones around them, are built as
   * instances with no parent.
   */
  private static final QNameToken Q_ILLEGAL_USE_OF_SIDEEFFECT_OPERATOR =
    ORA_ERR_NS.createQName("FUNC002");

  private static final QNameToken Q_ILLEGAL_FUNCTION_CALL =
    ORA_ERR_NS.createQName("FUNC003");

  private static final QNameToken Q_UNINITIALIZED_VAR =
    ORA_ERR_NS.createQName("VAR002");

  /**
   * Suffixed codes refine an ERR_NS code with the same unsuffixed text. For example, XPST0003a
   * becomes XML_MISMATCHED_END_TAG, whose parent is INVAL_EXPR built from XPST0003. The suffix
   * only makes the QName distinct; the link itself comes from the constructor's second argument.
   */
  private static final QNameToken Q_XML_MISMATCHED_END_TAG =
    ORA_ERR_NS.createQName("XPST0003a"); 

  private static final QNameToken Q_BAD_EXPR_CATEGORY =
    ORA_ERR_NS.createQName("XPST0003b"); 

  private static final QNameToken Q_SYNTAX_ERROR =
    ORA_ERR_NS.createQName("XPST0003c"); 

  private static final QNameToken Q_SYNTAX_ERROR_UNKNOWN =
    ORA_ERR_NS.createQName("XPST0003d"); 

  private static final QNameToken Q_EMPTY_SEQ_IN_MATCH =
    ORA_ERR_NS.createQName("XPST0005a"); 

  private static final QNameToken Q_STATIC_VAR_NAME_NOT_FOUND =
    ORA_ERR_NS.createQName("XPST0008a"); 

  /**
   * The UNBOUND_EXT_FUNC instance pairs this code with BAD_FN_QNAME_OR_ARITY as its parent, so
   * both codes stay reachable from one error.
   */
  private static final QNameToken Q_UNBOUND_EXT_FUNC =
    ORA_ERR_NS.createQName("XPST0017a"); 

  /**
   * Four suffixed codes for schema and library module lookup and validity problems; each instance
   * made from them takes SCHEMA_MODULE_NOT_FOUND_ABSTRACT as parent.
   */
  private static final QNameToken Q_SCHEMA_NOT_FOUND =
    ORA_ERR_NS.createQName("XQST0059a");

  private static final QNameToken Q_MODULE_NOT_FOUND =
    ORA_ERR_NS.createQName("XQST0059b");

  private static final QNameToken Q_INVALID_SCHEMA =
    ORA_ERR_NS.createQName("XQST0059c");

  private static final QNameToken Q_INVALID_LIBRARY_MODULE =
    ORA_ERR_NS.createQName("XQST0059d");

  /**
   * Public templates begin here. Java rejects a static initializer that names a later static field
   * by its simple name, so every Q_ code above and every parent instance must come before the
   * instance that uses it.
   */
  public static final XQueryStaticException  CTX_ITEM_UNDEF =
    new  XQueryStaticException(Q_CTX_ITEM_UNDEF);

  public static final XQueryStaticException  STATIC_CTX_VAL_UNDEF =
    new  XQueryStaticException(Q_STATIC_CTX_VAL_UNDEF);

  /**
   * INVAL_EXPR is the parent of XML_MISMATCHED_END_TAG, BAD_EXPR_CATEGORY, SYNTAX_ERROR and
   * SYNTAX_ERROR_UNKNOWN, so it must stay above all four.
   */
  public static final XQueryStaticException  INVAL_EXPR =
    new  XQueryStaticException(Q_INVAL_EXPR);

  /**
   * Parent of EMPTY_SEQ_IN_MATCH, which appears much further down.
   */
  public static final XQueryStaticException  EMPTY_STATIC_TYPE_ASSIGNED =
    new  XQueryStaticException(Q_EMPTY_STATIC_TYPE_ASSIGNED);

  public static final XQueryStaticException  STATIC_NAME_NOT_FOUND =
    new  XQueryStaticException(Q_STATIC_NAME_NOT_FOUND);

  /**
   * The first child template: its own code is XPST0008a in ORA_ERR_NS, and its parent is
   * STATIC_NAME_NOT_FOUND, declared just above. Swapping the two declarations would no longer
   * compile.
   */
  public static final XQueryStaticException  STATIC_VAR_NAME_NOT_FOUND =
    new  XQueryStaticException(Q_STATIC_VAR_NAME_NOT_FOUND
                               , STATIC_NAME_NOT_FOUND);

  public static final XQueryStaticException  SCHEMA_IMP_UNSUP =
    new  XQueryStaticException(Q_SCHEMA_IMP_UNSUP);

  public static final XQueryStaticException  FULL_AXIS_UNSUP =
    new  XQueryStaticException(Q_FULL_AXIS_UNSUP);

  public static final XQueryStaticException  BAD_SCHEMAS =
    new  XQueryStaticException(Q_BAD_SCHEMAS);

  public static final XQueryStaticException  BAD_PRAGMA_CONTENTS =
    new  XQueryStaticException(Q_BAD_PRAGMA_CONTENTS);

  public static final XQueryStaticException  BAD_EXTENSION_CONTENTS =
    new  XQueryStaticException(Q_BAD_EXTENSION_CONTENTS);

  public static final XQueryStaticException  MOD_UNSUP =
    new  XQueryStaticException(Q_MOD_UNSUP);

  /**
   * Parent of UNBOUND_EXT_FUNC on the next declaration.
   */
  public static final XQueryStaticException  BAD_FN_QNAME_OR_ARITY =
    new  XQueryStaticException(Q_BAD_FN_QNAME_OR_ARITY);

  public static final XQueryStaticException  UNBOUND_EXT_FUNC =
    new  XQueryStaticException(Q_UNBOUND_EXT_FUNC, BAD_FN_QNAME_OR_ARITY);

  public static final XQueryStaticException  FOCUS_UNDEF =
    new  XQueryStaticException(Q_FOCUS_UNDEF);

  public static final XQueryStaticException  NS_DECL_ATTR_NOT_STRING =
    new  XQueryStaticException(Q_NS_DECL_ATTR_NOT_STRING);

  public static final XQueryStaticException  VERSION_UNSUP =
    new  XQueryStaticException(Q_VERSION_UNSUP);

  public static final XQueryStaticException  DUP_BASE_URI =
    new XQueryStaticException(Q_DUP_BASE_URI);

  public static final XQueryStaticException  DUP_NS_PFX_DECL =
    new XQueryStaticException(Q_DUP_NS_PFX_DECL);

  public static final XQueryStaticException  DUP_FN_QNAME =
    new XQueryStaticException(Q_DUP_FN_QNAME);

  public static final XQueryStaticException  DUP_SCHEMA_NAME =
    new XQueryStaticException(Q_DUP_SCHEMA_NAME);

  public static final XQueryStaticException  BAD_OR_MULTIPLE_COLLATIONS =
    new XQueryStaticException(Q_BAD_OR_MULTIPLE_COLLATIONS);

  public static final XQueryStaticException  DUP_FN_PARAM_NAME =
    new XQueryStaticException(Q_DUP_FN_PARAM_NAME);

  public static final XQueryStaticException  DUP_ATTR_NAME =
    new XQueryStaticException(Q_DUP_ATTR_NAME);

  public static final XQueryStaticException  BAD_FN_NS =
    new XQueryStaticException(Q_BAD_FN_NS);

  public static final XQueryStaticException  BAD_URI =
    new XQueryStaticException(Q_BAD_URI);

  public static final XQueryStaticException  MOD_IMP_DUP_TARGET_NS =
    new XQueryStaticException(Q_MOD_IMP_DUP_TARGET_NS);

  public static final XQueryStaticException  BAD_LIB_MOD_NS =
    new XQueryStaticException(Q_BAD_LIB_MOD_NS);

  public static final XQueryStaticException  DUP_VAR_QNAME =
    new XQueryStaticException(Q_DUP_VAR_QNAME);

  public static final XQueryStaticException  NOT_ATOMIC_TYPE =
    new XQueryStaticException(Q_NOT_ATOMIC_TYPE);

  public static final XQueryStaticException  CIRCULAR_EXPR =
    new XQueryStaticException(Q_CIRCULAR_EXPR);

  public static final XQueryStaticException  DUP_COPY_NS =
    new XQueryStaticException(Q_DUP_COPY_NS);

  public static final XQueryStaticException  TARGET_NS_CONFLICT =
    new XQueryStaticException(Q_TARGET_NS_CONFLICT);

  public static final XQueryStaticException  BAD_NS_PFX_TARGET =
    new XQueryStaticException(Q_BAD_NS_PFX_TARGET);

  public static final XQueryStaticException  SCHEMA_IMP_DUP_TARGET_NS =
    new XQueryStaticException(Q_SCHEMA_IMP_DUP_TARGET_NS);

  /**
   * Built from an ERR_NS code like any other template. It also serves as the common parent of
   * SCHEMA_NOT_FOUND, LIBRARY_MODULE_NOT_FOUND, INVALID_SCHEMA and INVALID_LIBRARY_MODULE, so all
   * four sit below it.
   */
  public static final XQueryStaticException  SCHEMA_MODULE_NOT_FOUND_ABSTRACT =
    new XQueryStaticException(Q_SCHEMA_MODULE_NOT_FOUND);

  /**
   * Uses the XQST0059a code with the shared parent above. LIBRARY_MODULE_NOT_FOUND, INVALID_SCHEMA
   * and INVALID_LIBRARY_MODULE follow the same pattern with suffixes b, c and d.
   */
  public static final XQueryStaticException  SCHEMA_NOT_FOUND =
    new XQueryStaticException(Q_SCHEMA_NOT_FOUND
                              , SCHEMA_MODULE_NOT_FOUND_ABSTRACT);

  public static final XQueryStaticException  LIBRARY_MODULE_NOT_FOUND =
    new XQueryStaticException(Q_MODULE_NOT_FOUND
                              , SCHEMA_MODULE_NOT_FOUND_ABSTRACT);

  public static final XQueryStaticException  INVALID_SCHEMA =
    new XQueryStaticException(Q_INVALID_SCHEMA
                              , SCHEMA_MODULE_NOT_FOUND_ABSTRACT);

  public static final XQueryStaticException  INVALID_LIBRARY_MODULE =
    new XQueryStaticException(Q_INVALID_LIBRARY_MODULE
                              , SCHEMA_MODULE_NOT_FOUND_ABSTRACT);

  public static final XQueryStaticException  FN_NAME_NS_EMPTY_URI =
    new XQueryStaticException(Q_FN_NAME_NS_EMPTY_URI);

  public static final XQueryStaticException  MULT_DEF_ORDER_DECL =
    new XQueryStaticException(Q_MULT_DEF_ORDER_DECL);

  public static final XQueryStaticException  MULT_DEF_NS_DECL =
    new XQueryStaticException(Q_MULT_DEF_NS_DECL);

  public static final XQueryStaticException  MULT_CONST_DECL =
    new XQueryStaticException(Q_MULT_CONST_DECL);

  public static final XQueryStaticException  MULT_BOUNDARY_SPACE_DECL =
    new XQueryStaticException(Q_MULT_BOUNDARY_SPACE_DECL);

  public static final XQueryStaticException  MULTIPLE_DEFAULT_EMPTY_ORDER_DECLS =
    new XQueryStaticException(Q_MULTIPLE_DEFAULT_EMPTY_ORDER_DECLS);

  /**
   * The public name and its Q_ constant are spelled differently here: XML_NS_PFX_REDEF wraps
   * Q_XML_NS_DECL_REDEF. Search by the Q_ constant when tracing the code.
   */
  public static final XQueryStaticException  XML_NS_PFX_REDEF =
    new XQueryStaticException(Q_XML_NS_DECL_REDEF);

  public static final XQueryStaticException  DUP_NS_ATTS_DECL =
    new XQueryStaticException(Q_DUP_NS_ATTS_DECL);

  public static final XQueryStaticException  VALIDATION_UNSUP =
    new XQueryStaticException(Q_VALIDATION_UNSUP);

  public static final XQueryStaticException  UNKNOWN_COLLATION =
    new XQueryStaticException(Q_UNKNOWN_COLLATION);

  public static final XQueryStaticException  UNKNOWN_PRAGMA =
    new XQueryStaticException(Q_UNKNOWN_PRAGMA);

  public static final XQueryStaticException  UNKNOWN_OPTION =
    new XQueryStaticException(Q_UNKNOWN_OPTION);

  /**
   * INVALID_EXTENSION wraps Q_UNKNOWN_EXTENSION, so the public name and its code constant do not
   * match word for word.
   */
  public static final XQueryStaticException  INVALID_EXTENSION =
    new XQueryStaticException(Q_UNKNOWN_EXTENSION);

  /**
   * INVALID_TARGET_TYPE_FOR_CAST wraps Q_UNKNOWN_ATOMIC_TYPE, another case where the public name
   * differs from its code constant.
   */
  public static final XQueryStaticException  INVALID_TARGET_TYPE_FOR_CAST =
    new XQueryStaticException(Q_UNKNOWN_ATOMIC_TYPE);

  public static final XQueryStaticException  BAD_QNAME_PREFIX =
    new XQueryStaticException(Q_BAD_QNAME_PREFIX);

  public static final XQueryStaticException  EMPTY_NAMESPACE_DECL =
    new XQueryStaticException(Q_EMPTY_NAMESPACE_DECL);

  public static final XQueryStaticException  BAD_ENCODING =
    new XQueryStaticException(Q_BAD_ENCODING);

  public static final XQueryStaticException  MOD_EMPTY_TARGET_NS =
    new XQueryStaticException(Q_MOD_EMPTY_TARGET_NS);

  public static final XQueryStaticException  MOD_IMP_CYCLE =
    new XQueryStaticException(Q_MOD_IMP_CYCLE);

  /**
   * These three ORA_ERR_NS instances, and NCNAME_INVALID below, take no parent and stand on their
   * own.
   */
  public static final XQueryStaticException ILLEGAL_USE_OF_SIDEEFFECT_OPERATOR =
    new XQueryStaticException(Q_ILLEGAL_USE_OF_SIDEEFFECT_OPERATOR);

  public static final XQueryStaticException ILLEGAL_FUNCTION_CALL =
    new XQueryStaticException(Q_ILLEGAL_FUNCTION_CALL);

  public static final XQueryStaticException UNINITIALIZED_VAR =
    new XQueryStaticException(Q_UNINITIALIZED_VAR);

  /**
   * The four INVAL_EXPR children start here. Each carries its own suffixed ORA_ERR_NS code and
   * passes INVAL_EXPR as the parent argument.
   */
  public static final XQueryStaticException XML_MISMATCHED_END_TAG =
    new  XQueryStaticException(Q_XML_MISMATCHED_END_TAG, INVAL_EXPR);
  
  public static final XQueryStaticException BAD_EXPR_CATEGORY =
    new  XQueryStaticException(Q_BAD_EXPR_CATEGORY, INVAL_EXPR);

  public static final XQueryStaticException SYNTAX_ERROR =
    new  XQueryStaticException(Q_SYNTAX_ERROR, INVAL_EXPR);

  public static final XQueryStaticException SYNTAX_ERROR_UNKNOWN =
    new  XQueryStaticException(Q_SYNTAX_ERROR_UNKNOWN, INVAL_EXPR);

  /**
   * The only child of EMPTY_STATIC_TYPE_ASSIGNED: code XPST0005a under parent XPST0005.
   */
  public static final XQueryStaticException EMPTY_SEQ_IN_MATCH =
    new  XQueryStaticException(Q_EMPTY_SEQ_IN_MATCH
      , EMPTY_STATIC_TYPE_ASSIGNED); 

  public static final XQueryStaticException NCNAME_INVALID =
    new  XQueryStaticException(Q_NCNAME_INVALID); 

  public static final XQueryStaticException BAD_CHARACTER_REFERENCE =
    new  XQueryStaticException(Q_BAD_CHARACTER_REFERENCE);
  /**
   * Built with the one-argument constructor, so like BAD_CHARACTER_REFERENCE above it has no
   * parent.
   */
  public static final XQueryStaticException DUP_VAR_QNAME_IN_FOR_CLAUSE =
    new  XQueryStaticException(Q_DUP_VAR_QNAME_IN_FOR_CLAUSE);

  public static final XQueryStaticException PRAGMA_NOT_RECOGNIZED =
    new  XQueryStaticException(Q_PRAGMA_NOT_RECOGNIZED);

  public static final XQueryStaticException INVALID_PRAGMA_EXISTS_CONTENT =
    new  XQueryStaticException(Q_INVALID_PRAGMA_EXISTS_CONTENT);
  
  /**
   * Makes a fresh instance from this template instead of changing a shared static one. It keeps
   * the template's code when the caller passes the template's qname, and adds the given
   * description and source location. The inherited m_parent is passed on, so a copy of a child
   * such as SYNTAX_ERROR stays linked to INVAL_EXPR.
   */
  @Override
  protected XQueryException create(QNameToken qname, String desc, XQuerySourceLocation pos) {
    // The result is always an XQueryStaticException, whatever qname is passed in, because the
    // four-argument private constructor builds it.
    return new XQueryStaticException(qname, desc, m_parent, pos);
  }

  /**
   * Used for templates with no parent: passes null as the parent exception to the superclass.
   */
  private XQueryStaticException(QNameToken qname) {
    super(qname, null);
  }

  /**
   * Used for child templates: the given template becomes the parent, as in UNBOUND_EXT_FUNC with
   * BAD_FN_QNAME_OR_ARITY.
   */
  private XQueryStaticException(QNameToken qname, XQueryException ex) {
    super(qname, ex);
  }

  /**
   * Called only from create. It is the only constructor here that also takes a description and a
   * source position, so it is how located errors are built.
   */
  private XQueryStaticException(QNameToken qname, String desc, 
    XQueryException ex, XQuerySourceLocation pos) {
  
    super(qname, desc, ex, pos);
  }
}
