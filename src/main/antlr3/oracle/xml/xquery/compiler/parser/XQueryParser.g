/*
 * XQuery parser: tokens of XQueryLexer to XQueryAST trees, which the tree grammar XQueryCompiler.g
 * walks. Node types are the vocabulary's imaginary tokens (MAIN_MODULE, FLWOR_EXPR, PATH_EXPR, ...)
 * or the keyword token of the construct; each rule's rewrite shows its shape. Keywords are told
 * from names by the lexer, which switches its lexical state on its own, so the parser only sees
 * keyword tokens where they are keywords.
 */
parser grammar XQueryParser;

options {
  tokenVocab = XQueryVocab;
  output = AST;
  ASTLabelType = XQueryAST;
  superClass = XQueryParserBase;
}

@header {
package oracle.xml.xquery.compiler.parser;

import java.io.Reader;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryStaticException;
import oracle.xml.xquery.xdbc.Context;
}

@members {
  public XQueryParser(Reader r, Context ctx) throws XQueryException {
    this(r, new XQueryRecognizerSharedState(ctx));
  }

  private XQueryParser(Reader r, XQueryRecognizerSharedState sharedState) throws XQueryException {
    super(new XQueryLexer(r, sharedState), sharedState);
    setTreeAdaptor(new XQueryASTAdaptor());
  }

  public Result parseQuery() throws XQueryException {
    try {
      return makeResult(getTree(module()));
    } catch (RecognitionException e) {
      throw makeXQueryExceptionFrom(e);
    }
  }

  public Result parseXQSE() throws XQueryException {
    sharedState.getLexerState().setDefaultBraceState(XQueryLexerState.S.XQSE);
    try {
      return makeResult(getTree(xqseModule()));
    } catch (RecognitionException e) {
      throw makeXQueryExceptionFrom(e);
    }
  }

  public Result parseProlog() throws XQueryException {
    try {
      return makeResult(getTree(prologOnly()));
    } catch (RecognitionException e) {
      throw makeXQueryExceptionFrom(e);
    }
  }

  /** the end tag of a direct element constructor must repeat the name of its start tag */
  private void checkEndTag(Token start, Token end) {
    if (start != null && end != null && start.getText() != null
        && !start.getText().equals(end.getText())) {
      sharedState.getRecoveryState().reportError(XQueryStaticException.XML_MISMATCHED_END_TAG.create(
          createLocation(end), start.getText(), end.getText()));
    }
  }

  /** xmlns and xmlns:p attributes of a direct constructor are namespace declarations */
  private static boolean isNamespaceAttribute(Token name) {
    String n = name.getText();
    return XMLNS_PREFIX.equals(n) || (n != null && n.startsWith(XMLNS_PREFIX_COLON));
  }

  /** a run of literal characters of direct content or an attribute value as one CHAR_SEQ token */
  private Token charSeq(StringBuilder text, Token first) {
    XQueryToken t = new XQueryToken(first);
    t.setType(CHAR_SEQ);
    t.setText(text.toString());
    return t;
  }
}

// ---------------------------------------------------------------------------------------------
// Modules and prolog

module
  : versionDecl?
    ( moduleDecl prolog -> ^(LIBRARY_MODULE versionDecl? moduleDecl prolog)
    | prolog queryBody -> ^(MAIN_MODULE versionDecl? prolog queryBody)
    )
    EOF
  ;

prologOnly
  : prolog EOF -> prolog
  ;

versionDecl
  : XQUERY VERSION v=STRING_LITERAL (ENCODING e=STRING_LITERAL)? SEMICOLON
    -> ^(VERSION_DECL $v (ENCODING $e)?)
  ;

moduleDecl
  : MODULE NAMESPACE p=QNAME EQUAL u=STRING_LITERAL SEMICOLON -> ^(MODULE_DECL $p $u)
  ;

prolog
  : (prologDecl SEMICOLON)* (DECLARE declaration SEMICOLON)* -> ^(PROLOG prologDecl* declaration*)
  ;

queryBody
  : expr -> ^(QUERY_BODY expr)
  ;

prologDecl
  : DECLARE! setter
  | importDecl
  ;

