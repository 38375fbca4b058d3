/*
 * Builds an XQueryX tree for a parsed query by walking its AST top-down, from module through
 * prolog, declarations, expressions, paths and constructors, down to primary expressions and
 * element content. Each builder returns a CommonTree whose last child is an XQX_X_EE end node; a
 * builder returns null for an optional part it has nothing for, and el drops those nulls.
 * Attribute nodes carry their value as a text child and get no end node. The only instance state
 * is the base URI, which is used just to place the source location in the static errors that the
 * builders throw for constructs without an XQueryX form. The whole tree is built before the
 * iterator is handed back, so any such error surfaces from convertXQueryToXQueryX.
 */
package oracle.xml.xquery.compiler.parser;

import static oracle.xml.xquery.compiler.parser.XQueryParser.*;

import java.io.IOException;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.exceptions.XQueryStaticException;
import oracle.xml.xquery.runtime.uri.AnyURI;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.Tree;

/**
 * Converts XQuery text to an XQueryX document: the query is parsed to its XQueryAST, which is
 * rewritten to a tree of XQueryX element, attribute and text nodes (each element closed by an
 * XQX_X_EE child) that XQueryXASTIterator streams as tokens. The shapes are those XQueryXParser
 * reads back: literal text of direct constructors as stringConstantExpr, parenthesized and comma
 * expressions as sequenceExpr, "//" as a descendant-or-self::node() step, direct comments and
 * processing instructions as computed constructors. Constructs that XQueryX has no element for
 * (scripting, try/catch, group by, boundary-space and encoding declarations) are rejected.
 */
public final class XQueryXGenerator {

  /**
   * Base URI of the caller's context, read only by unsupported to add a URI to error locations;
   * when null, errors carry only line and column.
   */
  private final AnyURI m_baseURI;

  /**
   * One instance is made per conversion, in convertXQueryToXQueryX.
   */
  private XQueryXGenerator(AnyURI baseURI) {
    m_baseURI = baseURI;
  }

  /**
   * Parses the XQuery text of the entity with the context's settings and returns its XQueryX
   * document as a token stream (not yet opened).
   */
  public static TokenIterator convertXQueryToXQueryX(OXQEntity xquery, Context ctx)
      throws XQueryException, IOException {
    // The reader comes from the entity, and the context supplies the parser's settings.
    XQueryParser parser = new XQueryParser(XQueryParserBase.createXQueryReader(xquery), ctx);
    // Set before parseQuery so the listener is in place while the query is parsed.
    parser.setPragmaListener(DefaultPragmaListener.INSTANCE);
    // The AST root is the main or library module node that module() expects.
    XQueryAST module = parser.parseQuery().getAST();

    // The full XQueryX tree is built here, so an unsupported construct throws before an iterator
    // exists.
    XQueryXASTIterator tokens =
        new XQueryXASTIterator(new XQueryXGenerator(ctx.getBaseURIEntity()).module(module));
    tokens.setTokenFactory(BasicTokenFactory.INSTANCE);
    return tokens;
  }

  // ---------------------------------------------------------------------------------------------
  // XQueryX nodes

  private static CommonTree node(int type, String text) {
    // A childless node: element and attribute nodes get null text, and XQX_X_TEXT nodes get the
    // value.
    return new CommonTree(new CommonToken(type, text));
  }

  /** an element with the given children, closed by its end node */
  private static CommonTree el(int type, Tree... children) {
    // Null children are skipped, which lets callers pass null for optional parts; for example,
    // el(XQX_E_anyKindTest) yields an element whose only child is its end node.
    CommonTree e = node(type, null);
    for (Tree child : children) {
      if (child != null) {
        e.addChild(child);
      }
    }
    // The end node goes last, after every real child, so the streamed element closes after its
    // content.
    e.addChild(node(XQX_X_EE, null));
    return e;
  }

  /** an element holding a simple value; an empty value gives an empty element */
  private static CommonTree textEl(int type, String value) {
    // The value must be non-null, because length() is called on it.
    return el(type, (value.length() > 0) ? node(XQX_X_TEXT, value) : null);
  }

  /** an element of QName content: the xqx:prefix attribute, then the local name */
  private static CommonTree qnameEl(int type, String qname) {
    // Only the first colon splits the name: "xs:integer" gives a prefix attribute "xs" and then
    // the text "integer", while "a" gives the text alone.
    int colon = qname.indexOf(':');
    if (colon < 0) {
      return el(type, node(XQX_X_TEXT, qname));
    }
    // The attribute node holds its value as a text child and gets no end node; it is added before
    // the local-name text.
    CommonTree prefix = node(XQX_A_prefix, null);
    prefix.addChild(node(XQX_X_TEXT, qname.substring(0, colon)));
    return el(type, prefix, node(XQX_X_TEXT, qname.substring(colon + 1)));
  }

  /** a wrapper element (argExpr, firstOperand, ...) around an expression */
  private CommonTree wrap(int type, XQueryAST expr) throws XQueryException {
    // Goes through expr, so an unsupported construct anywhere inside the wrapped expression throws
    // from here.
    return el(type, expr(expr));
  }

  private XQueryException unsupported(XQueryAST t, String what) {
    // Returned rather than thrown, so callers write "throw unsupported(...)" and the compiler sees
    // that the branch ends; the location is that of the offending node.
    XQuerySourceLocation loc = new XQuerySourceLocation();
    loc.setLineColumn(t.getLine(), t.getColumn());
    if (m_baseURI != null) {
      loc.setURI(m_baseURI.toString());
    }
    // The message is what + " has no XQueryX form", for example "The encoding declaration has no
    // XQueryX form".
    return XQueryStaticException.INVAL_EXPR.create(loc, what + " has no XQueryX form");
  }

  // ---------------------------------------------------------------------------------------------
  // Modules and prolog

