package oracle.xml.xquery.compiler.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.exceptions.XQueryStaticException;

import org.antlr.runtime.BaseRecognizer;
import org.antlr.runtime.CharStream;
import org.antlr.runtime.DFA;
import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.FailedPredicateException;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;

public class XQueryLexerKindTestForPiState_XQueryTokenTypes extends XQueryLexerBase {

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
    public static final int Keywords = 99;
    public static final int XQX_E_nodeAfterOp = 475;
    public static final int BLOCK_VAR_DECLS = 253;
    public static final int LBRACKET = 112;
    public static final int Ideographic = 218;
    public static final int TEXT_CTOR = 177;
    public static final int RPAREN = 150;
    public static final int SLASH_SLASH = 159;
    public static final int BLOCK_EXPR = 252;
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
    public static final int RBRACE = 149;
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
    public XQueryLexerKindTestForPiState gXQueryLexerKindTestForPiState;
    public XQueryLexerKindTestForPiState gParent;

    public XQueryLexerKindTestForPiState_XQueryTokenTypes() {
    }

    public XQueryLexerKindTestForPiState_XQueryTokenTypes(CharStream input, XQueryLexerKindTestForPiState gXQueryLexerKindTestForPiState) {
        this(input, new RecognizerSharedState(), gXQueryLexerKindTestForPiState);
    }

    public XQueryLexerKindTestForPiState_XQueryTokenTypes(CharStream input, RecognizerSharedState state, XQueryLexerKindTestForPiState gXQueryLexerKindTestForPiState) {
        super(input, state);
        this.gXQueryLexerKindTestForPiState = gXQueryLexerKindTestForPiState;
        this.gParent = this.gXQueryLexerKindTestForPiState;
    }

    public String getGrammarFileName() {
        return "XQueryTokenTypes.g";
    }

    public final void mBaseChar() throws RecognitionException {
        try {
            if (input.LA(1) >= 65 && input.LA(1) <= 90 || input.LA(1) >= 97 && input.LA(1) <= 122
                    || input.LA(1) >= 192 && input.LA(1) <= 214 || input.LA(1) >= 216 && input.LA(1) <= 246
                    || input.LA(1) >= 248 && input.LA(1) <= 305 || input.LA(1) >= 308 && input.LA(1) <= 318
                    || input.LA(1) >= 321 && input.LA(1) <= 328 || input.LA(1) >= 330 && input.LA(1) <= 382
                    || input.LA(1) >= 384 && input.LA(1) <= 451 || input.LA(1) >= 461 && input.LA(1) <= 496
                    || input.LA(1) >= 500 && input.LA(1) <= 501 || input.LA(1) >= 506 && input.LA(1) <= 535
                    || input.LA(1) >= 592 && input.LA(1) <= 680 || input.LA(1) >= 699 && input.LA(1) <= 705
                    || input.LA(1) == 902 || input.LA(1) >= 904 && input.LA(1) <= 906 || input.LA(1) == 908
                    || input.LA(1) >= 910 && input.LA(1) <= 929 || input.LA(1) >= 931 && input.LA(1) <= 974
                    || input.LA(1) >= 976 && input.LA(1) <= 982 || input.LA(1) == 986 || input.LA(1) == 988
                    || input.LA(1) == 990 || input.LA(1) == 992 || input.LA(1) >= 994 && input.LA(1) <= 1011
                    || input.LA(1) >= 1025 && input.LA(1) <= 1036 || input.LA(1) >= 1038 && input.LA(1) <= 1103
                    || input.LA(1) >= 1105 && input.LA(1) <= 1116 || input.LA(1) >= 1118 && input.LA(1) <= 1153
                    || input.LA(1) >= 1168 && input.LA(1) <= 1220 || input.LA(1) >= 1223 && input.LA(1) <= 1224
                    || input.LA(1) >= 1227 && input.LA(1) <= 1228 || input.LA(1) >= 1232 && input.LA(1) <= 1259
                    || input.LA(1) >= 1262 && input.LA(1) <= 1269 || input.LA(1) >= 1272 && input.LA(1) <= 1273
                    || input.LA(1) >= 1329 && input.LA(1) <= 1366 || input.LA(1) == 1369
                    || input.LA(1) >= 1377 && input.LA(1) <= 1414 || input.LA(1) >= 1488 && input.LA(1) <= 1514
                    || input.LA(1) >= 1520 && input.LA(1) <= 1522 || input.LA(1) >= 1569 && input.LA(1) <= 1594
                    || input.LA(1) >= 1601 && input.LA(1) <= 1610 || input.LA(1) >= 1649 && input.LA(1) <= 1719
                    || input.LA(1) >= 1722 && input.LA(1) <= 1726 || input.LA(1) >= 1728 && input.LA(1) <= 1742
                    || input.LA(1) >= 1744 && input.LA(1) <= 1747 || input.LA(1) == 1749
                    || input.LA(1) >= 1765 && input.LA(1) <= 1766 || input.LA(1) >= 2309 && input.LA(1) <= 2361
                    || input.LA(1) == 2365 || input.LA(1) >= 2392 && input.LA(1) <= 2401
                    || input.LA(1) >= 2437 && input.LA(1) <= 2444 || input.LA(1) >= 2447 && input.LA(1) <= 2448
                    || input.LA(1) >= 2451 && input.LA(1) <= 2472 || input.LA(1) >= 2474 && input.LA(1) <= 2480
                    || input.LA(1) == 2482 || input.LA(1) >= 2486 && input.LA(1) <= 2489
                    || input.LA(1) >= 2524 && input.LA(1) <= 2525 || input.LA(1) >= 2527 && input.LA(1) <= 2529
                    || input.LA(1) >= 2544 && input.LA(1) <= 2545 || input.LA(1) >= 2565 && input.LA(1) <= 2570
                    || input.LA(1) >= 2575 && input.LA(1) <= 2576 || input.LA(1) >= 2579 && input.LA(1) <= 2600
                    || input.LA(1) >= 2602 && input.LA(1) <= 2608 || input.LA(1) >= 2610 && input.LA(1) <= 2611
                    || input.LA(1) >= 2613 && input.LA(1) <= 2614 || input.LA(1) >= 2616 && input.LA(1) <= 2617
                    || input.LA(1) >= 2649 && input.LA(1) <= 2652 || input.LA(1) == 2654
                    || input.LA(1) >= 2674 && input.LA(1) <= 2676 || input.LA(1) >= 2693 && input.LA(1) <= 2699
                    || input.LA(1) == 2701 || input.LA(1) >= 2703 && input.LA(1) <= 2705
                    || input.LA(1) >= 2707 && input.LA(1) <= 2728 || input.LA(1) >= 2730 && input.LA(1) <= 2736
                    || input.LA(1) >= 2738 && input.LA(1) <= 2739 || input.LA(1) >= 2741 && input.LA(1) <= 2745
                    || input.LA(1) == 2749 || input.LA(1) == 2784 || input.LA(1) >= 2821 && input.LA(1) <= 2828
                    || input.LA(1) >= 2831 && input.LA(1) <= 2832 || input.LA(1) >= 2835 && input.LA(1) <= 2856
                    || input.LA(1) >= 2858 && input.LA(1) <= 2864 || input.LA(1) >= 2866 && input.LA(1) <= 2867
                    || input.LA(1) >= 2870 && input.LA(1) <= 2873 || input.LA(1) == 2877
                    || input.LA(1) >= 2908 && input.LA(1) <= 2909 || input.LA(1) >= 2911 && input.LA(1) <= 2913
                    || input.LA(1) >= 2949 && input.LA(1) <= 2954 || input.LA(1) >= 2958 && input.LA(1) <= 2960
                    || input.LA(1) >= 2962 && input.LA(1) <= 2965 || input.LA(1) >= 2969 && input.LA(1) <= 2970
                    || input.LA(1) == 2972 || input.LA(1) >= 2974 && input.LA(1) <= 2975
                    || input.LA(1) >= 2979 && input.LA(1) <= 2980 || input.LA(1) >= 2984 && input.LA(1) <= 2986
                    || input.LA(1) >= 2990 && input.LA(1) <= 2997 || input.LA(1) >= 2999 && input.LA(1) <= 3001
                    || input.LA(1) >= 3077 && input.LA(1) <= 3084 || input.LA(1) >= 3086 && input.LA(1) <= 3088
                    || input.LA(1) >= 3090 && input.LA(1) <= 3112 || input.LA(1) >= 3114 && input.LA(1) <= 3123
                    || input.LA(1) >= 3125 && input.LA(1) <= 3129 || input.LA(1) >= 3168 && input.LA(1) <= 3169
                    || input.LA(1) >= 3205 && input.LA(1) <= 3212 || input.LA(1) >= 3214 && input.LA(1) <= 3216
                    || input.LA(1) >= 3218 && input.LA(1) <= 3240 || input.LA(1) >= 3242 && input.LA(1) <= 3251
                    || input.LA(1) >= 3253 && input.LA(1) <= 3257 || input.LA(1) == 3294
                    || input.LA(1) >= 3296 && input.LA(1) <= 3297 || input.LA(1) >= 3333 && input.LA(1) <= 3340
                    || input.LA(1) >= 3342 && input.LA(1) <= 3344 || input.LA(1) >= 3346 && input.LA(1) <= 3368
                    || input.LA(1) >= 3370 && input.LA(1) <= 3385 || input.LA(1) >= 3424 && input.LA(1) <= 3425
                    || input.LA(1) >= 3585 && input.LA(1) <= 3630 || input.LA(1) == 3632
                    || input.LA(1) >= 3634 && input.LA(1) <= 3635 || input.LA(1) >= 3648 && input.LA(1) <= 3653
                    || input.LA(1) >= 3713 && input.LA(1) <= 3714 || input.LA(1) == 3716
                    || input.LA(1) >= 3719 && input.LA(1) <= 3720 || input.LA(1) == 3722 || input.LA(1) == 3725
                    || input.LA(1) >= 3732 && input.LA(1) <= 3735 || input.LA(1) >= 3737 && input.LA(1) <= 3743
                    || input.LA(1) >= 3745 && input.LA(1) <= 3747 || input.LA(1) == 3749 || input.LA(1) == 3751
                    || input.LA(1) >= 3754 && input.LA(1) <= 3755 || input.LA(1) >= 3757 && input.LA(1) <= 3758
                    || input.LA(1) == 3760 || input.LA(1) >= 3762 && input.LA(1) <= 3763 || input.LA(1) == 3773
                    || input.LA(1) >= 3776 && input.LA(1) <= 3780 || input.LA(1) >= 3904 && input.LA(1) <= 3911
                    || input.LA(1) >= 3913 && input.LA(1) <= 3945 || input.LA(1) >= 4256 && input.LA(1) <= 4293
                    || input.LA(1) >= 4304 && input.LA(1) <= 4342 || input.LA(1) == 4352
                    || input.LA(1) >= 4354 && input.LA(1) <= 4355 || input.LA(1) >= 4357 && input.LA(1) <= 4359
                    || input.LA(1) == 4361 || input.LA(1) >= 4363 && input.LA(1) <= 4364
                    || input.LA(1) >= 4366 && input.LA(1) <= 4370 || input.LA(1) == 4412 || input.LA(1) == 4414
                    || input.LA(1) == 4416 || input.LA(1) == 4428 || input.LA(1) == 4430 || input.LA(1) == 4432
                    || input.LA(1) >= 4436 && input.LA(1) <= 4437 || input.LA(1) == 4441
                    || input.LA(1) >= 4447 && input.LA(1) <= 4449 || input.LA(1) == 4451 || input.LA(1) == 4453
                    || input.LA(1) == 4455 || input.LA(1) == 4457 || input.LA(1) >= 4461 && input.LA(1) <= 4462
                    || input.LA(1) >= 4466 && input.LA(1) <= 4467 || input.LA(1) == 4469 || input.LA(1) == 4510
                    || input.LA(1) == 4520 || input.LA(1) == 4523 || input.LA(1) >= 4526 && input.LA(1) <= 4527
                    || input.LA(1) >= 4535 && input.LA(1) <= 4536 || input.LA(1) == 4538
                    || input.LA(1) >= 4540 && input.LA(1) <= 4546 || input.LA(1) == 4587 || input.LA(1) == 4592
                    || input.LA(1) == 4601 || input.LA(1) >= 7680 && input.LA(1) <= 7835
                    || input.LA(1) >= 7840 && input.LA(1) <= 7929 || input.LA(1) >= 7936 && input.LA(1) <= 7957
                    || input.LA(1) >= 7960 && input.LA(1) <= 7965 || input.LA(1) >= 7968 && input.LA(1) <= 8005
                    || input.LA(1) >= 8008 && input.LA(1) <= 8013 || input.LA(1) >= 8016 && input.LA(1) <= 8023
                    || input.LA(1) == 8025 || input.LA(1) == 8027 || input.LA(1) == 8029
                    || input.LA(1) >= 8031 && input.LA(1) <= 8061 || input.LA(1) >= 8064 && input.LA(1) <= 8116
                    || input.LA(1) >= 8118 && input.LA(1) <= 8124 || input.LA(1) == 8126
                    || input.LA(1) >= 8130 && input.LA(1) <= 8132 || input.LA(1) >= 8134 && input.LA(1) <= 8140
                    || input.LA(1) >= 8144 && input.LA(1) <= 8147 || input.LA(1) >= 8150 && input.LA(1) <= 8155
                    || input.LA(1) >= 8160 && input.LA(1) <= 8172 || input.LA(1) >= 8178 && input.LA(1) <= 8180
                    || input.LA(1) >= 8182 && input.LA(1) <= 8188 || input.LA(1) == 8486
                    || input.LA(1) >= 8490 && input.LA(1) <= 8491 || input.LA(1) == 8494
                    || input.LA(1) >= 8576 && input.LA(1) <= 8578 || input.LA(1) >= 12353 && input.LA(1) <= 12436
                    || input.LA(1) >= 12449 && input.LA(1) <= 12538 || input.LA(1) >= 12549 && input.LA(1) <= 12588
                    || input.LA(1) >= 44032 && input.LA(1) <= 55203) {
                input.consume();
                state.failed = false;
            } else if (state.backtracking <= 0) {
                MismatchedSetException mse = new MismatchedSetException(null, input);
                recover(mse);
                throw mse;
            } else {
                state.failed = true;
            }
        } finally {
        }
    }

