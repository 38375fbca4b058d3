/*
 * Implements one lexical state of an XQuery lexer, generated by ANTLR 3: it recognizes a comma, a
 * string literal, and the six keywords default, preserve, no-preserve, inherit, no-inherit and
 * namespace, and hands parentheses and whitespace to a delegate lexer held in gXQueryTokenTypes.
 * mTokens chooses a rule from one character of lookahead and dispatches to mCOMMA,
 * mSTRING_LITERAL, mKeywords or the delegate's mTokens. mKeywords settles which keyword applies by
 * running syntactic predicates, which replay fragment methods in backtracking mode and then rewind
 * the input. The delegate shares this lexer's input and RecognizerSharedState, so its matches
 * advance the same stream and its failures show up in state.failed here. Calls to switchState and
 * expect run only when state.backtracking is zero, so predicate trial runs never change the
 * lexer's state.
 */
package oracle.xml.xquery.compiler.parser;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;

/**
 * Lexer for this one state; it inherits switchState, inState, expect, match and the shared state
 * and input fields from XQueryLexerBase and its ANTLR superclasses.
 */
public class XQueryLexerNamespaceKeywordState extends XQueryLexerBase {
	/**
	 * Token type numbers shared across the grammar's lexers and parser; this class reads only a
	 * few of them, such as COMMA, STRING_LITERAL, Keywords and the six keyword types, and the rest
	 * are kept so the numbering stays identical everywhere.
	 */
	public static final int FUNCTION = 75;
	public static final int XQX_E_piValue = 597;
	public static final int WHILE_STATEMENT = 373;
	public static final int COPY_ASSIGN = 276;
	public static final int XQX_E_stepExpr = 585;
	public static final int X_IMPLEMENTED = 209;
	public static final int XQX_E_schemaElementTest = 514;
	public static final int XQX_E_forClause = 437;
	public static final int RPRAGMA = 152;
	public static final int XQX_E_orderingModeDecl = 489;
	public static final int DO = 49;
	public static final int COPYNS_DECL = 274;
	public static final int REPLACE_EXPR = 355;
	public static final int XQX_E_QName = 504;
	public static final int XQX_E_typedVariableBinding = 526;
	public static final int DEFAULT_NAMESPACE_DECL = 279;
	public static final int EXCEPT = 64;
	public static final int ANY_KIND_TEST_TYPE = 244;
	public static final int XQX_E_piTargetExpr = 494;
	public static final int XQX_E_anyItemType = 393;
	/**
	 * Default token type for mKeywords; each successful non-backtracking branch replaces it with
	 * the specific keyword type. Its value 99 is also the literal that the "default" branch passes
	 * to expect.
	 */
	public static final int Keywords = 99;
	public static final int XQX_E_nodeAfterOp = 475;
	public static final int BLOCK_VAR_DECLS = 253;
	public static final int LBRACKET = 112;
	public static final int Ideographic = 218;
	public static final int TEXT_CTOR = 177;
	public static final int RPAREN = 150;
	public static final int SLASH_SLASH = 159;
	public static final int BLOCK_EXPR = 252;
	/**
	 * Type given to tokens produced by mSTRING_LITERAL, whose text is matched by the delegate's
	 * StringLiteralTest rule.
	 */
	public static final int STRING_LITERAL = 173;
	public static final int XQX_E_versionDecl = 544;
	public static final int XQXU_E_insertAfter = 550;
	public static final int EXIT_EXPR = 295;
	public static final int RETURN = 148;
	public static final int XQX_E_singleType = 518;
	public static final int ELEMENT = 56;
	public static final int XQX_E_textTest = 523;
	public static final int TRANSFORM_EXPR = 362;
	public static final int VALIDATE_EXPR = 368;
	public static final int EXPR_COMMENT = 66;
	public static final int CDATA_SECTION = 261;
	public static final int XQX_E_divOp = 418;
	public static final int EQ = 62;
	public static final int NAMESPACE_DECL = 318;
	public static final int DESCENDANT_OR_SELF_AXIS = 46;
	public static final int XQX_A_updatingFunction = 390;
	public static final int GE = 78;
	public static final int XQX_E_ifThenElseExpr = 449;
	public static final int XQX_E_defaultElementNamespace = 415;
	public static final int XQX_E_variableBinding = 539;
	public static final int STRICT = 171;
	/**
	 * Not used by this lexer, which emits only the types set in its own rules or by the delegate.
	 */
	public static final int RBRACE = 149;
	/**
	 * Type emitted by mKeywords case 2 after matching "preserve"; that branch leaves the lexical
	 * state unchanged.
	 */
	public static final int PRESERVE = 140;
	public static final int C = 227;
	public static final int VAR_REF = 370;
	public static final int XQX_E_ifClause = 448;
	public static final int TYPESWITCH = 184;
	public static final int XQX_E_uri = 592;
	public static final int DIR_ATTRIBUTE_NAMESPACE = 283;
	public static final int ANCESTOR_AXIS = 4;
	public static final int VALUE = 193;
	public static final int XQX_E_orderedExpr = 487;
	public static final int INTERSECT_EXCEPT_EXPR = 307;
	public static final int XQXU_E_transformCopies = 565;
	public static final int IF_STATEMENT = 305;
	public static final int EMPTY = 60;
	public static final int INTERSECT = 94;
	public static final int CASTABLE_EXPR = 256;
	public static final int SCHEMA_ELEMENT = 163;
	public static final int ANCESTOR_OR_SELF_AXIS = 5;
	public static final int XQSE = 200;
	public static final int BLOCK_DECL = 248;
	public static final int GT = 80;
	public static final int XQXU_E_transformCopy = 566;
	public static final int XQX_E_typeName = 527;
	public static final int CONSTRUCTION_DECL = 272;
	public static final int XQX_E_unorderedExpr = 534;
	public static final int XQX_E_tagName = 587;
	public static final int FUNCTION_CALL = 302;
	public static final int MODIFY = 117;
	public static final int DELETED_CHILD = 44;
	public static final int PREDICATE_LIST = 336;
	public static final int BLOCK_STATEMENT = 247;
	public static final int XQX_E_functionDecl = 442;
	public static final int X_GROUP_BY_CLAUSE2 = 378;
	public static final int LBRACE = 106;
	public static final int XQUERYX = 203;
	public static final int OI_PLUS = 126;
	public static final int VERSION = 195;
	public static final int ANY_KIND_TEST = 243;
	public static final int ContentChar = 230;
	public static final int ASCENDING = 8;
	public static final int XQX_E_Wildcard = 547;
	public static final int XQX_E_defaultNamespaceCategory = 416;
	public static final int XQX_E_value = 593;
	public static final int XQX_E_varValue = 542;
	public static final int UPDATING = 189;
	public static final int AT = 9;
	public static final int AS = 7;
	public static final int WHERE_CLAUSE = 372;
	public static final int CONSTRUCTION = 32;
	public static final int XQX_X_TEXT = 596;
	public static final int DOCUMENT = 50;
	public static final int COMP_ELEM_CONSTRUCTOR = 268;
	public static final int COMP_ELEM_BODY = 267;
	public static final int CASE_CLAUSE = 254;
	public static final int PLUS = 142;
	public static final int LeftAngle = 383;
	public static final int XQX_E_intersectOp = 453;
	public static final int CASTABLE = 25;
	public static final int XQX_E_resultExpr = 510;
	public static final int XQX_E_nameTest = 472;
	public static final int XQXU_E_replaceValue = 560;
	public static final int BY = 19;
	/**
	 * Type emitted by mKeywords case 4 for "inherit"; that branch also calls switchState(1).
	 */
	public static final int INHERIT = 88;
	public static final int PROCEDURE_DECL = 337;
	public static final int SEQUENCE_TYPE = 351;
	public static final int XQX_E_NCName = 578;
	public static final int POSITIONAL_VAR = 334;
	public static final int XQX_E_constructorFunctionExpr = 598;
	public static final int EscapeApos = 221;
	public static final int XQX_E_piTarget = 580;
	public static final int MINUS = 116;
	public static final int MODULE = 115;
	public static final int USING_BINDING = 367;
	public static final int Tokens = 382;
	public static final int READONLY = 147;
	public static final int ORDERED = 132;
	public static final int SELF_AXIS = 164;
	public static final int MULTIPLICATIVE_EXPR = 317;
	public static final int XQXU_E_replaceExpr = 558;
	public static final int EntityRef = 234;
	public static final int DIR_COMMENT_CONSTRUCTOR = 285;
	public static final int SCHEMA_ATTRIBUTE = 162;
	public static final int COLON = 386;
	public static final int DIR_ATTRIBUTE_LIST = 282;
	public static final int ITERATE = 98;
	public static final int PI_TEST_TYPE = 333;
	public static final int XQX_X_EE = 568;
	public static final int XQX_E_orderModifier = 490;
	public static final int LET_CLAUSE = 311;
	public static final int XQX_E_castableExpr = 402;
	public static final int XQSE_PROLOG = 379;
	public static final int DIR_ATTR_VALUE = 284;
	public static final int XQX_E_elementName = 423;
	public static final int INSTANCE = 89;
	public static final int COPYNS = 33;
	public static final int BLOCK = 22;
	public static final int FOR_CLAUSE_EXPR = 301;
	public static final int XQX_E_pragmaContents = 498;
	/**
	 * Type emitted by mKeywords case 5 for "no-inherit"; it shares the leading "no-" with
	 * NOPRESERVE, which is why those two are told apart by predicates.
	 */
	public static final int NOINHERIT = 122;
	public static final int XQXU_E_sourceExpr = 563;
	public static final int XQX_E_idivOp = 447;
	public static final int XML_END_TAG_START = 207;
	public static final int XQSE_RETURN = 201;
	public static final int DESCENDING = 47;
	public static final int CombiningChar = 216;
	public static final int SEQUENTIAL = 165;
	public static final int SCHEMA_IMPORT = 350;
	public static final int DELETE_EXPR = 291;
	public static final int PRAGMA_CONTENT = 137;
	public static final int GREATER_EQUAL = 82;
	public static final int DIR_ATTRIBUTE = 281;
	public static final int XQX_E_module = 465;
	public static final int LT = 105;
	public static final int XMLSPACE = 204;
	public static final int XQX_E_commentTest = 405;
	public static final int XQX_E_predicates = 501;
	public static final int CHAR = 34;
	public static final int VAR_DECL = 369;
	public static final int XQX_E_atomicType = 395;
	public static final int XQX_E_prefix = 582;
	public static final int XQX_E_addOp = 391;
	public static final int XML_PROCESSING_INSTRUCTION = 211;
	public static final int XQX_E_name = 469;
	public static final int UNASSIGNABLE = 190;
	public static final int XQX_E_paramList = 493;
	public static final int QUOTE = 146;
	public static final int XQX_E_doubleConstantExpr = 420;
	public static final int XQX_E_elseClause = 425;
	public static final int GREATER = 81;
	public static final int GREATER_GREATER = 83;
	public static final int Digits = 220;
	public static final int RETURNING = 156;
	public static final int XQX_E_arguments = 394;
	public static final int LESS = 113;
	public static final int XQX_E_libraryModule = 461;
	public static final int ELEMENT_TEST = 58;
	public static final int INTO = 95;
	public static final int REVALIDATION = 153;
	public static final int NE = 120;
	public static final int EXIT = 70;
	public static final int XQX_E_valueExpr = 537;
	public static final int XQX_E_greaterThanOp = 444;
	public static final int NotOccurrenceIndicator = 385;
	public static final int X_STABLE = 210;
	public static final int XQX_E_sequenceExpr = 583;
	public static final int EVERY = 63;
	public static final int Del = 232;
	public static final int DELETE = 55;
	public static final int ERROR = 380;
	public static final int XQXU_E_insertExpr = 554;
	public static final int OF = 125;
	public static final int XQX_E_documentTest = 419;
	public static final int XQX_E_modOp = 464;
	public static final int XQX_E_attributeTest = 398;
	public static final int DEFAULT_COLLATION_DECL = 277;
	public static final int SET_STATEMENT = 352;
	public static final int XQX_E_typeswitchExpr = 528;
	public static final int DIR_ELEM_CONSTRUCTOR = 286;
	public static final int XQX_E_ltOp = 462;
	public static final int EVAL = 71;
	public static final int COMP_COMMENT_CONSTRUCTOR = 265;
	public static final int XML_TAG_END = 205;
	public static final int OR = 130;
	public static final int XQSE_FUNCTION_DECL = 376;
	public static final int XQX_E_param = 492;
	public static final int XQX_E_geOp = 443;
	public static final int XQX_E_sourceExpr = 519;
	public static final int EscapeQuot = 222;
	public static final int XQX_E_orderBySpec = 486;
	public static final int XQX_E_optional = 480;
	public static final int Letter = 224;
	public static final int XQX_E_pathExpr = 579;
	public static final int ESCAPE_APOS = 69;
	public static final int SCHEMA_ATTRIBUTE_TEST = 346;
	public static final int LET_CLAUSE_ASSIGNMENT = 312;
	public static final int NCName = 226;
	public static final int WHERE = 196;
	public static final int XQX_E_whereClause = 546;
	public static final int LAX = 100;
	public static final int XQX_E_version = 543;
	public static final int XQX_E_collation = 404;
	public static final int CATCH_VARS = 260;
	public static final int RELATIVE_PATH_EXPR = 343;
	public static final int XQXU_E_insertAsFirst = 551;
	public static final int XQX_E_argExpr = 570;
	public static final int XQX_E_functionCallExpr = 441;
	public static final int XQX_E_multiplyOp = 468;
	public static final int XQX_E_stringConstantExpr = 586;
	public static final int PRAGMA = 136;
	public static final int ESCAPE_QUOT = 68;
	public static final int XQX_E_functionName = 576;
	public static final int ABBREV_REVERSE_STEP = 240;
	public static final int IF = 85;
	public static final int EXPR_LIST = 296;
	public static final int XQXU_E_newNameExpr = 556;
	public static final int DELETED_ATTRIBUTE = 43;
	public static final int TYPE_DECLARATION = 360;
	public static final int IN = 87;
	public static final int XQX_E_nillable = 474;
	/**
	 * Type emitted by mCOMMA for a single ',' character.
	 */
	public static final int COMMA = 36;
	public static final int IS = 96;
	public static final int SOME = 168;
	public static final int WILDCARD = 198;
	public static final int EQUAL = 67;
	public static final int XQX_E_thenClause = 524;
	public static final int ENCLOSED_EXPR = 293;
	public static final int TEXT_TEST_TYPE = 357;
	public static final int XQX_E_forClauseItem = 438;
	public static final int XQX_E_piTest = 495;
	public static final int X_GROUP = 208;
	public static final int XQX_E_typeswitchExprDefaultClause = 530;
	public static final int WITH = 199;
	public static final int XQX_E_queryBody = 508;
	public static final int CHAR_REF = 37;
	public static final int OI_QUESTION = 127;
	public static final int LESS_LESS = 111;
	public static final int HexDigits = 223;
	public static final int SCHEMA_ELEMENT_TEST_TYPE = 349;
	public static final int XQUERY = 202;
	public static final int ORDERED_EXPR = 323;
	public static final int NAME_TEST = 319;
	/**
	 * Type emitted by mKeywords case 1 when "default" is matched; the predicate for that case must
	 * also have seen "element" later in the input.
	 */
	public static final int DEFAULT = 42;
	public static final int SCHEMA_ELEMENT_TEST = 348;
	public static final int XQX_E_treatExpr = 525;
	public static final int XQX_E_namespaceDeclaration = 471;
	public static final int PROCEDURE = 144;
	public static final int XQX_E_optionName = 483;
	public static final int PRAGMA_CONTENT_TEST = 387;
	public static final int XQX_E_rangeSequenceExpr = 509;
	public static final int PARAM_LIST = 329;
	public static final int XQX_E_computedCommentConstructor = 572;
	public static final int INSERTED_CHILD = 92;
	public static final int XQX_E_flworExpr = 436;
	public static final int XQX_E_endExpr = 428;
	public static final int ASSIGN = 14;
	public static final int COMMENT_TEST = 31;
	public static final int LEAST = 102;
	public static final int XQX_E_positionalVariableBinding = 496;
	public static final int XQX_E_letClauseItem = 459;
	public static final int EXTENSION_EXPR = 294;
	public static final int XQX_E_returnClause = 511;
	public static final int XQX_E_pragmaName = 499;
	public static final int LET = 104;
	public static final int LE = 101;
	public static final int BAR = 20;
	public static final int XQX_E_moduleImport = 467;
	public static final int MODULE_DECL = 315;
	public static final int XQX_E_predicateExpr = 500;
	public static final int APOS = 16;
	public static final int STAR = 175;
	public static final int XQX_E_letClause = 458;
	public static final int RETURN_CLAUSE = 344;
	public static final int XQX_E_varName = 540;
	public static final int MOD = 114;
	public static final int XQX_E_optionContents = 481;
	public static final int STAR_NCNAME = 170;
	public static final int PARAM = 328;
	public static final int UNORDERED_EXPR = 366;
	public static final int XML_CDATA_SECTION = 212;
	public static final int TRY_STATEMENT = 359;
	/**
	 * ANTLR's end-of-input marker, which is negative so it can never equal a character value
	 * returned by LA.
	 */
	public static final int EOF = -1;
	public static final int CASE_CLAUSE_LIST = 255;
	public static final int XQX_E_optionDecl = 482;
	public static final int BaseChar = 215;
	public static final int TYPE = 183;
	public static final int XQX_E_targetLocation = 589;
	public static final int CHAR_SEQ = 275;
	public static final int XQX_E_integerConstantExpr = 452;
	public static final int IMPORT = 86;
	public static final int INSERTED_ATTRIBUTE = 91;
	public static final int RENAME_EXPR = 356;
	public static final int XQX_E_validateExpr = 535;
	public static final int XQX_E_decimalConstantExpr = 413;
	public static final int USING = 191;
	public static final int CAST_EXPR = 257;
	public static final int CATCH_STATEMENT = 258;
	public static final int NOT_EQUAL = 124;
	public static final int COMP_PI_BODY = 269;
	public static final int XQX_E_instanceOfExpr = 451;
	public static final int BASE_URI_DECL = 251;
	public static final int ATTRIBUTE_CTOR = 11;
	public static final int XQXU_E_revalidationDecl = 562;
	public static final int XQX_E_baseUriDecl = 401;
	public static final int XQX_E_quantifiedExpr = 505;
	public static final int XQX_E_orderByClause = 484;
	public static final int ASSIGNABLE = 12;
	public static final int UPDATED_CHILD = 188;
	public static final int MAIN_MODULE = 314;
	public static final int XQX_E_typeDeclaration = 591;
	public static final int ORDER_SPEC_LIST = 325;
	public static final int ELSE = 59;
	public static final int XQX_E_lessThanOrEqualOp = 457;
	public static final int XQX_E_mainModule = 463;
	public static final int XQX_E_computedDocumentConstructor = 407;
	public static final int AT_SIGN = 15;
	public static final int ORDER_MODIFIER = 327;
	public static final int SEMICOLON = 174;
	public static final int UPDATED_ATTRIBUTE = 187;
	public static final int COMP_TEXT_CONSTRUCTOR = 271;
	public static final int OI_STAR = 128;
	public static final int XQX_E_attributeValue = 399;
	public static final int XQX_E_greaterThanOrEqualOp = 445;
	public static final int PARENTHESIZED_EXPR = 330;
	public static final int AND_EXPR = 242;
	public static final int COMP_PI_CONSTRUCTOR = 270;
	public static final int WS = 157;
	public static final int QNAME = 145;
	public static final int ORDER_BY_CLAUSE = 322;
	public static final int PATH_EXPR = 331;
	public static final int FILTER_EXPR = 298;
	public static final int DOCUMENT_TEST = 289;
	public static final int XQX_E_defaultNamespaceDecl = 417;
	public static final int FUNCTION_DECL = 303;
	public static final int XQX_E_xpathAxis = 594;
	public static final int DECIMAL_LITERAL = 39;
	public static final int DoubleLiteral = 236;
	public static final int XQX_E_computedTextConstructor = 574;
	public static final int INSERT_EXPR = 310;
	public static final int RENAME = 155;
	public static final int XQX_E_nodeBeforeOp = 476;
	public static final int XQX_E_firstOperand = 435;
	public static final int XQX_E_neOp = 473;
	public static final int OPTION = 129;
	public static final int CharRef = 233;
	public static final int Extender = 217;
	public static final int XQX_E_typeswitchExprCaseClause = 529;
	public static final int S1 = 229;
	public static final int XQX_E_computedPIConstructor = 573;
	public static final int X_GROUP_BY_CLAUSE = 377;
	public static final int CHILD_AXIS = 28;
	public static final int UNARY_EXPR = 364;
	public static final int RANGE_EXPR = 342;
	public static final int XQX_E_inheritMode = 450;
	public static final int SATISFIES = 160;
	public static final int IDIV = 84;
	public static final int XQX_E_castExpr = 403;
	public static final int PREDICATE = 335;
	public static final int LPAREN = 107;
	public static final int ATTRIBUTE_TEST_TYPE = 249;
	public static final int XQX_E_attributeName = 571;
	public static final int XQX_E_forExpr = 439;
	public static final int XQX_E_varDecl = 538;
	public static final int ELEMENT_TEST_TYPE = 292;
	public static final int OR_EXPR = 326;
	public static final int XQXU_E_copySource = 548;
	public static final int XQX_E_externalDefinition = 434;
	public static final int COMP_ATTR_CONSTRUCTOR = 264;
	public static final int SLASH = 158;
	public static final int XQX_E_contextItemExpr = 411;
	public static final int THEN = 179;
	public static final int XQXU_E_deleteExpr = 549;
	public static final int XQX_E_stable = 520;
	public static final int XQX_E_eqOp = 429;
	public static final int COLLATION = 29;
	public static final int REPLACE = 154;
	public static final int QUERY_BODY = 341;
	public static final int XQX_E_voidSequenceType = 545;
	public static final int UNION_EXPR = 365;
	public static final int ASSIGN_EXPR = 245;
	public static final int SCHEMA_ATTRIBUTE_TEST_TYPE = 347;
	public static final int XQX_E_defaultCollationDecl = 414;
	public static final int COMPARISON_EXPR = 263;
	public static final int FLWOR_EXPR = 299;
	public static final int PI_TEST = 332;
	public static final int IF_EXPR = 304;
	public static final int XQX_E_startExpr = 521;
	public static final int DOT_DOT = 53;
	public static final int ADDITIVE_EXPR = 241;
	public static final int NCNameChar = 225;
	public static final int XQX_E_elementTest = 424;
	public static final int NCNAME_STAR = 119;
	public static final int QName = 228;
	public static final int ITEM = 97;
	public static final int TO = 180;
	public static final int XQX_E_elementContent = 422;
	public static final int TEXT_TEST = 178;
	public static final int SET = 166;
	public static final int COLON_COLON = 35;
	public static final int StringLiteralTest = 231;
	public static final int CONTEXT_ITEM_EXPR = 273;
	public static final int COMMENT_CTOR = 30;
	public static final int UNION = 185;
	public static final int ORDER_SPEC = 324;
	public static final int Ref = 235;
	public static final int SCHEMA = 161;
	public static final int OPTION_DECL = 321;
	public static final int XQX_E_lessThanOp = 456;
	public static final int XQX_E_attributeList = 397;
	public static final int DECLARE_POST = 41;
	public static final int XQX_E_varRef = 541;
	public static final int DOCUMENT_TEST_TYPE = 290;
	public static final int VALIDATE = 192;
	public static final int DECLARE = 40;
	public static final int XQX_E_equalOp = 430;
	public static final int XQX_E_namespacePrefix = 577;
	public static final int XQX_E_quantifier = 507;
	public static final int MODULE_IMPORT = 316;
	public static final int ATTRIBUTE_TEST = 13;
	public static final int DIV = 48;
	public static final int FUNCTION_NAME = 76;
	public static final int XQX_E_extensionExpr = 432;
	public static final int XML_TAG_START = 206;
	public static final int QNameMatch = 388;
	public static final int XQX_E_andOp = 392;
	public static final int FIRST = 77;
	public static final int DEFAULT_EMPTY_ORDERING = 278;
	public static final int QUANTIFIED_EXPR = 339;
	public static final int CAST = 24;
	public static final int EXTERNAL = 65;
	public static final int XQX_E_schemaImport = 515;
	public static final int AXIS_STEP = 250;
	public static final int WHILE = 197;
	public static final int TYPESWITCH_EXPR = 361;
	public static final int XQX_E_quantifiedExprInClause = 506;
	public static final int CASE = 23;
	public static final int EVAL_EXPR = 297;
	public static final int XQX_E_secondOperand = 516;
	public static final int ENCODING = 61;
	public static final int DOUBLE_LITERAL = 54;
	public static final int XQXU_E_returnExpr = 561;
	public static final int DESCENDANT_AXIS = 45;
	public static final int XML_EMPTY_ELEMENT_END = 214;
	public static final int DOCUMENT_NODE = 51;
	public static final int DIR_ELEM_CONTENT = 287;
	public static final int XQX_E_computedAttributeConstructor = 406;
	public static final int XQXU_E_transformExpr = 567;
	public static final int XQX_E_computedElementConstructor = 408;
	public static final int XQX_E_targetNamespace = 590;
	public static final int INSERT = 90;
	public static final int FOR_CLAUSE = 300;
	public static final int XQX_E_elementConstructor = 421;
	public static final int SINGLE_TYPE = 353;
	public static final int XQX_E_unionOp = 533;
	public static final int TRY_CATCH_EXPR = 363;
	public static final int XMLSPACE_DECL = 375;
	public static final int LAST = 103;
	public static final int XQX_E_prolog = 503;
	public static final int XQX_E_operand = 479;
	public static final int NEW_PRAGMA = 320;
	public static final int QUANTIFIED_EXPR_LIST = 340;
	public static final int REVALIDATION_DECL = 345;
	public static final int NODE = 121;
	public static final int ITEM_TYPE = 308;
	public static final int PREDEFINED_ENTITY_REF = 384;
	public static final int GREATEST = 79;
	public static final int XQX_A_prefix = 389;
	public static final int WHILE_EXPR = 374;
	public static final int PROCESSING_INSTRUCTION_CTOR = 141;
	public static final int TREAT_EXPR = 358;
	public static final int TRY = 182;
	/**
	 * Type emitted by mKeywords case 6 for "namespace"; that branch calls switchState(16), unlike
	 * the other keywords, which call switchState(1) or nothing.
	 */
	public static final int NAMESPACE = 118;
	public static final int XQX_E_tagNameExpr = 588;
	public static final int XQX_E_star = 584;
	public static final int XQX_E_schemaAttributeTest = 513;
	public static final int SKIP = 176;
	public static final int XQX_E_occurrenceIndicator = 478;
	public static final int LIBRARY_MODULE = 313;
	public static final int VARIABLE = 194;
	public static final int XQX_E_letExpr = 460;
	public static final int BASE_URI = 18;
	/**
	 * Type emitted by mKeywords case 3 for "no-preserve"; that branch does not call switchState.
	 */
	public static final int NOPRESERVE = 123;
	public static final int INTEGER_LITERAL = 93;
	public static final int DEFAULT_ORDERING_DECL = 280;
	public static final int XQX_E_functionBody = 440;
	public static final int ATTRIBUTE_AXIS = 10;
	public static final int PRECEDING_SIBLING_AXIS = 139;
	public static final int PROLOG = 338;
	public static final int XQXU_E_renameExpr = 557;
	public static final int LESS_EQUAL = 110;
	public static final int FOLLOWING_SIBLING_AXIS = 73;
	public static final int CATCH = 26;
	public static final int XQX_E_namespaceDecl = 470;
	public static final int SIMPLE = 167;
	public static final int XQX_E_external = 433;
	public static final int OVER = 134;
	public static final int DOLLAR = 108;
	public static final int XQX_E_exceptOp = 431;
	public static final int XQX_E_emptyOrderingDecl = 426;
	public static final int XQXU_E_insertBefore = 553;
	public static final int CS1 = 238;
	public static final int XQX_E_orderingKind = 488;
	public static final int XQX_E_attributeConstructor = 396;
	public static final int ORDER = 131;
	public static final int XQXU_E_targetExpr = 564;
	public static final int XQX_E_moduleDecl = 466;
	public static final int XQX_E_emptyOrderingMode = 427;
	public static final int XQXU_E_insertAsLast = 552;
	public static final int XQX_E_gtOp = 446;
	public static final int FOR = 74;
	public static final int XQX_E_attributeValueExpr = 400;
	public static final int ABBREV_FORWARD_STEP = 239;
	public static final int PARENT_AXIS = 135;
	public static final int ELEMENT_CTOR = 57;
	public static final int LPRAGMA = 109;
	public static final int AND = 6;
	public static final int XQX_E_defaultCollectionDecl = 599;
	public static final int FOLLOWING_AXIS = 72;
	public static final int CHANGED_ELEMENT = 27;
	public static final int CATCH_CLAUSE = 259;
	public static final int XQX_E_orderByExpr = 485;
	public static final int XML_COMMENT = 213;
	public static final int RETURN_STATEMENT = 354;
	public static final int XQX_E_piValueExpr = 581;
	public static final int COPY = 38;
	public static final int XQX_E_validationMode = 536;
	public static final int COMP_DOC_CONSTRUCTOR = 266;
	public static final int XQX_E_notEqualOp = 477;
	public static final int PRECEDING_AXIS = 138;
	public static final int STRIP = 172;
	public static final int XQX_E_subtractOp = 522;
	public static final int RBRACKET = 151;
	public static final int XQX_E_constructionDecl = 409;
	public static final int NUMBER_LITERAL = 381;
	public static final int DOT = 52;
	public static final int XQXU_E_replacementExpr = 559;
	public static final int STABLE = 169;
	public static final int PROCESSING_INSTRUCTION_TEST = 143;
	public static final int DIR_PI_CONSTRUCTOR = 288;
	public static final int XQX_E_leOp = 455;
	public static final int XQX_E_pragma = 497;
	public static final int COMMENT_TEST_TYPE = 262;
	public static final int XQX_E_anyKindTest = 569;
	public static final int XQX_E_copyNamespacesDecl = 412;
	public static final int XQX_E_contentExpr = 410;
	public static final int XQX_E_preserveMode = 502;
	public static final int XQXU_E_modifyExpr = 555;
	public static final int BEFORE = 21;
	public static final int AFTER = 17;
	public static final int Digit = 219;
	public static final int DecimalLiteral = 237;
	public static final int ITERATE_STATEMENT = 309;
	public static final int UNORDERED = 186;
	public static final int XQX_E_orOp = 491;
	public static final int INSTANCE_OF_EXPR = 306;
	public static final int ORDERING = 133;
	public static final int VERSION_DECL = 371;
	public static final int XQX_E_unaryPlusOp = 532;
	public static final int APPLY_EXPR = 246;
	public static final int XQX_E_filterExpr = 575;
	public static final int XQX_E_isOp = 454;
	public static final int XQX_E_sequenceType = 517;
	public static final int TREAT = 181;
	public static final int XQXU_E_insertInto = 595;
	public static final int XQX_E_rootExpr = 512;
	public static final int XQX_E_unaryMinusOp = 531;
	/**
	 * Delegate lexer that handles every token this state does not match itself, and supplies
	 * helper rules (StringLiteralTest, CS1, Del) to this class. It is set only by the two-argument
	 * constructor.
	 */
	public XQueryLexerNamespaceKeywordState_XQueryTokenTypes gXQueryTokenTypes;