  private Tree module(XQueryAST t) throws XQueryException {
    // i walks the module's children in order: an optional version declaration, then the module
    // declaration for library modules, then the prolog, then the body.
    int i = 0;
    CommonTree version = null;
    // Child 0 is read unconditionally, so the module node must have at least one child.
    if (t.getChild(0).getType() == VERSION_DECL) {
      XQueryAST v = t.getChild(i++);
      // A version node with more than one child carries an encoding, which is rejected.
      if (v.getChildCount() > 1) {
        throw unsupported(v, "The encoding declaration");
      }
      version = el(XQX_E_versionDecl, textEl(XQX_E_version, v.getChild(0).getText()));
    }
    CommonTree body;
    // A library module's declaration node holds the prefix at child 0 and the URI at child 1; a
    // library module gets no queryBody.
    if (t.getType() == LIBRARY_MODULE) {
      XQueryAST decl = t.getChild(i++);
      body = el(XQX_E_libraryModule,
          el(XQX_E_moduleDecl, textEl(XQX_E_prefix, decl.getChild(0).getText()),
              textEl(XQX_E_uri, decl.getChild(1).getText())),
          prolog(t.getChild(i)));
    }
    else {
      // The query body node sits right after the prolog, and its first child is the body
      // expression; a null prolog is dropped by el.
      body = el(XQX_E_mainModule, prolog(t.getChild(i)),
          el(XQX_E_queryBody, expr(t.getChild(i + 1).getChild(0))));
    }
    // version is null when there was no version declaration, and el then leaves it out.
    return el(XQX_E_module, version, body);
  }

  private CommonTree prolog(XQueryAST t) throws XQueryException {
    // An empty prolog returns null, so no empty prolog element is written.
    if (t.getChildCount() == 0) {
      return null;
    }
    // Built with node and addChild because the children come from a loop; the end node is appended
    // after the loop.
    CommonTree prolog = node(XQX_E_prolog, null);
    for (XQueryAST decl : t.getChildren()) {
      prolog.addChild(declaration(decl));
    }
    prolog.addChild(node(XQX_X_EE, null));
    return prolog;
  }

  private CommonTree declaration(XQueryAST t) throws XQueryException {
    switch (t.getType()) {
    case DEFAULT_NAMESPACE_DECL:
      // A child 0 of type ELEMENT gives "element"; any other type gives "function".
      return el(XQX_E_defaultNamespaceDecl,
          textEl(XQX_E_defaultNamespaceCategory, t.getChild(0).getType() == ELEMENT ? "element" : "function"),
          textEl(XQX_E_uri, t.getChild(1).getText()));
    case NAMESPACE_DECL:
      return el(XQX_E_namespaceDecl, textEl(XQX_E_prefix, t.getChild(0).getText()),
          textEl(XQX_E_uri, t.getChild(1).getText()));
    case DEFAULT_COLLATION_DECL:
      return textEl(XQX_E_defaultCollationDecl, t.getChild(0).getText());
    case BASE_URI_DECL:
      return textEl(XQX_E_baseUriDecl, t.getChild(0).getText());
    case CONSTRUCTION_DECL:
      // Each two-way choice below tests one keyword type and treats every other type as the
      // opposite; for example, any child that is not PRESERVE gives "strip".
      return textEl(XQX_E_constructionDecl, t.getChild(0).getType() == PRESERVE ? "preserve" : "strip");
    case DEFAULT_ORDERING_DECL:
      return textEl(XQX_E_orderingModeDecl, t.getChild(0).getType() == ORDERED ? "ordered" : "unordered");
    case DEFAULT_EMPTY_ORDERING:
      return textEl(XQX_E_emptyOrderingDecl, emptyOrder(t.getChild(0)));
    case COPYNS_DECL:
      return el(XQX_E_copyNamespacesDecl,
          textEl(XQX_E_preserveMode, t.getChild(0).getType() == PRESERVE ? "preserve" : "no-preserve"),
          textEl(XQX_E_inheritMode, t.getChild(1).getType() == INHERIT ? "inherit" : "no-inherit"));
    case REVALIDATION_DECL:
      return textEl(XQXU_E_revalidationDecl, keyword(t.getChild(0)));
    case OPTION_DECL:
      return el(XQX_E_optionDecl, qnameEl(XQX_E_optionName, t.getChild(0).getText()),
          textEl(XQX_E_optionContents, t.getChild(1).getText()));
    case SCHEMA_IMPORT:
    case MODULE_IMPORT:
      return importDecl(t);
    case VAR_DECL: {
      // The last child is the value or an EXTERNAL marker; for example, "declare variable $x as
      // xs:int := 1" has name, type and value, and child 1 is read as the type only when there are
      // more than two children.
      XQueryAST value = t.getChild(t.getChildCount() - 1);
      return el(XQX_E_varDecl, qnameEl(XQX_E_varName, t.getChild(0).getText()),
          (t.getChildCount() > 2) ? typeDeclaration(t.getChild(1)) : null,
          (value.getType() == EXTERNAL) ? el(XQX_E_external) : wrap(XQX_E_varValue, value));
    }
    case FUNCTION_DECL:
      return functionDecl(t);
    case XMLSPACE_DECL:
      throw unsupported(t, "The boundary-space declaration");
    default:
      // Any other declaration type is rejected, with the node's own text as the subject of the
      // message.
      throw unsupported(t, t.getText());
    }
  }

  /**
   * Children are turned into XQueryX parts in AST order; a child that is not NAMESPACE, DEFAULT or
   * AT is taken as the target namespace text.
   */
  private CommonTree importDecl(XQueryAST t) {
    CommonTree decl = node(t.getType() == SCHEMA_IMPORT ? XQX_E_schemaImport : XQX_E_moduleImport, null);
    for (XQueryAST child : t.getChildren()) {
      switch (child.getType()) {
      case NAMESPACE:
        decl.addChild(textEl(XQX_E_namespacePrefix, child.getChild(0).getText()));
        break;
      case DEFAULT:
        decl.addChild(el(XQX_E_defaultElementNamespace));
        break;
      case AT:
        // Each location under AT becomes its own targetLocation element.
        for (XQueryAST location : child.getChildren()) {
          decl.addChild(textEl(XQX_E_targetLocation, location.getText()));
        }
        break;
      default:
        decl.addChild(textEl(XQX_E_targetNamespace, child.getText()));
      }
    }
    decl.addChild(node(XQX_X_EE, null));
    return decl;
  }

