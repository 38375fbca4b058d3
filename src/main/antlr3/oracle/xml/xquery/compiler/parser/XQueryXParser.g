/*
 * XQueryX parser: the tokens of XQueryXLexer (one token per XQueryX element, XQX_X_EE at its end,
 * XQX_A_* per XQueryX attribute and XQX_X_TEXT per simple value) to the same XQueryAST shapes as
 * XQueryParser.g builds, so XQueryCompiler.g compiles both. Literal text of direct constructors
 * comes as stringConstantExpr; a sequenceExpr is a parenthesized expression; a
 * descendant-or-self::node() step between two steps is the "//" separator.
 */
parser grammar XQueryXParser;

options {
  tokenVocab = XQueryVocab;
  output = AST;
  ASTLabelType = XQueryAST;
  superClass = XQueryParserBase;
}

@header {
package oracle.xml.xquery.compiler.parser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryRuntimeSystemException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.exceptions.XQueryStaticException;
import oracle.xml.xquery.runtime.uri.AnyURI;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
}

@members {
  public XQueryXParser(TokenIterator input, Context ctx) throws XQueryException {
    this(input, ctx.getBaseURIEntity(), new XQueryRecognizerSharedState(ctx));
  }

  private XQueryXParser(TokenIterator input, AnyURI baseURI, XQueryRecognizerSharedState sharedState) {
    super(new XQueryXLexer(input, baseURI), sharedState);
    setTreeAdaptor(new XQueryASTAdaptor());
  }

  public Result parseQuery() throws XQueryException {
    try {
      return makeResult(getTree(module()));
    } catch (RecognitionException e) {
      throw makeXQueryExceptionFrom(e);
    } catch (XQueryRuntimeSystemException e) {
      throw makeXQueryExceptionFrom(e.getCause()); // an error of XQueryXLexer
    }
  }

  /** XQueryX has no statements: the query body is the one statement of the XQSE block */
  public Result parseXQSE() throws XQueryException {
    try {
      return makeResult(getTree(xqseModule()));
    } catch (RecognitionException e) {
      throw makeXQueryExceptionFrom(e);
    } catch (XQueryRuntimeSystemException e) {
      throw makeXQueryExceptionFrom(e.getCause()); // an error of XQueryXLexer
    }
  }

  public Result parseProlog() throws XQueryException {
    try {
      return makeResult(getTree(prologOnly()));
    } catch (RecognitionException e) {
      throw makeXQueryExceptionFrom(e);
    } catch (XQueryRuntimeSystemException e) {
      throw makeXQueryExceptionFrom(e.getCause()); // an error of XQueryXLexer
    }
  }

  /** keyword values of XQueryX elements and the token each stands for in the XQuery AST */
  private static final Map<String, Integer> KEYWORDS = new HashMap<String, Integer>();
  private static void keyword(String text, int type) { KEYWORDS.put(text, type); }
  static {
    keyword("element", ELEMENT); keyword("function", FUNCTION);
    keyword("preserve", PRESERVE); keyword("strip", STRIP); keyword("no-preserve", NOPRESERVE);
    keyword("inherit", INHERIT); keyword("no-inherit", NOINHERIT);
    keyword("ordered", ORDERED); keyword("unordered", UNORDERED);
    keyword("empty greatest", GREATEST); keyword("empty least", LEAST);
    keyword("ascending", ASCENDING); keyword("descending", DESCENDING);
    keyword("strict", STRICT); keyword("lax", LAX); keyword("skip", SKIP);
    keyword("some", SOME); keyword("every", EVERY);
    keyword("?", OI_QUESTION); keyword("*", OI_STAR); keyword("+", OI_PLUS);
    keyword("child", CHILD_AXIS); keyword("descendant", DESCENDANT_AXIS);
    keyword("attribute", ATTRIBUTE_AXIS); keyword("self", SELF_AXIS);
    keyword("descendant-or-self", DESCENDANT_OR_SELF_AXIS);
    keyword("following-sibling", FOLLOWING_SIBLING_AXIS); keyword("following", FOLLOWING_AXIS);
    keyword("parent", PARENT_AXIS); keyword("ancestor", ANCESTOR_AXIS);
    keyword("preceding-sibling", PRECEDING_SIBLING_AXIS); keyword("preceding", PRECEDING_AXIS);
    keyword("ancestor-or-self", ANCESTOR_OR_SELF_AXIS);
  }

  /**
   * The keyword node for the value of an XQueryX element, with the keyword's text as in the
   * XQuery AST ("empty greatest" gives GREATEST "greatest"); a value that is no keyword is a
   * syntax error.
   */
  private XQueryAST keywordNode(Token element, Token value) {
    String text = (value != null) ? value.getText().trim() : "";
    Integer type = KEYWORDS.get(text);
    if (type == null) {
      Token at = (value != null) ? value : element;
      XQuerySourceLocation loc = new XQuerySourceLocation();
      if (at.getLine() > 0) {
        // XQueryX tokens have a position only when the input came from a StAX reader
        loc.setLineColumn(at.getLine(), at.getCharPositionInLine() + 1);
      }
      AnyURI baseURI = m_ctx.getBaseURIEntity();
      if (baseURI != null) {
        loc.setURI(baseURI.toString());
      }
      sharedState.getRecoveryState().reportError(XQueryStaticException.SYNTAX_ERROR.create(loc, text));
      return (XQueryAST) adaptor.create(ERROR, element, "ERROR");
    }
    return (XQueryAST) adaptor.create(type, element, text.startsWith("empty ") ? text.substring(6) : text);
  }

  /** the text of a simple value, "" when the element was empty */
  private static String text(Token value) {
    return (value != null) ? value.getText() : "";
  }

  /** a lexical QName from the prefix attribute and the local name */
  private static String qname(Token prefix, Token local) {
    String p = text(prefix);
    return (p.length() > 0) ? p + ':' + local.getText() : local.getText();
  }

  private static String xmlnsName(Token prefix) {
    return (prefix != null) ? XMLNS_PREFIX_COLON + prefix.getText() : XMLNS_PREFIX;
  }

  private static boolean isTrue(Token value) {
    String v = text(value).trim();
    return "true".equals(v) || "1".equals(v);
  }

  private static boolean isDescendantOrSelfNode(XQueryAST step) {
    return step.getType() == AXIS_STEP && step.getChildCount() == 2
        && step.getChild(0).getType() == DESCENDANT_OR_SELF_AXIS
        && step.getChild(1).getType() == ANY_KIND_TEST;
  }

  /**
   * The XQuery path of an XQueryX pathExpr: a descendant-or-self::node() step without predicates
   * that has a step after it becomes the "//" between the steps around it (or after the root).
   */
  private XQueryAST path(boolean root, List<XQueryAST> steps) {
    XQueryAST lead = null;
    int i = 0;
    if (root) {
      if (steps.size() > 1 && isDescendantOrSelfNode(steps.get(0))) {
        lead = (XQueryAST) adaptor.create(SLASH_SLASH, "//");
        i = 1;
      }
      else {
        lead = (XQueryAST) adaptor.create(SLASH, "/");
      }
    }
    XQueryAST rel = null;
    if (i < steps.size()) {
      if (steps.size() - i == 1) {
        rel = steps.get(i);
      }
      else {
        rel = (XQueryAST) adaptor.create(RELATIVE_PATH_EXPR, "RELATIVE_PATH_EXPR");
        adaptor.addChild(rel, steps.get(i++));
        while (i < steps.size()) {
          XQueryAST step = steps.get(i++);
          if (i < steps.size() && isDescendantOrSelfNode(step)) {
            adaptor.addChild(rel, adaptor.create(SLASH_SLASH, "//"));
            step = steps.get(i++);
          }
          else {
            adaptor.addChild(rel, adaptor.create(SLASH, "/"));
          }
          adaptor.addChild(rel, step);
        }
      }
    }
    if (lead == null) {
      return rel;
    }
    XQueryAST p = (XQueryAST) adaptor.create(PATH_EXPR, "PATH_EXPR");
    adaptor.addChild(p, lead);
    if (rel != null) {
      adaptor.addChild(p, rel);
    }
    return p;
  }
}