setter
  : DEFAULT
    ( ELEMENT NAMESPACE u=STRING_LITERAL -> ^(DEFAULT_NAMESPACE_DECL ELEMENT $u)
    | FUNCTION NAMESPACE u=STRING_LITERAL -> ^(DEFAULT_NAMESPACE_DECL FUNCTION $u)
    | COLLATION u=STRING_LITERAL -> ^(DEFAULT_COLLATION_DECL $u)
    | ORDER EMPTY (o=GREATEST | o=LEAST) -> ^(DEFAULT_EMPTY_ORDERING $o)
    )
  | NAMESPACE p=QNAME EQUAL u=STRING_LITERAL -> ^(NAMESPACE_DECL $p $u)
  | XMLSPACE (m=PRESERVE | m=STRIP) -> ^(XMLSPACE_DECL $m)
  | BASE_URI u=STRING_LITERAL -> ^(BASE_URI_DECL $u)
  | CONSTRUCTION (m=PRESERVE | m=STRIP) -> ^(CONSTRUCTION_DECL $m)
  | ORDERING (m=ORDERED | m=UNORDERED) -> ^(DEFAULT_ORDERING_DECL $m)
  | COPYNS (p1=PRESERVE | p1=NOPRESERVE) COMMA (i=INHERIT | i=NOINHERIT) -> ^(COPYNS_DECL $p1 $i)
  | REVALIDATION (m=STRICT | m=LAX | m=SKIP) -> ^(REVALIDATION_DECL $m)
  ;

declaration
  : OPTION n=QNAME u=STRING_LITERAL -> ^(OPTION_DECL $n $u)
  | VARIABLE DOLLAR n=QNAME typeDeclaration?
    ( EXTERNAL -> ^(VAR_DECL $n typeDeclaration? EXTERNAL)
    | ASSIGN exprSingle -> ^(VAR_DECL $n typeDeclaration? exprSingle)
    )
  | functionDecl
  ;

functionDecl
  : (m=UPDATING | m=SEQUENTIAL | m=SIMPLE)? FUNCTION n=QNAME LPAREN paramList? RPAREN typeDeclaration?
    ( EXTERNAL -> ^(FUNCTION_DECL $m? $n ^(PARAM_LIST paramList?) typeDeclaration? EXTERNAL)
    | enclosedExpr -> ^(FUNCTION_DECL $m? $n ^(PARAM_LIST paramList?) typeDeclaration? enclosedExpr)
    )
  ;

paramList
  : param (COMMA! param)*
  ;

param
  : DOLLAR n=QNAME typeDeclaration? -> ^(PARAM $n typeDeclaration?)
  ;

importDecl
  : IMPORT
    ( SCHEMA schemaPrefix? u=STRING_LITERAL locationHints? -> ^(SCHEMA_IMPORT schemaPrefix? $u locationHints?)
    | MODULE (NAMESPACE p=QNAME EQUAL)? u=STRING_LITERAL locationHints?
      -> ^(MODULE_IMPORT ^(NAMESPACE $p)? $u locationHints?)
    )
  ;

schemaPrefix
  : NAMESPACE p=QNAME EQUAL -> ^(NAMESPACE $p)
  | DEFAULT ELEMENT NAMESPACE -> DEFAULT
  ;

locationHints
  : AT STRING_LITERAL (COMMA STRING_LITERAL)* -> ^(AT STRING_LITERAL+)
  ;

typeDeclaration
  : AS sequenceType -> ^(TYPE_DECLARATION sequenceType)
  ;

enclosedExpr
  : LBRACE (expr | {isXQSX()}?=>) RBRACE -> ^(ENCLOSED_EXPR expr?)
  ;

// ---------------------------------------------------------------------------------------------
// Expressions

expr
  : exprSingle ( (COMMA exprSingle)+ -> ^(EXPR_LIST exprSingle+)
               |                     -> exprSingle
               )
  ;

exprSingle
  : flworExpr
  | quantifiedExpr
  | typeswitchExpr
  | ifExpr
  | tryCatchExpr
  // the update facility and scripting only where the context's language profile has them
  | {isXQUF()}?=> insertExpr
  | {isXQUF()}?=> deleteExpr
  | {isXQUF()}?=> renameExpr
  | {isXQUF()}?=> replaceExpr
  | {isXQUF()}?=> transformExpr
  | {isXQSX()}?=> blockExpr
  | {isXQSX()}?=> assignExpr
  | {isXQSX()}?=> whileExpr
  | {isXQSX()}?=> exitExpr
  | orExpr
  ;