	/**
	 * Creates a lexer with no input, no shared state and no delegate; the other constructors must
	 * be used before mTokens can run.
	 */
	public XQueryLexerNamespaceKeywordState() {} 
	/**
	 * Starts a fresh RecognizerSharedState, so this lexer begins with backtracking at zero and
	 * failed cleared.
	 */
	public XQueryLexerNamespaceKeywordState(CharStream input) {
		this(input, new RecognizerSharedState());
	}
	/**
	 * The state object passed here is the one the delegate also receives, so both lexers read and
	 * write the same type, channel, failed flag and backtracking depth.
	 */
	public XQueryLexerNamespaceKeywordState(CharStream input, RecognizerSharedState state) {
		super(input,state);

		// The delegate gets the same input stream and state plus a reference back to this lexer,
		// so characters it consumes are consumed for this lexer too.
		gXQueryTokenTypes = new XQueryLexerNamespaceKeywordState_XQueryTokenTypes(input,state,this);

	}
	/**
	 * Returns a constant naming the grammar source; nothing in this class reads it.
	 */
	public String getGrammarFileName() { return "/ade/aime_xdk_899749/oracle/xdk/src/java/xquery/src/oracle/xml/xquery/compiler/parser/XQueryLexerNamespaceKeywordState.g"; }