// ---------------------------------------------------------------------------------------------
// Modules and prolog

module
  : XQX_E_module! (v=versionDecl!)? moduleBody[$v.tree] XQX_X_EE! EOF!
  ;

// the version declaration is the first child of the module node
moduleBody[Object v]
  : XQX_E_mainModule prolog queryBody XQX_X_EE -> ^(MAIN_MODULE {$v} prolog queryBody)
  | XQX_E_libraryModule moduleDecl prolog XQX_X_EE -> ^(LIBRARY_MODULE {$v} moduleDecl prolog)
  ;

versionDecl
  : XQX_E_versionDecl XQX_E_version v=XQX_X_TEXT XQX_X_EE XQX_X_EE
    -> ^(VERSION_DECL STRING_LITERAL[$v])
  ;

xqseModule
  : XQX_E_module v=versionDecl? XQX_E_mainModule prolog XQX_E_queryBody e=expr XQX_X_EE XQX_X_EE XQX_X_EE EOF
    -> ^(MAIN_MODULE $v? prolog ^(QUERY_BODY ^(BLOCK_EXPR $e)))
  ;

prologOnly
  : XQX_E_module versionDecl?
    ( XQX_E_mainModule prolog queryBody XQX_X_EE
    | XQX_E_libraryModule moduleDecl prolog XQX_X_EE
    )
    XQX_X_EE EOF -> prolog
  ;

moduleDecl
  : XQX_E_moduleDecl XQX_E_prefix p=XQX_X_TEXT XQX_X_EE uri XQX_X_EE -> ^(MODULE_DECL QNAME[$p] uri)
  ;

prolog
  : XQX_E_prolog prologDecl* XQX_X_EE -> ^(PROLOG prologDecl*)
  | -> PROLOG
  ;

queryBody
  : XQX_E_queryBody expr XQX_X_EE -> ^(QUERY_BODY expr)
  ;

uri
  : XQX_E_uri t=XQX_X_TEXT? XQX_X_EE -> STRING_LITERAL[$XQX_E_uri, text($t)]
  ;