    public final void mCombiningChar() throws RecognitionException {
        try {
            if (input.LA(1) >= 768 && input.LA(1) <= 837 || input.LA(1) >= 864 && input.LA(1) <= 865
                    || input.LA(1) >= 1155 && input.LA(1) <= 1158 || input.LA(1) >= 1425 && input.LA(1) <= 1441
                    || input.LA(1) >= 1443 && input.LA(1) <= 1465 || input.LA(1) >= 1467 && input.LA(1) <= 1469
                    || input.LA(1) == 1471 || input.LA(1) >= 1473 && input.LA(1) <= 1474 || input.LA(1) == 1476
                    || input.LA(1) >= 1611 && input.LA(1) <= 1618 || input.LA(1) == 1648
                    || input.LA(1) >= 1750 && input.LA(1) <= 1764 || input.LA(1) >= 1767 && input.LA(1) <= 1768
                    || input.LA(1) >= 1770 && input.LA(1) <= 1773 || input.LA(1) >= 2305 && input.LA(1) <= 2307
                    || input.LA(1) == 2364 || input.LA(1) >= 2366 && input.LA(1) <= 2381
                    || input.LA(1) >= 2385 && input.LA(1) <= 2388 || input.LA(1) >= 2402 && input.LA(1) <= 2403
                    || input.LA(1) >= 2433 && input.LA(1) <= 2435 || input.LA(1) == 2492
                    || input.LA(1) >= 2494 && input.LA(1) <= 2500 || input.LA(1) >= 2503 && input.LA(1) <= 2504
                    || input.LA(1) >= 2507 && input.LA(1) <= 2509 || input.LA(1) == 2519
                    || input.LA(1) >= 2530 && input.LA(1) <= 2531 || input.LA(1) == 2562 || input.LA(1) == 2620
                    || input.LA(1) >= 2622 && input.LA(1) <= 2626 || input.LA(1) >= 2631 && input.LA(1) <= 2632
                    || input.LA(1) >= 2635 && input.LA(1) <= 2637 || input.LA(1) >= 2672 && input.LA(1) <= 2673
                    || input.LA(1) >= 2689 && input.LA(1) <= 2691 || input.LA(1) == 2748
                    || input.LA(1) >= 2750 && input.LA(1) <= 2757 || input.LA(1) >= 2759 && input.LA(1) <= 2761
                    || input.LA(1) >= 2763 && input.LA(1) <= 2765 || input.LA(1) >= 2817 && input.LA(1) <= 2819
                    || input.LA(1) == 2876 || input.LA(1) >= 2878 && input.LA(1) <= 2883
                    || input.LA(1) >= 2887 && input.LA(1) <= 2888 || input.LA(1) >= 2891 && input.LA(1) <= 2893
                    || input.LA(1) >= 2902 && input.LA(1) <= 2903 || input.LA(1) >= 2946 && input.LA(1) <= 2947
                    || input.LA(1) >= 3006 && input.LA(1) <= 3010 || input.LA(1) >= 3014 && input.LA(1) <= 3016
                    || input.LA(1) >= 3018 && input.LA(1) <= 3021 || input.LA(1) == 3031
                    || input.LA(1) >= 3073 && input.LA(1) <= 3075 || input.LA(1) >= 3134 && input.LA(1) <= 3140
                    || input.LA(1) >= 3142 && input.LA(1) <= 3144 || input.LA(1) >= 3146 && input.LA(1) <= 3149
                    || input.LA(1) >= 3157 && input.LA(1) <= 3158 || input.LA(1) >= 3202 && input.LA(1) <= 3203
                    || input.LA(1) >= 3262 && input.LA(1) <= 3268 || input.LA(1) >= 3270 && input.LA(1) <= 3272
                    || input.LA(1) >= 3274 && input.LA(1) <= 3277 || input.LA(1) >= 3285 && input.LA(1) <= 3286
                    || input.LA(1) >= 3330 && input.LA(1) <= 3331 || input.LA(1) >= 3390 && input.LA(1) <= 3395
                    || input.LA(1) >= 3398 && input.LA(1) <= 3400 || input.LA(1) >= 3402 && input.LA(1) <= 3405
                    || input.LA(1) == 3415 || input.LA(1) == 3633 || input.LA(1) >= 3636 && input.LA(1) <= 3642
                    || input.LA(1) >= 3655 && input.LA(1) <= 3662 || input.LA(1) == 3761
                    || input.LA(1) >= 3764 && input.LA(1) <= 3769 || input.LA(1) >= 3771 && input.LA(1) <= 3772
                    || input.LA(1) >= 3784 && input.LA(1) <= 3789 || input.LA(1) >= 3864 && input.LA(1) <= 3865
                    || input.LA(1) == 3893 || input.LA(1) == 3895 || input.LA(1) == 3897
                    || input.LA(1) >= 3902 && input.LA(1) <= 3903 || input.LA(1) >= 3953 && input.LA(1) <= 3972
                    || input.LA(1) >= 3974 && input.LA(1) <= 3979 || input.LA(1) >= 3984 && input.LA(1) <= 3989
                    || input.LA(1) == 3991 || input.LA(1) >= 3993 && input.LA(1) <= 4013
                    || input.LA(1) >= 4017 && input.LA(1) <= 4023 || input.LA(1) == 4025
                    || input.LA(1) >= 8400 && input.LA(1) <= 8412 || input.LA(1) == 8417
                    || input.LA(1) >= 12330 && input.LA(1) <= 12335 || input.LA(1) >= 12441 && input.LA(1) <= 12442) {
                input.consume();
                state.failed = false;
            } else if (state.backtracking <= 0) {
                MismatchedSetException mse = new MismatchedSetException(null, input);
                recover(mse);
                throw mse;
            } else {
                state.failed = true;
            }
        } finally {
        }
    }

    public final void mExtender() throws RecognitionException {
        try {
            if (input.LA(1) == 183 || input.LA(1) >= 720 && input.LA(1) <= 721 || input.LA(1) == 903
                    || input.LA(1) == 1600 || input.LA(1) == 3654 || input.LA(1) == 3782 || input.LA(1) == 12293
                    || input.LA(1) >= 12337 && input.LA(1) <= 12341 || input.LA(1) >= 12445 && input.LA(1) <= 12446
                    || input.LA(1) >= 12540 && input.LA(1) <= 12542) {
                input.consume();
                state.failed = false;
            } else if (state.backtracking <= 0) {
                MismatchedSetException mse = new MismatchedSetException(null, input);
                recover(mse);
                throw mse;
            } else {
                state.failed = true;
            }
        } finally {
        }
    }

    public final void mIdeographic() throws RecognitionException {
        try {
            if (input.LA(1) == 12295 || input.LA(1) >= 12321 && input.LA(1) <= 12329
                    || input.LA(1) >= 19968 && input.LA(1) <= 40869) {
                input.consume();
                state.failed = false;
            } else if (state.backtracking <= 0) {
                MismatchedSetException mse = new MismatchedSetException(null, input);
                recover(mse);
                throw mse;
            } else {
                state.failed = true;
            }
        } finally {
        }
    }

    public final void mDigit() throws RecognitionException {
        try {
            matchRange(48, 57);
        } finally {
        }
    }

    public final void mDigits() throws RecognitionException {
        try {
            int cnt = 0;
            while (true) {
                int alt1 = 2;
                int LA = input.LA(1);
                if (LA >= 48 && LA <= 57) {
                    alt1 = 1;
                }
                switch (alt1) {
                    case 1:
                        mDigit();
                        if (state.failed) {
                            return;
                        }
                        cnt++;
                        continue;
                    default:
                        if (cnt >= 1) {
                            return;
                        }
                        if (state.backtracking > 0) {
                            state.failed = true;
                            return;
                        }
                        throw new EarlyExitException(1, input);
                }
            }
        } finally {
        }
    }

    public final void mEscapeApos() throws RecognitionException {
        try {
            match("''");
            if (!state.failed && state.backtracking == 0) {
                setText("'");
            }
        } finally {
        }
    }

    public final void mEscapeQuot() throws RecognitionException {
        try {
            match("\"\"");
            if (!state.failed && state.backtracking == 0) {
                setText("\"");
            }
        } finally {
        }
    }

    public final void mHexDigits() throws RecognitionException {
        try {
            int cnt = 0;
            while (true) {
                int alt2 = 2;
                int LA = input.LA(1);
                if (LA >= 48 && LA <= 57 || LA >= 65 && LA <= 70 || LA >= 97 && LA <= 102) {
                    alt2 = 1;
                }
                switch (alt2) {
                    case 1:
                        if (input.LA(1) >= 48 && input.LA(1) <= 57 || input.LA(1) >= 65 && input.LA(1) <= 70
                                || input.LA(1) >= 97 && input.LA(1) <= 102) {
                            input.consume();
                            state.failed = false;
                            cnt++;
                            continue;
                        }
                        if (state.backtracking > 0) {
                            state.failed = true;
                            return;
                        }
                        MismatchedSetException mse = new MismatchedSetException(null, input);
                        recover(mse);
                        throw mse;
                    default:
                        if (cnt >= 1) {
                            return;
                        }
                        if (state.backtracking > 0) {
                            state.failed = true;
                            return;
                        }
                        throw new EarlyExitException(2, input);
                }
            }
        } finally {
        }
    }

