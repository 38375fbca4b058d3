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

public class XQueryLexerKindTestState_XQueryTokenTypes extends XQueryLexerBase {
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

    public XQueryLexerKindTestState gXQueryLexerKindTestState;
    public XQueryLexerKindTestState gParent;

    public XQueryLexerKindTestState_XQueryTokenTypes() {} 
    public XQueryLexerKindTestState_XQueryTokenTypes(CharStream input, XQueryLexerKindTestState gXQueryLexerKindTestState) {
        this(input, new RecognizerSharedState(), gXQueryLexerKindTestState);
    }
    public XQueryLexerKindTestState_XQueryTokenTypes(CharStream input, RecognizerSharedState state, XQueryLexerKindTestState gXQueryLexerKindTestState) {
        super(input,state);
        this.gXQueryLexerKindTestState = gXQueryLexerKindTestState;
        gParent = gXQueryLexerKindTestState;
    }

    public String getGrammarFileName() { return "XQueryTokenTypes.g"; }

    // $ANTLR start "BaseChar"
    public final void mBaseChar() throws RecognitionException {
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
            state.failed=false;
        }
        else {
            if (state.backtracking>0) {state.failed=true; return ;}
            MismatchedSetException mse = new MismatchedSetException(null,input);
            recover(mse);
            throw mse;
        }
    }
    // $ANTLR end "BaseChar"

    // $ANTLR start "CombiningChar"
    public final void mCombiningChar() throws RecognitionException {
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
            state.failed=false;
        }
        else {
            if (state.backtracking>0) {state.failed=true; return ;}
            MismatchedSetException mse = new MismatchedSetException(null,input);
            recover(mse);
            throw mse;
        }
    }
    // $ANTLR end "CombiningChar"

    // $ANTLR start "Extender"
    public final void mExtender() throws RecognitionException {
        if ( input.LA(1)=='\u00B7'||input.LA(1)=='\u02D0'||input.LA(1)=='\u02D1'||input.LA(1)=='\u0387'||input.LA(1)=='\u0640'||input.LA(1)=='\u0E46'||input.LA(1)=='\u0EC6'||input.LA(1)=='\u3005'||(input.LA(1) >= '\u3031' && input.LA(1) <= '\u3035')||(input.LA(1) >= '\u309D' && input.LA(1) <= '\u309E')||(input.LA(1) >= '\u30FC' && input.LA(1) <= '\u30FE') ) {
            input.consume();
            state.failed=false;
        }
        else {
            if (state.backtracking>0) {state.failed=true; return ;}
            MismatchedSetException mse = new MismatchedSetException(null,input);
            recover(mse);
            throw mse;
        }
    }
    // $ANTLR end "Extender"

    // $ANTLR start "Ideographic"
    public final void mIdeographic() throws RecognitionException {
        if ( input.LA(1)=='\u3007'||(input.LA(1) >= '\u3021' && input.LA(1) <= '\u3029')||(input.LA(1) >= '\u4E00' && input.LA(1) <= '\u9FA5') ) {
            input.consume();
            state.failed=false;
        }
        else {
            if (state.backtracking>0) {state.failed=true; return ;}
            MismatchedSetException mse = new MismatchedSetException(null,input);
            recover(mse);
            throw mse;
        }
    }
    // $ANTLR end "Ideographic"

    // $ANTLR start "Digit"
    public final void mDigit() throws RecognitionException {
        matchRange('0','9'); if (state.failed) return ;
    }
    // $ANTLR end "Digit"

    // $ANTLR start "Digits"
    public final void mDigits() throws RecognitionException {
        int cnt1=0;
        loop1:
        do {
            int alt1=2;
            int LA1_0 = input.LA(1);

            if ( ((LA1_0 >= '0' && LA1_0 <= '9')) ) {
                alt1=1;
            }

            switch (alt1) {
            case 1 :
                mDigit(); if (state.failed) return ;
                break;

            default :
                if ( cnt1 >= 1 ) break loop1;
                if (state.backtracking>0) {state.failed=true; return ;}
                    EarlyExitException eee =
                        new EarlyExitException(1, input);
                    throw eee;
            }
            cnt1++;
        } while (true);
    }
    // $ANTLR end "Digits"

    // $ANTLR start "EscapeApos"
    public final void mEscapeApos() throws RecognitionException {
        match("\'\'"); if (state.failed) return ;

        if ( state.backtracking==0 ) {setText("\'");}
    }
    // $ANTLR end "EscapeApos"

    // $ANTLR start "EscapeQuot"
    public final void mEscapeQuot() throws RecognitionException {
        match("\"\""); if (state.failed) return ;

        if ( state.backtracking==0 ) {setText("\"");}
    }
    // $ANTLR end "EscapeQuot"

    // $ANTLR start "HexDigits"
    public final void mHexDigits() throws RecognitionException {
        int cnt2=0;
        loop2:
        do {
            int alt2=2;
            int LA2_0 = input.LA(1);

            if ( ((LA2_0 >= '0' && LA2_0 <= '9')||(LA2_0 >= 'A' && LA2_0 <= 'F')||(LA2_0 >= 'a' && LA2_0 <= 'f')) ) {
                alt2=1;
            }

            switch (alt2) {
            case 1 :
                if ( (input.LA(1) >= '0' && input.LA(1) <= '9')||(input.LA(1) >= 'A' && input.LA(1) <= 'F')||(input.LA(1) >= 'a' && input.LA(1) <= 'f') ) {
                    input.consume();
                    state.failed=false;
                }
                else {
                    if (state.backtracking>0) {state.failed=true; return ;}
                    MismatchedSetException mse = new MismatchedSetException(null,input);
                    recover(mse);
                    throw mse;
                }
                break;

            default :
                if ( cnt2 >= 1 ) break loop2;
                if (state.backtracking>0) {state.failed=true; return ;}
                    EarlyExitException eee =
                        new EarlyExitException(2, input);
                    throw eee;
            }
            cnt2++;
        } while (true);
    }
    // $ANTLR end "HexDigits"

    // $ANTLR start "Letter"
    public final void mLetter() throws RecognitionException {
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
            state.failed=false;
        }
        else {
            if (state.backtracking>0) {state.failed=true; return ;}
            MismatchedSetException mse = new MismatchedSetException(null,input);
            recover(mse);
            throw mse;
        }
    }
    // $ANTLR end "Letter"

    // $ANTLR start "NCName"
    public final void mNCName() throws RecognitionException {
        mLetter(); if (state.failed) return ;

        loop3:
        do {
            int alt3=2;
            int LA3_0 = input.LA(1);

            if (LA3_0 >= 45 && LA3_0 <= 46 || LA3_0 >= 48 && LA3_0 <= 57 || LA3_0 >= 65 && LA3_0 <= 90 || LA3_0 == 95
                    || LA3_0 >= 97 && LA3_0 <= 122 || LA3_0 == 183 || LA3_0 >= 192 && LA3_0 <= 214 || LA3_0 >= 216 && LA3_0 <= 246
                    || LA3_0 >= 248 && LA3_0 <= 305 || LA3_0 >= 308 && LA3_0 <= 318 || LA3_0 >= 321 && LA3_0 <= 328
                    || LA3_0 >= 330 && LA3_0 <= 382 || LA3_0 >= 384 && LA3_0 <= 451 || LA3_0 >= 461 && LA3_0 <= 496
                    || LA3_0 >= 500 && LA3_0 <= 501 || LA3_0 >= 506 && LA3_0 <= 535 || LA3_0 >= 592 && LA3_0 <= 680
                    || LA3_0 >= 699 && LA3_0 <= 705 || LA3_0 >= 720 && LA3_0 <= 721 || LA3_0 >= 768 && LA3_0 <= 837
                    || LA3_0 >= 864 && LA3_0 <= 865 || LA3_0 >= 902 && LA3_0 <= 906 || LA3_0 == 908 || LA3_0 >= 910 && LA3_0 <= 929
                    || LA3_0 >= 931 && LA3_0 <= 974 || LA3_0 >= 976 && LA3_0 <= 982 || LA3_0 == 986 || LA3_0 == 988 || LA3_0 == 990
                    || LA3_0 == 992 || LA3_0 >= 994 && LA3_0 <= 1011 || LA3_0 >= 1025 && LA3_0 <= 1036 || LA3_0 >= 1038 && LA3_0 <= 1103
                    || LA3_0 >= 1105 && LA3_0 <= 1116 || LA3_0 >= 1118 && LA3_0 <= 1153 || LA3_0 >= 1155 && LA3_0 <= 1158
                    || LA3_0 >= 1168 && LA3_0 <= 1220 || LA3_0 >= 1223 && LA3_0 <= 1224 || LA3_0 >= 1227 && LA3_0 <= 1228
                    || LA3_0 >= 1232 && LA3_0 <= 1259 || LA3_0 >= 1262 && LA3_0 <= 1269 || LA3_0 >= 1272 && LA3_0 <= 1273
                    || LA3_0 >= 1329 && LA3_0 <= 1366 || LA3_0 == 1369 || LA3_0 >= 1377 && LA3_0 <= 1414
                    || LA3_0 >= 1425 && LA3_0 <= 1441 || LA3_0 >= 1443 && LA3_0 <= 1465 || LA3_0 >= 1467 && LA3_0 <= 1469
                    || LA3_0 == 1471 || LA3_0 >= 1473 && LA3_0 <= 1474 || LA3_0 == 1476 || LA3_0 >= 1488 && LA3_0 <= 1514
                    || LA3_0 >= 1520 && LA3_0 <= 1522 || LA3_0 >= 1569 && LA3_0 <= 1594 || LA3_0 >= 1600 && LA3_0 <= 1618
                    || LA3_0 >= 1648 && LA3_0 <= 1719 || LA3_0 >= 1722 && LA3_0 <= 1726 || LA3_0 >= 1728 && LA3_0 <= 1742
                    || LA3_0 >= 1744 && LA3_0 <= 1747 || LA3_0 >= 1749 && LA3_0 <= 1768 || LA3_0 >= 1770 && LA3_0 <= 1773
                    || LA3_0 >= 2305 && LA3_0 <= 2307 || LA3_0 >= 2309 && LA3_0 <= 2361 || LA3_0 >= 2364 && LA3_0 <= 2381
                    || LA3_0 >= 2385 && LA3_0 <= 2388 || LA3_0 >= 2392 && LA3_0 <= 2403 || LA3_0 >= 2433 && LA3_0 <= 2435
                    || LA3_0 >= 2437 && LA3_0 <= 2444 || LA3_0 >= 2447 && LA3_0 <= 2448 || LA3_0 >= 2451 && LA3_0 <= 2472
                    || LA3_0 >= 2474 && LA3_0 <= 2480 || LA3_0 == 2482 || LA3_0 >= 2486 && LA3_0 <= 2489 || LA3_0 == 2492
                    || LA3_0 >= 2494 && LA3_0 <= 2500 || LA3_0 >= 2503 && LA3_0 <= 2504 || LA3_0 >= 2507 && LA3_0 <= 2509
                    || LA3_0 == 2519 || LA3_0 >= 2524 && LA3_0 <= 2525 || LA3_0 >= 2527 && LA3_0 <= 2531
                    || LA3_0 >= 2544 && LA3_0 <= 2545 || LA3_0 == 2562 || LA3_0 >= 2565 && LA3_0 <= 2570
                    || LA3_0 >= 2575 && LA3_0 <= 2576 || LA3_0 >= 2579 && LA3_0 <= 2600 || LA3_0 >= 2602 && LA3_0 <= 2608
                    || LA3_0 >= 2610 && LA3_0 <= 2611 || LA3_0 >= 2613 && LA3_0 <= 2614 || LA3_0 >= 2616 && LA3_0 <= 2617
                    || LA3_0 == 2620 || LA3_0 >= 2622 && LA3_0 <= 2626 || LA3_0 >= 2631 && LA3_0 <= 2632
                    || LA3_0 >= 2635 && LA3_0 <= 2637 || LA3_0 >= 2649 && LA3_0 <= 2652 || LA3_0 == 2654
                    || LA3_0 >= 2672 && LA3_0 <= 2676 || LA3_0 >= 2689 && LA3_0 <= 2691 || LA3_0 >= 2693 && LA3_0 <= 2699
                    || LA3_0 == 2701 || LA3_0 >= 2703 && LA3_0 <= 2705 || LA3_0 >= 2707 && LA3_0 <= 2728
                    || LA3_0 >= 2730 && LA3_0 <= 2736 || LA3_0 >= 2738 && LA3_0 <= 2739 || LA3_0 >= 2741 && LA3_0 <= 2745
                    || LA3_0 >= 2748 && LA3_0 <= 2757 || LA3_0 >= 2759 && LA3_0 <= 2761 || LA3_0 >= 2763 && LA3_0 <= 2765
                    || LA3_0 == 2784 || LA3_0 >= 2817 && LA3_0 <= 2819 || LA3_0 >= 2821 && LA3_0 <= 2828
                    || LA3_0 >= 2831 && LA3_0 <= 2832 || LA3_0 >= 2835 && LA3_0 <= 2856 || LA3_0 >= 2858 && LA3_0 <= 2864
                    || LA3_0 >= 2866 && LA3_0 <= 2867 || LA3_0 >= 2870 && LA3_0 <= 2873 || LA3_0 >= 2876 && LA3_0 <= 2883
                    || LA3_0 >= 2887 && LA3_0 <= 2888 || LA3_0 >= 2891 && LA3_0 <= 2893 || LA3_0 >= 2902 && LA3_0 <= 2903
                    || LA3_0 >= 2908 && LA3_0 <= 2909 || LA3_0 >= 2911 && LA3_0 <= 2913 || LA3_0 >= 2946 && LA3_0 <= 2947
                    || LA3_0 >= 2949 && LA3_0 <= 2954 || LA3_0 >= 2958 && LA3_0 <= 2960 || LA3_0 >= 2962 && LA3_0 <= 2965
                    || LA3_0 >= 2969 && LA3_0 <= 2970 || LA3_0 == 2972 || LA3_0 >= 2974 && LA3_0 <= 2975
                    || LA3_0 >= 2979 && LA3_0 <= 2980 || LA3_0 >= 2984 && LA3_0 <= 2986 || LA3_0 >= 2990 && LA3_0 <= 2997
                    || LA3_0 >= 2999 && LA3_0 <= 3001 || LA3_0 >= 3006 && LA3_0 <= 3010 || LA3_0 >= 3014 && LA3_0 <= 3016
                    || LA3_0 >= 3018 && LA3_0 <= 3021 || LA3_0 == 3031 || LA3_0 >= 3073 && LA3_0 <= 3075
                    || LA3_0 >= 3077 && LA3_0 <= 3084 || LA3_0 >= 3086 && LA3_0 <= 3088 || LA3_0 >= 3090 && LA3_0 <= 3112
                    || LA3_0 >= 3114 && LA3_0 <= 3123 || LA3_0 >= 3125 && LA3_0 <= 3129 || LA3_0 >= 3134 && LA3_0 <= 3140
                    || LA3_0 >= 3142 && LA3_0 <= 3144 || LA3_0 >= 3146 && LA3_0 <= 3149 || LA3_0 >= 3157 && LA3_0 <= 3158
                    || LA3_0 >= 3168 && LA3_0 <= 3169 || LA3_0 >= 3202 && LA3_0 <= 3203 || LA3_0 >= 3205 && LA3_0 <= 3212
                    || LA3_0 >= 3214 && LA3_0 <= 3216 || LA3_0 >= 3218 && LA3_0 <= 3240 || LA3_0 >= 3242 && LA3_0 <= 3251
                    || LA3_0 >= 3253 && LA3_0 <= 3257 || LA3_0 >= 3262 && LA3_0 <= 3268 || LA3_0 >= 3270 && LA3_0 <= 3272
                    || LA3_0 >= 3274 && LA3_0 <= 3277 || LA3_0 >= 3285 && LA3_0 <= 3286 || LA3_0 == 3294
                    || LA3_0 >= 3296 && LA3_0 <= 3297 || LA3_0 >= 3330 && LA3_0 <= 3331 || LA3_0 >= 3333 && LA3_0 <= 3340
                    || LA3_0 >= 3342 && LA3_0 <= 3344 || LA3_0 >= 3346 && LA3_0 <= 3368 || LA3_0 >= 3370 && LA3_0 <= 3385
                    || LA3_0 >= 3390 && LA3_0 <= 3395 || LA3_0 >= 3398 && LA3_0 <= 3400 || LA3_0 >= 3402 && LA3_0 <= 3405
                    || LA3_0 == 3415 || LA3_0 >= 3424 && LA3_0 <= 3425 || LA3_0 >= 3585 && LA3_0 <= 3630
                    || LA3_0 >= 3632 && LA3_0 <= 3642 || LA3_0 >= 3648 && LA3_0 <= 3662 || LA3_0 >= 3713 && LA3_0 <= 3714
                    || LA3_0 == 3716 || LA3_0 >= 3719 && LA3_0 <= 3720 || LA3_0 == 3722 || LA3_0 == 3725
                    || LA3_0 >= 3732 && LA3_0 <= 3735 || LA3_0 >= 3737 && LA3_0 <= 3743 || LA3_0 >= 3745 && LA3_0 <= 3747
                    || LA3_0 == 3749 || LA3_0 == 3751 || LA3_0 >= 3754 && LA3_0 <= 3755 || LA3_0 >= 3757 && LA3_0 <= 3758
                    || LA3_0 >= 3760 && LA3_0 <= 3769 || LA3_0 >= 3771 && LA3_0 <= 3773 || LA3_0 >= 3776 && LA3_0 <= 3780
                    || LA3_0 == 3782 || LA3_0 >= 3784 && LA3_0 <= 3789 || LA3_0 >= 3864 && LA3_0 <= 3865 || LA3_0 == 3893
                    || LA3_0 == 3895 || LA3_0 == 3897 || LA3_0 >= 3902 && LA3_0 <= 3911 || LA3_0 >= 3913 && LA3_0 <= 3945
                    || LA3_0 >= 3953 && LA3_0 <= 3972 || LA3_0 >= 3974 && LA3_0 <= 3979 || LA3_0 >= 3984 && LA3_0 <= 3989
                    || LA3_0 == 3991 || LA3_0 >= 3993 && LA3_0 <= 4013 || LA3_0 >= 4017 && LA3_0 <= 4023 || LA3_0 == 4025
                    || LA3_0 >= 4256 && LA3_0 <= 4293 || LA3_0 >= 4304 && LA3_0 <= 4342 || LA3_0 == 4352
                    || LA3_0 >= 4354 && LA3_0 <= 4355 || LA3_0 >= 4357 && LA3_0 <= 4359 || LA3_0 == 4361
                    || LA3_0 >= 4363 && LA3_0 <= 4364 || LA3_0 >= 4366 && LA3_0 <= 4370 || LA3_0 == 4412 || LA3_0 == 4414
                    || LA3_0 == 4416 || LA3_0 == 4428 || LA3_0 == 4430 || LA3_0 == 4432 || LA3_0 >= 4436 && LA3_0 <= 4437
                    || LA3_0 == 4441 || LA3_0 >= 4447 && LA3_0 <= 4449 || LA3_0 == 4451 || LA3_0 == 4453 || LA3_0 == 4455
                    || LA3_0 == 4457 || LA3_0 >= 4461 && LA3_0 <= 4462 || LA3_0 >= 4466 && LA3_0 <= 4467 || LA3_0 == 4469
                    || LA3_0 == 4510 || LA3_0 == 4520 || LA3_0 == 4523 || LA3_0 >= 4526 && LA3_0 <= 4527
                    || LA3_0 >= 4535 && LA3_0 <= 4536 || LA3_0 == 4538 || LA3_0 >= 4540 && LA3_0 <= 4546 || LA3_0 == 4587
                    || LA3_0 == 4592 || LA3_0 == 4601 || LA3_0 >= 7680 && LA3_0 <= 7835 || LA3_0 >= 7840 && LA3_0 <= 7929
                    || LA3_0 >= 7936 && LA3_0 <= 7957 || LA3_0 >= 7960 && LA3_0 <= 7965 || LA3_0 >= 7968 && LA3_0 <= 8005
                    || LA3_0 >= 8008 && LA3_0 <= 8013 || LA3_0 >= 8016 && LA3_0 <= 8023 || LA3_0 == 8025 || LA3_0 == 8027
                    || LA3_0 == 8029 || LA3_0 >= 8031 && LA3_0 <= 8061 || LA3_0 >= 8064 && LA3_0 <= 8116
                    || LA3_0 >= 8118 && LA3_0 <= 8124 || LA3_0 == 8126 || LA3_0 >= 8130 && LA3_0 <= 8132
                    || LA3_0 >= 8134 && LA3_0 <= 8140 || LA3_0 >= 8144 && LA3_0 <= 8147 || LA3_0 >= 8150 && LA3_0 <= 8155
                    || LA3_0 >= 8160 && LA3_0 <= 8172 || LA3_0 >= 8178 && LA3_0 <= 8180 || LA3_0 >= 8182 && LA3_0 <= 8188
                    || LA3_0 >= 8400 && LA3_0 <= 8412 || LA3_0 == 8417 || LA3_0 == 8486 || LA3_0 >= 8490 && LA3_0 <= 8491
                    || LA3_0 == 8494 || LA3_0 >= 8576 && LA3_0 <= 8578 || LA3_0 == 12293 || LA3_0 == 12295
                    || LA3_0 >= 12321 && LA3_0 <= 12335 || LA3_0 >= 12337 && LA3_0 <= 12341 || LA3_0 >= 12353 && LA3_0 <= 12436
                    || LA3_0 >= 12441 && LA3_0 <= 12442 || LA3_0 >= 12445 && LA3_0 <= 12446 || LA3_0 >= 12449 && LA3_0 <= 12538
                    || LA3_0 >= 12540 && LA3_0 <= 12542 || LA3_0 >= 12549 && LA3_0 <= 12588 || LA3_0 >= 19968 && LA3_0 <= 40869
                    || LA3_0 >= 44032 && LA3_0 <= 55203) {
                alt3=1;
            }

            switch (alt3) {
            case 1 :
                mNCNameChar(); if (state.failed) return ;
                break;

            default :
                break loop3;
            }
        } while (true);
    }
    // $ANTLR end "NCName"

    // $ANTLR start "NCNameChar"
    public final void mNCNameChar() throws RecognitionException {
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
            state.failed=false;
        }
        else {
            if (state.backtracking>0) {state.failed=true; return ;}
            MismatchedSetException mse = new MismatchedSetException(null,input);
            recover(mse);
            throw mse;
        }
    }
    // $ANTLR end "NCNameChar"

    // $ANTLR start "C"
    public final void mC() throws RecognitionException {
        match("(:"); if (state.failed) return ;

        while (true) {
            // alt 1: comment content, alt 2: closing ":)"
            int alt6=2;
            int LA6_0 = input.LA(1);

            if (LA6_0 == ':') {
                int LA6_1 = input.LA(2);
                if (LA6_1 == ')') {
                    alt6=2;
                }
                else if ((LA6_1 >= 0 && LA6_1 <= 40) || (LA6_1 >= 42 && LA6_1 <= 65535)) {
                    alt6=1;
                }
            }
            else if ((LA6_0 >= 0 && LA6_0 <= 57) || (LA6_0 >= 59 && LA6_0 <= 65535)) {
                alt6=1;
            }

            switch (alt6) {
            case 1 :
                {
                // alt 1: nested comment, alt 2: any character
                int alt4;
                int LA4_0 = input.LA(1);
                if (LA4_0 == '(') {
                    int LA4_1 = input.LA(2);
                    if (LA4_1 == ':') {
                        alt4=1;
                    }
                    else {
                        if ((LA4_1 < 0 || LA4_1 > 57) && (LA4_1 < 59 || LA4_1 > 65535)) {
                            if (state.backtracking>0) {state.failed=true; return ;}
                            throw new NoViableAltException("", 4, 1, input);
                        }
                        alt4=2;
                    }
                }
                else {
                    if ((LA4_0 < 0 || LA4_0 > 39) && (LA4_0 < 41 || LA4_0 > 65535)) {
                        if (state.backtracking>0) {state.failed=true; return ;}
                        throw new NoViableAltException("", 4, 0, input);
                    }
                    alt4=2;
                }

                switch (alt4) {
                case 1 :
                    mC(); if (state.failed) return ;
                    break;
                case 2 :
                    matchAny(); if (state.failed) return ;
                    break;
                }
                }
                break;

            default :
                match(":)"); if (state.failed) return ;
                return;
            }
        }
    }
    // $ANTLR end "C"

    // $ANTLR start "QName"
    public final void mQName() throws RecognitionException {
        mNCName(); if (state.failed) return ;

        int alt7=2;
        if (input.LA(1) == ':' && synpred1_XQueryTokenTypes()) {
            alt7=1;
        }
        switch (alt7) {
        case 1 :
            match(':'); if (state.failed) return ;
            mNCName(); if (state.failed) return ;
            break;
        }
    }
    // $ANTLR end "QName"

    // $ANTLR start "S1"
    public final void mS1() throws RecognitionException {
        if ( (input.LA(1) >= '\u0009' && input.LA(1) <= '\n')||input.LA(1)=='\r'||input.LA(1)==' ' ) {
            input.consume();
            state.failed=false;
        }
        else {
            if (state.backtracking>0) {state.failed=true; return ;}
            MismatchedSetException mse = new MismatchedSetException(null,input);
            recover(mse);
            throw mse;
        }
    }
    // $ANTLR end "S1"

    // $ANTLR start "ContentChar"
    public final void mContentChar() throws RecognitionException {
        if ( (input.LA(1) >= '\u0009' && input.LA(1) <= '\n')||input.LA(1)=='\r'||(input.LA(1) >= ' ' && input.LA(1) <= '!')||(input.LA(1) >= '#' && input.LA(1) <= '%')||(input.LA(1) >= '(' && input.LA(1) <= ';')||(input.LA(1) >= '=' && input.LA(1) <= 'z')||input.LA(1)=='|'||(input.LA(1) >= '~' && input.LA(1) <= '\uD7FF')||(input.LA(1) >= '\uE000' && input.LA(1) <= '\uFFFD') ) {
            input.consume();
            state.failed=false;
        }
        else {
            if (state.backtracking>0) {state.failed=true; return ;}
            MismatchedSetException mse = new MismatchedSetException(null,input);
            recover(mse);
            throw mse;
        }
    }
    // $ANTLR end "ContentChar"

    // $ANTLR start "Del"
    public final void mDel() throws RecognitionException {
        switch (dfa8.predict(input)) {
        case 1 :
            mStringLiteralTest(); if (state.failed) return ;
            break;
        case 2 :
            mS1(); if (state.failed) return ;
            break;
        case 3 :
            match('-'); if (state.failed) return ;
            break;
        case 4 :
            match(','); if (state.failed) return ;
            break;
        case 5 :
            match(';'); if (state.failed) return ;
            break;
        case 6 :
            match(':'); if (state.failed) return ;
            break;
        case 7 :
            match("!="); if (state.failed) return ;
            break;
        case 8 :
            match('?'); if (state.failed) return ;
            break;
        case 9 :
            match("?>"); if (state.failed) return ;
            break;
        case 10 :
            match('/'); if (state.failed) return ;
            break;
        case 11 :
            match('.'); if (state.failed) return ;
            break;
        case 12 :
            match('('); if (state.failed) return ;
            break;
        case 13 :
            match(')'); if (state.failed) return ;
            break;
        case 14 :
            match('['); if (state.failed) return ;
            break;
        case 15 :
            match(']'); if (state.failed) return ;
            break;
        case 16 :
            match('{'); if (state.failed) return ;
            break;
        case 17 :
            match('}'); if (state.failed) return ;
            break;
        case 18 :
            match('@'); if (state.failed) return ;
            break;
        case 19 :
            match('$'); if (state.failed) return ;
            break;
        case 20 :
            match('*'); if (state.failed) return ;
            break;
        case 21 :
            match("#)"); if (state.failed) return ;
            break;
        case 22 :
            match('+'); if (state.failed) return ;
            break;
        case 23 :
            match('<'); if (state.failed) return ;
            break;
        case 24 :
            match('='); if (state.failed) return ;
            break;
        case 25 :
            match('>'); if (state.failed) return ;
            break;
        case 26 :
            match('|'); if (state.failed) return ;
            break;
        case 27 :
            {
            if (input.LA(1) != CharStream.EOF) {
                if (state.backtracking>0) {state.failed=true; return ;}
                throw new FailedPredicateException(input, "Del", " input.LA(1) == CharStream.EOF ");
            }
            int alt8=2;
            if (input.LA(1) == 'h') {
                alt8=1;
            }
            switch (alt8) {
            case 1 :
                match("hack"); if (state.failed) return ;
                break;
            }
            }
            break;
        }
    }
    // $ANTLR end "Del"

    // $ANTLR start "Ref"
    public final void mRef(StringBuilder builder) throws RecognitionException {
        int alt10;
        if (input.LA(1) != '&' || isXPath() && !isXPath()) {
            if (state.backtracking>0) {state.failed=true; return ;}
            throw new NoViableAltException("", 10, 0, input);
        }
        int LA10_1 = input.LA(2);
        if (LA10_1 != 35 && (LA10_1 < 65 || LA10_1 > 90) && LA10_1 != 95 && (LA10_1 < 97 || LA10_1 > 122) && (LA10_1 < 192 || LA10_1 > 214)
                && (LA10_1 < 216 || LA10_1 > 246) && (LA10_1 < 248 || LA10_1 > 305) && (LA10_1 < 308 || LA10_1 > 318)
                && (LA10_1 < 321 || LA10_1 > 328) && (LA10_1 < 330 || LA10_1 > 382) && (LA10_1 < 384 || LA10_1 > 451)
                && (LA10_1 < 461 || LA10_1 > 496) && (LA10_1 < 500 || LA10_1 > 501) && (LA10_1 < 506 || LA10_1 > 535)
                && (LA10_1 < 592 || LA10_1 > 680) && (LA10_1 < 699 || LA10_1 > 705) && LA10_1 != 902 && (LA10_1 < 904 || LA10_1 > 906)
                && LA10_1 != 908 && (LA10_1 < 910 || LA10_1 > 929) && (LA10_1 < 931 || LA10_1 > 974) && (LA10_1 < 976 || LA10_1 > 982)
                && LA10_1 != 986 && LA10_1 != 988 && LA10_1 != 990 && LA10_1 != 992 && (LA10_1 < 994 || LA10_1 > 1011)
                && (LA10_1 < 1025 || LA10_1 > 1036) && (LA10_1 < 1038 || LA10_1 > 1103) && (LA10_1 < 1105 || LA10_1 > 1116)
                && (LA10_1 < 1118 || LA10_1 > 1153) && (LA10_1 < 1168 || LA10_1 > 1220) && (LA10_1 < 1223 || LA10_1 > 1224)
                && (LA10_1 < 1227 || LA10_1 > 1228) && (LA10_1 < 1232 || LA10_1 > 1259) && (LA10_1 < 1262 || LA10_1 > 1269)
                && (LA10_1 < 1272 || LA10_1 > 1273) && (LA10_1 < 1329 || LA10_1 > 1366) && LA10_1 != 1369 && (LA10_1 < 1377 || LA10_1 > 1414)
                && (LA10_1 < 1488 || LA10_1 > 1514) && (LA10_1 < 1520 || LA10_1 > 1522) && (LA10_1 < 1569 || LA10_1 > 1594)
                && (LA10_1 < 1601 || LA10_1 > 1610) && (LA10_1 < 1649 || LA10_1 > 1719) && (LA10_1 < 1722 || LA10_1 > 1726)
                && (LA10_1 < 1728 || LA10_1 > 1742) && (LA10_1 < 1744 || LA10_1 > 1747) && LA10_1 != 1749 && (LA10_1 < 1765 || LA10_1 > 1766)
                && (LA10_1 < 2309 || LA10_1 > 2361) && LA10_1 != 2365 && (LA10_1 < 2392 || LA10_1 > 2401) && (LA10_1 < 2437 || LA10_1 > 2444)
                && (LA10_1 < 2447 || LA10_1 > 2448) && (LA10_1 < 2451 || LA10_1 > 2472) && (LA10_1 < 2474 || LA10_1 > 2480) && LA10_1 != 2482
                && (LA10_1 < 2486 || LA10_1 > 2489) && (LA10_1 < 2524 || LA10_1 > 2525) && (LA10_1 < 2527 || LA10_1 > 2529)
                && (LA10_1 < 2544 || LA10_1 > 2545) && (LA10_1 < 2565 || LA10_1 > 2570) && (LA10_1 < 2575 || LA10_1 > 2576)
                && (LA10_1 < 2579 || LA10_1 > 2600) && (LA10_1 < 2602 || LA10_1 > 2608) && (LA10_1 < 2610 || LA10_1 > 2611)
                && (LA10_1 < 2613 || LA10_1 > 2614) && (LA10_1 < 2616 || LA10_1 > 2617) && (LA10_1 < 2649 || LA10_1 > 2652) && LA10_1 != 2654
                && (LA10_1 < 2674 || LA10_1 > 2676) && (LA10_1 < 2693 || LA10_1 > 2699) && LA10_1 != 2701 && (LA10_1 < 2703 || LA10_1 > 2705)
                && (LA10_1 < 2707 || LA10_1 > 2728) && (LA10_1 < 2730 || LA10_1 > 2736) && (LA10_1 < 2738 || LA10_1 > 2739)
                && (LA10_1 < 2741 || LA10_1 > 2745) && LA10_1 != 2749 && LA10_1 != 2784 && (LA10_1 < 2821 || LA10_1 > 2828)
                && (LA10_1 < 2831 || LA10_1 > 2832) && (LA10_1 < 2835 || LA10_1 > 2856) && (LA10_1 < 2858 || LA10_1 > 2864)
                && (LA10_1 < 2866 || LA10_1 > 2867) && (LA10_1 < 2870 || LA10_1 > 2873) && LA10_1 != 2877 && (LA10_1 < 2908 || LA10_1 > 2909)
                && (LA10_1 < 2911 || LA10_1 > 2913) && (LA10_1 < 2949 || LA10_1 > 2954) && (LA10_1 < 2958 || LA10_1 > 2960)
                && (LA10_1 < 2962 || LA10_1 > 2965) && (LA10_1 < 2969 || LA10_1 > 2970) && LA10_1 != 2972 && (LA10_1 < 2974 || LA10_1 > 2975)
                && (LA10_1 < 2979 || LA10_1 > 2980) && (LA10_1 < 2984 || LA10_1 > 2986) && (LA10_1 < 2990 || LA10_1 > 2997)
                && (LA10_1 < 2999 || LA10_1 > 3001) && (LA10_1 < 3077 || LA10_1 > 3084) && (LA10_1 < 3086 || LA10_1 > 3088)
                && (LA10_1 < 3090 || LA10_1 > 3112) && (LA10_1 < 3114 || LA10_1 > 3123) && (LA10_1 < 3125 || LA10_1 > 3129)
                && (LA10_1 < 3168 || LA10_1 > 3169) && (LA10_1 < 3205 || LA10_1 > 3212) && (LA10_1 < 3214 || LA10_1 > 3216)
                && (LA10_1 < 3218 || LA10_1 > 3240) && (LA10_1 < 3242 || LA10_1 > 3251) && (LA10_1 < 3253 || LA10_1 > 3257) && LA10_1 != 3294
                && (LA10_1 < 3296 || LA10_1 > 3297) && (LA10_1 < 3333 || LA10_1 > 3340) && (LA10_1 < 3342 || LA10_1 > 3344)
                && (LA10_1 < 3346 || LA10_1 > 3368) && (LA10_1 < 3370 || LA10_1 > 3385) && (LA10_1 < 3424 || LA10_1 > 3425)
                && (LA10_1 < 3585 || LA10_1 > 3630) && LA10_1 != 3632 && (LA10_1 < 3634 || LA10_1 > 3635) && (LA10_1 < 3648 || LA10_1 > 3653)
                && (LA10_1 < 3713 || LA10_1 > 3714) && LA10_1 != 3716 && (LA10_1 < 3719 || LA10_1 > 3720) && LA10_1 != 3722 && LA10_1 != 3725
                && (LA10_1 < 3732 || LA10_1 > 3735) && (LA10_1 < 3737 || LA10_1 > 3743) && (LA10_1 < 3745 || LA10_1 > 3747) && LA10_1 != 3749
                && LA10_1 != 3751 && (LA10_1 < 3754 || LA10_1 > 3755) && (LA10_1 < 3757 || LA10_1 > 3758) && LA10_1 != 3760
                && (LA10_1 < 3762 || LA10_1 > 3763) && LA10_1 != 3773 && (LA10_1 < 3776 || LA10_1 > 3780) && (LA10_1 < 3904 || LA10_1 > 3911)
                && (LA10_1 < 3913 || LA10_1 > 3945) && (LA10_1 < 4256 || LA10_1 > 4293) && (LA10_1 < 4304 || LA10_1 > 4342) && LA10_1 != 4352
                && (LA10_1 < 4354 || LA10_1 > 4355) && (LA10_1 < 4357 || LA10_1 > 4359) && LA10_1 != 4361 && (LA10_1 < 4363 || LA10_1 > 4364)
                && (LA10_1 < 4366 || LA10_1 > 4370) && LA10_1 != 4412 && LA10_1 != 4414 && LA10_1 != 4416 && LA10_1 != 4428 && LA10_1 != 4430
                && LA10_1 != 4432 && (LA10_1 < 4436 || LA10_1 > 4437) && LA10_1 != 4441 && (LA10_1 < 4447 || LA10_1 > 4449) && LA10_1 != 4451
                && LA10_1 != 4453 && LA10_1 != 4455 && LA10_1 != 4457 && (LA10_1 < 4461 || LA10_1 > 4462) && (LA10_1 < 4466 || LA10_1 > 4467)
                && LA10_1 != 4469 && LA10_1 != 4510 && LA10_1 != 4520 && LA10_1 != 4523 && (LA10_1 < 4526 || LA10_1 > 4527)
                && (LA10_1 < 4535 || LA10_1 > 4536) && LA10_1 != 4538 && (LA10_1 < 4540 || LA10_1 > 4546) && LA10_1 != 4587 && LA10_1 != 4592
                && LA10_1 != 4601 && (LA10_1 < 7680 || LA10_1 > 7835) && (LA10_1 < 7840 || LA10_1 > 7929) && (LA10_1 < 7936 || LA10_1 > 7957)
                && (LA10_1 < 7960 || LA10_1 > 7965) && (LA10_1 < 7968 || LA10_1 > 8005) && (LA10_1 < 8008 || LA10_1 > 8013)
                && (LA10_1 < 8016 || LA10_1 > 8023) && LA10_1 != 8025 && LA10_1 != 8027 && LA10_1 != 8029 && (LA10_1 < 8031 || LA10_1 > 8061)
                && (LA10_1 < 8064 || LA10_1 > 8116) && (LA10_1 < 8118 || LA10_1 > 8124) && LA10_1 != 8126 && (LA10_1 < 8130 || LA10_1 > 8132)
                && (LA10_1 < 8134 || LA10_1 > 8140) && (LA10_1 < 8144 || LA10_1 > 8147) && (LA10_1 < 8150 || LA10_1 > 8155)
                && (LA10_1 < 8160 || LA10_1 > 8172) && (LA10_1 < 8178 || LA10_1 > 8180) && (LA10_1 < 8182 || LA10_1 > 8188) && LA10_1 != 8486
                && (LA10_1 < 8490 || LA10_1 > 8491) && LA10_1 != 8494 && (LA10_1 < 8576 || LA10_1 > 8578) && LA10_1 != 12295
                && (LA10_1 < 12321 || LA10_1 > 12329) && (LA10_1 < 12353 || LA10_1 > 12436) && (LA10_1 < 12449 || LA10_1 > 12538)
                && (LA10_1 < 12549 || LA10_1 > 12588) && (LA10_1 < 19968 || LA10_1 > 40869) && (LA10_1 < 44032 || LA10_1 > 55203)
                || isXPath()) {
            alt10=2;
        }
        else {
            alt10=1;
        }

        switch (alt10) {
        case 1 :
            {
            if (isXPath()) {
                if (state.backtracking>0) {state.failed=true; return ;}
                throw new FailedPredicateException(input, "Ref", " !isXPath() ");
            }
            if (input.LA(1) != '&') {
                if (state.backtracking>0) {state.failed=true; return ;}
                throw new NoViableAltException("", 9, 0, input);
            }
            int alt9;
            int LA9_1 = input.LA(2);
            if (LA9_1 == '#') {
                alt9=1;
            }
            else {
                if ((LA9_1 < 65 || LA9_1 > 90) && LA9_1 != 95 && (LA9_1 < 97 || LA9_1 > 122) && (LA9_1 < 192 || LA9_1 > 214)
                        && (LA9_1 < 216 || LA9_1 > 246) && (LA9_1 < 248 || LA9_1 > 305) && (LA9_1 < 308 || LA9_1 > 318)
                        && (LA9_1 < 321 || LA9_1 > 328) && (LA9_1 < 330 || LA9_1 > 382) && (LA9_1 < 384 || LA9_1 > 451)
                        && (LA9_1 < 461 || LA9_1 > 496) && (LA9_1 < 500 || LA9_1 > 501) && (LA9_1 < 506 || LA9_1 > 535)
                        && (LA9_1 < 592 || LA9_1 > 680) && (LA9_1 < 699 || LA9_1 > 705) && LA9_1 != 902
                        && (LA9_1 < 904 || LA9_1 > 906) && LA9_1 != 908 && (LA9_1 < 910 || LA9_1 > 929)
                        && (LA9_1 < 931 || LA9_1 > 974) && (LA9_1 < 976 || LA9_1 > 982) && LA9_1 != 986 && LA9_1 != 988
                        && LA9_1 != 990 && LA9_1 != 992 && (LA9_1 < 994 || LA9_1 > 1011) && (LA9_1 < 1025 || LA9_1 > 1036)
                        && (LA9_1 < 1038 || LA9_1 > 1103) && (LA9_1 < 1105 || LA9_1 > 1116)
                        && (LA9_1 < 1118 || LA9_1 > 1153) && (LA9_1 < 1168 || LA9_1 > 1220)
                        && (LA9_1 < 1223 || LA9_1 > 1224) && (LA9_1 < 1227 || LA9_1 > 1228)
                        && (LA9_1 < 1232 || LA9_1 > 1259) && (LA9_1 < 1262 || LA9_1 > 1269)
                        && (LA9_1 < 1272 || LA9_1 > 1273) && (LA9_1 < 1329 || LA9_1 > 1366) && LA9_1 != 1369
                        && (LA9_1 < 1377 || LA9_1 > 1414) && (LA9_1 < 1488 || LA9_1 > 1514)
                        && (LA9_1 < 1520 || LA9_1 > 1522) && (LA9_1 < 1569 || LA9_1 > 1594)
                        && (LA9_1 < 1601 || LA9_1 > 1610) && (LA9_1 < 1649 || LA9_1 > 1719)
                        && (LA9_1 < 1722 || LA9_1 > 1726) && (LA9_1 < 1728 || LA9_1 > 1742)
                        && (LA9_1 < 1744 || LA9_1 > 1747) && LA9_1 != 1749 && (LA9_1 < 1765 || LA9_1 > 1766)
                        && (LA9_1 < 2309 || LA9_1 > 2361) && LA9_1 != 2365 && (LA9_1 < 2392 || LA9_1 > 2401)
                        && (LA9_1 < 2437 || LA9_1 > 2444) && (LA9_1 < 2447 || LA9_1 > 2448)
                        && (LA9_1 < 2451 || LA9_1 > 2472) && (LA9_1 < 2474 || LA9_1 > 2480) && LA9_1 != 2482
                        && (LA9_1 < 2486 || LA9_1 > 2489) && (LA9_1 < 2524 || LA9_1 > 2525)
                        && (LA9_1 < 2527 || LA9_1 > 2529) && (LA9_1 < 2544 || LA9_1 > 2545)
                        && (LA9_1 < 2565 || LA9_1 > 2570) && (LA9_1 < 2575 || LA9_1 > 2576)
                        && (LA9_1 < 2579 || LA9_1 > 2600) && (LA9_1 < 2602 || LA9_1 > 2608)
                        && (LA9_1 < 2610 || LA9_1 > 2611) && (LA9_1 < 2613 || LA9_1 > 2614)
                        && (LA9_1 < 2616 || LA9_1 > 2617) && (LA9_1 < 2649 || LA9_1 > 2652) && LA9_1 != 2654
                        && (LA9_1 < 2674 || LA9_1 > 2676) && (LA9_1 < 2693 || LA9_1 > 2699) && LA9_1 != 2701
                        && (LA9_1 < 2703 || LA9_1 > 2705) && (LA9_1 < 2707 || LA9_1 > 2728)
                        && (LA9_1 < 2730 || LA9_1 > 2736) && (LA9_1 < 2738 || LA9_1 > 2739)
                        && (LA9_1 < 2741 || LA9_1 > 2745) && LA9_1 != 2749 && LA9_1 != 2784
                        && (LA9_1 < 2821 || LA9_1 > 2828) && (LA9_1 < 2831 || LA9_1 > 2832)
                        && (LA9_1 < 2835 || LA9_1 > 2856) && (LA9_1 < 2858 || LA9_1 > 2864)
                        && (LA9_1 < 2866 || LA9_1 > 2867) && (LA9_1 < 2870 || LA9_1 > 2873) && LA9_1 != 2877
                        && (LA9_1 < 2908 || LA9_1 > 2909) && (LA9_1 < 2911 || LA9_1 > 2913)
                        && (LA9_1 < 2949 || LA9_1 > 2954) && (LA9_1 < 2958 || LA9_1 > 2960)
                        && (LA9_1 < 2962 || LA9_1 > 2965) && (LA9_1 < 2969 || LA9_1 > 2970) && LA9_1 != 2972
                        && (LA9_1 < 2974 || LA9_1 > 2975) && (LA9_1 < 2979 || LA9_1 > 2980)
                        && (LA9_1 < 2984 || LA9_1 > 2986) && (LA9_1 < 2990 || LA9_1 > 2997)
                        && (LA9_1 < 2999 || LA9_1 > 3001) && (LA9_1 < 3077 || LA9_1 > 3084)
                        && (LA9_1 < 3086 || LA9_1 > 3088) && (LA9_1 < 3090 || LA9_1 > 3112)
                        && (LA9_1 < 3114 || LA9_1 > 3123) && (LA9_1 < 3125 || LA9_1 > 3129)
                        && (LA9_1 < 3168 || LA9_1 > 3169) && (LA9_1 < 3205 || LA9_1 > 3212)
                        && (LA9_1 < 3214 || LA9_1 > 3216) && (LA9_1 < 3218 || LA9_1 > 3240)
                        && (LA9_1 < 3242 || LA9_1 > 3251) && (LA9_1 < 3253 || LA9_1 > 3257) && LA9_1 != 3294
                        && (LA9_1 < 3296 || LA9_1 > 3297) && (LA9_1 < 3333 || LA9_1 > 3340)
                        && (LA9_1 < 3342 || LA9_1 > 3344) && (LA9_1 < 3346 || LA9_1 > 3368)
                        && (LA9_1 < 3370 || LA9_1 > 3385) && (LA9_1 < 3424 || LA9_1 > 3425)
                        && (LA9_1 < 3585 || LA9_1 > 3630) && LA9_1 != 3632 && (LA9_1 < 3634 || LA9_1 > 3635)
                        && (LA9_1 < 3648 || LA9_1 > 3653) && (LA9_1 < 3713 || LA9_1 > 3714) && LA9_1 != 3716
                        && (LA9_1 < 3719 || LA9_1 > 3720) && LA9_1 != 3722 && LA9_1 != 3725
                        && (LA9_1 < 3732 || LA9_1 > 3735) && (LA9_1 < 3737 || LA9_1 > 3743)
                        && (LA9_1 < 3745 || LA9_1 > 3747) && LA9_1 != 3749 && LA9_1 != 3751
                        && (LA9_1 < 3754 || LA9_1 > 3755) && (LA9_1 < 3757 || LA9_1 > 3758) && LA9_1 != 3760
                        && (LA9_1 < 3762 || LA9_1 > 3763) && LA9_1 != 3773 && (LA9_1 < 3776 || LA9_1 > 3780)
                        && (LA9_1 < 3904 || LA9_1 > 3911) && (LA9_1 < 3913 || LA9_1 > 3945)
                        && (LA9_1 < 4256 || LA9_1 > 4293) && (LA9_1 < 4304 || LA9_1 > 4342) && LA9_1 != 4352
                        && (LA9_1 < 4354 || LA9_1 > 4355) && (LA9_1 < 4357 || LA9_1 > 4359) && LA9_1 != 4361
                        && (LA9_1 < 4363 || LA9_1 > 4364) && (LA9_1 < 4366 || LA9_1 > 4370) && LA9_1 != 4412
                        && LA9_1 != 4414 && LA9_1 != 4416 && LA9_1 != 4428 && LA9_1 != 4430 && LA9_1 != 4432
                        && (LA9_1 < 4436 || LA9_1 > 4437) && LA9_1 != 4441 && (LA9_1 < 4447 || LA9_1 > 4449)
                        && LA9_1 != 4451 && LA9_1 != 4453 && LA9_1 != 4455 && LA9_1 != 4457
                        && (LA9_1 < 4461 || LA9_1 > 4462) && (LA9_1 < 4466 || LA9_1 > 4467) && LA9_1 != 4469
                        && LA9_1 != 4510 && LA9_1 != 4520 && LA9_1 != 4523 && (LA9_1 < 4526 || LA9_1 > 4527)
                        && (LA9_1 < 4535 || LA9_1 > 4536) && LA9_1 != 4538 && (LA9_1 < 4540 || LA9_1 > 4546)
                        && LA9_1 != 4587 && LA9_1 != 4592 && LA9_1 != 4601 && (LA9_1 < 7680 || LA9_1 > 7835)
                        && (LA9_1 < 7840 || LA9_1 > 7929) && (LA9_1 < 7936 || LA9_1 > 7957)
                        && (LA9_1 < 7960 || LA9_1 > 7965) && (LA9_1 < 7968 || LA9_1 > 8005)
                        && (LA9_1 < 8008 || LA9_1 > 8013) && (LA9_1 < 8016 || LA9_1 > 8023) && LA9_1 != 8025
                        && LA9_1 != 8027 && LA9_1 != 8029 && (LA9_1 < 8031 || LA9_1 > 8061)
                        && (LA9_1 < 8064 || LA9_1 > 8116) && (LA9_1 < 8118 || LA9_1 > 8124) && LA9_1 != 8126
                        && (LA9_1 < 8130 || LA9_1 > 8132) && (LA9_1 < 8134 || LA9_1 > 8140)
                        && (LA9_1 < 8144 || LA9_1 > 8147) && (LA9_1 < 8150 || LA9_1 > 8155)
                        && (LA9_1 < 8160 || LA9_1 > 8172) && (LA9_1 < 8178 || LA9_1 > 8180)
                        && (LA9_1 < 8182 || LA9_1 > 8188) && LA9_1 != 8486 && (LA9_1 < 8490 || LA9_1 > 8491)
                        && LA9_1 != 8494 && (LA9_1 < 8576 || LA9_1 > 8578) && LA9_1 != 12295
                        && (LA9_1 < 12321 || LA9_1 > 12329) && (LA9_1 < 12353 || LA9_1 > 12436)
                        && (LA9_1 < 12449 || LA9_1 > 12538) && (LA9_1 < 12549 || LA9_1 > 12588)
                        && (LA9_1 < 19968 || LA9_1 > 40869) && (LA9_1 < 44032 || LA9_1 > 55203)) {
                    if (state.backtracking>0) {state.failed=true; return ;}
                    throw new NoViableAltException("", 9, 1, input);
                }
                alt9=2;
            }

            switch (alt9) {
            case 1 :
                mCharRef(); if (state.failed) return ;
                break;
            case 2 :
                mEntityRef(); if (state.failed) return ;
                break;
            }

            if ( state.backtracking==0 ) {
                builder.append(getText());
            }
            }
            break;

        case 2 :
            if (!isXPath()) {
                if (state.backtracking>0) {state.failed=true; return ;}
                throw new FailedPredicateException(input, "Ref", " isXPath() ");
            }
            match('&'); if (state.failed) return ;

            if ( state.backtracking==0 ) {
                builder.append('&');
            }
            break;
        }
    }
    // $ANTLR end "Ref"

    // $ANTLR start "StringLiteralTest"
    public final void mStringLiteralTest() throws RecognitionException {
        StringBuilder builder = new StringBuilder();
        int alt13;
        int LA13_0 = input.LA(1);
        if (LA13_0 == '\'') {
            alt13=1;
        }
        else {
            if (LA13_0 != '\"') {
                if (state.backtracking>0) {state.failed=true; return ;}
                throw new NoViableAltException("", 13, 0, input);
            }
            alt13=2;
        }

        switch (alt13) {
        case 1 :
            match('\''); if (state.failed) return ;

            loop11:
            while (true) {
                int alt11=4;
                int LA11_0 = input.LA(1);
                if (LA11_0 == '\'') {
                    if (input.LA(2) == '\'') {
                        alt11=2;
                    }
                }
                else if (LA11_0 == '&' && (!isXPath() || isXPath())) {
                    alt11=1;
                }
                else if ((LA11_0 >= 0 && LA11_0 <= 37) || (LA11_0 >= 40 && LA11_0 <= 65535)) {
                    alt11=3;
                }

                switch (alt11) {
                case 1 :
                    mRef(builder); if (state.failed) return ;
                    break;
                case 2 :
                    mEscapeApos(); if (state.failed) return ;
                    if ( state.backtracking==0 ) {builder.append("\'");}
                    break;
                case 3 :
                    {
                    int c = input.LA(1);
                    if ((input.LA(1) >= 0 && input.LA(1) <= 37) || (input.LA(1) >= 40 && input.LA(1) <= 65535)) {
                        input.consume();
                        state.failed=false;
                        if ( state.backtracking==0 ) {builder.appendCodePoint(c);}
                    }
                    else {
                        if (state.backtracking>0) {state.failed=true; return ;}
                        MismatchedSetException mse = new MismatchedSetException(null,input);
                        recover(mse);
                        throw mse;
                    }
                    }
                    break;
                default :
                    break loop11;
                }
            }

            match('\''); if (state.failed) return ;
            break;

        case 2 :
            match('\"'); if (state.failed) return ;

            loop12:
            while (true) {
                int alt12=4;
                int LA12_0 = input.LA(1);
                if (LA12_0 == '\"') {
                    if (input.LA(2) == '\"') {
                        alt12=2;
                    }
                }
                else if (LA12_0 == '&' && (!isXPath() || isXPath())) {
                    alt12=1;
                }
                else if ((LA12_0 >= 0 && LA12_0 <= 33) || (LA12_0 >= 35 && LA12_0 <= 37) || (LA12_0 >= 39 && LA12_0 <= 65535)) {
                    alt12=3;
                }

                switch (alt12) {
                case 1 :
                    mRef(builder); if (state.failed) return ;
                    break;
                case 2 :
                    mEscapeQuot(); if (state.failed) return ;
                    if ( state.backtracking==0 ) {builder.append("\"");}
                    break;
                case 3 :
                    {
                    int c = input.LA(1);
                    if ((input.LA(1) >= 0 && input.LA(1) <= 33) || (input.LA(1) >= 35 && input.LA(1) <= 37) || (input.LA(1) >= 39 && input.LA(1) <= 65535)) {
                        input.consume();
                        state.failed=false;
                        if ( state.backtracking==0 ) {builder.appendCodePoint(c);}
                    }
                    else {
                        if (state.backtracking>0) {state.failed=true; return ;}
                        MismatchedSetException mse = new MismatchedSetException(null,input);
                        recover(mse);
                        throw mse;
                    }
                    }
                    break;
                default :
                    break loop12;
                }
            }

            match('\"'); if (state.failed) return ;
            break;
        }

        if ( state.backtracking==0 ) {
            setText(builder.toString());
        }
    }
    // $ANTLR end "StringLiteralTest"

    // $ANTLR start "EntityRef"
    public final void mEntityRef() throws RecognitionException {
        int line = getLine();
        int charPos = getCharPositionInLine() + 1;

        match('&'); if (state.failed) return ;

        int nameStart = getCharIndex();
        mNCName(); if (state.failed) return ;
        XQueryToken name = new XQueryToken(input, 0, 0, nameStart, getCharIndex() - 1);

        match(';'); if (state.failed) return ;

        if ( state.backtracking==0 ) {
            String s = name != null ? name.getText() : null;
            if (s.equals("amp")) {
                setText("&");
            } else if (s.equals("apos")) {
                setText("'");
            } else if (s.equals("gt")) {
                setText(">");
            } else if (s.equals("lt")) {
                setText("<");
            } else if (s.equals("quot")) {
                setText("\"");
            } else {
                XQuerySourceLocation loc = createLocation(line, charPos);
                XQueryException exc = XQueryStaticException.INVAL_EXPR.create(loc, new Object[]{s});
                sharedState.getRecoveryState().reportError(exc);
            }
        }
    }
    // $ANTLR end "EntityRef"

    // $ANTLR start "CharRef"
    public final void mCharRef() throws RecognitionException {
        XQueryToken decimal = null;
        XQueryToken hex = null;
        int value = 0;
        int line = getLine();
        int charPos = getCharPositionInLine() + 1;
        boolean valid = true;

        match("&#"); if (state.failed) return ;

        int alt14;
        int LA14_0 = input.LA(1);
        if (LA14_0 >= '0' && LA14_0 <= '9') {
            alt14=1;
        }
        else {
            if (LA14_0 != 'x') {
                if (state.backtracking>0) {state.failed=true; return ;}
                throw new NoViableAltException("", 14, 0, input);
            }
            alt14=2;
        }

        switch (alt14) {
        case 1 :
            {
            int start = getCharIndex();
            mDigits(); if (state.failed) return ;
            decimal = new XQueryToken(input, 0, 0, start, getCharIndex() - 1);
            if ( state.backtracking==0 ) {
                try {
                    value = Integer.parseInt(decimal.getText());
                } catch (NumberFormatException e) {
                    valid = false;
                }
            }
            }
            break;
        case 2 :
            {
            match('x'); if (state.failed) return ;
            int start = getCharIndex();
            mHexDigits(); if (state.failed) return ;
            hex = new XQueryToken(input, 0, 0, start, getCharIndex() - 1);
            if ( state.backtracking==0 ) {
                try {
                    value = Integer.parseInt(hex.getText(), 16);
                } catch (NumberFormatException e) {
                    valid = false;
                }
            }
            }
            break;
        }

        match(';'); if (state.failed) return ;

        if ( state.backtracking==0 ) {
            // only characters allowed by XML 1.0
            if (valid && (value == 9 || value == 10 || value == 13 || value >= 32 && value <= 55295
                    || value >= 57344 && value <= 65533 || value >= 65536 && value <= 1114111)) {
                setText(new String(Character.toChars(value)));
            } else {
                XQuerySourceLocation loc = createLocation(line, charPos);
                String s = hex == null ? decimal.getText() : hex.getText();
                XQueryException exc = XQueryStaticException.BAD_CHARACTER_REFERENCE.create(loc, new Object[]{s});
                sharedState.getRecoveryState().reportError(exc);
            }
        }
    }
    // $ANTLR end "CharRef"

    // $ANTLR start "DoubleLiteral"
    public final void mDoubleLiteral() throws RecognitionException {
        int alt17;
        int LA17_0 = input.LA(1);
        if (LA17_0 == '.') {
            alt17=1;
        }
        else {
            if (LA17_0 < '0' || LA17_0 > '9') {
                if (state.backtracking>0) {state.failed=true; return ;}
                throw new NoViableAltException("", 17, 0, input);
            }
            alt17=2;
        }

        switch (alt17) {
        case 1 :
            match('.'); if (state.failed) return ;
            mDigits(); if (state.failed) return ;
            break;
        case 2 :
            {
            mDigits(); if (state.failed) return ;

            int alt16=2;
            if (input.LA(1) == '.') {
                alt16=1;
            }
            switch (alt16) {
            case 1 :
                {
                match('.'); if (state.failed) return ;

                int alt15=2;
                int LA15_0 = input.LA(1);
                if (LA15_0 >= '0' && LA15_0 <= '9') {
                    alt15=1;
                }
                switch (alt15) {
                case 1 :
                    mDigits(); if (state.failed) return ;
                    break;
                }
                }
                break;
            }
            }
            break;
        }

        if (input.LA(1) == 'E' || input.LA(1) == 'e') {
            input.consume();
            state.failed=false;
        }
        else {
            if (state.backtracking>0) {state.failed=true; return ;}
            MismatchedSetException mse = new MismatchedSetException(null,input);
            recover(mse);
            throw mse;
        }

        int alt18=2;
        int LA18_0 = input.LA(1);
        if (LA18_0 == '+' || LA18_0 == '-') {
            alt18=1;
        }
        switch (alt18) {
        case 1 :
            if (input.LA(1) == '+' || input.LA(1) == '-') {
                input.consume();
                state.failed=false;
            }
            else {
                if (state.backtracking>0) {state.failed=true; return ;}
                MismatchedSetException mse = new MismatchedSetException(null,input);
                recover(mse);
                throw mse;
            }
            break;
        }

        mDigits(); if (state.failed) return ;
    }
    // $ANTLR end "DoubleLiteral"

    // $ANTLR start "DecimalLiteral"
    public final void mDecimalLiteral() throws RecognitionException {
        int alt20;
        int LA20_0 = input.LA(1);
        if (LA20_0 == '.') {
            alt20=1;
        }
        else {
            if (LA20_0 < '0' || LA20_0 > '9') {
                if (state.backtracking>0) {state.failed=true; return ;}
                throw new NoViableAltException("", 20, 0, input);
            }
            alt20=2;
        }

        switch (alt20) {
        case 1 :
            match('.'); if (state.failed) return ;
            mDigits(); if (state.failed) return ;
            break;
        case 2 :
            {
            mDigits(); if (state.failed) return ;
            match('.'); if (state.failed) return ;

            int alt19=2;
            int LA19_0 = input.LA(1);
            if (LA19_0 >= '0' && LA19_0 <= '9') {
                alt19=1;
            }
            switch (alt19) {
            case 1 :
                mDigits(); if (state.failed) return ;
                break;
            }
            }
            break;
        }
    }
    // $ANTLR end "DecimalLiteral"

    // $ANTLR start "CS1"
    public final void mCS1() throws RecognitionException {
        int alt21;
        int LA21_0 = input.LA(1);
        if (LA21_0 == '(') {
            alt21=1;
        }
        else {
            if ((LA21_0 < '\t' || LA21_0 > '\n') && LA21_0 != '\r' && LA21_0 != ' ') {
                if (state.backtracking>0) {state.failed=true; return ;}
                throw new NoViableAltException("", 21, 0, input);
            }
            alt21=2;
        }

        switch (alt21) {
        case 1 :
            mC(); if (state.failed) return ;
            break;
        case 2 :
            mS1(); if (state.failed) return ;
            break;
        }
    }
    // $ANTLR end "CS1"

    // $ANTLR start "EXPR_COMMENT"
    public final void mEXPR_COMMENT() throws RecognitionException {
        int _type = EXPR_COMMENT;
        int _channel = DEFAULT_TOKEN_CHANNEL;
        int line = getLine();
        int charPos = getCharPositionInLine() + 1;

        // S.XMLSTATES|S.ELEMENT_CONTENT|S.PRAGMACONTENTS
        if ( inState(1006829568) ) 
        {
          if (state.backtracking>0) {state.failed=true; return ;}
          throw new FailedPredicateException(input, "EXPR_COMMENT", " !inState(S.XMLSTATES|S.ELEMENT_CONTENT|S.PRAGMACONTENTS) ");
        }

        mC(); if (state.failed) return ;

        if ( state.backtracking==0 ) {
            /* we ignore comments here*/
          _channel=HIDDEN;

          // set flag that we have already seen a comment token
          lexerState.seenComment(true);  
          
          // check if we have a pragma
          String str = getText();
          
          // a pragma looks like this: (:: pragma name content ::),
          // we don't want "(::)" to be treated as pragma
          if (str.length() >= 6 && str.charAt(2) == ':'
              && str.charAt(str.length() - 3) == ':')
          {
            Matcher matcher = Pattern.compile("^\\(::\\s*(pragma|extension)\\s+(\\S+)\\s+((?s).*?)\\s*::\\)$")
                .matcher(str);
            
            try {
              if (matcher.find())
              {
                _type = PRAGMA;
                
                XQuerySourceLocation loc = createLocation(line, charPos);
                // 1 = pragma, 2 = extension
                sharedState.getPragmaListener().pragma(
                    matcher.group(1).equals("pragma") ? 1 : 2, 
                    matcher.group(2), matcher.group(3), loc);
                
              }
            } catch (XQueryException exc) {
              sharedState.getRecoveryState().reportError(exc);
            }
          }
        }

        state.type = _type;
        state.channel = _channel;
    }
    // $ANTLR end "EXPR_COMMENT"

    // $ANTLR start "WS"
    public final void mWS() throws RecognitionException {
        int _type = WS;
        int _channel = DEFAULT_TOKEN_CHANNEL;

        // S.ELEMENT_CONTENT|S.QUOT_ATTRIBUTE_CONTENT|S.APOS_ATTRIBUTE_CONTENT
        if ( inState(25296896) ) 
        {
          if (state.backtracking>0) {state.failed=true; return ;}
          throw new FailedPredicateException(input, "WS", " !inState(S.ELEMENT_CONTENT|S.QUOT_ATTRIBUTE_CONTENT|S.APOS_ATTRIBUTE_CONTENT) ");
        }

        int cnt22=0;
        loop22:
        do {
            int alt22=2;
            int LA22_0 = input.LA(1);

            if ( ((LA22_0 >= '\t' && LA22_0 <= '\n')||LA22_0=='\r'||LA22_0==' ') ) {
                alt22=1;
            }

            switch (alt22) {
            case 1 :
                mS1(); if (state.failed) return ;
                break;

            default :
                if ( cnt22 >= 1 ) break loop22;
                if (state.backtracking>0) {state.failed=true; return ;}
                    EarlyExitException eee =
                        new EarlyExitException(22, input);
                    throw eee;
            }
            cnt22++;
        } while (true);

        if ( state.backtracking==0 ) {                   
             if (lexerState.ignoreWhiteSpace())
                 _channel = HIDDEN;
           }

        state.type = _type;
        state.channel = _channel;
    }
    // $ANTLR end "WS"

    public void mTokens() throws RecognitionException {
        int alt23;
        int LA23_0 = input.LA(1);

        if ( LA23_0=='(' && !inState(1006829568) ) {
            alt23=1;
        }
        else {
            if ( ((LA23_0 < '\t' || LA23_0 > '\n') && LA23_0 != '\r' && LA23_0 != ' ') || inState(25296896) ) {
                if (state.backtracking>0) {state.failed=true; return;}
                NoViableAltException nvae =
                    new NoViableAltException("", 23, 0, input);

                throw nvae;
            }
            alt23=2;
        }
        switch (alt23) {
            case 1 :
                mEXPR_COMMENT(); if (state.failed) return ;
                break;
            case 2 :
                mWS(); if (state.failed) return ;
                break;
        }
    }

    // $ANTLR start synpred1_XQueryTokenTypes
    public final void synpred1_XQueryTokenTypes_fragment() throws RecognitionException {   
        // ':' followed by anything but '='
        match(':'); if (state.failed) return ;

        if ( (input.LA(1) >= '\u0000' && input.LA(1) <= '<')||(input.LA(1) >= '>' && input.LA(1) <= '\uFFFF') ) {
            input.consume();
            state.failed=false;
        }
        else {
            if (state.backtracking>0) {state.failed=true; return ;}
            MismatchedSetException mse = new MismatchedSetException(null,input);
            recover(mse);
            throw mse;
        }
    }
    // $ANTLR end synpred1_XQueryTokenTypes

    public final boolean synpred1_XQueryTokenTypes() {
        state.backtracking++;
        int start = input.mark();
        try {
            synpred1_XQueryTokenTypes_fragment();
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !state.failed;
        input.rewind(start);
        state.backtracking--;
        state.failed=false;
        return success;
    }


    protected DFA8 dfa8 = new DFA8(this);
    static final String DFA8_eotS =
        "\u0001\u001a\u0007\uffff\u0001\u001c\u0014\uffff";
    static final String DFA8_eofS =
        "\u001d\uffff";
    static final String DFA8_minS =
        "\u0001\t\u0007\uffff\u0001>\u0014\uffff";
    static final String DFA8_maxS =
        "\u0001}\u0007\uffff\u0001>\u0014\uffff";
    static final String DFA8_acceptS =
        "\u0001\uffff\u0001\u0001\u0001\u0002\u0001\u0003\u0001\u0004\u0001\u0005\u0001\u0006\u0001\u0007\u0001\uffff\u0001\n\u0001\u000b\u0001\f\u0001\r\u0001\u000e\u0001\u000f\u0001\u0010\u0001\u0011\u0001\u0012\u0001\u0013\u0001\u0014\u0001\u0015\u0001\u0016\u0001\u0017\u0001\u0018\u0001\u0019\u0001\u001a\u0001\u001b\u0001\t\u0001\b";
    static final String DFA8_specialS =
        "\u001d\uffff}>";
    static final String[] DFA8_transitionS = {
            "\u0002\u0002\u0002\uffff\u0001\u0002\u0012\uffff\u0001\u0002\u0001\u0007\u0001\u0001\u0001\u0014\u0001\u0012\u0002\uffff\u0001\u0001\u0001\u000b\u0001\f\u0001\u0013\u0001\u0015\u0001\u0004\u0001\u0003\u0001\n\u0001\t\n\uffff\u0001\u0006\u0001\u0005\u0001\u0016\u0001\u0017\u0001\u0018\u0001\b\u0001\u0011\u001a\uffff\u0001\r\u0001\uffff\u0001\u000e\u001d\uffff\u0001\u000f\u0001\u0019\u0001\u0010",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "\u0001\u001b",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            ""
    };

    static final short[] DFA8_eot = DFA.unpackEncodedString(DFA8_eotS);
    static final short[] DFA8_eof = DFA.unpackEncodedString(DFA8_eofS);
    static final char[] DFA8_min = DFA.unpackEncodedStringToUnsignedChars(DFA8_minS);
    static final char[] DFA8_max = DFA.unpackEncodedStringToUnsignedChars(DFA8_maxS);
    static final short[] DFA8_accept = DFA.unpackEncodedString(DFA8_acceptS);
    static final short[] DFA8_special = DFA.unpackEncodedString(DFA8_specialS);
    static final short[][] DFA8_transition;

    static {
        int numStates = DFA8_transitionS.length;
        DFA8_transition = new short[numStates][];
        for (int i=0; i<numStates; i++) {
            DFA8_transition[i] = DFA.unpackEncodedString(DFA8_transitionS[i]);
        }
    }

    class DFA8 extends DFA {

        public DFA8(BaseRecognizer recognizer) {
            this.recognizer = recognizer;
            this.decisionNumber = 8;
            this.eot = DFA8_eot;
            this.eof = DFA8_eof;
            this.min = DFA8_min;
            this.max = DFA8_max;
            this.accept = DFA8_accept;
            this.special = DFA8_special;
            this.transition = DFA8_transition;
        }
        public String getDescription() {
            return "425:10: fragment Del : ( StringLiteralTest | S1 | '-' | ',' | ';' | ':' | '!=' | '?' | '?>' | '/' | '.' | '(' | ')' | '[' | ']' | '{' | '}' | '@' | '$' | '*' | '#)' | '+' | '<' | '=' | '>' | '|' | ({...}? ( 'hack' )? ) );";
        }
    }
}