prologDecl
  : XQX_E_defaultNamespaceDecl XQX_E_defaultNamespaceCategory c=XQX_X_TEXT XQX_X_EE uri XQX_X_EE
    -> ^(DEFAULT_NAMESPACE_DECL {keywordNode($XQX_E_defaultNamespaceDecl, $c)} uri)
  | XQX_E_namespaceDecl XQX_E_prefix p=XQX_X_TEXT XQX_X_EE uri XQX_X_EE
    -> ^(NAMESPACE_DECL QNAME[$p] uri)
  | XQX_E_defaultCollationDecl t=XQX_X_TEXT? XQX_X_EE
    -> ^(DEFAULT_COLLATION_DECL STRING_LITERAL[$XQX_E_defaultCollationDecl, text($t)])
  | XQX_E_baseUriDecl t=XQX_X_TEXT? XQX_X_EE
    -> ^(BASE_URI_DECL STRING_LITERAL[$XQX_E_baseUriDecl, text($t)])
  | XQX_E_constructionDecl t=XQX_X_TEXT XQX_X_EE
    -> ^(CONSTRUCTION_DECL {keywordNode($XQX_E_constructionDecl, $t)})
  | XQX_E_orderingModeDecl t=XQX_X_TEXT XQX_X_EE
    -> ^(DEFAULT_ORDERING_DECL {keywordNode($XQX_E_orderingModeDecl, $t)})
  | XQX_E_emptyOrderingDecl t=XQX_X_TEXT XQX_X_EE
    -> ^(DEFAULT_EMPTY_ORDERING {keywordNode($XQX_E_emptyOrderingDecl, $t)})
  | XQX_E_copyNamespacesDecl XQX_E_preserveMode p=XQX_X_TEXT XQX_X_EE XQX_E_inheritMode i=XQX_X_TEXT XQX_X_EE XQX_X_EE
    -> ^(COPYNS_DECL {keywordNode($XQX_E_preserveMode, $p)} {keywordNode($XQX_E_inheritMode, $i)})
  | {isXQUF()}?=> XQXU_E_revalidationDecl t=XQX_X_TEXT XQX_X_EE
    -> ^(REVALIDATION_DECL {keywordNode($XQXU_E_revalidationDecl, $t)})
  | XQX_E_optionDecl XQX_E_optionName n=qname XQX_X_EE XQX_E_optionContents t=XQX_X_TEXT? XQX_X_EE XQX_X_EE
    -> ^(OPTION_DECL QNAME[$XQX_E_optionName, $n.name] STRING_LITERAL[$XQX_E_optionContents, text($t)])
  | XQX_E_varDecl varName typeDeclaration? varValue XQX_X_EE
    -> ^(VAR_DECL varName typeDeclaration? varValue)
  | functionDecl
  | XQX_E_schemaImport schemaPrefix? targetNamespace targetLocations? XQX_X_EE
    -> ^(SCHEMA_IMPORT schemaPrefix? targetNamespace targetLocations?)
  | XQX_E_moduleImport namespacePrefix? targetNamespace targetLocations? XQX_X_EE
    -> ^(MODULE_IMPORT namespacePrefix? targetNamespace targetLocations?)
  ;

varValue
  : XQX_E_varValue! expr XQX_X_EE!
  | XQX_E_external XQX_X_EE -> EXTERNAL[$XQX_E_external, "external"]
  ;

functionDecl
  : XQX_E_functionDecl updating? functionName XQX_E_paramList param* XQX_X_EE typeDeclaration? functionBody XQX_X_EE
    -> ^(FUNCTION_DECL updating? functionName ^(PARAM_LIST param*) typeDeclaration? functionBody)
  ;

updating
  : XQX_A_updatingFunction t=XQX_X_TEXT
    -> {isTrue($t)}? UPDATING[$t, "updating"]
    ->
  ;

functionName
  : XQX_E_functionName n=qname XQX_X_EE -> QNAME[$XQX_E_functionName, $n.name]
  ;

param
  : XQX_E_param varName typeDeclaration? XQX_X_EE -> ^(PARAM varName typeDeclaration?)
  ;

functionBody
  : XQX_E_functionBody expr? XQX_X_EE -> ^(ENCLOSED_EXPR expr?)
  | XQX_E_externalDefinition XQX_X_EE -> EXTERNAL[$XQX_E_externalDefinition, "external"]
  ;

schemaPrefix
  : namespacePrefix
  | XQX_E_defaultElementNamespace XQX_X_EE -> DEFAULT[$XQX_E_defaultElementNamespace, "default"]
  ;

namespacePrefix
  : XQX_E_namespacePrefix p=XQX_X_TEXT XQX_X_EE -> ^(NAMESPACE[$XQX_E_namespacePrefix, "namespace"] QNAME[$p])
  ;

targetNamespace
  : XQX_E_targetNamespace t=XQX_X_TEXT? XQX_X_EE -> STRING_LITERAL[$XQX_E_targetNamespace, text($t)]
  ;

targetLocations
  : targetLocation+ -> ^(AT["at"] targetLocation+)
  ;

targetLocation
  : XQX_E_targetLocation t=XQX_X_TEXT? XQX_X_EE -> STRING_LITERAL[$XQX_E_targetLocation, text($t)]
  ;

// ---------------------------------------------------------------------------------------------
// Names and types

// a QName value: the xqx:prefix attribute, then the local name
qname returns [String name]
  : (XQX_A_prefix p=XQX_X_TEXT?)? l=XQX_X_TEXT { $name = qname($p, $l); }
  ;