    public final void mLetter() throws RecognitionException {
        try {
            if (input.LA(1) >= 65 && input.LA(1) <= 90 || input.LA(1) == 95 || input.LA(1) >= 97 && input.LA(1) <= 122
                    || input.LA(1) >= 192 && input.LA(1) <= 214 || input.LA(1) >= 216 && input.LA(1) <= 246
                    || input.LA(1) >= 248 && input.LA(1) <= 305 || input.LA(1) >= 308 && input.LA(1) <= 318
                    || input.LA(1) >= 321 && input.LA(1) <= 328 || input.LA(1) >= 330 && input.LA(1) <= 382
                    || input.LA(1) >= 384 && input.LA(1) <= 451 || input.LA(1) >= 461 && input.LA(1) <= 496
                    || input.LA(1) >= 500 && input.LA(1) <= 501 || input.LA(1) >= 506 && input.LA(1) <= 535
                    || input.LA(1) >= 592 && input.LA(1) <= 680 || input.LA(1) >= 699 && input.LA(1) <= 705
                    || input.LA(1) == 902 || input.LA(1) >= 904 && input.LA(1) <= 906 || input.LA(1) == 908
                    || input.LA(1) >= 910 && input.LA(1) <= 929 || input.LA(1) >= 931 && input.LA(1) <= 974
                    || input.LA(1) >= 976 && input.LA(1) <= 982 || input.LA(1) == 986 || input.LA(1) == 988
                    || input.LA(1) == 990 || input.LA(1) == 992 || input.LA(1) >= 994 && input.LA(1) <= 1011
                    || input.LA(1) >= 1025 && input.LA(1) <= 1036 || input.LA(1) >= 1038 && input.LA(1) <= 1103
                    || input.LA(1) >= 1105 && input.LA(1) <= 1116 || input.LA(1) >= 1118 && input.LA(1) <= 1153
                    || input.LA(1) >= 1168 && input.LA(1) <= 1220 || input.LA(1) >= 1223 && input.LA(1) <= 1224
                    || input.LA(1) >= 1227 && input.LA(1) <= 1228 || input.LA(1) >= 1232 && input.LA(1) <= 1259
                    || input.LA(1) >= 1262 && input.LA(1) <= 1269 || input.LA(1) >= 1272 && input.LA(1) <= 1273
                    || input.LA(1) >= 1329 && input.LA(1) <= 1366 || input.LA(1) == 1369
                    || input.LA(1) >= 1377 && input.LA(1) <= 1414 || input.LA(1) >= 1488 && input.LA(1) <= 1514
                    || input.LA(1) >= 1520 && input.LA(1) <= 1522 || input.LA(1) >= 1569 && input.LA(1) <= 1594
                    || input.LA(1) >= 1601 && input.LA(1) <= 1610 || input.LA(1) >= 1649 && input.LA(1) <= 1719
                    || input.LA(1) >= 1722 && input.LA(1) <= 1726 || input.LA(1) >= 1728 && input.LA(1) <= 1742
                    || input.LA(1) >= 1744 && input.LA(1) <= 1747 || input.LA(1) == 1749
                    || input.LA(1) >= 1765 && input.LA(1) <= 1766 || input.LA(1) >= 2309 && input.LA(1) <= 2361
                    || input.LA(1) == 2365 || input.LA(1) >= 2392 && input.LA(1) <= 2401
                    || input.LA(1) >= 2437 && input.LA(1) <= 2444 || input.LA(1) >= 2447 && input.LA(1) <= 2448
                    || input.LA(1) >= 2451 && input.LA(1) <= 2472 || input.LA(1) >= 2474 && input.LA(1) <= 2480
                    || input.LA(1) == 2482 || input.LA(1) >= 2486 && input.LA(1) <= 2489
                    || input.LA(1) >= 2524 && input.LA(1) <= 2525 || input.LA(1) >= 2527 && input.LA(1) <= 2529
                    || input.LA(1) >= 2544 && input.LA(1) <= 2545 || input.LA(1) >= 2565 && input.LA(1) <= 2570
                    || input.LA(1) >= 2575 && input.LA(1) <= 2576 || input.LA(1) >= 2579 && input.LA(1) <= 2600
                    || input.LA(1) >= 2602 && input.LA(1) <= 2608 || input.LA(1) >= 2610 && input.LA(1) <= 2611
                    || input.LA(1) >= 2613 && input.LA(1) <= 2614 || input.LA(1) >= 2616 && input.LA(1) <= 2617
                    || input.LA(1) >= 2649 && input.LA(1) <= 2652 || input.LA(1) == 2654
                    || input.LA(1) >= 2674 && input.LA(1) <= 2676 || input.LA(1) >= 2693 && input.LA(1) <= 2699
                    || input.LA(1) == 2701 || input.LA(1) >= 2703 && input.LA(1) <= 2705
                    || input.LA(1) >= 2707 && input.LA(1) <= 2728 || input.LA(1) >= 2730 && input.LA(1) <= 2736
                    || input.LA(1) >= 2738 && input.LA(1) <= 2739 || input.LA(1) >= 2741 && input.LA(1) <= 2745
                    || input.LA(1) == 2749 || input.LA(1) == 2784 || input.LA(1) >= 2821 && input.LA(1) <= 2828
                    || input.LA(1) >= 2831 && input.LA(1) <= 2832 || input.LA(1) >= 2835 && input.LA(1) <= 2856
                    || input.LA(1) >= 2858 && input.LA(1) <= 2864 || input.LA(1) >= 2866 && input.LA(1) <= 2867
                    || input.LA(1) >= 2870 && input.LA(1) <= 2873 || input.LA(1) == 2877
                    || input.LA(1) >= 2908 && input.LA(1) <= 2909 || input.LA(1) >= 2911 && input.LA(1) <= 2913
                    || input.LA(1) >= 2949 && input.LA(1) <= 2954 || input.LA(1) >= 2958 && input.LA(1) <= 2960
                    || input.LA(1) >= 2962 && input.LA(1) <= 2965 || input.LA(1) >= 2969 && input.LA(1) <= 2970
                    || input.LA(1) == 2972 || input.LA(1) >= 2974 && input.LA(1) <= 2975
                    || input.LA(1) >= 2979 && input.LA(1) <= 2980 || input.LA(1) >= 2984 && input.LA(1) <= 2986
                    || input.LA(1) >= 2990 && input.LA(1) <= 2997 || input.LA(1) >= 2999 && input.LA(1) <= 3001
                    || input.LA(1) >= 3077 && input.LA(1) <= 3084 || input.LA(1) >= 3086 && input.LA(1) <= 3088
                    || input.LA(1) >= 3090 && input.LA(1) <= 3112 || input.LA(1) >= 3114 && input.LA(1) <= 3123
                    || input.LA(1) >= 3125 && input.LA(1) <= 3129 || input.LA(1) >= 3168 && input.LA(1) <= 3169
                    || input.LA(1) >= 3205 && input.LA(1) <= 3212 || input.LA(1) >= 3214 && input.LA(1) <= 3216
                    || input.LA(1) >= 3218 && input.LA(1) <= 3240 || input.LA(1) >= 3242 && input.LA(1) <= 3251
                    || input.LA(1) >= 3253 && input.LA(1) <= 3257 || input.LA(1) == 3294
                    || input.LA(1) >= 3296 && input.LA(1) <= 3297 || input.LA(1) >= 3333 && input.LA(1) <= 3340
                    || input.LA(1) >= 3342 && input.LA(1) <= 3344 || input.LA(1) >= 3346 && input.LA(1) <= 3368
                    || input.LA(1) >= 3370 && input.LA(1) <= 3385 || input.LA(1) >= 3424 && input.LA(1) <= 3425
                    || input.LA(1) >= 3585 && input.LA(1) <= 3630 || input.LA(1) == 3632
                    || input.LA(1) >= 3634 && input.LA(1) <= 3635 || input.LA(1) >= 3648 && input.LA(1) <= 3653
                    || input.LA(1) >= 3713 && input.LA(1) <= 3714 || input.LA(1) == 3716
                    || input.LA(1) >= 3719 && input.LA(1) <= 3720 || input.LA(1) == 3722 || input.LA(1) == 3725
                    || input.LA(1) >= 3732 && input.LA(1) <= 3735 || input.LA(1) >= 3737 && input.LA(1) <= 3743
                    || input.LA(1) >= 3745 && input.LA(1) <= 3747 || input.LA(1) == 3749 || input.LA(1) == 3751
                    || input.LA(1) >= 3754 && input.LA(1) <= 3755 || input.LA(1) >= 3757 && input.LA(1) <= 3758
                    || input.LA(1) == 3760 || input.LA(1) >= 3762 && input.LA(1) <= 3763 || input.LA(1) == 3773
                    || input.LA(1) >= 3776 && input.LA(1) <= 3780 || input.LA(1) >= 3904 && input.LA(1) <= 3911
                    || input.LA(1) >= 3913 && input.LA(1) <= 3945 || input.LA(1) >= 4256 && input.LA(1) <= 4293
                    || input.LA(1) >= 4304 && input.LA(1) <= 4342 || input.LA(1) == 4352
                    || input.LA(1) >= 4354 && input.LA(1) <= 4355 || input.LA(1) >= 4357 && input.LA(1) <= 4359
                    || input.LA(1) == 4361 || input.LA(1) >= 4363 && input.LA(1) <= 4364
                    || input.LA(1) >= 4366 && input.LA(1) <= 4370 || input.LA(1) == 4412 || input.LA(1) == 4414
                    || input.LA(1) == 4416 || input.LA(1) == 4428 || input.LA(1) == 4430 || input.LA(1) == 4432
                    || input.LA(1) >= 4436 && input.LA(1) <= 4437 || input.LA(1) == 4441
                    || input.LA(1) >= 4447 && input.LA(1) <= 4449 || input.LA(1) == 4451 || input.LA(1) == 4453
                    || input.LA(1) == 4455 || input.LA(1) == 4457 || input.LA(1) >= 4461 && input.LA(1) <= 4462
                    || input.LA(1) >= 4466 && input.LA(1) <= 4467 || input.LA(1) == 4469 || input.LA(1) == 4510
                    || input.LA(1) == 4520 || input.LA(1) == 4523 || input.LA(1) >= 4526 && input.LA(1) <= 4527
                    || input.LA(1) >= 4535 && input.LA(1) <= 4536 || input.LA(1) == 4538
                    || input.LA(1) >= 4540 && input.LA(1) <= 4546 || input.LA(1) == 4587 || input.LA(1) == 4592
                    || input.LA(1) == 4601 || input.LA(1) >= 7680 && input.LA(1) <= 7835
                    || input.LA(1) >= 7840 && input.LA(1) <= 7929 || input.LA(1) >= 7936 && input.LA(1) <= 7957
                    || input.LA(1) >= 7960 && input.LA(1) <= 7965 || input.LA(1) >= 7968 && input.LA(1) <= 8005
                    || input.LA(1) >= 8008 && input.LA(1) <= 8013 || input.LA(1) >= 8016 && input.LA(1) <= 8023
                    || input.LA(1) == 8025 || input.LA(1) == 8027 || input.LA(1) == 8029
                    || input.LA(1) >= 8031 && input.LA(1) <= 8061 || input.LA(1) >= 8064 && input.LA(1) <= 8116
                    || input.LA(1) >= 8118 && input.LA(1) <= 8124 || input.LA(1) == 8126
                    || input.LA(1) >= 8130 && input.LA(1) <= 8132 || input.LA(1) >= 8134 && input.LA(1) <= 8140
                    || input.LA(1) >= 8144 && input.LA(1) <= 8147 || input.LA(1) >= 8150 && input.LA(1) <= 8155
                    || input.LA(1) >= 8160 && input.LA(1) <= 8172 || input.LA(1) >= 8178 && input.LA(1) <= 8180
                    || input.LA(1) >= 8182 && input.LA(1) <= 8188 || input.LA(1) == 8486
                    || input.LA(1) >= 8490 && input.LA(1) <= 8491 || input.LA(1) == 8494
                    || input.LA(1) >= 8576 && input.LA(1) <= 8578 || input.LA(1) == 12295
                    || input.LA(1) >= 12321 && input.LA(1) <= 12329 || input.LA(1) >= 12353 && input.LA(1) <= 12436
                    || input.LA(1) >= 12449 && input.LA(1) <= 12538 || input.LA(1) >= 12549 && input.LA(1) <= 12588
                    || input.LA(1) >= 19968 && input.LA(1) <= 40869 || input.LA(1) >= 44032 && input.LA(1) <= 55203) {
                input.consume();
                state.failed = false;
            } else if (state.backtracking <= 0) {
                MismatchedSetException mse = new MismatchedSetException(null, input);
                recover(mse);
                throw mse;
            } else {
                state.failed = true;
            }
        } finally {
        }
    }