  /**
   * i skips an optional leading modifier: UPDATING adds the updatingFunction attribute "true"
   * before the name, and any other first child leaves i at 0 so that child is read as the name.
   */
  private CommonTree functionDecl(XQueryAST t) throws XQueryException {
    CommonTree decl = node(XQX_E_functionDecl, null);
    int i = 0;
    switch (t.getChild(0).getType()) {
    case UPDATING: {
      CommonTree updating = node(XQX_A_updatingFunction, null);
      updating.addChild(node(XQX_X_TEXT, "true"));
      decl.addChild(updating);
      i++;
      break;
    }
    case SEQUENTIAL:
    case SIMPLE:
      // SEQUENTIAL and SIMPLE functions are scripting forms and are rejected.
      throw unsupported(t, "A " + t.getChild(0).getText() + " function");
    }
    decl.addChild(qnameEl(XQX_E_functionName, t.getChild(i++).getText()));
    CommonTree params = node(XQX_E_paramList, null);
    // The parameter list node follows the name; each parameter has its name at child 0 and an
    // optional type at child 1.
    for (XQueryAST param : t.getChild(i++).getChildren()) {
      params.addChild(el(XQX_E_param, qnameEl(XQX_E_varName, param.getChild(0).getText()),
          (param.getChildCount() > 1) ? typeDeclaration(param.getChild(1)) : null));
    }
    // paramList is always written, so a function with no parameters gets one that holds only its
    // end node.
    params.addChild(node(XQX_X_EE, null));
    decl.addChild(params);
    // The return type is optional and, when present, sits just before the body.
    if (t.getChild(i).getType() == TYPE_DECLARATION) {
      decl.addChild(typeDeclaration(t.getChild(i++)));
    }
    XQueryAST body = t.getChild(i);
    if (body.getType() == EXTERNAL) {
      decl.addChild(el(XQX_E_externalDefinition));
    }
    else {
      // A body with no children gives an empty functionBody.
      decl.addChild(el(XQX_E_functionBody, (body.getChildCount() > 0) ? expr(body.getChild(0)) : null));
    }
    decl.addChild(node(XQX_X_EE, null));
    return decl;
  }

  /** the text of a keyword node as XQueryX writes it ("strict", "descending", ...) */
  private static String keyword(XQueryAST t) {
    // trim drops surrounding whitespace from the node text, so " strict " gives "strict".
    return t.getText().trim();
  }

  private static String emptyOrder(XQueryAST t) {
    // Shared by the prolog's default empty ordering and by order-by modifiers; any type other than
    // GREATEST gives "empty least".
    return (t.getType() == GREATEST) ? "empty greatest" : "empty least";
  }

  // ---------------------------------------------------------------------------------------------
  // Types

  private CommonTree typeDeclaration(XQueryAST t) throws XQueryException {
    // Child 0 of a TYPE_DECLARATION is its SEQUENCE_TYPE node.
    return sequenceType(XQX_E_typeDeclaration, t.getChild(0));
  }

  /** an element of sequence type content from a SEQUENCE_TYPE node */
  private CommonTree sequenceType(int type, XQueryAST t) throws XQueryException {
    XQueryAST item = t.getChild(0);
    // empty-sequence() becomes voidSequenceType, with no occurrence indicator.
    if (item.getType() == EMPTY) {
      return el(type, el(XQX_E_voidSequenceType));
    }
    // For example, "xs:string*" gives atomicType xs:string followed by occurrenceIndicator "*".
    return el(type, itemType(item),
        (t.getChildCount() > 1) ? textEl(XQX_E_occurrenceIndicator, t.getChild(1).getText()) : null);
  }

  private CommonTree itemType(XQueryAST t) throws XQueryException {
    switch (t.getType()) {
    case ITEM_TYPE:
      return qnameEl(XQX_E_atomicType, t.getChild(0).getText());
    case ITEM:
      return el(XQX_E_anyItemType);
    default:
      // Every other item type goes to kindTest, which rejects types it does not know.
      return kindTest(t);
    }
  }