varName
  : XQX_E_varName n=qname XQX_X_EE -> QNAME[$XQX_E_varName, $n.name]
  ;

typeDeclaration
  : XQX_E_typeDeclaration sequenceTypeContent XQX_X_EE -> ^(TYPE_DECLARATION sequenceTypeContent)
  ;

sequenceType
  : XQX_E_sequenceType! sequenceTypeContent XQX_X_EE!
  ;

sequenceTypeContent
  : XQX_E_voidSequenceType XQX_X_EE -> ^(SEQUENCE_TYPE EMPTY[$XQX_E_voidSequenceType, "empty-sequence"])
  | itemType occurrenceIndicator? -> ^(SEQUENCE_TYPE itemType occurrenceIndicator?)
  ;

occurrenceIndicator
  : XQX_E_occurrenceIndicator t=XQX_X_TEXT XQX_X_EE -> {keywordNode($XQX_E_occurrenceIndicator, $t)}
  ;

itemType
  : XQX_E_atomicType n=qname XQX_X_EE -> ^(ITEM_TYPE QNAME[$XQX_E_atomicType, $n.name])
  | XQX_E_anyItemType XQX_X_EE -> ITEM[$XQX_E_anyItemType, "item"]
  | kindTest
  ;

singleType
  : XQX_E_singleType XQX_E_atomicType n=qname XQX_X_EE optional? XQX_X_EE
    -> ^(SINGLE_TYPE QNAME[$XQX_E_atomicType, $n.name] optional?)
  ;

optional
  : XQX_E_optional XQX_X_EE -> OI_QUESTION[$XQX_E_optional, "?"]
  ;

kindTest
  : XQX_E_anyKindTest XQX_X_EE -> ANY_KIND_TEST[$XQX_E_anyKindTest, "node"]
  | XQX_E_textTest XQX_X_EE -> TEXT_TEST[$XQX_E_textTest, "text"]
  | XQX_E_commentTest XQX_X_EE -> COMMENT_TEST[$XQX_E_commentTest, "comment"]
  | XQX_E_piTest piTarget? XQX_X_EE -> ^(PI_TEST[$XQX_E_piTest, "processing-instruction"] piTarget?)
  | XQX_E_documentTest (elementTest | schemaElementTest)? XQX_X_EE
    -> ^(DOCUMENT_TEST[$XQX_E_documentTest, "document-node"] elementTest? schemaElementTest?)
  | elementTest
  | XQX_E_attributeTest (XQX_E_attributeName testName XQX_X_EE typeName?)? XQX_X_EE
    -> ^(ATTRIBUTE_TEST[$XQX_E_attributeTest, "attribute"] testName? typeName?)
  | schemaElementTest
  | XQX_E_schemaAttributeTest n=qname XQX_X_EE
    -> ^(SCHEMA_ATTRIBUTE_TEST[$XQX_E_schemaAttributeTest, "schema-attribute"] QNAME[$XQX_E_schemaAttributeTest, $n.name])
  ;

piTarget
  : XQX_E_piTarget t=XQX_X_TEXT XQX_X_EE -> QNAME[$t]
  ;

elementTest
  : XQX_E_elementTest (XQX_E_elementName testName XQX_X_EE (typeName nillable?)?)? XQX_X_EE
    -> ^(ELEMENT_TEST[$XQX_E_elementTest, "element"] testName? typeName? nillable?)
  ;

testName
  : XQX_E_QName n=qname XQX_X_EE -> QNAME[$XQX_E_QName, $n.name]
  | XQX_E_star XQX_X_EE -> WILDCARD[$XQX_E_star, "*"]
  ;

typeName
  : XQX_E_typeName n=qname XQX_X_EE -> QNAME[$XQX_E_typeName, $n.name]
  ;

nillable
  : XQX_E_nillable XQX_X_EE -> OI_QUESTION[$XQX_E_nillable, "?"]
  ;

schemaElementTest
  : XQX_E_schemaElementTest n=qname XQX_X_EE
    -> ^(SCHEMA_ELEMENT_TEST[$XQX_E_schemaElementTest, "schema-element"] QNAME[$XQX_E_schemaElementTest, $n.name])
  ;

// ---------------------------------------------------------------------------------------------
// Expressions

expr
  : exprOther
  | stringConstantExpr
  | elementConstructor
  ;

// the wrapper elements (firstOperand, argExpr, ...) that hold one expression
wrapped
  : ( XQX_E_firstOperand | XQX_E_secondOperand | XQX_E_operand | XQX_E_argExpr | XQX_E_startExpr
    | XQX_E_endExpr | XQX_E_ifClause | XQX_E_thenClause | XQX_E_elseClause | XQX_E_forExpr
    | XQX_E_letExpr | XQX_E_orderByExpr | XQX_E_sourceExpr
    | XQX_E_predicateExpr | XQX_E_resultExpr | XQX_E_contentExpr | XQX_E_valueExpr | XQX_E_piValueExpr
    | XQXU_E_sourceExpr | XQXU_E_targetExpr | XQXU_E_replacementExpr | XQXU_E_newNameExpr
    | XQXU_E_copySource | XQXU_E_modifyExpr | XQXU_E_returnExpr
    )! expr XQX_X_EE!
  ;