	/**
	 * Lexes exactly one ',' and gives it type COMMA on the default channel; no lexical state
	 * change follows a comma.
	 */
	public final void mCOMMA() throws RecognitionException {
		try {
			int _type = COMMA;
			int _channel = DEFAULT_TOKEN_CHANNEL;
			{
			// In backtracking mode match sets state.failed instead of throwing, so the early
			// return leaves state.type and state.channel untouched when the character is not a
			// comma.
			match(','); if (state.failed) return;

			}

			// Type and channel are published only after the whole rule has matched, so a failed
			// attempt never leaves a half-set token description behind.
			state.type = _type;
			state.channel = _channel;
		}
		finally {
		}
	}


	/**
	 * Lexes a quoted string by running the delegate's StringLiteralTest rule over the shared
	 * input, then labels the result STRING_LITERAL instead of whatever type that rule would use.
	 */
	public final void mSTRING_LITERAL() throws RecognitionException {
		try {
			int _type = STRING_LITERAL;
			int _channel = DEFAULT_TOKEN_CHANNEL;
			{
			// The delegate consumes the characters; if it fails while backtracking, state.failed
			// is already set and this rule returns without labeling a token.
			gXQueryTokenTypes.mStringLiteralTest(); if (state.failed) return;

			// After a string literal the lexer moves to state 1, but only on a real pass, since a
			// predicate trial must not change which state the next token is read in.
			if ( state.backtracking==0 ) {switchState(1);} 
			}

			state.type = _type;
			state.channel = _channel;
		}
		finally {
		}
	}