  private CommonTree kindTest(XQueryAST t) throws XQueryException {
    switch (t.getType()) {
    case ANY_KIND_TEST:
      return el(XQX_E_anyKindTest);
    case TEXT_TEST:
      return el(XQX_E_textTest);
    case COMMENT_TEST:
      return el(XQX_E_commentTest);
    case PI_TEST:
      return el(XQX_E_piTest,
          (t.getChildCount() > 0) ? textEl(XQX_E_piTarget, t.getChild(0).getText().trim()) : null);
    case DOCUMENT_TEST:
      // Recursion handles the nested test, as in document-node(element(a)).
      return el(XQX_E_documentTest, (t.getChildCount() > 0) ? kindTest(t.getChild(0)) : null);
    case ELEMENT_TEST:
    case ATTRIBUTE_TEST: {
      // Element and attribute tests share this code: child 0 is the name or WILDCARD, child 1 the
      // type name, and a third child marks nillable; for example, element(a, t?) gives
      // elementName, typeName and nillable.
      boolean element = t.getType() == ELEMENT_TEST;
      CommonTree test = node(element ? XQX_E_elementTest : XQX_E_attributeTest, null);
      if (t.getChildCount() > 0) {
        XQueryAST name = t.getChild(0);
        test.addChild(el(element ? XQX_E_elementName : XQX_E_attributeName,
            (name.getType() == WILDCARD) ? el(XQX_E_star) : qnameEl(XQX_E_QName, name.getText())));
        // The type name and nillable mark are read only inside the name branch, since they cannot
        // occur without a name.
        if (t.getChildCount() > 1) {
          test.addChild(qnameEl(XQX_E_typeName, t.getChild(1).getText()));
        }
        if (t.getChildCount() > 2) {
          test.addChild(el(XQX_E_nillable));
        }
      }
      test.addChild(node(XQX_X_EE, null));
      return test;
    }
    case SCHEMA_ELEMENT_TEST:
      return qnameEl(XQX_E_schemaElementTest, t.getChild(0).getText());
    case SCHEMA_ATTRIBUTE_TEST:
      return qnameEl(XQX_E_schemaAttributeTest, t.getChild(0).getText());
    default:
      throw unsupported(t, t.getText());
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Expressions

  private CommonTree expr(XQueryAST t) throws XQueryException {
    // Types not matched here go to primary, which throws for anything it does not know either.
    switch (t.getType()) {
    case EXPR_LIST:
      return sequence(t);
    case FLWOR_EXPR:
      return flwor(t);
    case QUANTIFIED_EXPR: {
      CommonTree q = node(XQX_E_quantifiedExpr, null);
      q.addChild(textEl(XQX_E_quantifier, keyword(t.getChild(0))));
      // Child 0 is the quantifier and the last child is the satisfies expression; for "some $x in
      // A, $y in B satisfies C" there are 4 children, so the loop visits bindings 1 and 2.
      int last = t.getChildCount() - 1;
      for (int i = 1; i < last; i++) {
        XQueryAST binding = t.getChild(i);
        q.addChild(el(XQX_E_quantifiedExprInClause, typedVariableBinding(binding),
            wrap(XQX_E_sourceExpr, binding.getChild(binding.getChildCount() - 1))));
      }
      q.addChild(wrap(XQX_E_predicateExpr, t.getChild(last)));
      q.addChild(node(XQX_X_EE, null));
      return q;
    }
    case TYPESWITCH_EXPR: {
      // Child 0 is the operand, child 1 the list of cases and child 2 the default clause.
      CommonTree ts = node(XQX_E_typeswitchExpr, null);
      ts.addChild(wrap(XQX_E_argExpr, t.getChild(0)));
      for (XQueryAST c : t.getChild(1).getChildren()) {
        // "case $v as xs:int return E" has 3 children (variable, type, result); without the
        // variable it has 2, so the type sits at child 0.
        boolean named = c.getChildCount() > 2;
        ts.addChild(el(XQX_E_typeswitchExprCaseClause,
            named ? qnameEl(XQX_E_variableBinding, c.getChild(0).getText()) : null,
            sequenceType(XQX_E_sequenceType, c.getChild(named ? 1 : 0)),
            wrap(XQX_E_resultExpr, c.getChild(c.getChildCount() - 1))));
      }
      XQueryAST d = t.getChild(2);
      // The default clause has a variable only when it has more than one child; its last child is
      // always the result.
      ts.addChild(el(XQX_E_typeswitchExprDefaultClause,
          (d.getChildCount() > 1) ? qnameEl(XQX_E_variableBinding, d.getChild(0).getText()) : null,
          wrap(XQX_E_resultExpr, d.getChild(d.getChildCount() - 1))));
      ts.addChild(node(XQX_X_EE, null));
      return ts;
    }
    case IF_EXPR:
      return el(XQX_E_ifThenElseExpr, wrap(XQX_E_ifClause, t.getChild(0)),
          wrap(XQX_E_thenClause, t.getChild(1)), wrap(XQX_E_elseClause, t.getChild(2)));
    case OR_EXPR:
      // binary's last argument is the index of the first operand: 0 where the node holds only
      // operands, 1 where child 0 is the operator token.
      return binary(XQX_E_orOp, t, 0);
    case AND_EXPR:
      return binary(XQX_E_andOp, t, 0);
    case COMPARISON_EXPR:
      return binary(comparison(t.getChild(0)), t, 1);
    case RANGE_EXPR:
      return el(XQX_E_rangeSequenceExpr, wrap(XQX_E_startExpr, t.getChild(0)), wrap(XQX_E_endExpr, t.getChild(1)));
    case ADDITIVE_EXPR:
      // PLUS gives addOp, and any other operator gives subtractOp; likewise, a multiplicative
      // operator other than STAR, DIV or IDIV gives modOp.
      return binary(t.getChild(0).getType() == PLUS ? XQX_E_addOp : XQX_E_subtractOp, t, 1);
    case MULTIPLICATIVE_EXPR: {
      int op = t.getChild(0).getType();
      return binary(op == STAR ? XQX_E_multiplyOp : op == DIV ? XQX_E_divOp : op == IDIV ? XQX_E_idivOp
          : XQX_E_modOp, t, 1);
    }
    case UNION_EXPR:
      return binary(XQX_E_unionOp, t, 0);
    case INTERSECT_EXCEPT_EXPR:
      return binary(t.getChild(0).getType() == INTERSECT ? XQX_E_intersectOp : XQX_E_exceptOp, t, 1);
    case INSTANCE_OF_EXPR:
      return el(XQX_E_instanceOfExpr, wrap(XQX_E_argExpr, t.getChild(0)),
          sequenceType(XQX_E_sequenceType, t.getChild(1)));
    case TREAT_EXPR:
      return el(XQX_E_treatExpr, wrap(XQX_E_argExpr, t.getChild(0)), sequenceType(XQX_E_sequenceType, t.getChild(1)));
    case CASTABLE_EXPR:
      // cast and castable take a single type rather than a sequence type; see singleType.
      return el(XQX_E_castableExpr, wrap(XQX_E_argExpr, t.getChild(0)), singleType(t.getChild(1)));
    case CAST_EXPR:
      return el(XQX_E_castExpr, wrap(XQX_E_argExpr, t.getChild(0)), singleType(t.getChild(1)));
    case UNARY_EXPR:
      return el(t.getChild(0).getType() == MINUS ? XQX_E_unaryMinusOp : XQX_E_unaryPlusOp,
          wrap(XQX_E_operand, t.getChild(1)));
    case VALIDATE_EXPR:
      // A validation mode is present only when there are two children; the argument is always the
      // last child.
      return el(XQX_E_validateExpr,
          (t.getChildCount() > 1) ? textEl(XQX_E_validationMode, keyword(t.getChild(0))) : null,
          wrap(XQX_E_argExpr, t.getChild(t.getChildCount() - 1)));
    case EXTENSION_EXPR: {
      CommonTree ext = node(XQX_E_extensionExpr, null);
      for (XQueryAST child : t.getChildren()) {
        if (child.getType() == PRAGMA) {
          ext.addChild(el(XQX_E_pragma, qnameEl(XQX_E_pragmaName, child.getChild(0).getText()),
              (child.getChildCount() > 1) ? textEl(XQX_E_pragmaContents, child.getChild(1).getText()) : null));
        }
        else {
          ext.addChild(wrap(XQX_E_argExpr, child));
        }
      }
      ext.addChild(node(XQX_X_EE, null));
      return ext;
    }
    case PATH_EXPR:
    case RELATIVE_PATH_EXPR:
    case AXIS_STEP:
    case FILTER_EXPR:
      return path(t);
    case INSERT_EXPR: {
      // BEFORE and AFTER give their own target elements; any other position gives insertInto,
      // holding insertAsFirst or insertAsLast for FIRST or LAST and nothing otherwise.
      int where = t.getChild(0).getType();
      CommonTree target = (where == BEFORE) ? el(XQXU_E_insertBefore) : (where == AFTER) ? el(XQXU_E_insertAfter)
          : el(XQXU_E_insertInto, (where == FIRST) ? el(XQXU_E_insertAsFirst)
              : (where == LAST) ? el(XQXU_E_insertAsLast) : null);
      return el(XQXU_E_insertExpr, wrap(XQXU_E_sourceExpr, t.getChild(1)), target,
          wrap(XQXU_E_targetExpr, t.getChild(2)));
    }
    case DELETE_EXPR:
      return el(XQXU_E_deleteExpr, wrap(XQXU_E_targetExpr, t.getChild(0)));
    case REPLACE_EXPR: {
      // Three children mark the "replace value of" form, whose child 0 is skipped as a marker so
      // the target and replacement shift by one.
      boolean value = t.getChildCount() > 2;
      return el(XQXU_E_replaceExpr, value ? el(XQXU_E_replaceValue) : null,
          wrap(XQXU_E_targetExpr, t.getChild(value ? 1 : 0)),
          wrap(XQXU_E_replacementExpr, t.getChild(value ? 2 : 1)));
    }
    case RENAME_EXPR:
      return el(XQXU_E_renameExpr, wrap(XQXU_E_targetExpr, t.getChild(0)), wrap(XQXU_E_newNameExpr, t.getChild(1)));
    case TRANSFORM_EXPR: {
      CommonTree copies = node(XQXU_E_transformCopies, null);
      int n = t.getChildCount();
      // Every child except the last two is a copy binding; the last two are the modify and return
      // clauses, each with its expression at child 0.
      for (int i = 0; i < n - 2; i++) {
        XQueryAST copy = t.getChild(i);
        copies.addChild(el(XQXU_E_transformCopy,
            el(XQX_E_varRef, qnameEl(XQX_E_name, copy.getChild(0).getText())),
            wrap(XQXU_E_copySource, copy.getChild(1))));
      }
      copies.addChild(node(XQX_X_EE, null));
      return el(XQXU_E_transformExpr, copies, wrap(XQXU_E_modifyExpr, t.getChild(n - 2).getChild(0)),
          wrap(XQXU_E_returnExpr, t.getChild(n - 1).getChild(0)));
    }
    case TRY_CATCH_EXPR:
      throw unsupported(t, "The try/catch expression");
    case BLOCK_EXPR:
    case ASSIGN_EXPR:
    case WHILE_EXPR:
    case EXIT_EXPR:
      // Block, assignment, while and exit expressions are rejected together.
      throw unsupported(t, "A scripting expression");
    default:
      return primary(t);
    }
  }

  /**
   * Also used for a parenthesized comma list, so both forms give the same sequenceExpr.
   */
  private CommonTree sequence(XQueryAST list) throws XQueryException {
    CommonTree seq = node(XQX_E_sequenceExpr, null);
    for (XQueryAST item : list.getChildren()) {
      seq.addChild(expr(item));
    }
    seq.addChild(node(XQX_X_EE, null));
    return seq;
  }

  /** a binary operator element whose operands are the children from the given index */
  private CommonTree binary(int type, XQueryAST t, int first) throws XQueryException {
    return el(type, wrap(XQX_E_firstOperand, t.getChild(first)), wrap(XQX_E_secondOperand, t.getChild(first + 1)));
  }

  private static int comparison(XQueryAST op) {
    // Any operator type not listed falls to nodeAfterOp.
    switch (op.getType()) {
    case EQUAL: return XQX_E_equalOp;
    case NOT_EQUAL: return XQX_E_notEqualOp;
    case LESS: return XQX_E_lessThanOp;
    case LESS_EQUAL: return XQX_E_lessThanOrEqualOp;
    case GREATER: return XQX_E_greaterThanOp;
    case GREATER_EQUAL: return XQX_E_greaterThanOrEqualOp;
    case EQ: return XQX_E_eqOp;
    case NE: return XQX_E_neOp;
    case LT: return XQX_E_ltOp;
    case LE: return XQX_E_leOp;
    case GT: return XQX_E_gtOp;
    case GE: return XQX_E_geOp;
    case IS: return XQX_E_isOp;
    case LESS_LESS: return XQX_E_nodeBeforeOp;
    default: return XQX_E_nodeAfterOp;
    }
  }

  private CommonTree singleType(XQueryAST t) {
    // A second child marks the type as optional.
    return el(XQX_E_singleType, qnameEl(XQX_E_atomicType, t.getChild(0).getText()),
        (t.getChildCount() > 1) ? el(XQX_E_optional) : null);
  }

  private CommonTree typedVariableBinding(XQueryAST binding) throws XQueryException {
    // Needs at least two children; child 1 is taken as the type only when it is a
    // TYPE_DECLARATION, since otherwise it is the positional variable or the bound expression.
    return el(XQX_E_typedVariableBinding, qnameEl(XQX_E_varName, binding.getChild(0).getText()),
        (binding.getChild(1).getType() == TYPE_DECLARATION) ? typeDeclaration(binding.getChild(1)) : null);
  }

  /**
   * Clauses are converted in AST order; a clause of any other type is reported as a group by
   * clause.
   */
  private CommonTree flwor(XQueryAST t) throws XQueryException {
    CommonTree flwor = node(XQX_E_flworExpr, null);
    for (XQueryAST clause : t.getChildren()) {
      switch (clause.getType()) {
      case FOR_CLAUSE: {
        CommonTree fc = node(XQX_E_forClause, null);
        for (XQueryAST b : clause.getChildren()) {
          // The second-to-last child is the positional variable when there is one: "for $x at $i
          // in E" gives name, POSITIONAL_VAR, E, whereas "for $x in E" makes it the name, which is
          // not POSITIONAL_VAR.
          XQueryAST pos = b.getChild(b.getChildCount() - 2);
          fc.addChild(el(XQX_E_forClauseItem, typedVariableBinding(b),
              (pos.getType() == POSITIONAL_VAR) ? qnameEl(XQX_E_positionalVariableBinding, pos.getChild(0).getText()) : null,
              wrap(XQX_E_forExpr, b.getChild(b.getChildCount() - 1))));
        }
        fc.addChild(node(XQX_X_EE, null));
        flwor.addChild(fc);
        break;
      }
      case LET_CLAUSE: {
        CommonTree lc = node(XQX_E_letClause, null);
        for (XQueryAST b : clause.getChildren()) {
          lc.addChild(el(XQX_E_letClauseItem, typedVariableBinding(b),
              wrap(XQX_E_letExpr, b.getChild(b.getChildCount() - 1))));
        }
        lc.addChild(node(XQX_X_EE, null));
        flwor.addChild(lc);
        break;
      }
      case WHERE_CLAUSE:
        flwor.addChild(wrap(XQX_E_whereClause, clause.getChild(0)));
        break;
      case ORDER_BY_CLAUSE: {
        CommonTree ob = node(XQX_E_orderByClause, null);
        // The specs are always the last child; a second child means a stable marker came first.
        XQueryAST specs = clause.getChild(clause.getChildCount() - 1);
        if (clause.getChildCount() > 1) {
          ob.addChild(el(XQX_E_stable));
        }
        for (XQueryAST spec : specs.getChildren()) {
          CommonTree modifier = null;
          // A spec has its key at child 0 and an optional modifier list at child 1, where any
          // modifier that is neither a direction nor an empty order is taken as a collation URI.
          if (spec.getChildCount() > 1) {
            modifier = node(XQX_E_orderModifier, null);
            for (XQueryAST m : spec.getChild(1).getChildren()) {
              switch (m.getType()) {
              case ASCENDING:
              case DESCENDING:
                modifier.addChild(textEl(XQX_E_orderingKind, m.getType() == ASCENDING ? "ascending" : "descending"));
                break;
              case GREATEST:
              case LEAST:
                modifier.addChild(textEl(XQX_E_emptyOrderingMode, emptyOrder(m)));
                break;
              default:
                modifier.addChild(textEl(XQX_E_collation, m.getText()));
              }
            }
            modifier.addChild(node(XQX_X_EE, null));
          }
          ob.addChild(el(XQX_E_orderBySpec, wrap(XQX_E_orderByExpr, spec.getChild(0)), modifier));
        }
        ob.addChild(node(XQX_X_EE, null));
        flwor.addChild(ob);
        break;
      }
      case RETURN_CLAUSE:
        flwor.addChild(wrap(XQX_E_returnClause, clause.getChild(0)));
        break;
      default:
        throw unsupported(clause, "The group by clause");
      }
    }
    flwor.addChild(node(XQX_X_EE, null));
    return flwor;
  }

  // ---------------------------------------------------------------------------------------------
  // Paths

  private static String axis(int type) {
    // Every axis type not listed maps to "ancestor-or-self".
    switch (type) {
    case CHILD_AXIS: return "child";
    case DESCENDANT_AXIS: return "descendant";
    case ATTRIBUTE_AXIS: return "attribute";
    case SELF_AXIS: return "self";
    case DESCENDANT_OR_SELF_AXIS: return "descendant-or-self";
    case FOLLOWING_SIBLING_AXIS: return "following-sibling";
    case FOLLOWING_AXIS: return "following";
    case PARENT_AXIS: return "parent";
    case ANCESTOR_AXIS: return "ancestor";
    case PRECEDING_SIBLING_AXIS: return "preceding-sibling";
    case PRECEDING_AXIS: return "preceding";
    default: return "ancestor-or-self";
    }
  }

  /** a pathExpr: rootExpr for a leading "/", a descendant-or-self::node() step for each "//" */
  private CommonTree path(XQueryAST t) throws XQueryException {
    CommonTree path = node(XQX_E_pathExpr, null);
    XQueryAST rel = t;
    // A rooted path starts with rootExpr; "//a" gives rootExpr, a descendant-or-self::node() step
    // and a child::a step, while "/" alone, with no second child, gives only rootExpr.
    if (t.getType() == PATH_EXPR) {
      path.addChild(el(XQX_E_rootExpr));
      if (t.getChild(0).getType() == SLASH_SLASH) {
        path.addChild(descendantOrSelfStep());
      }
      rel = (t.getChildCount() > 1) ? t.getChild(1) : null;
    }
    if (rel != null && rel.getType() == RELATIVE_PATH_EXPR) {
      // SLASH separators are dropped and each "//" becomes its own step; "a//b" gives step a, a
      // descendant-or-self step, then step b.
      for (XQueryAST part : rel.getChildren()) {
        if (part.getType() == SLASH_SLASH) {
          path.addChild(descendantOrSelfStep());
        }
        else if (part.getType() != SLASH) {
          path.addChild(step(part));
        }
      }
    }
    else if (rel != null) {
      // A lone step, such as an AXIS_STEP or FILTER_EXPR that is passed straight in, becomes a
      // one-step path.
      path.addChild(step(rel));
    }
    path.addChild(node(XQX_X_EE, null));
    return path;
  }

  private static CommonTree descendantOrSelfStep() {
    return el(XQX_E_stepExpr, textEl(XQX_E_xpathAxis, "descendant-or-self"), el(XQX_E_anyKindTest));
  }

  private CommonTree step(XQueryAST t) throws XQueryException {
    switch (t.getType()) {
    case AXIS_STEP: {
      // An axis step holds its axis at child 0, its test at child 1 and optional predicates at
      // child 2.
      XQueryAST test = t.getChild(1);
      return el(XQX_E_stepExpr, textEl(XQX_E_xpathAxis, axis(t.getChild(0).getType())),
          (test.getType() == NAME_TEST) ? nameTest(test.getChild(0)) : kindTest(test),
          (t.getChildCount() > 2) ? predicates(t.getChild(2)) : null);
    }
    case FILTER_EXPR:
      return el(XQX_E_stepExpr, el(XQX_E_filterExpr, primary(t.getChild(0))), predicates(t.getChild(1)));
    default:
      // Any other primary, such as a function call inside a path, becomes a filter step with no
      // predicates.
      return el(XQX_E_stepExpr, el(XQX_E_filterExpr, primary(t)));
    }
  }

  private static CommonTree nameTest(XQueryAST name) {
    String text = name.getText();
    switch (name.getType()) {
    case WILDCARD:
      return el(XQX_E_Wildcard);
    case NCNAME_STAR:
      // "p:*" keeps the part before the colon as NCName, followed by a star; "*:l" gives a star
      // followed by the part after the colon.
      return el(XQX_E_Wildcard, textEl(XQX_E_NCName, text.substring(0, text.indexOf(':'))), el(XQX_E_star));
    case STAR_NCNAME:
      return el(XQX_E_Wildcard, el(XQX_E_star), textEl(XQX_E_NCName, text.substring(text.indexOf(':') + 1)));
    default:
      return qnameEl(XQX_E_nameTest, text);
    }
  }

  private CommonTree predicates(XQueryAST list) throws XQueryException {
    CommonTree predicates = node(XQX_E_predicates, null);
    for (XQueryAST predicate : list.getChildren()) {
      // Each predicate node wraps its expression at child 0.
      predicates.addChild(expr(predicate.getChild(0)));
    }
    predicates.addChild(node(XQX_X_EE, null));
    return predicates;
  }

  // ---------------------------------------------------------------------------------------------
  // Primary expressions and constructors

  private CommonTree primary(XQueryAST t) throws XQueryException {
    switch (t.getType()) {
    case PARENTHESIZED_EXPR:
      // "()" gives an empty sequenceExpr, and a comma list goes through sequence; a single
      // expression is still wrapped, so the parentheses stay visible.
      return (t.getChildCount() == 0) ? el(XQX_E_sequenceExpr)
          : (t.getChild(0).getType() == EXPR_LIST) ? sequence(t.getChild(0))
          : el(XQX_E_sequenceExpr, expr(t.getChild(0)));
    case STRING_LITERAL:
      return stringConstant(t.getText());
    case INTEGER_LITERAL:
      return el(XQX_E_integerConstantExpr, textEl(XQX_E_value, t.getText()));
    case DECIMAL_LITERAL:
      return el(XQX_E_decimalConstantExpr, textEl(XQX_E_value, t.getText()));
    case DOUBLE_LITERAL:
      return el(XQX_E_doubleConstantExpr, textEl(XQX_E_value, t.getText()));
    case VAR_REF:
      return el(XQX_E_varRef, qnameEl(XQX_E_name, t.getChild(0).getText()));
    case CONTEXT_ITEM_EXPR:
      return el(XQX_E_contextItemExpr);
    case FUNCTION_CALL: {
      CommonTree call = node(XQX_E_functionCallExpr, null);
      call.addChild(qnameEl(XQX_E_functionName, t.getChild(0).getText()));
      // arguments is written only when there is at least one argument; the arguments start at
      // child 1.
      if (t.getChildCount() > 1) {
        CommonTree args = node(XQX_E_arguments, null);
        for (int i = 1; i < t.getChildCount(); i++) {
          args.addChild(expr(t.getChild(i)));
        }
        args.addChild(node(XQX_X_EE, null));
        call.addChild(args);
      }
      call.addChild(node(XQX_X_EE, null));
      return call;
    }
    case ORDERED_EXPR:
      return el(XQX_E_orderedExpr, wrap(XQX_E_argExpr, t.getChild(0)));
    case UNORDERED_EXPR:
      return el(XQX_E_unorderedExpr, wrap(XQX_E_argExpr, t.getChild(0)));
    case DIR_ELEM_CONSTRUCTOR:
      return elementConstructor(t);
    case DIR_COMMENT_CONSTRUCTOR:
      return el(XQX_E_computedCommentConstructor,
          el(XQX_E_argExpr, stringConstant(XQueryParserBase.getDirCommentValue(t.getText()))));
    case DIR_PI_CONSTRUCTOR: {
      String[] parts = XQueryParserBase.getDirPIParts(t.getText());
      return el(XQX_E_computedPIConstructor, textEl(XQX_E_piTarget, parts[0]),
          (parts.length > 1) ? el(XQX_E_piValueExpr, stringConstant(parts[1])) : null);
    }
    case COMP_DOC_CONSTRUCTOR:
      return el(XQX_E_computedDocumentConstructor, wrap(XQX_E_argExpr, t.getChild(0)));
    case COMP_TEXT_CONSTRUCTOR:
      return el(XQX_E_computedTextConstructor, wrap(XQX_E_argExpr, t.getChild(0)));
    case COMP_COMMENT_CONSTRUCTOR:
      return el(XQX_E_computedCommentConstructor, wrap(XQX_E_argExpr, t.getChild(0)));
    case COMP_ELEM_CONSTRUCTOR:
      return computedConstructor(XQX_E_computedElementConstructor, XQX_E_tagName, XQX_E_tagNameExpr,
          XQX_E_contentExpr, t);
    case COMP_ATTR_CONSTRUCTOR:
      return computedConstructor(XQX_E_computedAttributeConstructor, XQX_E_tagName, XQX_E_tagNameExpr,
          XQX_E_valueExpr, t);
    case COMP_PI_CONSTRUCTOR:
      return computedConstructor(XQX_E_computedPIConstructor, XQX_E_piTarget, XQX_E_piTargetExpr,
          XQX_E_piValueExpr, t);
    default:
      throw unsupported(t, t.getText());
    }
  }

  private static CommonTree stringConstant(String value) {
    return el(XQX_E_stringConstantExpr, textEl(XQX_E_value, value));
  }

  /** a computed constructor: its name (or name expression), then its content if any */
  private CommonTree computedConstructor(int type, int name, int nameExpr, int content, XQueryAST t)
      throws XQueryException {
    XQueryAST n = t.getChild(0);
    XQueryAST body = t.getChild(1);
    // A name given as an ENCLOSED_EXPR becomes the name-expression element; a literal PI target is
    // plain text, while element and attribute names use QName content; the content child is
    // optional.
    return el(type,
        (n.getType() == ENCLOSED_EXPR) ? wrap(nameExpr, n.getChild(0))
            : (name == XQX_E_piTarget) ? textEl(name, n.getText()) : qnameEl(name, n.getText()),
        (body.getChildCount() > 0) ? wrap(content, body.getChild(0)) : null);
  }

  private CommonTree elementConstructor(XQueryAST t) throws XQueryException {
    CommonTree e = node(XQX_E_elementConstructor, null);
    // Children are tag name, attribute list and content, and each list is written only when it is
    // non-empty.
    e.addChild(qnameEl(XQX_E_tagName, t.getChild(0).getText()));
    XQueryAST attributes = t.getChild(1);
    if (attributes.getChildCount() > 0) {
      CommonTree list = node(XQX_E_attributeList, null);
      for (XQueryAST a : attributes.getChildren()) {
        list.addChild(attribute(a));
      }
      list.addChild(node(XQX_X_EE, null));
      e.addChild(list);
    }
    XQueryAST content = t.getChild(2);
    if (content.getChildCount() > 0) {
      CommonTree c = node(XQX_E_elementContent, null);
      content(c, content);
      c.addChild(node(XQX_X_EE, null));
      e.addChild(c);
    }
    e.addChild(node(XQX_X_EE, null));
    return e;
  }

  private CommonTree attribute(XQueryAST a) throws XQueryException {
    String name = a.getChild(0).getText();
    XQueryAST value = a.getChild(1);
    boolean literal = true;
    StringBuilder text = new StringBuilder();
    // Literal parts are joined into one string; any enclosed expression clears literal, but the
    // loop still collects the remaining literal text.
    for (XQueryAST part : value.getChildren()) {
      if (part.getType() == ENCLOSED_EXPR) {
        literal = false;
      }
      else {
        text.append(part.getText());
      }
    }
    if (a.getType() == DIR_ATTRIBUTE_NAMESPACE) {
      // A namespace declaration attribute whose value contains an enclosed expression is a static
      // error.
      if (!literal) {
        throw XQueryStaticException.NS_DECL_ATTR_NOT_STRING.create();
      }
      int colon = name.indexOf(':');
      // Only the text after the colon is the prefix: "xmlns:p" gives "p", and "xmlns" gives no
      // prefix element.
      return el(XQX_E_namespaceDeclaration,
          (colon > 0) ? textEl(XQX_E_prefix, name.substring(colon + 1)) : null,
          textEl(XQX_E_uri, text.toString()));
    }
    CommonTree valueEl;
    // A plain attributeValue is written only for literal text without character references;
    // otherwise the parts go through content as an attributeValueExpr.
    if (literal && value.getFirstChildWithType(CHAR_REF) == null) {
      valueEl = textEl(XQX_E_attributeValue, text.toString());
    }
    else {
      valueEl = node(XQX_E_attributeValueExpr, null);
      content(valueEl, value);
      valueEl.addChild(node(XQX_X_EE, null));
    }
    return el(XQX_E_attributeConstructor, qnameEl(XQX_E_attributeName, name), valueEl);
  }

  /** A run of literal text; one that must be kept as written, inside a sequenceExpr. */
  private static CommonTree textRun(String text, boolean kept) {
    return kept ? el(XQX_E_sequenceExpr, stringConstant(text)) : stringConstant(text);
  }

  /**
   * The parts of element content or of an attribute value: each run of literal text as one
   * stringConstantExpr (inside a sequenceExpr where it has a character reference or CDATA
   * section, so it is neither boundary white space nor normalized again), each enclosed
   * expression as its expression (a string literal kept inside a sequenceExpr, so it is not
   * taken for literal text).
   */
  private void content(CommonTree parent, XQueryAST parts) throws XQueryException {
    // Consecutive text parts are gathered into one run; kept becomes true once a CHAR_REF or CDATA
    // part joins, so CHAR_SEQ, CHAR_REF, CHAR_SEQ gives one run wrapped in a sequenceExpr.
    StringBuilder text = null;
    boolean kept = false;
    for (XQueryAST part : parts.getChildren()) {
      int type = part.getType();
      if (type == CHAR_SEQ || type == CHAR_REF || type == CDATA_SECTION) {
        if (text == null) {
          text = new StringBuilder();
        }
        text.append((type == CDATA_SECTION) ? XQueryParserBase.getCDataValue(part.getText()) : part.getText());
        kept |= type != CHAR_SEQ;
        continue;
      }
      // The pending run is flushed before any other part, so text and expressions keep their
      // document order.
      if (text != null) {
        parent.addChild(textRun(text.toString(), kept));
        text = null;
        kept = false;
      }
      if (type == ENCLOSED_EXPR) {
        // An empty enclosed expression "{}" gives an empty sequenceExpr.
        if (part.getChildCount() == 0) {
          parent.addChild(el(XQX_E_sequenceExpr));
        }
        else if (part.getChild(0).getType() == STRING_LITERAL) {
          parent.addChild(el(XQX_E_sequenceExpr, expr(part.getChild(0))));
        }
        else {
          parent.addChild(expr(part.getChild(0)));
        }
      }
      else {
        // Other parts, such as nested direct constructors, are converted as expressions.
        parent.addChild(expr(part));
      }
    }
    // A run still open after the last part is flushed here.
    if (text != null) {
      parent.addChild(textRun(text.toString(), kept));
    }
  }
}