flworExpr
  : (c+=forClause | c+=letClause)+ whereClause? groupByClause? orderByClause? RETURN exprSingle
    -> ^(FLWOR_EXPR $c+ whereClause? groupByClause? orderByClause? ^(RETURN_CLAUSE exprSingle))
  ;

forClause
  : FOR forBinding (COMMA forBinding)* -> ^(FOR_CLAUSE forBinding+)
  ;

forBinding
  : DOLLAR n=QNAME typeDeclaration? positionalVar? IN exprSingle
    -> ^(FOR_CLAUSE_EXPR $n typeDeclaration? positionalVar? exprSingle)
  ;

positionalVar
  : AT DOLLAR n=QNAME -> ^(POSITIONAL_VAR $n)
  ;

letClause
  : LET letBinding (COMMA letBinding)* -> ^(LET_CLAUSE letBinding+)
  ;

letBinding
  : DOLLAR n=QNAME typeDeclaration? ASSIGN exprSingle
    -> ^(LET_CLAUSE_ASSIGNMENT $n typeDeclaration? exprSingle)
  ;

whereClause
  : WHERE exprSingle -> ^(WHERE_CLAUSE exprSingle)
  ;

groupByClause
  : X_GROUP BY groupSpec (COMMA groupSpec)* -> ^(X_GROUP_BY_CLAUSE groupSpec+)
  ;

groupSpec
  : DOLLAR n=QNAME (COLLATION c=STRING_LITERAL)? -> ^(X_GROUP_BY_CLAUSE2 $n $c?)
  ;

orderByClause
  : STABLE? ORDER BY orderSpec (COMMA orderSpec)*
    -> ^(ORDER_BY_CLAUSE STABLE? ^(ORDER_SPEC_LIST orderSpec+))
  ;

orderSpec
  : exprSingle orderModifier -> ^(ORDER_SPEC exprSingle orderModifier?)
  ;

orderModifier
  : (d=ASCENDING | d=DESCENDING)? (EMPTY (g=GREATEST | g=LEAST))? (COLLATION c=STRING_LITERAL)?
    -> {$d != null || $g != null || $c != null}? ^(ORDER_MODIFIER $d? $g? $c?)
    ->
  ;

quantifiedExpr
  : (q=SOME | q=EVERY) quantifiedBinding (COMMA quantifiedBinding)* SATISFIES exprSingle
    -> ^(QUANTIFIED_EXPR $q quantifiedBinding+ exprSingle)
  ;

quantifiedBinding
  : DOLLAR n=QNAME typeDeclaration? IN exprSingle
    -> ^(QUANTIFIED_EXPR_LIST $n typeDeclaration? exprSingle)
  ;

typeswitchExpr
  : TYPESWITCH LPAREN expr RPAREN caseClause+ DEFAULT (DOLLAR n=QNAME)? RETURN exprSingle
    -> ^(TYPESWITCH_EXPR expr ^(CASE_CLAUSE_LIST caseClause+) ^(DEFAULT $n? exprSingle))
  ;

caseClause
  : CASE (DOLLAR n=QNAME AS)? sequenceType RETURN exprSingle
    -> ^(CASE_CLAUSE $n? sequenceType exprSingle)
  ;

ifExpr
  : IF LPAREN c=expr RPAREN THEN t=exprSingle ELSE e=exprSingle -> ^(IF_EXPR $c $t $e)
  ;

tryCatchExpr
  : TRY enclosedExpr catchClause+ -> ^(TRY_CATCH_EXPR enclosedExpr catchClause+)
  ;

catchClause
  : CATCH nameTest (BAR nameTest)* catchVars? enclosedExpr
    -> ^(CATCH_CLAUSE nameTest+ catchVars? enclosedExpr)
  ;

catchVars
  : LPAREN DOLLAR QNAME (COMMA DOLLAR QNAME)* RPAREN -> ^(CATCH_VARS QNAME+)
  ;

orExpr
  : (andExpr -> andExpr) (OR b=andExpr -> ^(OR_EXPR $orExpr $b))*
  ;