exprOther
  : flworExpr
  | XQX_E_quantifiedExpr XQX_E_quantifier q=XQX_X_TEXT XQX_X_EE quantifiedExprInClause+ p=wrapped XQX_X_EE
    -> ^(QUANTIFIED_EXPR {keywordNode($XQX_E_quantifier, $q)} quantifiedExprInClause+ $p)
  | typeswitchExpr
  | XQX_E_ifThenElseExpr c=wrapped t=wrapped e=wrapped XQX_X_EE -> ^(IF_EXPR $c $t $e)
  | {isXQUF()}?=> updateExpr
  | XQX_E_orOp a=wrapped b=wrapped XQX_X_EE -> ^(OR_EXPR $a $b)
  | XQX_E_andOp a=wrapped b=wrapped XQX_X_EE -> ^(AND_EXPR $a $b)
  | comparisonOp a=wrapped b=wrapped XQX_X_EE -> ^(COMPARISON_EXPR comparisonOp $a $b)
  | XQX_E_rangeSequenceExpr a=wrapped b=wrapped XQX_X_EE -> ^(RANGE_EXPR $a $b)
  | XQX_E_addOp a=wrapped b=wrapped XQX_X_EE -> ^(ADDITIVE_EXPR PLUS[$XQX_E_addOp, "+"] $a $b)
  | XQX_E_subtractOp a=wrapped b=wrapped XQX_X_EE -> ^(ADDITIVE_EXPR MINUS[$XQX_E_subtractOp, "-"] $a $b)
  | XQX_E_multiplyOp a=wrapped b=wrapped XQX_X_EE -> ^(MULTIPLICATIVE_EXPR STAR[$XQX_E_multiplyOp, "*"] $a $b)
  | XQX_E_divOp a=wrapped b=wrapped XQX_X_EE -> ^(MULTIPLICATIVE_EXPR DIV[$XQX_E_divOp, "div"] $a $b)
  | XQX_E_idivOp a=wrapped b=wrapped XQX_X_EE -> ^(MULTIPLICATIVE_EXPR IDIV[$XQX_E_idivOp, "idiv"] $a $b)
  | XQX_E_modOp a=wrapped b=wrapped XQX_X_EE -> ^(MULTIPLICATIVE_EXPR MOD[$XQX_E_modOp, "mod"] $a $b)
  | XQX_E_unionOp a=wrapped b=wrapped XQX_X_EE -> ^(UNION_EXPR $a $b)
  | XQX_E_intersectOp a=wrapped b=wrapped XQX_X_EE
    -> ^(INTERSECT_EXCEPT_EXPR INTERSECT[$XQX_E_intersectOp, "intersect"] $a $b)
  | XQX_E_exceptOp a=wrapped b=wrapped XQX_X_EE
    -> ^(INTERSECT_EXCEPT_EXPR EXCEPT[$XQX_E_exceptOp, "except"] $a $b)
  | XQX_E_instanceOfExpr a=wrapped sequenceType XQX_X_EE -> ^(INSTANCE_OF_EXPR $a sequenceType)
  | XQX_E_treatExpr a=wrapped sequenceType XQX_X_EE -> ^(TREAT_EXPR $a sequenceType)
  | XQX_E_castableExpr a=wrapped singleType XQX_X_EE -> ^(CASTABLE_EXPR $a singleType)
  | XQX_E_castExpr a=wrapped singleType XQX_X_EE -> ^(CAST_EXPR $a singleType)
  | XQX_E_unaryMinusOp a=wrapped XQX_X_EE -> ^(UNARY_EXPR MINUS[$XQX_E_unaryMinusOp, "-"] $a)
  | XQX_E_unaryPlusOp a=wrapped XQX_X_EE -> ^(UNARY_EXPR PLUS[$XQX_E_unaryPlusOp, "+"] $a)
  | XQX_E_validateExpr validationMode? a=wrapped XQX_X_EE -> ^(VALIDATE_EXPR validationMode? $a)
  | XQX_E_extensionExpr pragma+ a=wrapped? XQX_X_EE -> ^(EXTENSION_EXPR pragma+ $a?)
  | pathExpr
  | primaryOther
  ;

comparisonOp
  : XQX_E_equalOp -> EQUAL[$XQX_E_equalOp, "="]
  | XQX_E_notEqualOp -> NOT_EQUAL[$XQX_E_notEqualOp, "!="]
  | XQX_E_lessThanOp -> LESS[$XQX_E_lessThanOp, "<"]
  | XQX_E_lessThanOrEqualOp -> LESS_EQUAL[$XQX_E_lessThanOrEqualOp, "<="]
  | XQX_E_greaterThanOp -> GREATER[$XQX_E_greaterThanOp, ">"]
  | XQX_E_greaterThanOrEqualOp -> GREATER_EQUAL[$XQX_E_greaterThanOrEqualOp, ">="]
  | XQX_E_eqOp -> EQ[$XQX_E_eqOp, "eq"]
  | XQX_E_neOp -> NE[$XQX_E_neOp, "ne"]
  | XQX_E_ltOp -> LT[$XQX_E_ltOp, "lt"]
  | XQX_E_leOp -> LE[$XQX_E_leOp, "le"]
  | XQX_E_gtOp -> GT[$XQX_E_gtOp, "gt"]
  | XQX_E_geOp -> GE[$XQX_E_geOp, "ge"]
  | XQX_E_isOp -> IS[$XQX_E_isOp, "is"]
  | XQX_E_nodeBeforeOp -> LESS_LESS[$XQX_E_nodeBeforeOp, "<<"]
  | XQX_E_nodeAfterOp -> GREATER_GREATER[$XQX_E_nodeAfterOp, ">>"]
  ;