    public final void mNCName() throws RecognitionException {
        try {
            mLetter();
            if (state.failed) {
                return;
            }
            while (true) {
                int alt2 = 2;
                int LA = input.LA(1);
                if (LA >= 45 && LA <= 46 || LA >= 48 && LA <= 57 || LA >= 65 && LA <= 90 || LA == 95
                        || LA >= 97 && LA <= 122 || LA == 183 || LA >= 192 && LA <= 214 || LA >= 216 && LA <= 246
                        || LA >= 248 && LA <= 305 || LA >= 308 && LA <= 318 || LA >= 321 && LA <= 328
                        || LA >= 330 && LA <= 382 || LA >= 384 && LA <= 451 || LA >= 461 && LA <= 496
                        || LA >= 500 && LA <= 501 || LA >= 506 && LA <= 535 || LA >= 592 && LA <= 680
                        || LA >= 699 && LA <= 705 || LA >= 720 && LA <= 721 || LA >= 768 && LA <= 837
                        || LA >= 864 && LA <= 865 || LA >= 902 && LA <= 906 || LA == 908 || LA >= 910 && LA <= 929
                        || LA >= 931 && LA <= 974 || LA >= 976 && LA <= 982 || LA == 986 || LA == 988 || LA == 990
                        || LA == 992 || LA >= 994 && LA <= 1011 || LA >= 1025 && LA <= 1036 || LA >= 1038 && LA <= 1103
                        || LA >= 1105 && LA <= 1116 || LA >= 1118 && LA <= 1153 || LA >= 1155 && LA <= 1158
                        || LA >= 1168 && LA <= 1220 || LA >= 1223 && LA <= 1224 || LA >= 1227 && LA <= 1228
                        || LA >= 1232 && LA <= 1259 || LA >= 1262 && LA <= 1269 || LA >= 1272 && LA <= 1273
                        || LA >= 1329 && LA <= 1366 || LA == 1369 || LA >= 1377 && LA <= 1414
                        || LA >= 1425 && LA <= 1441 || LA >= 1443 && LA <= 1465 || LA >= 1467 && LA <= 1469
                        || LA == 1471 || LA >= 1473 && LA <= 1474 || LA == 1476 || LA >= 1488 && LA <= 1514
                        || LA >= 1520 && LA <= 1522 || LA >= 1569 && LA <= 1594 || LA >= 1600 && LA <= 1618
                        || LA >= 1648 && LA <= 1719 || LA >= 1722 && LA <= 1726 || LA >= 1728 && LA <= 1742
                        || LA >= 1744 && LA <= 1747 || LA >= 1749 && LA <= 1768 || LA >= 1770 && LA <= 1773
                        || LA >= 2305 && LA <= 2307 || LA >= 2309 && LA <= 2361 || LA >= 2364 && LA <= 2381
                        || LA >= 2385 && LA <= 2388 || LA >= 2392 && LA <= 2403 || LA >= 2433 && LA <= 2435
                        || LA >= 2437 && LA <= 2444 || LA >= 2447 && LA <= 2448 || LA >= 2451 && LA <= 2472
                        || LA >= 2474 && LA <= 2480 || LA == 2482 || LA >= 2486 && LA <= 2489 || LA == 2492
                        || LA >= 2494 && LA <= 2500 || LA >= 2503 && LA <= 2504 || LA >= 2507 && LA <= 2509
                        || LA == 2519 || LA >= 2524 && LA <= 2525 || LA >= 2527 && LA <= 2531
                        || LA >= 2544 && LA <= 2545 || LA == 2562 || LA >= 2565 && LA <= 2570
                        || LA >= 2575 && LA <= 2576 || LA >= 2579 && LA <= 2600 || LA >= 2602 && LA <= 2608
                        || LA >= 2610 && LA <= 2611 || LA >= 2613 && LA <= 2614 || LA >= 2616 && LA <= 2617
                        || LA == 2620 || LA >= 2622 && LA <= 2626 || LA >= 2631 && LA <= 2632
                        || LA >= 2635 && LA <= 2637 || LA >= 2649 && LA <= 2652 || LA == 2654
                        || LA >= 2672 && LA <= 2676 || LA >= 2689 && LA <= 2691 || LA >= 2693 && LA <= 2699
                        || LA == 2701 || LA >= 2703 && LA <= 2705 || LA >= 2707 && LA <= 2728
                        || LA >= 2730 && LA <= 2736 || LA >= 2738 && LA <= 2739 || LA >= 2741 && LA <= 2745
                        || LA >= 2748 && LA <= 2757 || LA >= 2759 && LA <= 2761 || LA >= 2763 && LA <= 2765
                        || LA == 2784 || LA >= 2817 && LA <= 2819 || LA >= 2821 && LA <= 2828
                        || LA >= 2831 && LA <= 2832 || LA >= 2835 && LA <= 2856 || LA >= 2858 && LA <= 2864
                        || LA >= 2866 && LA <= 2867 || LA >= 2870 && LA <= 2873 || LA >= 2876 && LA <= 2883
                        || LA >= 2887 && LA <= 2888 || LA >= 2891 && LA <= 2893 || LA >= 2902 && LA <= 2903
                        || LA >= 2908 && LA <= 2909 || LA >= 2911 && LA <= 2913 || LA >= 2946 && LA <= 2947
                        || LA >= 2949 && LA <= 2954 || LA >= 2958 && LA <= 2960 || LA >= 2962 && LA <= 2965
                        || LA >= 2969 && LA <= 2970 || LA == 2972 || LA >= 2974 && LA <= 2975
                        || LA >= 2979 && LA <= 2980 || LA >= 2984 && LA <= 2986 || LA >= 2990 && LA <= 2997
                        || LA >= 2999 && LA <= 3001 || LA >= 3006 && LA <= 3010 || LA >= 3014 && LA <= 3016
                        || LA >= 3018 && LA <= 3021 || LA == 3031 || LA >= 3073 && LA <= 3075
                        || LA >= 3077 && LA <= 3084 || LA >= 3086 && LA <= 3088 || LA >= 3090 && LA <= 3112
                        || LA >= 3114 && LA <= 3123 || LA >= 3125 && LA <= 3129 || LA >= 3134 && LA <= 3140
                        || LA >= 3142 && LA <= 3144 || LA >= 3146 && LA <= 3149 || LA >= 3157 && LA <= 3158
                        || LA >= 3168 && LA <= 3169 || LA >= 3202 && LA <= 3203 || LA >= 3205 && LA <= 3212
                        || LA >= 3214 && LA <= 3216 || LA >= 3218 && LA <= 3240 || LA >= 3242 && LA <= 3251
                        || LA >= 3253 && LA <= 3257 || LA >= 3262 && LA <= 3268 || LA >= 3270 && LA <= 3272
                        || LA >= 3274 && LA <= 3277 || LA >= 3285 && LA <= 3286 || LA == 3294
                        || LA >= 3296 && LA <= 3297 || LA >= 3330 && LA <= 3331 || LA >= 3333 && LA <= 3340
                        || LA >= 3342 && LA <= 3344 || LA >= 3346 && LA <= 3368 || LA >= 3370 && LA <= 3385
                        || LA >= 3390 && LA <= 3395 || LA >= 3398 && LA <= 3400 || LA >= 3402 && LA <= 3405
                        || LA == 3415 || LA >= 3424 && LA <= 3425 || LA >= 3585 && LA <= 3630
                        || LA >= 3632 && LA <= 3642 || LA >= 3648 && LA <= 3662 || LA >= 3713 && LA <= 3714
                        || LA == 3716 || LA >= 3719 && LA <= 3720 || LA == 3722 || LA == 3725
                        || LA >= 3732 && LA <= 3735 || LA >= 3737 && LA <= 3743 || LA >= 3745 && LA <= 3747
                        || LA == 3749 || LA == 3751 || LA >= 3754 && LA <= 3755 || LA >= 3757 && LA <= 3758
                        || LA >= 3760 && LA <= 3769 || LA >= 3771 && LA <= 3773 || LA >= 3776 && LA <= 3780
                        || LA == 3782 || LA >= 3784 && LA <= 3789 || LA >= 3864 && LA <= 3865 || LA == 3893
                        || LA == 3895 || LA == 3897 || LA >= 3902 && LA <= 3911 || LA >= 3913 && LA <= 3945
                        || LA >= 3953 && LA <= 3972 || LA >= 3974 && LA <= 3979 || LA >= 3984 && LA <= 3989
                        || LA == 3991 || LA >= 3993 && LA <= 4013 || LA >= 4017 && LA <= 4023 || LA == 4025
                        || LA >= 4256 && LA <= 4293 || LA >= 4304 && LA <= 4342 || LA == 4352
                        || LA >= 4354 && LA <= 4355 || LA >= 4357 && LA <= 4359 || LA == 4361
                        || LA >= 4363 && LA <= 4364 || LA >= 4366 && LA <= 4370 || LA == 4412 || LA == 4414
                        || LA == 4416 || LA == 4428 || LA == 4430 || LA == 4432 || LA >= 4436 && LA <= 4437
                        || LA == 4441 || LA >= 4447 && LA <= 4449 || LA == 4451 || LA == 4453 || LA == 4455
                        || LA == 4457 || LA >= 4461 && LA <= 4462 || LA >= 4466 && LA <= 4467 || LA == 4469
                        || LA == 4510 || LA == 4520 || LA == 4523 || LA >= 4526 && LA <= 4527
                        || LA >= 4535 && LA <= 4536 || LA == 4538 || LA >= 4540 && LA <= 4546 || LA == 4587
                        || LA == 4592 || LA == 4601 || LA >= 7680 && LA <= 7835 || LA >= 7840 && LA <= 7929
                        || LA >= 7936 && LA <= 7957 || LA >= 7960 && LA <= 7965 || LA >= 7968 && LA <= 8005
                        || LA >= 8008 && LA <= 8013 || LA >= 8016 && LA <= 8023 || LA == 8025 || LA == 8027
                        || LA == 8029 || LA >= 8031 && LA <= 8061 || LA >= 8064 && LA <= 8116
                        || LA >= 8118 && LA <= 8124 || LA == 8126 || LA >= 8130 && LA <= 8132
                        || LA >= 8134 && LA <= 8140 || LA >= 8144 && LA <= 8147 || LA >= 8150 && LA <= 8155
                        || LA >= 8160 && LA <= 8172 || LA >= 8178 && LA <= 8180 || LA >= 8182 && LA <= 8188
                        || LA >= 8400 && LA <= 8412 || LA == 8417 || LA == 8486 || LA >= 8490 && LA <= 8491
                        || LA == 8494 || LA >= 8576 && LA <= 8578 || LA == 12293 || LA == 12295
                        || LA >= 12321 && LA <= 12335 || LA >= 12337 && LA <= 12341 || LA >= 12353 && LA <= 12436
                        || LA >= 12441 && LA <= 12442 || LA >= 12445 && LA <= 12446 || LA >= 12449 && LA <= 12538
                        || LA >= 12540 && LA <= 12542 || LA >= 12549 && LA <= 12588 || LA >= 19968 && LA <= 40869
                        || LA >= 44032 && LA <= 55203) {
                    alt2 = 1;
                }
                switch (alt2) {
                    case 1:
                        mNCNameChar();
                        if (state.failed) {
                            return;
                        }
                        continue;
                    default:
                        return;
                }
            }
        } finally {
        }
    }