andExpr
  : (comparisonExpr -> comparisonExpr) (AND b=comparisonExpr -> ^(AND_EXPR $andExpr $b))*
  ;

comparisonExpr
  : (rangeExpr -> rangeExpr) (comparisonOp b=rangeExpr -> ^(COMPARISON_EXPR comparisonOp $comparisonExpr $b))?
  ;

comparisonOp
  : EQUAL | NOT_EQUAL | LESS | LESS_EQUAL | GREATER | GREATER_EQUAL
  | EQ | NE | LT | LE | GT | GE
  | IS | LESS_LESS | GREATER_GREATER
  ;

rangeExpr
  : (additiveExpr -> additiveExpr) (TO b=additiveExpr -> ^(RANGE_EXPR $rangeExpr $b))?
  ;

additiveExpr
  : (multiplicativeExpr -> multiplicativeExpr)
    ((o=PLUS | o=MINUS) b=multiplicativeExpr -> ^(ADDITIVE_EXPR $o $additiveExpr $b))*
  ;

multiplicativeExpr
  : (unionExpr -> unionExpr)
    ((o=STAR | o=DIV | o=IDIV | o=MOD) b=unionExpr -> ^(MULTIPLICATIVE_EXPR $o $multiplicativeExpr $b))*
  ;

unionExpr
  : (intersectExceptExpr -> intersectExceptExpr)
    ((UNION | BAR) b=intersectExceptExpr -> ^(UNION_EXPR $unionExpr $b))*
  ;

intersectExceptExpr
  : (instanceofExpr -> instanceofExpr)
    ((o=INTERSECT | o=EXCEPT) b=instanceofExpr -> ^(INTERSECT_EXCEPT_EXPR $o $intersectExceptExpr $b))*
  ;

instanceofExpr
  : (treatExpr -> treatExpr) (INSTANCE OF sequenceType -> ^(INSTANCE_OF_EXPR $instanceofExpr sequenceType))?
  ;

treatExpr
  : (castableExpr -> castableExpr) (TREAT AS sequenceType -> ^(TREAT_EXPR $treatExpr sequenceType))?
  ;

castableExpr
  : (castExpr -> castExpr) (CASTABLE AS singleType -> ^(CASTABLE_EXPR $castableExpr singleType))?
  ;

castExpr
  : (unaryExpr -> unaryExpr) (CAST AS singleType -> ^(CAST_EXPR $castExpr singleType))?
  ;

unaryExpr
  : (o=MINUS | o=PLUS) unaryExpr -> ^(UNARY_EXPR $o unaryExpr)
  | valueExpr
  ;

valueExpr
  : validateExpr
  | extensionExpr
  | pathExpr
  ;

validateExpr
  : VALIDATE (m=LAX | m=STRICT)? LBRACE expr RBRACE -> ^(VALIDATE_EXPR $m? expr)
  ;

extensionExpr
  : pragma+ LBRACE expr? RBRACE -> ^(EXTENSION_EXPR pragma+ expr?)
  ;

pragma
  : LPRAGMA n=QNAME c=PRAGMA_CONTENT? RPRAGMA -> ^(PRAGMA $n $c?)
  ;

// ---------------------------------------------------------------------------------------------
// Paths

pathExpr
  : SLASH
    ( (relativePathStart) => relativePathExpr -> ^(PATH_EXPR SLASH relativePathExpr)
    | -> ^(PATH_EXPR SLASH)
    )
  | SLASH_SLASH relativePathExpr -> ^(PATH_EXPR SLASH_SLASH relativePathExpr)
  | relativePathExpr
  ;