	/**
	 * Lexes one of six keywords, choosing the branch with predicates rather than plain lookahead
	 * because several keywords share leading letters and because "default" is accepted only when
	 * "element" comes next. Each predicate succeeds only if the keyword is followed by whatever
	 * the delegate's Del rule accepts. The chosen branch then consumes just the keyword text,
	 * leaving the trailing characters for later tokens.
	 */
	public final void mKeywords() throws RecognitionException {
		try {
			int _type = Keywords;
			int _channel = DEFAULT_TOKEN_CHANNEL;
			// Starts at the last alternative; every path below either assigns a branch or fails,
			// so this initial value is never used by the switch.
			int alt5=6;
			int LA5_0 = input.LA(1);
			// For 'd' the predicate tries "default", one or more separators, then "element"; for
			// example "default element" passes, while "default function" fails at "function" and
			// falls through to the no-viable-alternative error below.
			if ( (LA5_0=='d') && (synpred1_XQueryLexerNamespaceKeywordState())) {
				alt5=1;
			}
			else if ( (LA5_0=='p') && (synpred2_XQueryLexerNamespaceKeywordState())) {
				alt5=2;
			}
			else if ( (LA5_0=='n') ) {
				input.LA(2);
				if ( (synpred3_XQueryLexerNamespaceKeywordState()) ) {
					alt5=3;
				}
				else if ( (synpred5_XQueryLexerNamespaceKeywordState()) ) {
					alt5=5;
				}
				else if ( (synpred6_XQueryLexerNamespaceKeywordState()) ) {
					alt5=6;
				}

				else {
					// While backtracking, a dead end only sets the failed flag so the enclosing
					// predicate can report false instead of unwinding with an exception.
					if (state.backtracking>0) {state.failed=true; return;}
					NoViableAltException nvae =
						new NoViableAltException("", 1, 3, input);
					// Outside backtracking, an 'n' that starts none of the three keywords is a
					// hard lexing error for decision 1 at state 3.
					throw nvae;
				}

			}
			else if ( (LA5_0=='i') && (synpred4_XQueryLexerNamespaceKeywordState())) {
				alt5=4;
			}

			else {
				// Reached for 'd', 'p' or 'i' when the predicate fails, and for any other first
				// character; mTokens only calls this rule for d, i, n or p, so in practice it is
				// the predicate failure case.
				if (state.backtracking>0) {state.failed=true; return;}
				NoViableAltException nvae =
					new NoViableAltException("", 1, 0, input);
				throw nvae;
			}

			// Each branch matches the literal keyword again from the original position, since
			// every predicate rewound the input after its trial run.
			switch (alt5) {
				case 1 :
					{
					match("default"); if (state.failed) return;

					// Besides setting the type, the "default" branch calls expect with 99, the
					// same value as the Keywords constant; like every action here it runs only
					// when not backtracking.
					if ( state.backtracking==0 ) {_type = DEFAULT; expect(99);} 
					}
					break;
				case 2 :
					{
					match("preserve"); if (state.failed) return;

					// "preserve" and "no-preserve" change only the token type and leave the
					// lexical state as it was.
					if ( state.backtracking==0 ) {_type = PRESERVE;} 
					}
					break;
				case 3 :
					{
					match("no-preserve"); if (state.failed) return;

					if ( state.backtracking==0 ) {_type = NOPRESERVE;} 
					}
					break;
				case 4 :
					{
					match("inherit"); if (state.failed) return;

					// "inherit" and "no-inherit" both switch to state 1, the same state a string
					// literal leads to.
					if ( state.backtracking==0 ) {_type = INHERIT; switchState(1);} 
					}
					break;
				case 5 :
					{
					match("no-inherit"); if (state.failed) return;

					if ( state.backtracking==0 ) {_type = NOINHERIT; switchState(1);} 
					}
					break;
				case 6 :
					{
					match("namespace"); if (state.failed) return;

					// "namespace" is the only keyword here that switches to state 16.
					if ( state.backtracking==0 ) {_type = NAMESPACE; switchState(16);} 
					}
					break;

			}
			// When backtracking, _type is still Keywords at this point; that is harmless because
			// no token is emitted during a trial run.
			state.type = _type;
			state.channel = _channel;
		}
		finally {
		}
	}