validationMode
  : XQX_E_validationMode t=XQX_X_TEXT XQX_X_EE -> {keywordNode($XQX_E_validationMode, $t)}
  ;

pragma
  : XQX_E_pragma XQX_E_pragmaName n=qname XQX_X_EE pragmaContents? XQX_X_EE
    -> ^(PRAGMA QNAME[$XQX_E_pragmaName, $n.name] pragmaContents?)
  ;

pragmaContents
  : XQX_E_pragmaContents t=XQX_X_TEXT? XQX_X_EE -> PRAGMA_CONTENT[$XQX_E_pragmaContents, text($t)]
  ;

// FLWOR

flworExpr
  : XQX_E_flworExpr (c+=forClause | c+=letClause)+ w=whereClause? o=orderByClause? r=returnClause XQX_X_EE
    -> ^(FLWOR_EXPR $c+ $w? $o? $r)
  ;

forClause
  : XQX_E_forClause forClauseItem+ XQX_X_EE -> ^(FOR_CLAUSE forClauseItem+)
  ;

forClauseItem
  : XQX_E_forClauseItem typedVariableBinding positionalVariableBinding? e=wrapped XQX_X_EE
    -> ^(FOR_CLAUSE_EXPR typedVariableBinding positionalVariableBinding? $e)
  ;

positionalVariableBinding
  : XQX_E_positionalVariableBinding n=qname XQX_X_EE
    -> ^(POSITIONAL_VAR QNAME[$XQX_E_positionalVariableBinding, $n.name])
  ;

typedVariableBinding
  : XQX_E_typedVariableBinding! varName typeDeclaration? XQX_X_EE!
  ;

letClause
  : XQX_E_letClause letClauseItem+ XQX_X_EE -> ^(LET_CLAUSE letClauseItem+)
  ;

letClauseItem
  : XQX_E_letClauseItem typedVariableBinding e=wrapped XQX_X_EE
    -> ^(LET_CLAUSE_ASSIGNMENT typedVariableBinding $e)
  ;

whereClause
  : XQX_E_whereClause e=expr XQX_X_EE -> ^(WHERE_CLAUSE $e)
  ;

returnClause
  : XQX_E_returnClause e=expr XQX_X_EE -> ^(RETURN_CLAUSE $e)
  ;

orderByClause
  : XQX_E_orderByClause stable? orderBySpec+ XQX_X_EE
    -> ^(ORDER_BY_CLAUSE stable? ^(ORDER_SPEC_LIST orderBySpec+))
  ;

stable
  : XQX_E_stable XQX_X_EE -> STABLE[$XQX_E_stable, "stable"]
  ;

orderBySpec
  : XQX_E_orderBySpec e=wrapped orderModifier? XQX_X_EE -> ^(ORDER_SPEC $e orderModifier?)
  ;

orderModifier
  : XQX_E_orderModifier k=orderingKind? m=emptyOrderingMode? c=collation? XQX_X_EE
    -> {k != null || m != null || c != null}? ^(ORDER_MODIFIER $k? $m? $c?)
    ->
  ;

orderingKind
  : XQX_E_orderingKind t=XQX_X_TEXT XQX_X_EE -> {keywordNode($XQX_E_orderingKind, $t)}
  ;

emptyOrderingMode
  : XQX_E_emptyOrderingMode t=XQX_X_TEXT XQX_X_EE -> {keywordNode($XQX_E_emptyOrderingMode, $t)}
  ;

collation
  : XQX_E_collation t=XQX_X_TEXT? XQX_X_EE -> STRING_LITERAL[$XQX_E_collation, text($t)]
  ;

quantifiedExprInClause
  : XQX_E_quantifiedExprInClause typedVariableBinding e=wrapped XQX_X_EE
    -> ^(QUANTIFIED_EXPR_LIST typedVariableBinding $e)
  ;

typeswitchExpr
  : XQX_E_typeswitchExpr e=wrapped caseClause+ defaultClause XQX_X_EE
    -> ^(TYPESWITCH_EXPR $e ^(CASE_CLAUSE_LIST caseClause+) defaultClause)
  ;

caseClause
  : XQX_E_typeswitchExprCaseClause variableBinding? sequenceType e=wrapped XQX_X_EE
    -> ^(CASE_CLAUSE variableBinding? sequenceType $e)
  ;

defaultClause
  : XQX_E_typeswitchExprDefaultClause variableBinding? e=wrapped XQX_X_EE
    -> ^(DEFAULT[$XQX_E_typeswitchExprDefaultClause, "default"] variableBinding? $e)
  ;

variableBinding
  : XQX_E_variableBinding n=qname XQX_X_EE -> QNAME[$XQX_E_variableBinding, $n.name]
  ;

// Update facility