// the tokens a step can start with, for the lone "/" decision
relativePathStart
  : QNAME | WILDCARD | NCNAME_STAR | STAR_NCNAME | AT_SIGN | DOT | DOT_DOT | DOLLAR | LPAREN
  | STRING_LITERAL | INTEGER_LITERAL | DECIMAL_LITERAL | DOUBLE_LITERAL | FUNCTION_NAME
  | CHILD_AXIS | DESCENDANT_AXIS | ATTRIBUTE_AXIS | SELF_AXIS | DESCENDANT_OR_SELF_AXIS
  | FOLLOWING_SIBLING_AXIS | FOLLOWING_AXIS | PARENT_AXIS | ANCESTOR_AXIS | PRECEDING_SIBLING_AXIS
  | PRECEDING_AXIS | ANCESTOR_OR_SELF_AXIS
  | NODE | TEXT_TEST | COMMENT_TEST | PROCESSING_INSTRUCTION_TEST | DOCUMENT_NODE | ELEMENT_TEST
  | ATTRIBUTE_TEST | SCHEMA_ELEMENT | SCHEMA_ATTRIBUTE
  | XML_TAG_START | XML_COMMENT | XML_PROCESSING_INSTRUCTION | ELEMENT_CTOR | ATTRIBUTE_CTOR
  | TEXT_CTOR | COMMENT_CTOR | PROCESSING_INSTRUCTION_CTOR | DOCUMENT | ORDERED | UNORDERED
  ;

relativePathExpr
  : stepExpr ( (pathSeparator stepExpr)+ -> ^(RELATIVE_PATH_EXPR stepExpr (pathSeparator stepExpr)+)
             |                           -> stepExpr
             )
  ;

pathSeparator
  : SLASH | SLASH_SLASH
  ;

stepExpr
  : axisStep
  | filterExpr
  ;

axisStep
  : forwardOrReverseStep predicateList? -> ^(AXIS_STEP forwardOrReverseStep predicateList?)
  ;

forwardOrReverseStep
  : axis COLON_COLON! nodeTest
  | AT_SIGN nodeTest -> ATTRIBUTE_AXIS[$AT_SIGN, "attribute"] nodeTest
  | DOT_DOT -> PARENT_AXIS[$DOT_DOT, "parent"] ANY_KIND_TEST[$DOT_DOT, "node()"]
  // the default axis of an attribute test is the attribute axis
  | (ATTRIBUTE_TEST | SCHEMA_ATTRIBUTE) => nodeTest -> ATTRIBUTE_AXIS["attribute"] nodeTest
  | nodeTest -> CHILD_AXIS["child"] nodeTest
  ;

axis
  : CHILD_AXIS | DESCENDANT_AXIS | ATTRIBUTE_AXIS | SELF_AXIS | DESCENDANT_OR_SELF_AXIS
  | FOLLOWING_SIBLING_AXIS | FOLLOWING_AXIS | PARENT_AXIS | ANCESTOR_AXIS | PRECEDING_SIBLING_AXIS
  | PRECEDING_AXIS | ANCESTOR_OR_SELF_AXIS
  ;

nodeTest
  : kindTest
  | nameTest
  ;

nameTest
  : (t=QNAME | t=WILDCARD | t=NCNAME_STAR | t=STAR_NCNAME) -> ^(NAME_TEST $t)
  ;

filterExpr
  : primaryExpr ( predicateList -> ^(FILTER_EXPR primaryExpr predicateList)
                |               -> primaryExpr
                )
  ;

predicateList
  : predicate+ -> ^(PREDICATE_LIST predicate+)
  ;

predicate
  : LBRACKET expr RBRACKET -> ^(PREDICATE expr)
  ;

primaryExpr
  : STRING_LITERAL
  | INTEGER_LITERAL
  | DECIMAL_LITERAL
  | DOUBLE_LITERAL
  | DOLLAR n=QNAME -> ^(VAR_REF $n)
  | LPAREN expr? RPAREN -> ^(PARENTHESIZED_EXPR expr?)
  | DOT -> CONTEXT_ITEM_EXPR[$DOT, "."]
  | functionCall
  | ORDERED LBRACE expr RBRACE -> ^(ORDERED_EXPR expr)
  | UNORDERED LBRACE expr RBRACE -> ^(UNORDERED_EXPR expr)
  | directConstructor
  | computedConstructor
  ;

functionCall
  : n=FUNCTION_NAME LPAREN (exprSingle (COMMA exprSingle)*)? RPAREN
    -> ^(FUNCTION_CALL QNAME[$n] exprSingle*)
  ;

// ---------------------------------------------------------------------------------------------
// Direct constructors

directConstructor
  : dirElemConstructor
  | c=XML_COMMENT -> DIR_COMMENT_CONSTRUCTOR[$c]
  | p=XML_PROCESSING_INSTRUCTION -> DIR_PI_CONSTRUCTOR[$p]
  ;