	/**
	 * Entry point that lexes one token in this state, choosing a rule from the first character
	 * alone. Any input starting with d, i, n or p is committed to mKeywords, so a word such as
	 * "if" is not passed to the delegate and fails in mKeywords. A '(' or whitespace goes to the
	 * delegate only when inState, given a fixed constant, reports false; other characters fail.
	 */
	public void mTokens() throws RecognitionException {
		int alt7=4;
		int LA7_0 = input.LA(1);
		if ( (LA7_0==',') ) {
			alt7=1;
		}
		else if ( (LA7_0=='\"'||LA7_0=='\'') ) {
			alt7=2;
		}
		else if ( (LA7_0=='d'||LA7_0=='i'||LA7_0=='n'||LA7_0=='p') ) {
			alt7=3;
		}
		else if ( (LA7_0=='(') && (!inState(1006829576))
		) {
			alt7=4;
		}
		else if ( ((LA7_0 >= '\t' && LA7_0 <= '\n')||LA7_0=='\r'||LA7_0==' ') && (!inState(25296896))) {
			alt7=4;
		}

		else {
			// Inside a predicate trial the failure is only recorded; at top level it becomes a
			// NoViableAltException for decision 2.
			if (state.backtracking>0) {state.failed=true; return;}
			NoViableAltException nvae =
				new NoViableAltException("", 2, 0, input);
			throw nvae;
		}

		switch (alt7) {
			case 1 :
				{
				mCOMMA(); if (state.failed) return;

				}
				break;
			case 2 :
				{
				mSTRING_LITERAL(); if (state.failed) return;

				}
				break;
			case 3 :
				{
				mKeywords(); if (state.failed) return;

				}
				break;
			// The delegate then runs its own full token decision over the shared input, and the
			// type it sets in the shared state becomes this token's type.
			case 4 :
				// everything else is lexed by the shared token types lexer
				{
				gXQueryTokenTypes.mTokens(); if (state.failed) return;

				}
				break;

		}
	}