updateExpr
  : XQXU_E_insertExpr s=wrapped insertTarget t=wrapped XQX_X_EE -> ^(INSERT_EXPR insertTarget $s $t)
  | XQXU_E_deleteExpr t=wrapped XQX_X_EE -> ^(DELETE_EXPR $t)
  | XQXU_E_replaceExpr replaceValue? t=wrapped w=wrapped XQX_X_EE -> ^(REPLACE_EXPR replaceValue? $t $w)
  | XQXU_E_renameExpr t=wrapped n=wrapped XQX_X_EE -> ^(RENAME_EXPR $t $n)
  | XQXU_E_transformExpr XQXU_E_transformCopies transformCopy+ XQX_X_EE m=wrapped r=wrapped XQX_X_EE
    -> ^(TRANSFORM_EXPR transformCopy+ ^(MODIFY[$m.start, "modify"] $m) ^(RETURN[$r.start, "return"] $r))
  ;

insertTarget
  : XQXU_E_insertInto
    ( XQXU_E_insertAsFirst XQX_X_EE XQX_X_EE -> FIRST[$XQXU_E_insertInto, "first"]
    | XQXU_E_insertAsLast XQX_X_EE XQX_X_EE -> LAST[$XQXU_E_insertInto, "last"]
    | XQX_X_EE -> INTO[$XQXU_E_insertInto, "into"]
    )
  | XQXU_E_insertBefore XQX_X_EE -> BEFORE[$XQXU_E_insertBefore, "before"]
  | XQXU_E_insertAfter XQX_X_EE -> AFTER[$XQXU_E_insertAfter, "after"]
  ;

replaceValue
  : XQXU_E_replaceValue XQX_X_EE -> VALUE[$XQXU_E_replaceValue, "value"]
  ;

transformCopy
  : XQXU_E_transformCopy XQX_E_varRef XQX_E_name n=qname XQX_X_EE XQX_X_EE e=wrapped XQX_X_EE
    -> ^(COPY_ASSIGN QNAME[$XQX_E_name, $n.name] $e)
  ;

// Paths

pathExpr
@init { List<XQueryAST> steps = new java.util.ArrayList<XQueryAST>(); }
  : XQX_E_pathExpr (r=XQX_E_rootExpr XQX_X_EE)? (s=stepExpr { steps.add($s.tree); })* XQX_X_EE
    -> {path($r != null, steps)}
  ;

stepExpr
  : XQX_E_stepExpr
    ( axis=xpathAxis nodeTest p=predicates? XQX_X_EE -> ^(AXIS_STEP $axis nodeTest $p?)
    | XQX_E_filterExpr primary XQX_X_EE p=predicates? XQX_X_EE
      -> {p != null}? ^(FILTER_EXPR primary $p)
      -> primary
    )
  ;

xpathAxis
  : XQX_E_xpathAxis t=XQX_X_TEXT XQX_X_EE -> {keywordNode($XQX_E_xpathAxis, $t)}
  ;

nodeTest
  : kindTest
  | XQX_E_nameTest n=qname XQX_X_EE -> ^(NAME_TEST QNAME[$XQX_E_nameTest, $n.name])
  | XQX_E_Wildcard
    ( XQX_E_star XQX_X_EE XQX_E_NCName l=XQX_X_TEXT XQX_X_EE
      -> ^(NAME_TEST STAR_NCNAME[$XQX_E_Wildcard, "*:" + $l.text])
    | XQX_E_NCName p=XQX_X_TEXT XQX_X_EE XQX_E_star XQX_X_EE
      -> ^(NAME_TEST NCNAME_STAR[$XQX_E_Wildcard, $p.text + ":*"])
    | -> ^(NAME_TEST WILDCARD[$XQX_E_Wildcard, "*"])
    )
    XQX_X_EE
  ;

predicates
  : XQX_E_predicates (e+=expr)+ XQX_X_EE -> ^(PREDICATE_LIST ^(PREDICATE $e)+)
  ;

// Primary expressions

primary
  : primaryOther
  | stringConstantExpr
  | elementConstructor
  ;

primaryOther
  : XQX_E_integerConstantExpr XQX_E_value t=XQX_X_TEXT XQX_X_EE XQX_X_EE -> INTEGER_LITERAL[$t]
  | XQX_E_decimalConstantExpr XQX_E_value t=XQX_X_TEXT XQX_X_EE XQX_X_EE -> DECIMAL_LITERAL[$t]
  | XQX_E_doubleConstantExpr XQX_E_value t=XQX_X_TEXT XQX_X_EE XQX_X_EE -> DOUBLE_LITERAL[$t]
  | XQX_E_varRef XQX_E_name n=qname XQX_X_EE XQX_X_EE -> ^(VAR_REF QNAME[$XQX_E_name, $n.name])
  | XQX_E_contextItemExpr XQX_X_EE -> CONTEXT_ITEM_EXPR[$XQX_E_contextItemExpr, "."]
  | XQX_E_functionCallExpr functionName (XQX_E_arguments (args+=expr)* XQX_X_EE)? XQX_X_EE
    -> ^(FUNCTION_CALL functionName $args*)
  | XQX_E_constructorFunctionExpr XQX_E_typeName n=qname XQX_X_EE a=wrapped XQX_X_EE
    -> ^(FUNCTION_CALL QNAME[$XQX_E_typeName, $n.name] $a)
  | XQX_E_sequenceExpr (e+=expr)* XQX_X_EE
    -> {$e != null && $e.size() > 1}? ^(PARENTHESIZED_EXPR ^(EXPR_LIST $e+))
    -> ^(PARENTHESIZED_EXPR $e*)
  | XQX_E_orderedExpr a=wrapped XQX_X_EE -> ^(ORDERED_EXPR $a)
  | XQX_E_unorderedExpr a=wrapped XQX_X_EE -> ^(UNORDERED_EXPR $a)
  | computedConstructor
  ;