dirElemConstructor
  : XML_TAG_START n=QNAME dirAttributeList
    ( XML_EMPTY_ELEMENT_END
      -> ^(DIR_ELEM_CONSTRUCTOR $n dirAttributeList ^(DIR_ELEM_CONTENT))
    | XML_TAG_END dirElemContent* XML_END_TAG_START e=QNAME WS? XML_TAG_END {checkEndTag($n, $e);}
      -> ^(DIR_ELEM_CONSTRUCTOR $n dirAttributeList ^(DIR_ELEM_CONTENT dirElemContent*))
    )
  ;

dirAttributeList
  : (WS dirAttribute?)* -> ^(DIR_ATTRIBUTE_LIST dirAttribute*)
  ;

dirAttribute
  : n=QNAME WS? EQUAL WS? dirAttributeValue
    -> {isNamespaceAttribute($n)}? ^(DIR_ATTRIBUTE_NAMESPACE $n dirAttributeValue)
    -> ^(DIR_ATTRIBUTE $n dirAttributeValue)
  ;

dirAttributeValue
  : QUOTE attributeValueContent* QUOTE -> ^(DIR_ATTR_VALUE attributeValueContent*)
  | APOS attributeValueContent* APOS -> ^(DIR_ATTR_VALUE attributeValueContent*)
  ;

attributeValueContent
  : charSeq
  | CHAR_REF
  | enclosedExpr
  ;

dirElemContent
  : dirElemConstructor
  | c=XML_COMMENT -> DIR_COMMENT_CONSTRUCTOR[$c]
  | p=XML_PROCESSING_INSTRUCTION -> DIR_PI_CONSTRUCTOR[$p]
  | d=XML_CDATA_SECTION -> CDATA_SECTION[$d]
  | charSeq
  | CHAR_REF
  | enclosedExpr
  ;

// adjacent CHAR tokens are merged into one CHAR_SEQ token
charSeq
@init { StringBuilder sb = new StringBuilder(); Token first = null; }
  : (options {greedy=true;} : c=CHAR { if (first == null) first = $c; sb.append($c.text); })+
    -> CHAR_SEQ[charSeq(sb, first)]
  ;

// ---------------------------------------------------------------------------------------------
// Computed constructors

computedConstructor
  : DOCUMENT LBRACE expr RBRACE -> ^(COMP_DOC_CONSTRUCTOR expr)
  | ELEMENT_CTOR compName LBRACE expr? RBRACE -> ^(COMP_ELEM_CONSTRUCTOR compName ^(COMP_ELEM_BODY expr?))
  | ATTRIBUTE_CTOR compName LBRACE expr? RBRACE -> ^(COMP_ATTR_CONSTRUCTOR compName ^(COMP_ELEM_BODY expr?))
  | TEXT_CTOR LBRACE expr RBRACE -> ^(COMP_TEXT_CONSTRUCTOR expr)
  | COMMENT_CTOR LBRACE expr RBRACE -> ^(COMP_COMMENT_CONSTRUCTOR expr)
  | PROCESSING_INSTRUCTION_CTOR compName LBRACE expr? RBRACE
    -> ^(COMP_PI_CONSTRUCTOR compName ^(COMP_PI_BODY expr?))
  ;

compName
  : QNAME
  | LBRACE expr RBRACE -> ^(ENCLOSED_EXPR expr)
  ;

// ---------------------------------------------------------------------------------------------
// Types

sequenceType
  : EMPTY LPAREN RPAREN -> ^(SEQUENCE_TYPE EMPTY)
  | itemType occurrenceIndicator? -> ^(SEQUENCE_TYPE itemType occurrenceIndicator?)
  ;

occurrenceIndicator
  : OI_QUESTION | OI_STAR | OI_PLUS
  ;

itemType
  : kindTest
  | ITEM LPAREN RPAREN -> ITEM
  | QNAME -> ^(ITEM_TYPE QNAME)
  ;

singleType
  : QNAME OI_QUESTION? -> ^(SINGLE_TYPE QNAME OI_QUESTION?)
  ;