    public final void mNCNameChar() throws RecognitionException {
        try {
            if (input.LA(1) >= 45 && input.LA(1) <= 46 || input.LA(1) >= 48 && input.LA(1) <= 57
                    || input.LA(1) >= 65 && input.LA(1) <= 90 || input.LA(1) == 95
                    || input.LA(1) >= 97 && input.LA(1) <= 122 || input.LA(1) == 183
                    || input.LA(1) >= 192 && input.LA(1) <= 214 || input.LA(1) >= 216 && input.LA(1) <= 246
                    || input.LA(1) >= 248 && input.LA(1) <= 305 || input.LA(1) >= 308 && input.LA(1) <= 318
                    || input.LA(1) >= 321 && input.LA(1) <= 328 || input.LA(1) >= 330 && input.LA(1) <= 382
                    || input.LA(1) >= 384 && input.LA(1) <= 451 || input.LA(1) >= 461 && input.LA(1) <= 496
                    || input.LA(1) >= 500 && input.LA(1) <= 501 || input.LA(1) >= 506 && input.LA(1) <= 535
                    || input.LA(1) >= 592 && input.LA(1) <= 680 || input.LA(1) >= 699 && input.LA(1) <= 705
                    || input.LA(1) >= 720 && input.LA(1) <= 721 || input.LA(1) >= 768 && input.LA(1) <= 837
                    || input.LA(1) >= 864 && input.LA(1) <= 865 || input.LA(1) >= 902 && input.LA(1) <= 906
                    || input.LA(1) == 908 || input.LA(1) >= 910 && input.LA(1) <= 929
                    || input.LA(1) >= 931 && input.LA(1) <= 974 || input.LA(1) >= 976 && input.LA(1) <= 982
                    || input.LA(1) == 986 || input.LA(1) == 988 || input.LA(1) == 990 || input.LA(1) == 992
                    || input.LA(1) >= 994 && input.LA(1) <= 1011 || input.LA(1) >= 1025 && input.LA(1) <= 1036
                    || input.LA(1) >= 1038 && input.LA(1) <= 1103 || input.LA(1) >= 1105 && input.LA(1) <= 1116
                    || input.LA(1) >= 1118 && input.LA(1) <= 1153 || input.LA(1) >= 1155 && input.LA(1) <= 1158
                    || input.LA(1) >= 1168 && input.LA(1) <= 1220 || input.LA(1) >= 1223 && input.LA(1) <= 1224
                    || input.LA(1) >= 1227 && input.LA(1) <= 1228 || input.LA(1) >= 1232 && input.LA(1) <= 1259
                    || input.LA(1) >= 1262 && input.LA(1) <= 1269 || input.LA(1) >= 1272 && input.LA(1) <= 1273
                    || input.LA(1) >= 1329 && input.LA(1) <= 1366 || input.LA(1) == 1369
                    || input.LA(1) >= 1377 && input.LA(1) <= 1414 || input.LA(1) >= 1425 && input.LA(1) <= 1441
                    || input.LA(1) >= 1443 && input.LA(1) <= 1465 || input.LA(1) >= 1467 && input.LA(1) <= 1469
                    || input.LA(1) == 1471 || input.LA(1) >= 1473 && input.LA(1) <= 1474 || input.LA(1) == 1476
                    || input.LA(1) >= 1488 && input.LA(1) <= 1514 || input.LA(1) >= 1520 && input.LA(1) <= 1522
                    || input.LA(1) >= 1569 && input.LA(1) <= 1594 || input.LA(1) >= 1600 && input.LA(1) <= 1618
                    || input.LA(1) >= 1648 && input.LA(1) <= 1719 || input.LA(1) >= 1722 && input.LA(1) <= 1726
                    || input.LA(1) >= 1728 && input.LA(1) <= 1742 || input.LA(1) >= 1744 && input.LA(1) <= 1747
                    || input.LA(1) >= 1749 && input.LA(1) <= 1768 || input.LA(1) >= 1770 && input.LA(1) <= 1773
                    || input.LA(1) >= 2305 && input.LA(1) <= 2307 || input.LA(1) >= 2309 && input.LA(1) <= 2361
                    || input.LA(1) >= 2364 && input.LA(1) <= 2381 || input.LA(1) >= 2385 && input.LA(1) <= 2388
                    || input.LA(1) >= 2392 && input.LA(1) <= 2403 || input.LA(1) >= 2433 && input.LA(1) <= 2435
                    || input.LA(1) >= 2437 && input.LA(1) <= 2444 || input.LA(1) >= 2447 && input.LA(1) <= 2448
                    || input.LA(1) >= 2451 && input.LA(1) <= 2472 || input.LA(1) >= 2474 && input.LA(1) <= 2480
                    || input.LA(1) == 2482 || input.LA(1) >= 2486 && input.LA(1) <= 2489 || input.LA(1) == 2492
                    || input.LA(1) >= 2494 && input.LA(1) <= 2500 || input.LA(1) >= 2503 && input.LA(1) <= 2504
                    || input.LA(1) >= 2507 && input.LA(1) <= 2509 || input.LA(1) == 2519
                    || input.LA(1) >= 2524 && input.LA(1) <= 2525 || input.LA(1) >= 2527 && input.LA(1) <= 2531
                    || input.LA(1) >= 2544 && input.LA(1) <= 2545 || input.LA(1) == 2562
                    || input.LA(1) >= 2565 && input.LA(1) <= 2570 || input.LA(1) >= 2575 && input.LA(1) <= 2576
                    || input.LA(1) >= 2579 && input.LA(1) <= 2600 || input.LA(1) >= 2602 && input.LA(1) <= 2608
                    || input.LA(1) >= 2610 && input.LA(1) <= 2611 || input.LA(1) >= 2613 && input.LA(1) <= 2614
                    || input.LA(1) >= 2616 && input.LA(1) <= 2617 || input.LA(1) == 2620
                    || input.LA(1) >= 2622 && input.LA(1) <= 2626 || input.LA(1) >= 2631 && input.LA(1) <= 2632
                    || input.LA(1) >= 2635 && input.LA(1) <= 2637 || input.LA(1) >= 2649 && input.LA(1) <= 2652
                    || input.LA(1) == 2654 || input.LA(1) >= 2672 && input.LA(1) <= 2676
                    || input.LA(1) >= 2689 && input.LA(1) <= 2691 || input.LA(1) >= 2693 && input.LA(1) <= 2699
                    || input.LA(1) == 2701 || input.LA(1) >= 2703 && input.LA(1) <= 2705
                    || input.LA(1) >= 2707 && input.LA(1) <= 2728 || input.LA(1) >= 2730 && input.LA(1) <= 2736
                    || input.LA(1) >= 2738 && input.LA(1) <= 2739 || input.LA(1) >= 2741 && input.LA(1) <= 2745
                    || input.LA(1) >= 2748 && input.LA(1) <= 2757 || input.LA(1) >= 2759 && input.LA(1) <= 2761
                    || input.LA(1) >= 2763 && input.LA(1) <= 2765 || input.LA(1) == 2784
                    || input.LA(1) >= 2817 && input.LA(1) <= 2819 || input.LA(1) >= 2821 && input.LA(1) <= 2828
                    || input.LA(1) >= 2831 && input.LA(1) <= 2832 || input.LA(1) >= 2835 && input.LA(1) <= 2856
                    || input.LA(1) >= 2858 && input.LA(1) <= 2864 || input.LA(1) >= 2866 && input.LA(1) <= 2867
                    || input.LA(1) >= 2870 && input.LA(1) <= 2873 || input.LA(1) >= 2876 && input.LA(1) <= 2883
                    || input.LA(1) >= 2887 && input.LA(1) <= 2888 || input.LA(1) >= 2891 && input.LA(1) <= 2893
                    || input.LA(1) >= 2902 && input.LA(1) <= 2903 || input.LA(1) >= 2908 && input.LA(1) <= 2909
                    || input.LA(1) >= 2911 && input.LA(1) <= 2913 || input.LA(1) >= 2946 && input.LA(1) <= 2947
                    || input.LA(1) >= 2949 && input.LA(1) <= 2954 || input.LA(1) >= 2958 && input.LA(1) <= 2960
                    || input.LA(1) >= 2962 && input.LA(1) <= 2965 || input.LA(1) >= 2969 && input.LA(1) <= 2970
                    || input.LA(1) == 2972 || input.LA(1) >= 2974 && input.LA(1) <= 2975
                    || input.LA(1) >= 2979 && input.LA(1) <= 2980 || input.LA(1) >= 2984 && input.LA(1) <= 2986
                    || input.LA(1) >= 2990 && input.LA(1) <= 2997 || input.LA(1) >= 2999 && input.LA(1) <= 3001
                    || input.LA(1) >= 3006 && input.LA(1) <= 3010 || input.LA(1) >= 3014 && input.LA(1) <= 3016
                    || input.LA(1) >= 3018 && input.LA(1) <= 3021 || input.LA(1) == 3031
                    || input.LA(1) >= 3073 && input.LA(1) <= 3075 || input.LA(1) >= 3077 && input.LA(1) <= 3084
                    || input.LA(1) >= 3086 && input.LA(1) <= 3088 || input.LA(1) >= 3090 && input.LA(1) <= 3112
                    || input.LA(1) >= 3114 && input.LA(1) <= 3123 || input.LA(1) >= 3125 && input.LA(1) <= 3129
                    || input.LA(1) >= 3134 && input.LA(1) <= 3140 || input.LA(1) >= 3142 && input.LA(1) <= 3144
                    || input.LA(1) >= 3146 && input.LA(1) <= 3149 || input.LA(1) >= 3157 && input.LA(1) <= 3158
                    || input.LA(1) >= 3168 && input.LA(1) <= 3169 || input.LA(1) >= 3202 && input.LA(1) <= 3203
                    || input.LA(1) >= 3205 && input.LA(1) <= 3212 || input.LA(1) >= 3214 && input.LA(1) <= 3216
                    || input.LA(1) >= 3218 && input.LA(1) <= 3240 || input.LA(1) >= 3242 && input.LA(1) <= 3251
                    || input.LA(1) >= 3253 && input.LA(1) <= 3257 || input.LA(1) >= 3262 && input.LA(1) <= 3268
                    || input.LA(1) >= 3270 && input.LA(1) <= 3272 || input.LA(1) >= 3274 && input.LA(1) <= 3277
                    || input.LA(1) >= 3285 && input.LA(1) <= 3286 || input.LA(1) == 3294
                    || input.LA(1) >= 3296 && input.LA(1) <= 3297 || input.LA(1) >= 3330 && input.LA(1) <= 3331
                    || input.LA(1) >= 3333 && input.LA(1) <= 3340 || input.LA(1) >= 3342 && input.LA(1) <= 3344
                    || input.LA(1) >= 3346 && input.LA(1) <= 3368 || input.LA(1) >= 3370 && input.LA(1) <= 3385
                    || input.LA(1) >= 3390 && input.LA(1) <= 3395 || input.LA(1) >= 3398 && input.LA(1) <= 3400
                    || input.LA(1) >= 3402 && input.LA(1) <= 3405 || input.LA(1) == 3415
                    || input.LA(1) >= 3424 && input.LA(1) <= 3425 || input.LA(1) >= 3585 && input.LA(1) <= 3630
                    || input.LA(1) >= 3632 && input.LA(1) <= 3642 || input.LA(1) >= 3648 && input.LA(1) <= 3662
                    || input.LA(1) >= 3713 && input.LA(1) <= 3714 || input.LA(1) == 3716
                    || input.LA(1) >= 3719 && input.LA(1) <= 3720 || input.LA(1) == 3722 || input.LA(1) == 3725
                    || input.LA(1) >= 3732 && input.LA(1) <= 3735 || input.LA(1) >= 3737 && input.LA(1) <= 3743
                    || input.LA(1) >= 3745 && input.LA(1) <= 3747 || input.LA(1) == 3749 || input.LA(1) == 3751
                    || input.LA(1) >= 3754 && input.LA(1) <= 3755 || input.LA(1) >= 3757 && input.LA(1) <= 3758
                    || input.LA(1) >= 3760 && input.LA(1) <= 3769 || input.LA(1) >= 3771 && input.LA(1) <= 3773
                    || input.LA(1) >= 3776 && input.LA(1) <= 3780 || input.LA(1) == 3782
                    || input.LA(1) >= 3784 && input.LA(1) <= 3789 || input.LA(1) >= 3864 && input.LA(1) <= 3865
                    || input.LA(1) == 3893 || input.LA(1) == 3895 || input.LA(1) == 3897
                    || input.LA(1) >= 3902 && input.LA(1) <= 3911 || input.LA(1) >= 3913 && input.LA(1) <= 3945
                    || input.LA(1) >= 3953 && input.LA(1) <= 3972 || input.LA(1) >= 3974 && input.LA(1) <= 3979
                    || input.LA(1) >= 3984 && input.LA(1) <= 3989 || input.LA(1) == 3991
                    || input.LA(1) >= 3993 && input.LA(1) <= 4013 || input.LA(1) >= 4017 && input.LA(1) <= 4023
                    || input.LA(1) == 4025 || input.LA(1) >= 4256 && input.LA(1) <= 4293
                    || input.LA(1) >= 4304 && input.LA(1) <= 4342 || input.LA(1) == 4352
                    || input.LA(1) >= 4354 && input.LA(1) <= 4355 || input.LA(1) >= 4357 && input.LA(1) <= 4359
                    || input.LA(1) == 4361 || input.LA(1) >= 4363 && input.LA(1) <= 4364
                    || input.LA(1) >= 4366 && input.LA(1) <= 4370 || input.LA(1) == 4412 || input.LA(1) == 4414
                    || input.LA(1) == 4416 || input.LA(1) == 4428 || input.LA(1) == 4430 || input.LA(1) == 4432
                    || input.LA(1) >= 4436 && input.LA(1) <= 4437 || input.LA(1) == 4441
                    || input.LA(1) >= 4447 && input.LA(1) <= 4449 || input.LA(1) == 4451 || input.LA(1) == 4453
                    || input.LA(1) == 4455 || input.LA(1) == 4457 || input.LA(1) >= 4461 && input.LA(1) <= 4462
                    || input.LA(1) >= 4466 && input.LA(1) <= 4467 || input.LA(1) == 4469 || input.LA(1) == 4510
                    || input.LA(1) == 4520 || input.LA(1) == 4523 || input.LA(1) >= 4526 && input.LA(1) <= 4527
                    || input.LA(1) >= 4535 && input.LA(1) <= 4536 || input.LA(1) == 4538
                    || input.LA(1) >= 4540 && input.LA(1) <= 4546 || input.LA(1) == 4587 || input.LA(1) == 4592
                    || input.LA(1) == 4601 || input.LA(1) >= 7680 && input.LA(1) <= 7835
                    || input.LA(1) >= 7840 && input.LA(1) <= 7929 || input.LA(1) >= 7936 && input.LA(1) <= 7957
                    || input.LA(1) >= 7960 && input.LA(1) <= 7965 || input.LA(1) >= 7968 && input.LA(1) <= 8005
                    || input.LA(1) >= 8008 && input.LA(1) <= 8013 || input.LA(1) >= 8016 && input.LA(1) <= 8023
                    || input.LA(1) == 8025 || input.LA(1) == 8027 || input.LA(1) == 8029
                    || input.LA(1) >= 8031 && input.LA(1) <= 8061 || input.LA(1) >= 8064 && input.LA(1) <= 8116
                    || input.LA(1) >= 8118 && input.LA(1) <= 8124 || input.LA(1) == 8126
                    || input.LA(1) >= 8130 && input.LA(1) <= 8132 || input.LA(1) >= 8134 && input.LA(1) <= 8140
                    || input.LA(1) >= 8144 && input.LA(1) <= 8147 || input.LA(1) >= 8150 && input.LA(1) <= 8155
                    || input.LA(1) >= 8160 && input.LA(1) <= 8172 || input.LA(1) >= 8178 && input.LA(1) <= 8180
                    || input.LA(1) >= 8182 && input.LA(1) <= 8188 || input.LA(1) >= 8400 && input.LA(1) <= 8412
                    || input.LA(1) == 8417 || input.LA(1) == 8486 || input.LA(1) >= 8490 && input.LA(1) <= 8491
                    || input.LA(1) == 8494 || input.LA(1) >= 8576 && input.LA(1) <= 8578 || input.LA(1) == 12293
                    || input.LA(1) == 12295 || input.LA(1) >= 12321 && input.LA(1) <= 12335
                    || input.LA(1) >= 12337 && input.LA(1) <= 12341 || input.LA(1) >= 12353 && input.LA(1) <= 12436
                    || input.LA(1) >= 12441 && input.LA(1) <= 12442 || input.LA(1) >= 12445 && input.LA(1) <= 12446
                    || input.LA(1) >= 12449 && input.LA(1) <= 12538 || input.LA(1) >= 12540 && input.LA(1) <= 12542
                    || input.LA(1) >= 12549 && input.LA(1) <= 12588 || input.LA(1) >= 19968 && input.LA(1) <= 40869
                    || input.LA(1) >= 44032 && input.LA(1) <= 55203) {
                input.consume();
                state.failed = false;
            } else if (state.backtracking <= 0) {
                MismatchedSetException mse = new MismatchedSetException(null, input);
                recover(mse);
                throw mse;
            } else {
                state.failed = true;
            }
        } finally {
        }
    }

    public final void mC() throws RecognitionException {
        try {
            match("(:");
            if (state.failed) {
                return;
            }
            while (true) {
                int alt3 = 2;
                int LA = input.LA(1);
                if (LA == 58) {
                    int LA2 = input.LA(2);
                    if (LA2 == 41) {
                        alt3 = 2;
                    } else if (LA2 >= 0 && LA2 <= 40 || LA2 >= 42 && LA2 <= 65535) {
                        alt3 = 1;
                    }
                } else if (LA >= 0 && LA <= 57 || LA >= 59 && LA <= 65535) {
                    alt3 = 1;
                }
                switch (alt3) {
                    case 1: {
                        int alt4;
                        int LA3 = input.LA(1);
                        if (LA3 == 40) {
                            int LA4 = input.LA(2);
                            if (LA4 == 58) {
                                alt4 = 1;
                            } else {
                                if ((LA4 < 0 || LA4 > 57) && (LA4 < 59 || LA4 > 65535)) {
                                    if (state.backtracking > 0) {
                                        state.failed = true;
                                        return;
                                    }
                                    throw new NoViableAltException("", 4, 1, input);
                                }
                                alt4 = 2;
                            }
                        } else {
                            if ((LA3 < 0 || LA3 > 39) && (LA3 < 41 || LA3 > 65535)) {
                                if (state.backtracking > 0) {
                                    state.failed = true;
                                    return;
                                }
                                throw new NoViableAltException("", 4, 0, input);
                            }
                            alt4 = 2;
                        }
                        switch (alt4) {
                            case 1:
                                // nested comment
                                mC();
                                if (state.failed) {
                                    return;
                                }
                                continue;
                            case 2:
                                matchAny();
                                if (state.failed) {
                                    return;
                                }
                                continue;
                            default:
                                continue;
                        }
                    }
                    default:
                        match(":)");
                        return;
                }
            }
        } finally {
        }
    }

    public final void mQName() throws RecognitionException {
        try {
            mNCName();
            if (state.failed) {
                return;
            }
            int alt5 = 2;
            if (input.LA(1) == 58 && synpred1_XQueryTokenTypes()) {
                alt5 = 1;
            }
            switch (alt5) {
                case 1:
                    match(58);
                    if (state.failed) {
                        return;
                    }
                    mNCName();
                    break;
                default:
                    break;
            }
        } finally {
        }
    }

    public final void mS1() throws RecognitionException {
        try {
            if (input.LA(1) >= 9 && input.LA(1) <= 10 || input.LA(1) == 13 || input.LA(1) == 32) {
                input.consume();
                state.failed = false;
            } else if (state.backtracking <= 0) {
                MismatchedSetException mse = new MismatchedSetException(null, input);
                recover(mse);
                throw mse;
            } else {
                state.failed = true;
            }
        } finally {
        }
    }

    public final void mContentChar() throws RecognitionException {
        try {
            if (input.LA(1) >= 9 && input.LA(1) <= 10 || input.LA(1) == 13 || input.LA(1) >= 32 && input.LA(1) <= 33
                    || input.LA(1) >= 35 && input.LA(1) <= 37 || input.LA(1) >= 40 && input.LA(1) <= 59
                    || input.LA(1) >= 61 && input.LA(1) <= 122 || input.LA(1) == 124
                    || input.LA(1) >= 126 && input.LA(1) <= 55295 || input.LA(1) >= 57344 && input.LA(1) <= 65533) {
                input.consume();
                state.failed = false;
            } else if (state.backtracking <= 0) {
                MismatchedSetException mse = new MismatchedSetException(null, input);
                recover(mse);
                throw mse;
            } else {
                state.failed = true;
            }
        } finally {
        }
    }