stringConstantExpr
  : XQX_E_stringConstantExpr XQX_E_value t=XQX_X_TEXT? XQX_X_EE XQX_X_EE
    -> STRING_LITERAL[$XQX_E_stringConstantExpr, text($t)]
  ;

// Constructors

elementConstructor
  : XQX_E_elementConstructor tagName attributeList? elementContent? XQX_X_EE
    -> ^(DIR_ELEM_CONSTRUCTOR tagName ^(DIR_ATTRIBUTE_LIST attributeList?) ^(DIR_ELEM_CONTENT elementContent?))
  ;

tagName
  : XQX_E_tagName n=qname XQX_X_EE -> QNAME[$XQX_E_tagName, $n.name]
  ;

attributeList
  : XQX_E_attributeList! (attributeConstructor | namespaceDeclaration)* XQX_X_EE!
  ;

attributeConstructor
  : XQX_E_attributeConstructor XQX_E_attributeName n=qname XQX_X_EE attributeValue XQX_X_EE
    -> ^(DIR_ATTRIBUTE QNAME[$XQX_E_attributeName, $n.name] ^(DIR_ATTR_VALUE attributeValue?))
  ;

attributeValue
  : XQX_E_attributeValue t=XQX_X_TEXT? XQX_X_EE
    -> {$t != null}? CHAR_SEQ[$t]
    ->
  | XQX_E_attributeValueExpr! attributeValuePart* XQX_X_EE!
  ;

// literal text is a stringConstantExpr, any other expression an enclosed expression
attributeValuePart
  : s=stringConstantExpr
    -> {$s.tree.getText().length() > 0}? CHAR_SEQ[$s.start, $s.tree.getText()]
    -> ^(ENCLOSED_EXPR $s)
  | elementConstructor -> ^(ENCLOSED_EXPR elementConstructor)
  | exprOther -> ^(ENCLOSED_EXPR exprOther)
  ;

namespaceDeclaration
  : XQX_E_namespaceDeclaration (XQX_E_prefix p=XQX_X_TEXT XQX_X_EE)? XQX_E_uri u=XQX_X_TEXT? XQX_X_EE XQX_X_EE
    -> {$u != null}? ^(DIR_ATTRIBUTE_NAMESPACE QNAME[$XQX_E_namespaceDeclaration, xmlnsName($p)] ^(DIR_ATTR_VALUE CHAR_SEQ[$u]))
    -> ^(DIR_ATTRIBUTE_NAMESPACE QNAME[$XQX_E_namespaceDeclaration, xmlnsName($p)] DIR_ATTR_VALUE)
  ;

elementContent
  : XQX_E_elementContent! contentPart* XQX_X_EE!
  ;

// literal text is a stringConstantExpr, a nested element a direct constructor, and any other
// expression an enclosed expression
contentPart
  : s=stringConstantExpr
    -> {$s.tree.getText().length() > 0}? CHAR_SEQ[$s.start, $s.tree.getText()]
    -> ^(ENCLOSED_EXPR $s)
  | elementConstructor
  | exprOther -> ^(ENCLOSED_EXPR exprOther)
  ;

computedConstructor
  : XQX_E_computedElementConstructor compName c=wrapped? XQX_X_EE
    -> ^(COMP_ELEM_CONSTRUCTOR compName ^(COMP_ELEM_BODY $c?))
  | XQX_E_computedAttributeConstructor compName c=wrapped? XQX_X_EE
    -> ^(COMP_ATTR_CONSTRUCTOR compName ^(COMP_ELEM_BODY $c?))
  | XQX_E_computedDocumentConstructor a=wrapped XQX_X_EE -> ^(COMP_DOC_CONSTRUCTOR $a)
  | XQX_E_computedTextConstructor a=wrapped XQX_X_EE -> ^(COMP_TEXT_CONSTRUCTOR $a)
  | XQX_E_computedCommentConstructor a=wrapped XQX_X_EE -> ^(COMP_COMMENT_CONSTRUCTOR $a)
  | XQX_E_computedPIConstructor compName c=wrapped? XQX_X_EE
    -> ^(COMP_PI_CONSTRUCTOR compName ^(COMP_PI_BODY $c?))
  ;

// the name of a computed constructor: tagName or piTarget, else an expression (tagNameExpr,
// piTargetExpr)
compName
  : tagName
  | piTarget
  | XQX_E_tagNameExpr e=expr XQX_X_EE -> ^(ENCLOSED_EXPR $e)
  | XQX_E_piTargetExpr e=expr XQX_X_EE -> ^(ENCLOSED_EXPR $e)
  ;