kindTest
  : documentTest
  | elementTest
  | attributeTest
  | schemaElementTest
  | SCHEMA_ATTRIBUTE LPAREN QNAME RPAREN -> ^(SCHEMA_ATTRIBUTE_TEST[$SCHEMA_ATTRIBUTE] QNAME)
  | PROCESSING_INSTRUCTION_TEST LPAREN (a=QNAME | a=STRING_LITERAL)? RPAREN
    -> ^(PI_TEST[$PROCESSING_INSTRUCTION_TEST] $a?)
  | COMMENT_TEST LPAREN RPAREN -> COMMENT_TEST
  | TEXT_TEST LPAREN RPAREN -> TEXT_TEST
  | NODE LPAREN RPAREN -> ANY_KIND_TEST[$NODE]
  ;

documentTest
  : DOCUMENT_NODE LPAREN (elementTest | schemaElementTest)? RPAREN
    -> ^(DOCUMENT_TEST[$DOCUMENT_NODE] elementTest? schemaElementTest?)
  ;

elementTest
  : ELEMENT_TEST LPAREN ((n=QNAME | n=WILDCARD) (COMMA t=QNAME q=OI_QUESTION?)?)? RPAREN
    -> ^(ELEMENT_TEST $n? $t? $q?)
  ;

attributeTest
  : ATTRIBUTE_TEST LPAREN ((n=QNAME | n=WILDCARD) (COMMA t=QNAME)?)? RPAREN
    -> ^(ATTRIBUTE_TEST $n? $t?)
  ;

schemaElementTest
  : SCHEMA_ELEMENT LPAREN QNAME RPAREN -> ^(SCHEMA_ELEMENT_TEST[$SCHEMA_ELEMENT] QNAME)
  ;

// ---------------------------------------------------------------------------------------------
// Update facility

insertExpr
  : INSERT NODE s=exprSingle insertTarget t=exprSingle -> ^(INSERT_EXPR insertTarget $s $t)
  ;

insertTarget
  : INTO
  | AS (FIRST -> FIRST | LAST -> LAST) INTO
  | AFTER
  | BEFORE
  ;

deleteExpr
  : DELETE NODE exprSingle -> ^(DELETE_EXPR exprSingle)
  ;

replaceExpr
  : REPLACE (v=VALUE OF)? NODE t=exprSingle WITH w=exprSingle -> ^(REPLACE_EXPR $v? $t $w)
  ;

renameExpr
  : RENAME NODE t=exprSingle AS n=exprSingle -> ^(RENAME_EXPR $t $n)
  ;

transformExpr
  : COPY copyBinding (COMMA copyBinding)* MODIFY m=exprSingle RETURN r=exprSingle
    -> ^(TRANSFORM_EXPR copyBinding+ ^(MODIFY $m) ^(RETURN $r))
  ;

copyBinding
  : DOLLAR n=QNAME ASSIGN exprSingle -> ^(COPY_ASSIGN $n exprSingle)
  ;

// ---------------------------------------------------------------------------------------------
// Scripting

blockExpr
  : BLOCK LBRACE blockVarDecl* statement* RBRACE
    -> ^(BLOCK_EXPR ^(BLOCK_VAR_DECLS blockVarDecl+)? statement*)
  ;

blockVarDecl
  : DECLARE DOLLAR n=QNAME typeDeclaration? (ASSIGN exprSingle)? SEMICOLON
    -> ^(VAR_DECL $n typeDeclaration? exprSingle?)
  ;

statement
  : expr SEMICOLON -> expr
  ;

assignExpr
  : SET DOLLAR n=QNAME ASSIGN exprSingle -> ^(ASSIGN_EXPR $n exprSingle)
  ;

whileExpr
  : WHILE LPAREN c=expr RPAREN b=exprSingle -> ^(WHILE_EXPR $c $b)
  ;

exitExpr
  : EXIT (RETURNING | WITH) exprSingle -> ^(EXIT_EXPR exprSingle)
  ;

// XQSE program: prolog, then statements up to the end of input
xqseModule
  : versionDecl? prolog blockVarDecl* statement* EOF
    -> ^(MAIN_MODULE versionDecl? prolog ^(QUERY_BODY ^(BLOCK_EXPR ^(BLOCK_VAR_DECLS blockVarDecl+)? statement*)))
  ;