	/**
	 * Trial body for predicate 1: the literal "default", then at least one call to the delegate's
	 * CS1 rule, then "element", then the delegate's Del rule. It runs only with backtracking above
	 * zero, so each failure sets state.failed and returns instead of throwing.
	 */
	public final void synpred1_XQueryLexerNamespaceKeywordState_fragment() throws RecognitionException {
		{
		match("default"); if (state.failed) return;

		// Counts CS1 matches, because the grammar needs one or more of them between "default" and
		// "element".
		int cnt3=0;
		loop3:
		while (true) {
			int alt3=2;
			int LA3_0 = input.LA(1);
			// The loop keeps going only while the next character is tab, newline, carriage return,
			// space or '('; any other character ends it.
			if ( ((LA3_0 >= '\t' && LA3_0 <= '\n')||LA3_0=='\r'||LA3_0==' '||LA3_0=='(') ) {
				alt3=1;
			}

			switch (alt3) {
			case 1 :
				{
				gXQueryTokenTypes.mCS1(); if (state.failed) return;

				}
				break;

			default :
				// Leaving with zero matches means "default" was directly followed by something
				// else, as in "defaultelement"; that fails the predicate.
				if ( cnt3 >= 1 ) break loop3;
				// This is always the branch taken here, since the fragment runs only inside a
				// predicate; the EarlyExitException below would apply only if it were called with
				// backtracking at zero.
				if (state.backtracking>0) {state.failed=true; return;}
				EarlyExitException eee = new EarlyExitException(3, input);
				throw eee;
			}
			cnt3++;
		}

		// After the separators, "element" must follow exactly; for "default  element" the loop
		// runs twice, once per space, and then this match succeeds.
		match("element"); if (state.failed) return;

		gXQueryTokenTypes.mDel(); if (state.failed) return;

		}
	}