    public final void mDel() throws RecognitionException {
        try {
            int alt8 = dfa8.predict(input);
            switch (alt8) {
                case 1:
                    mStringLiteralTest();
                    break;
                case 2:
                    mS1();
                    break;
                case 3:
                    match(45);
                    break;
                case 4:
                    match(44);
                    break;
                case 5:
                    match(59);
                    break;
                case 6:
                    match(58);
                    break;
                case 7:
                    match("!=");
                    break;
                case 8:
                    match(63);
                    break;
                case 9:
                    match("?>");
                    break;
                case 10:
                    match(47);
                    break;
                case 11:
                    match(46);
                    break;
                case 12:
                    match(40);
                    break;
                case 13:
                    match(41);
                    break;
                case 14:
                    match(91);
                    break;
                case 15:
                    match(93);
                    break;
                case 16:
                    match(123);
                    break;
                case 17:
                    match(125);
                    break;
                case 18:
                    match(64);
                    break;
                case 19:
                    match(36);
                    break;
                case 20:
                    match(42);
                    break;
                case 21:
                    match("#)");
                    break;
                case 22:
                    match(43);
                    break;
                case 23:
                    match(60);
                    break;
                case 24:
                    match(61);
                    break;
                case 25:
                    match(62);
                    break;
                case 26:
                    match(124);
                    break;
                case 27: {
                    // end of input acts as a delimiter
                    if (input.LA(1) != -1) {
                        if (state.backtracking > 0) {
                            state.failed = true;
                            return;
                        }
                        throw new FailedPredicateException(input, "Del", " input.LA(1) == CharStream.EOF ");
                    }
                    int alt7 = 2;
                    if (input.LA(1) == 104) {
                        alt7 = 1;
                    }
                    switch (alt7) {
                        case 1:
                            match("hack");
                            break;
                        default:
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
        } finally {
        }
    }

    public final void mRef(StringBuilder buff) throws RecognitionException {
        try {
            int alt10;
            if (input.LA(1) != 38 || isXPath() && !isXPath()) {
                if (state.backtracking > 0) {
                    state.failed = true;
                    return;
                }
                throw new NoViableAltException("", 10, 0, input);
            }
            int LA = input.LA(2);
            if (LA != 35 && (LA < 65 || LA > 90) && LA != 95 && (LA < 97 || LA > 122) && (LA < 192 || LA > 214)
                    && (LA < 216 || LA > 246) && (LA < 248 || LA > 305) && (LA < 308 || LA > 318)
                    && (LA < 321 || LA > 328) && (LA < 330 || LA > 382) && (LA < 384 || LA > 451)
                    && (LA < 461 || LA > 496) && (LA < 500 || LA > 501) && (LA < 506 || LA > 535)
                    && (LA < 592 || LA > 680) && (LA < 699 || LA > 705) && LA != 902 && (LA < 904 || LA > 906)
                    && LA != 908 && (LA < 910 || LA > 929) && (LA < 931 || LA > 974) && (LA < 976 || LA > 982)
                    && LA != 986 && LA != 988 && LA != 990 && LA != 992 && (LA < 994 || LA > 1011)
                    && (LA < 1025 || LA > 1036) && (LA < 1038 || LA > 1103) && (LA < 1105 || LA > 1116)
                    && (LA < 1118 || LA > 1153) && (LA < 1168 || LA > 1220) && (LA < 1223 || LA > 1224)
                    && (LA < 1227 || LA > 1228) && (LA < 1232 || LA > 1259) && (LA < 1262 || LA > 1269)
                    && (LA < 1272 || LA > 1273) && (LA < 1329 || LA > 1366) && LA != 1369 && (LA < 1377 || LA > 1414)
                    && (LA < 1488 || LA > 1514) && (LA < 1520 || LA > 1522) && (LA < 1569 || LA > 1594)
                    && (LA < 1601 || LA > 1610) && (LA < 1649 || LA > 1719) && (LA < 1722 || LA > 1726)
                    && (LA < 1728 || LA > 1742) && (LA < 1744 || LA > 1747) && LA != 1749 && (LA < 1765 || LA > 1766)
                    && (LA < 2309 || LA > 2361) && LA != 2365 && (LA < 2392 || LA > 2401) && (LA < 2437 || LA > 2444)
                    && (LA < 2447 || LA > 2448) && (LA < 2451 || LA > 2472) && (LA < 2474 || LA > 2480) && LA != 2482
                    && (LA < 2486 || LA > 2489) && (LA < 2524 || LA > 2525) && (LA < 2527 || LA > 2529)
                    && (LA < 2544 || LA > 2545) && (LA < 2565 || LA > 2570) && (LA < 2575 || LA > 2576)
                    && (LA < 2579 || LA > 2600) && (LA < 2602 || LA > 2608) && (LA < 2610 || LA > 2611)
                    && (LA < 2613 || LA > 2614) && (LA < 2616 || LA > 2617) && (LA < 2649 || LA > 2652) && LA != 2654
                    && (LA < 2674 || LA > 2676) && (LA < 2693 || LA > 2699) && LA != 2701 && (LA < 2703 || LA > 2705)
                    && (LA < 2707 || LA > 2728) && (LA < 2730 || LA > 2736) && (LA < 2738 || LA > 2739)
                    && (LA < 2741 || LA > 2745) && LA != 2749 && LA != 2784 && (LA < 2821 || LA > 2828)
                    && (LA < 2831 || LA > 2832) && (LA < 2835 || LA > 2856) && (LA < 2858 || LA > 2864)
                    && (LA < 2866 || LA > 2867) && (LA < 2870 || LA > 2873) && LA != 2877 && (LA < 2908 || LA > 2909)
                    && (LA < 2911 || LA > 2913) && (LA < 2949 || LA > 2954) && (LA < 2958 || LA > 2960)
                    && (LA < 2962 || LA > 2965) && (LA < 2969 || LA > 2970) && LA != 2972 && (LA < 2974 || LA > 2975)
                    && (LA < 2979 || LA > 2980) && (LA < 2984 || LA > 2986) && (LA < 2990 || LA > 2997)
                    && (LA < 2999 || LA > 3001) && (LA < 3077 || LA > 3084) && (LA < 3086 || LA > 3088)
                    && (LA < 3090 || LA > 3112) && (LA < 3114 || LA > 3123) && (LA < 3125 || LA > 3129)
                    && (LA < 3168 || LA > 3169) && (LA < 3205 || LA > 3212) && (LA < 3214 || LA > 3216)
                    && (LA < 3218 || LA > 3240) && (LA < 3242 || LA > 3251) && (LA < 3253 || LA > 3257) && LA != 3294
                    && (LA < 3296 || LA > 3297) && (LA < 3333 || LA > 3340) && (LA < 3342 || LA > 3344)
                    && (LA < 3346 || LA > 3368) && (LA < 3370 || LA > 3385) && (LA < 3424 || LA > 3425)
                    && (LA < 3585 || LA > 3630) && LA != 3632 && (LA < 3634 || LA > 3635) && (LA < 3648 || LA > 3653)
                    && (LA < 3713 || LA > 3714) && LA != 3716 && (LA < 3719 || LA > 3720) && LA != 3722 && LA != 3725
                    && (LA < 3732 || LA > 3735) && (LA < 3737 || LA > 3743) && (LA < 3745 || LA > 3747) && LA != 3749
                    && LA != 3751 && (LA < 3754 || LA > 3755) && (LA < 3757 || LA > 3758) && LA != 3760
                    && (LA < 3762 || LA > 3763) && LA != 3773 && (LA < 3776 || LA > 3780) && (LA < 3904 || LA > 3911)
                    && (LA < 3913 || LA > 3945) && (LA < 4256 || LA > 4293) && (LA < 4304 || LA > 4342) && LA != 4352
                    && (LA < 4354 || LA > 4355) && (LA < 4357 || LA > 4359) && LA != 4361 && (LA < 4363 || LA > 4364)
                    && (LA < 4366 || LA > 4370) && LA != 4412 && LA != 4414 && LA != 4416 && LA != 4428 && LA != 4430
                    && LA != 4432 && (LA < 4436 || LA > 4437) && LA != 4441 && (LA < 4447 || LA > 4449) && LA != 4451
                    && LA != 4453 && LA != 4455 && LA != 4457 && (LA < 4461 || LA > 4462) && (LA < 4466 || LA > 4467)
                    && LA != 4469 && LA != 4510 && LA != 4520 && LA != 4523 && (LA < 4526 || LA > 4527)
                    && (LA < 4535 || LA > 4536) && LA != 4538 && (LA < 4540 || LA > 4546) && LA != 4587 && LA != 4592
                    && LA != 4601 && (LA < 7680 || LA > 7835) && (LA < 7840 || LA > 7929) && (LA < 7936 || LA > 7957)
                    && (LA < 7960 || LA > 7965) && (LA < 7968 || LA > 8005) && (LA < 8008 || LA > 8013)
                    && (LA < 8016 || LA > 8023) && LA != 8025 && LA != 8027 && LA != 8029 && (LA < 8031 || LA > 8061)
                    && (LA < 8064 || LA > 8116) && (LA < 8118 || LA > 8124) && LA != 8126 && (LA < 8130 || LA > 8132)
                    && (LA < 8134 || LA > 8140) && (LA < 8144 || LA > 8147) && (LA < 8150 || LA > 8155)
                    && (LA < 8160 || LA > 8172) && (LA < 8178 || LA > 8180) && (LA < 8182 || LA > 8188) && LA != 8486
                    && (LA < 8490 || LA > 8491) && LA != 8494 && (LA < 8576 || LA > 8578) && LA != 12295
                    && (LA < 12321 || LA > 12329) && (LA < 12353 || LA > 12436) && (LA < 12449 || LA > 12538)
                    && (LA < 12549 || LA > 12588) && (LA < 19968 || LA > 40869) && (LA < 44032 || LA > 55203)
                    || isXPath()) {
                alt10 = 2;
            } else {
                alt10 = 1;
            }
            switch (alt10) {
                case 1: {
                    if (isXPath()) {
                        if (state.backtracking > 0) {
                            state.failed = true;
                            return;
                        }
                        throw new FailedPredicateException(input, "Ref", " !isXPath() ");
                    }
                    if (input.LA(1) == 38) {
                        int alt9;
                        int LA2 = input.LA(2);
                        if (LA2 == 35) {
                            alt9 = 1;
                        } else {
                            if ((LA2 < 65 || LA2 > 90) && LA2 != 95 && (LA2 < 97 || LA2 > 122) && (LA2 < 192 || LA2 > 214)
                                    && (LA2 < 216 || LA2 > 246) && (LA2 < 248 || LA2 > 305) && (LA2 < 308 || LA2 > 318)
                                    && (LA2 < 321 || LA2 > 328) && (LA2 < 330 || LA2 > 382) && (LA2 < 384 || LA2 > 451)
                                    && (LA2 < 461 || LA2 > 496) && (LA2 < 500 || LA2 > 501) && (LA2 < 506 || LA2 > 535)
                                    && (LA2 < 592 || LA2 > 680) && (LA2 < 699 || LA2 > 705) && LA2 != 902
                                    && (LA2 < 904 || LA2 > 906) && LA2 != 908 && (LA2 < 910 || LA2 > 929)
                                    && (LA2 < 931 || LA2 > 974) && (LA2 < 976 || LA2 > 982) && LA2 != 986 && LA2 != 988
                                    && LA2 != 990 && LA2 != 992 && (LA2 < 994 || LA2 > 1011) && (LA2 < 1025 || LA2 > 1036)
                                    && (LA2 < 1038 || LA2 > 1103) && (LA2 < 1105 || LA2 > 1116)
                                    && (LA2 < 1118 || LA2 > 1153) && (LA2 < 1168 || LA2 > 1220)
                                    && (LA2 < 1223 || LA2 > 1224) && (LA2 < 1227 || LA2 > 1228)
                                    && (LA2 < 1232 || LA2 > 1259) && (LA2 < 1262 || LA2 > 1269)
                                    && (LA2 < 1272 || LA2 > 1273) && (LA2 < 1329 || LA2 > 1366) && LA2 != 1369
                                    && (LA2 < 1377 || LA2 > 1414) && (LA2 < 1488 || LA2 > 1514)
                                    && (LA2 < 1520 || LA2 > 1522) && (LA2 < 1569 || LA2 > 1594)
                                    && (LA2 < 1601 || LA2 > 1610) && (LA2 < 1649 || LA2 > 1719)
                                    && (LA2 < 1722 || LA2 > 1726) && (LA2 < 1728 || LA2 > 1742)
                                    && (LA2 < 1744 || LA2 > 1747) && LA2 != 1749 && (LA2 < 1765 || LA2 > 1766)
                                    && (LA2 < 2309 || LA2 > 2361) && LA2 != 2365 && (LA2 < 2392 || LA2 > 2401)
                                    && (LA2 < 2437 || LA2 > 2444) && (LA2 < 2447 || LA2 > 2448)
                                    && (LA2 < 2451 || LA2 > 2472) && (LA2 < 2474 || LA2 > 2480) && LA2 != 2482
                                    && (LA2 < 2486 || LA2 > 2489) && (LA2 < 2524 || LA2 > 2525)
                                    && (LA2 < 2527 || LA2 > 2529) && (LA2 < 2544 || LA2 > 2545)
                                    && (LA2 < 2565 || LA2 > 2570) && (LA2 < 2575 || LA2 > 2576)
                                    && (LA2 < 2579 || LA2 > 2600) && (LA2 < 2602 || LA2 > 2608)
                                    && (LA2 < 2610 || LA2 > 2611) && (LA2 < 2613 || LA2 > 2614)
                                    && (LA2 < 2616 || LA2 > 2617) && (LA2 < 2649 || LA2 > 2652) && LA2 != 2654
                                    && (LA2 < 2674 || LA2 > 2676) && (LA2 < 2693 || LA2 > 2699) && LA2 != 2701
                                    && (LA2 < 2703 || LA2 > 2705) && (LA2 < 2707 || LA2 > 2728)
                                    && (LA2 < 2730 || LA2 > 2736) && (LA2 < 2738 || LA2 > 2739)
                                    && (LA2 < 2741 || LA2 > 2745) && LA2 != 2749 && LA2 != 2784
                                    && (LA2 < 2821 || LA2 > 2828) && (LA2 < 2831 || LA2 > 2832)
                                    && (LA2 < 2835 || LA2 > 2856) && (LA2 < 2858 || LA2 > 2864)
                                    && (LA2 < 2866 || LA2 > 2867) && (LA2 < 2870 || LA2 > 2873) && LA2 != 2877
                                    && (LA2 < 2908 || LA2 > 2909) && (LA2 < 2911 || LA2 > 2913)
                                    && (LA2 < 2949 || LA2 > 2954) && (LA2 < 2958 || LA2 > 2960)
                                    && (LA2 < 2962 || LA2 > 2965) && (LA2 < 2969 || LA2 > 2970) && LA2 != 2972
                                    && (LA2 < 2974 || LA2 > 2975) && (LA2 < 2979 || LA2 > 2980)
                                    && (LA2 < 2984 || LA2 > 2986) && (LA2 < 2990 || LA2 > 2997)
                                    && (LA2 < 2999 || LA2 > 3001) && (LA2 < 3077 || LA2 > 3084)
                                    && (LA2 < 3086 || LA2 > 3088) && (LA2 < 3090 || LA2 > 3112)
                                    && (LA2 < 3114 || LA2 > 3123) && (LA2 < 3125 || LA2 > 3129)
                                    && (LA2 < 3168 || LA2 > 3169) && (LA2 < 3205 || LA2 > 3212)
                                    && (LA2 < 3214 || LA2 > 3216) && (LA2 < 3218 || LA2 > 3240)
                                    && (LA2 < 3242 || LA2 > 3251) && (LA2 < 3253 || LA2 > 3257) && LA2 != 3294
                                    && (LA2 < 3296 || LA2 > 3297) && (LA2 < 3333 || LA2 > 3340)
                                    && (LA2 < 3342 || LA2 > 3344) && (LA2 < 3346 || LA2 > 3368)
                                    && (LA2 < 3370 || LA2 > 3385) && (LA2 < 3424 || LA2 > 3425)
                                    && (LA2 < 3585 || LA2 > 3630) && LA2 != 3632 && (LA2 < 3634 || LA2 > 3635)
                                    && (LA2 < 3648 || LA2 > 3653) && (LA2 < 3713 || LA2 > 3714) && LA2 != 3716
                                    && (LA2 < 3719 || LA2 > 3720) && LA2 != 3722 && LA2 != 3725
                                    && (LA2 < 3732 || LA2 > 3735) && (LA2 < 3737 || LA2 > 3743)
                                    && (LA2 < 3745 || LA2 > 3747) && LA2 != 3749 && LA2 != 3751
                                    && (LA2 < 3754 || LA2 > 3755) && (LA2 < 3757 || LA2 > 3758) && LA2 != 3760
                                    && (LA2 < 3762 || LA2 > 3763) && LA2 != 3773 && (LA2 < 3776 || LA2 > 3780)
                                    && (LA2 < 3904 || LA2 > 3911) && (LA2 < 3913 || LA2 > 3945)
                                    && (LA2 < 4256 || LA2 > 4293) && (LA2 < 4304 || LA2 > 4342) && LA2 != 4352
                                    && (LA2 < 4354 || LA2 > 4355) && (LA2 < 4357 || LA2 > 4359) && LA2 != 4361
                                    && (LA2 < 4363 || LA2 > 4364) && (LA2 < 4366 || LA2 > 4370) && LA2 != 4412
                                    && LA2 != 4414 && LA2 != 4416 && LA2 != 4428 && LA2 != 4430 && LA2 != 4432
                                    && (LA2 < 4436 || LA2 > 4437) && LA2 != 4441 && (LA2 < 4447 || LA2 > 4449)
                                    && LA2 != 4451 && LA2 != 4453 && LA2 != 4455 && LA2 != 4457
                                    && (LA2 < 4461 || LA2 > 4462) && (LA2 < 4466 || LA2 > 4467) && LA2 != 4469
                                    && LA2 != 4510 && LA2 != 4520 && LA2 != 4523 && (LA2 < 4526 || LA2 > 4527)
                                    && (LA2 < 4535 || LA2 > 4536) && LA2 != 4538 && (LA2 < 4540 || LA2 > 4546)
                                    && LA2 != 4587 && LA2 != 4592 && LA2 != 4601 && (LA2 < 7680 || LA2 > 7835)
                                    && (LA2 < 7840 || LA2 > 7929) && (LA2 < 7936 || LA2 > 7957)
                                    && (LA2 < 7960 || LA2 > 7965) && (LA2 < 7968 || LA2 > 8005)
                                    && (LA2 < 8008 || LA2 > 8013) && (LA2 < 8016 || LA2 > 8023) && LA2 != 8025
                                    && LA2 != 8027 && LA2 != 8029 && (LA2 < 8031 || LA2 > 8061)
                                    && (LA2 < 8064 || LA2 > 8116) && (LA2 < 8118 || LA2 > 8124) && LA2 != 8126
                                    && (LA2 < 8130 || LA2 > 8132) && (LA2 < 8134 || LA2 > 8140)
                                    && (LA2 < 8144 || LA2 > 8147) && (LA2 < 8150 || LA2 > 8155)
                                    && (LA2 < 8160 || LA2 > 8172) && (LA2 < 8178 || LA2 > 8180)
                                    && (LA2 < 8182 || LA2 > 8188) && LA2 != 8486 && (LA2 < 8490 || LA2 > 8491)
                                    && LA2 != 8494 && (LA2 < 8576 || LA2 > 8578) && LA2 != 12295
                                    && (LA2 < 12321 || LA2 > 12329) && (LA2 < 12353 || LA2 > 12436)
                                    && (LA2 < 12449 || LA2 > 12538) && (LA2 < 12549 || LA2 > 12588)
                                    && (LA2 < 19968 || LA2 > 40869) && (LA2 < 44032 || LA2 > 55203)) {
                                if (state.backtracking > 0) {
                                    state.failed = true;
                                    return;
                                }
                                throw new NoViableAltException("", 9, 1, input);
                            }
                            alt9 = 2;
                        }
                        switch (alt9) {
                            case 1:
                                mCharRef();
                                if (state.failed) {
                                    return;
                                }
                                break;
                            case 2:
                                mEntityRef();
                                if (state.failed) {
                                    return;
                                }
                                break;
                            default:
                                break;
                        }
                        if (state.backtracking == 0) {
                            buff.append(getText());
                        }
                        return;
                    }
                    if (state.backtracking > 0) {
                        state.failed = true;
                        return;
                    }
                    throw new NoViableAltException("", 9, 0, input);
                }
                case 2:
                    if (!isXPath()) {
                        if (state.backtracking > 0) {
                            state.failed = true;
                            return;
                        }
                        throw new FailedPredicateException(input, "Ref", " isXPath() ");
                    }
                    match(38);
                    if (state.failed) {
                        return;
                    }
                    if (state.backtracking == 0) {
                        buff.append('&');
                    }
                    return;
                default:
                    return;
            }
        } finally {
        }
    }

    public final void mStringLiteralTest() throws RecognitionException {
        try {
            StringBuilder buff = new StringBuilder();
            int alt13;
            int LA = input.LA(1);
            if (LA == 39) {
                alt13 = 1;
            } else {
                if (LA != 34) {
                    if (state.backtracking > 0) {
                        state.failed = true;
                        return;
                    }
                    throw new NoViableAltException("", 13, 0, input);
                }
                alt13 = 2;
            }
            literal:
            switch (alt13) {
                case 1:
                    match(39);
                    if (state.failed) {
                        return;
                    }
                    while (true) {
                        int alt11 = 4;
                        int LA2 = input.LA(1);
                        if (LA2 == 39) {
                            if (input.LA(2) == 39) {
                                alt11 = 2;
                            }
                        } else if (LA2 == 38 && (!isXPath() || isXPath())) {
                            alt11 = 1;
                        } else if (LA2 >= 0 && LA2 <= 37 || LA2 >= 40 && LA2 <= 65535) {
                            alt11 = 3;
                        }
                        switch (alt11) {
                            case 1:
                                mRef(buff);
                                if (state.failed) {
                                    return;
                                }
                                continue;
                            case 2:
                                mEscapeApos();
                                if (state.failed) {
                                    return;
                                }
                                if (state.backtracking == 0) {
                                    buff.append("'");
                                }
                                continue;
                            case 3: {
                                int cp = input.LA(1);
                                if (input.LA(1) >= 0 && input.LA(1) <= 37
                                        || input.LA(1) >= 40 && input.LA(1) <= 65535) {
                                    input.consume();
                                    state.failed = false;
                                    if (state.backtracking == 0) {
                                        buff.appendCodePoint(cp);
                                    }
                                    continue;
                                }
                                if (state.backtracking > 0) {
                                    state.failed = true;
                                    return;
                                }
                                MismatchedSetException mse = new MismatchedSetException(null, input);
                                recover(mse);
                                throw mse;
                            }
                            default:
                                match(39);
                                if (state.failed) {
                                    return;
                                }
                                break literal;
                        }
                    }
                case 2:
                    match(34);
                    if (state.failed) {
                        return;
                    }
                    while (true) {
                        int alt12 = 4;
                        int LA3 = input.LA(1);
                        if (LA3 == 34) {
                            if (input.LA(2) == 34) {
                                alt12 = 2;
                            }
                        } else if (LA3 == 38 && (!isXPath() || isXPath())) {
                            alt12 = 1;
                        } else if (LA3 >= 0 && LA3 <= 33 || LA3 >= 35 && LA3 <= 37 || LA3 >= 39 && LA3 <= 65535) {
                            alt12 = 3;
                        }
                        switch (alt12) {
                            case 1:
                                mRef(buff);
                                if (state.failed) {
                                    return;
                                }
                                continue;
                            case 2:
                                mEscapeQuot();
                                if (state.failed) {
                                    return;
                                }
                                if (state.backtracking == 0) {
                                    buff.append("\"");
                                }
                                continue;
                            case 3: {
                                int cp = input.LA(1);
                                if (input.LA(1) >= 0 && input.LA(1) <= 33 || input.LA(1) >= 35 && input.LA(1) <= 37
                                        || input.LA(1) >= 39 && input.LA(1) <= 65535) {
                                    input.consume();
                                    state.failed = false;
                                    if (state.backtracking == 0) {
                                        buff.appendCodePoint(cp);
                                    }
                                    continue;
                                }
                                if (state.backtracking > 0) {
                                    state.failed = true;
                                    return;
                                }
                                MismatchedSetException mse = new MismatchedSetException(null, input);
                                recover(mse);
                                throw mse;
                            }
                            default:
                                match(34);
                                if (state.failed) {
                                    return;
                                }
                                break literal;
                        }
                    }
                default:
                    break;
            }
            if (state.backtracking == 0) {
                setText(buff.toString());
            }
        } finally {
        }
    }

    public final void mEntityRef() throws RecognitionException {
        try {
            int line = getLine();
            int col = getCharPositionInLine() + 1;
            match(38);
            if (state.failed) {
                return;
            }
            int nameStart = getCharIndex();
            mNCName();
            if (state.failed) {
                return;
            }
            XQueryToken name = new XQueryToken(input, 0, 0, nameStart, getCharIndex() - 1);
            match(59);
            if (state.failed) {
                return;
            }
            if (state.backtracking == 0) {
                String entity = name != null ? name.getText() : null;
                if (entity.equals("amp")) {
                    setText("&");
                } else if (entity.equals("apos")) {
                    setText("'");
                } else if (entity.equals("gt")) {
                    setText(">");
                } else if (entity.equals("lt")) {
                    setText("<");
                } else if (entity.equals("quot")) {
                    setText("\"");
                } else {
                    XQuerySourceLocation location = createLocation(line, col);
                    XQueryException e = XQueryStaticException.INVAL_EXPR.create(location, new Object[]{entity});
                    sharedState.getRecoveryState().reportError(e);
                }
            }
        } finally {
        }
    }

    public final void mCharRef() throws RecognitionException {
        XQueryToken decimalToken = null;
        XQueryToken hexToken = null;
        int cp = 0;
        int line = getLine();
        int col = getCharPositionInLine() + 1;
        boolean valid = true;
        match("&#");
        if (state.failed) {
            return;
        }
        int alt14;
        int LA = input.LA(1);
        if (LA >= 48 && LA <= 57) {
            alt14 = 1;
        } else {
            if (LA != 120) {
                if (state.backtracking > 0) {
                    state.failed = true;
                    return;
                }
                throw new NoViableAltException("", 14, 0, input);
            }
            alt14 = 2;
        }
        switch (alt14) {
            case 1: {
                int start = getCharIndex();
                mDigits();
                if (state.failed) {
                    return;
                }
                decimalToken = new XQueryToken(input, 0, 0, start, getCharIndex() - 1);
                if (state.backtracking == 0) {
                    try {
                        cp = Integer.parseInt(decimalToken.getText());
                    } catch (NumberFormatException e) {
                        valid = false;
                    }
                }
                break;
            }
            case 2: {
                match(120);
                if (state.failed) {
                    return;
                }
                int start = getCharIndex();
                mHexDigits();
                if (state.failed) {
                    return;
                }
                hexToken = new XQueryToken(input, 0, 0, start, getCharIndex() - 1);
                if (state.backtracking == 0) {
                    try {
                        cp = Integer.parseInt(hexToken.getText(), 16);
                    } catch (NumberFormatException e) {
                        valid = false;
                    }
                }
                break;
            }
            default:
                break;
        }
        match(59);
        if (state.failed) {
            return;
        }
        if (state.backtracking == 0) {
            // only XML Char code points are allowed
            if (valid && (cp == 9 || cp == 10 || cp == 13 || cp >= 32 && cp <= 55295 || cp >= 57344 && cp <= 65533
                    || cp >= 65536 && cp <= 1114111)) {
                setText(new String(Character.toChars(cp)));
            } else {
                XQuerySourceLocation location = createLocation(line, col);
                String str1 = hexToken == null ? decimalToken.getText() : hexToken.getText();
                XQueryException e2 = XQueryStaticException.BAD_CHARACTER_REFERENCE.create(location, new Object[]{str1});
                sharedState.getRecoveryState().reportError(e2);
            }
        }
    }

    public final void mDoubleLiteral() throws RecognitionException {
        try {
            int alt17;
            int LA = input.LA(1);
            if (LA == 46) {
                alt17 = 1;
            } else {
                if (LA < 48 || LA > 57) {
                    if (state.backtracking > 0) {
                        state.failed = true;
                        return;
                    }
                    throw new NoViableAltException("", 17, 0, input);
                }
                alt17 = 2;
            }
            switch (alt17) {
                case 1:
                    match(46);
                    if (state.failed) {
                        return;
                    }
                    mDigits();
                    if (state.failed) {
                        return;
                    }
                    break;
                case 2: {
                    mDigits();
                    if (state.failed) {
                        return;
                    }
                    int alt16 = 2;
                    if (input.LA(1) == 46) {
                        alt16 = 1;
                    }
                    switch (alt16) {
                        case 1: {
                            match(46);
                            if (state.failed) {
                                return;
                            }
                            int alt15 = 2;
                            int LA2 = input.LA(1);
                            if (LA2 >= 48 && LA2 <= 57) {
                                alt15 = 1;
                            }
                            switch (alt15) {
                                case 1:
                                    mDigits();
                                    if (state.failed) {
                                        return;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
            if (input.LA(1) != 69 && input.LA(1) != 101) {
                if (state.backtracking > 0) {
                    state.failed = true;
                    return;
                }
                MismatchedSetException mse = new MismatchedSetException(null, input);
                recover(mse);
                throw mse;
            }
            input.consume();
            state.failed = false;
            int alt18 = 2;
            int LA3 = input.LA(1);
            if (LA3 == 43 || LA3 == 45) {
                alt18 = 1;
            }
            switch (alt18) {
                case 1:
                    if (input.LA(1) != 43 && input.LA(1) != 45) {
                        if (state.backtracking > 0) {
                            state.failed = true;
                            return;
                        }
                        MismatchedSetException mse = new MismatchedSetException(null, input);
                        recover(mse);
                        throw mse;
                    }
                    input.consume();
                    state.failed = false;
                    break;
                default:
                    break;
            }
            mDigits();
        } finally {
        }
    }

    public final void mDecimalLiteral() throws RecognitionException {
        try {
            int alt20;
            int LA = input.LA(1);
            if (LA == 46) {
                alt20 = 1;
            } else {
                if (LA < 48 || LA > 57) {
                    if (state.backtracking > 0) {
                        state.failed = true;
                        return;
                    }
                    throw new NoViableAltException("", 20, 0, input);
                }
                alt20 = 2;
            }
            switch (alt20) {
                case 1:
                    match(46);
                    if (state.failed) {
                        return;
                    }
                    mDigits();
                    return;
                case 2: {
                    mDigits();
                    if (state.failed) {
                        return;
                    }
                    match(46);
                    if (state.failed) {
                        return;
                    }
                    int alt19 = 2;
                    int LA2 = input.LA(1);
                    if (LA2 >= 48 && LA2 <= 57) {
                        alt19 = 1;
                    }
                    switch (alt19) {
                        case 1:
                            mDigits();
                            return;
                        default:
                            return;
                    }
                }
                default:
                    return;
            }
        } finally {
        }
    }

    public final void mCS1() throws RecognitionException {
        try {
            int alt21;
            int LA = input.LA(1);
            if (LA == 40) {
                alt21 = 1;
            } else {
                if ((LA < 9 || LA > 10) && LA != 13 && LA != 32) {
                    if (state.backtracking > 0) {
                        state.failed = true;
                        return;
                    }
                    throw new NoViableAltException("", 21, 0, input);
                }
                alt21 = 2;
            }
            switch (alt21) {
                case 1:
                    mC();
                    break;
                case 2:
                    mS1();
                    break;
                default:
                    break;
            }
        } finally {
        }
    }

    public final void mEXPR_COMMENT() throws RecognitionException {
        try {
            int _type = 66;
            int _channel = 0;
            int line = getLine();
            int col = getCharPositionInLine() + 1;
            if (inState(1006829576)) {
                if (state.backtracking > 0) {
                    state.failed = true;
                    return;
                }
                throw new FailedPredicateException(input, "EXPR_COMMENT",
                        " !inState(S.XQUERYVERSION|S.XMLSTATES|S.ELEMENT_CONTENT|S.PRAGMACONTENTS) ");
            }
            mC();
            if (state.failed) {
                return;
            }
            if (state.backtracking == 0) {
                _channel = 99;
                lexerState.seenComment(true);
                String comment = getText();
                // "(:: pragma|extension name contents ::)" is reported as a pragma
                if (comment.length() >= 6 && comment.charAt(2) == ':' && comment.charAt(comment.length() - 3) == ':') {
                    Matcher pragmaMatcher = Pattern.compile("^\\(::\\s*(pragma|extension)\\s+(\\S+)\\s+((?s).*?)\\s*::\\)$")
                            .matcher(comment);
                    try {
                        if (pragmaMatcher.find()) {
                            _type = 136;
                            XQuerySourceLocation location = createLocation(line, col);
                            sharedState.getPragmaListener()
                                    .pragma(pragmaMatcher.group(1).equals("pragma") ? 1 : 2, pragmaMatcher.group(2),
                                            pragmaMatcher.group(3), location);
                        }
                    } catch (XQueryException e) {
                        sharedState.getRecoveryState().reportError(e);
                    }
                }
            }
            state.type = _type;
            state.channel = _channel;
        } finally {
        }
    }

    public final void mWS() throws RecognitionException {
        try {
            int _type = 157;
            int _channel = 0;
            if (inState(25296896)) {
                if (state.backtracking > 0) {
                    state.failed = true;
                    return;
                }
                throw new FailedPredicateException(input, "WS",
                        " !inState(S.ELEMENT_CONTENT|S.QUOT_ATTRIBUTE_CONTENT|S.APOS_ATTRIBUTE_CONTENT) ");
            }
            int cnt = 0;
            while (true) {
                int alt22 = 2;
                int LA = input.LA(1);
                if (LA >= 9 && LA <= 10 || LA == 13 || LA == 32) {
                    alt22 = 1;
                }
                switch (alt22) {
                    case 1:
                        mS1();
                        if (state.failed) {
                            return;
                        }
                        cnt++;
                        continue;
                    default:
                        if (cnt >= 1) {
                            if (state.backtracking == 0 && lexerState.ignoreWhiteSpace()) {
                                _channel = 99;
                            }
                            state.type = _type;
                            state.channel = _channel;
                            return;
                        }
                        if (state.backtracking > 0) {
                            state.failed = true;
                            return;
                        }
                        throw new EarlyExitException(22, input);
                }
            }
        } finally {
        }
    }

    public void mTokens() throws RecognitionException {
        int alt23;
        int LA = input.LA(1);
        if (LA == 40 && !inState(1006829576)) {
            alt23 = 1;
        } else {
            if ((LA < 9 || LA > 10) && LA != 13 && LA != 32 || inState(25296896)) {
                if (state.backtracking > 0) {
                    state.failed = true;
                    return;
                }
                throw new NoViableAltException("", 23, 0, input);
            }
            alt23 = 2;
        }
        switch (alt23) {
            case 1:
                mEXPR_COMMENT();
                break;
            case 2:
                mWS();
                break;
            default:
                break;
        }
    }

    public final void synpred1_XQueryTokenTypes_fragment() throws RecognitionException {
        match(58);
        if (state.failed) {
            return;
        }
        if (input.LA(1) >= 0 && input.LA(1) <= 60 || input.LA(1) >= 62 && input.LA(1) <= 65535) {
            input.consume();
            state.failed = false;
            return;
        }
        if (state.backtracking > 0) {
            state.failed = true;
            return;
        }
        MismatchedSetException mse = new MismatchedSetException(null, input);
        recover(mse);
        throw mse;
    }

    public final boolean synpred1_XQueryTokenTypes() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred1_XQueryTokenTypes_fragment();
        } catch (RecognitionException re) {
            System.err.println("impossible: " + re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed = false;
        return success;
    }

    protected DFA8 dfa8 = new DFA8(this);
    static final String DFA8_eotS = "\u0001\u001a\u0007\uffff\u0001\u001c\u0014\uffff";
    static final String DFA8_eofS = "\u001d\uffff";
    static final String DFA8_minS = "\u0001\t\u0007\uffff\u0001>\u0014\uffff";
    static final String DFA8_maxS = "\u0001}\u0007\uffff\u0001>\u0014\uffff";
    static final String DFA8_acceptS = "\u0001\uffff\u0001\u0001\u0001\u0002\u0001\u0003\u0001\u0004\u0001\u0005\u0001\u0006\u0001\u0007\u0001\uffff\u0001\n\u0001\u000b\u0001\f\u0001\r\u0001\u000e\u0001\u000f\u0001\u0010\u0001\u0011\u0001\u0012\u0001\u0013\u0001\u0014\u0001\u0015\u0001\u0016\u0001\u0017\u0001\u0018\u0001\u0019\u0001\u001a\u0001\u001b\u0001\t\u0001\b";
    static final String DFA8_specialS = "\u001d\uffff}>";
    static final String[] DFA8_transitionS = {"\u0002\u0002\u0002\uffff\u0001\u0002\u0012\uffff\u0001\u0002\u0001\u0007\u0001\u0001\u0001\u0014\u0001\u0012\u0002\uffff\u0001\u0001\u0001\u000b\u0001\f\u0001\u0013\u0001\u0015\u0001\u0004\u0001\u0003\u0001\n\u0001\t\n\uffff\u0001\u0006\u0001\u0005\u0001\u0016\u0001\u0017\u0001\u0018\u0001\b\u0001\u0011\u001a\uffff\u0001\r\u0001\uffff\u0001\u000e\u001d\uffff\u0001\u000f\u0001\u0019\u0001\u0010",
            "", "", "", "", "", "", "", "\u0001\u001b", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", ""};
    static final short[] DFA8_eot = DFA.unpackEncodedString("\u0001\u001a\u0007\uffff\u0001\u001c\u0014\uffff");
    static final short[] DFA8_eof = DFA.unpackEncodedString("\u001d\uffff");
    static final char[] DFA8_min = DFA.unpackEncodedStringToUnsignedChars("\u0001\t\u0007\uffff\u0001>\u0014\uffff");
    static final char[] DFA8_max = DFA.unpackEncodedStringToUnsignedChars("\u0001}\u0007\uffff\u0001>\u0014\uffff");
    static final short[] DFA8_accept = DFA.unpackEncodedString("\u0001\uffff\u0001\u0001\u0001\u0002\u0001\u0003\u0001\u0004\u0001\u0005\u0001\u0006\u0001\u0007\u0001\uffff\u0001\n\u0001\u000b\u0001\f\u0001\r\u0001\u000e\u0001\u000f\u0001\u0010\u0001\u0011\u0001\u0012\u0001\u0013\u0001\u0014\u0001\u0015\u0001\u0016\u0001\u0017\u0001\u0018\u0001\u0019\u0001\u001a\u0001\u001b\u0001\t\u0001\b");
    static final short[] DFA8_special = DFA.unpackEncodedString("\u001d\uffff}>");
    static final short[][] DFA8_transition;

    static {
        int length = DFA8_transitionS.length;
        DFA8_transition = new short[length][];
        for (int i = 0; i < length; i++) {
            DFA8_transition[i] = DFA.unpackEncodedString(DFA8_transitionS[i]);
        }
    }

    class DFA8 extends DFA {
        public DFA8(BaseRecognizer recognizer) {
            this.recognizer = recognizer;
            decisionNumber = 8;
            eot = XQueryLexerKindTestForPiState_XQueryTokenTypes.DFA8_eot;
            eof = XQueryLexerKindTestForPiState_XQueryTokenTypes.DFA8_eof;
            min = XQueryLexerKindTestForPiState_XQueryTokenTypes.DFA8_min;
            max = XQueryLexerKindTestForPiState_XQueryTokenTypes.DFA8_max;
            accept = XQueryLexerKindTestForPiState_XQueryTokenTypes.DFA8_accept;
            special = XQueryLexerKindTestForPiState_XQueryTokenTypes.DFA8_special;
            transition = XQueryLexerKindTestForPiState_XQueryTokenTypes.DFA8_transition;
        }

        public String getDescription() {
            return "425:10: fragment Del : ( StringLiteralTest | S1 | '-' | ',' | ';' | ':' | '!=' | '?' | '?>' | '/' | '.' | '(' | ')' | '[' | ']' | '{' | '}' | '@' | '$' | '*' | '#)' | '+' | '<' | '=' | '>' | '|' | ({...}? ( 'hack' )? ) );";
        }
    }
}