	/**
	 * Trial body for predicate 2: "preserve" followed by whatever the delegate's Del rule accepts.
	 */
	public final void synpred2_XQueryLexerNamespaceKeywordState_fragment() throws RecognitionException {
		{
		match("preserve"); if (state.failed) return;

		gXQueryTokenTypes.mDel(); if (state.failed) return;

		}
	}

	/**
	 * Trial body for predicate 3: "no-preserve" followed by the delegate's Del rule; it is tried
	 * before predicate 5 for input starting with 'n'.
	 */
	public final void synpred3_XQueryLexerNamespaceKeywordState_fragment() throws RecognitionException {
		{
		match("no-preserve"); if (state.failed) return;

		gXQueryTokenTypes.mDel(); if (state.failed) return;

		}
	}

	/**
	 * Trial body for predicate 4: "inherit" followed by the delegate's Del rule.
	 */
	public final void synpred4_XQueryLexerNamespaceKeywordState_fragment() throws RecognitionException {
		{
		match("inherit"); if (state.failed) return;

		gXQueryTokenTypes.mDel(); if (state.failed) return;

		}
	}

	/**
	 * Trial body for predicate 5: "no-inherit" followed by the delegate's Del rule; it is reached
	 * only after predicate 3 has failed.
	 */
	public final void synpred5_XQueryLexerNamespaceKeywordState_fragment() throws RecognitionException {
		{
		match("no-inherit"); if (state.failed) return;

		gXQueryTokenTypes.mDel(); if (state.failed) return;

		}
	}

	/**
	 * Trial body for predicate 6: "namespace" followed by the delegate's Del rule; it is the last
	 * choice for input starting with 'n'.
	 */
	public final void synpred6_XQueryLexerNamespaceKeywordState_fragment() throws RecognitionException {
		{
		match("namespace"); if (state.failed) return;

		gXQueryTokenTypes.mDel(); if (state.failed) return;

		}
	}

	/**
	 * Runs fragment 2 as a trial and reports whether it matched, leaving the input position and
	 * failed flag exactly as they were. All six wrappers below follow the same steps: raise the
	 * backtracking depth, mark, run, read the result, rewind, lower the depth, clear failed.
	 */
	public final boolean synpred2_XQueryLexerNamespaceKeywordState() {
		// Raising the depth makes match and the rule bodies set state.failed instead of throwing,
		// and it disables every switchState and expect action in the code the trial runs.
		state.backtracking++;
		// The mark lets rewind return to the keyword's first character no matter how far the trial
		// got.
		int start = input.mark();
		try {
			synpred2_XQueryLexerNamespaceKeywordState_fragment(); // can never throw exception
		} catch (RecognitionException re) {
			// With backtracking above zero, every failure path in the fragments returns instead of
			// throwing, so this handler is only a fallback that prints the exception.
			System.err.println("impossible: "+re);
		}
		// The result has to be read before failed is cleared below; reversing those two steps
		// would make every predicate report success.
		boolean success = !state.failed;
		// Rewinding means a successful trial consumes nothing; mKeywords then matches the keyword
		// again for real.
		input.rewind(start);
		state.backtracking--;
		// Clearing the flag stops a failed trial from making the caller's next match look like a
		// failure.
		state.failed=false;
		return success;
	}
	/**
	 * Same trial procedure applied to fragment 4, the "inherit" check used when the first
	 * character is 'i'.
	 */
	public final boolean synpred4_XQueryLexerNamespaceKeywordState() {
		state.backtracking++;
		int start = input.mark();
		try {
			synpred4_XQueryLexerNamespaceKeywordState_fragment(); // can never throw exception
		} catch (RecognitionException re) {
			System.err.println("impossible: "+re);
		}
		boolean success = !state.failed;
		input.rewind(start);
		state.backtracking--;
		state.failed=false;
		return success;
	}
	/**
	 * Same trial procedure applied to fragment 1, the "default ... element" check, which reads
	 * furthest ahead of the six because of the separator loop.
	 */
	public final boolean synpred1_XQueryLexerNamespaceKeywordState() {
		state.backtracking++;
		int start = input.mark();
		try {
			synpred1_XQueryLexerNamespaceKeywordState_fragment(); // can never throw exception
		} catch (RecognitionException re) {
			System.err.println("impossible: "+re);
		}
		boolean success = !state.failed;
		input.rewind(start);
		state.backtracking--;
		state.failed=false;
		return success;
	}
	/**
	 * Same trial procedure applied to fragment 5, the "no-inherit" check, second of the three
	 * tried for 'n'.
	 */
	public final boolean synpred5_XQueryLexerNamespaceKeywordState() {
		state.backtracking++;
		int start = input.mark();
		try {
			synpred5_XQueryLexerNamespaceKeywordState_fragment(); // can never throw exception
		} catch (RecognitionException re) {
			System.err.println("impossible: "+re);
		}
		boolean success = !state.failed;
		input.rewind(start);
		state.backtracking--;
		state.failed=false;
		return success;
	}
	/**
	 * Same trial procedure applied to fragment 3, the "no-preserve" check, the first one tried for
	 * 'n'.
	 */
	public final boolean synpred3_XQueryLexerNamespaceKeywordState() {
		state.backtracking++;
		int start = input.mark();
		try {
			synpred3_XQueryLexerNamespaceKeywordState_fragment(); // can never throw exception
		} catch (RecognitionException re) {
			System.err.println("impossible: "+re);
		}
		boolean success = !state.failed;
		input.rewind(start);
		state.backtracking--;
		state.failed=false;
		return success;
	}
	/**
	 * Same trial procedure applied to fragment 6, the "namespace" check, the last one tried for
	 * 'n' before mKeywords gives up.
	 */
	public final boolean synpred6_XQueryLexerNamespaceKeywordState() {
		state.backtracking++;
		int start = input.mark();
		try {
			synpred6_XQueryLexerNamespaceKeywordState_fragment(); // can never throw exception
		} catch (RecognitionException re) {
			System.err.println("impossible: "+re);
		}
		boolean success = !state.failed;
		input.rewind(start);
		state.backtracking--;
		state.failed=false;
		return success;
	}
}
