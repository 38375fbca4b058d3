package oracle.xml.xquery.compiler.parser;

import org.antlr.runtime.BaseRecognizer;
import org.antlr.runtime.CharStream;
import org.antlr.runtime.DFA;
import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.FailedPredicateException;
import org.antlr.runtime.IntStream;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;

public class XQueryLexerElementContentState extends XQueryLexerBase {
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

    public XQueryLexerElementContentState() {
    }

    public XQueryLexerElementContentState(CharStream charStream) {
        this(charStream, new RecognizerSharedState());
    }

    public XQueryLexerElementContentState(CharStream charStream, RecognizerSharedState recognizerSharedState) {
        super(charStream, recognizerSharedState);
        this.gXQueryTokenTypes = new XQueryLexerElementContentState_XQueryTokenTypes(charStream, recognizerSharedState, this);
    }

    public String getGrammarFileName() {
        return "/ade/aime_xdk_899749/oracle/xdk/src/java/xquery/src/oracle/xml/xquery/compiler/parser/XQueryLexerElementContentState.g";
    }

    public final void mCHAR() throws RecognitionException {
        byte alt;
        int tokenType = 34;
        int channel = 0;
        int la1 = this.input.LA(1);
        if ((la1 < 9 || la1 > 10) && la1 != 13 && ((la1 < 32 || la1 > 33) && (la1 < 35 || la1 > 37))) {
            if (la1 >= 40 && la1 <= 59) {
                alt = 1;
            } else if (la1 >= 61 && la1 <= 122) {
                alt = 1;
            } else if (la1 == 124) {
                alt = 1;
            } else if (la1 >= 126 && la1 <= 55295) {
                alt = 1;
            } else if (la1 >= 57344 && la1 <= 65533) {
                alt = 1;
            } else if (la1 == 39) {
                alt = 2;
            } else if (la1 == 34) {
                alt = 3;
            } else if (la1 == 123) {
                alt = 4;
            } else {
                if (la1 != 125) {
                    if (this.state.backtracking > 0) {
                        this.state.failed = true;
                        return;
                    }
                    NoViableAltException noViableAltException = new NoViableAltException("", 1, 0, this.input);
                    throw noViableAltException;
                }
                alt = 5;
            }
        } else {
            alt = 1;
        }
        if (alt != 1) {
            if (alt == 2) {
                match(39);
                if (this.state.failed) {
                    return;
                }
            } else if (alt == 3) {
                match(34);
                if (this.state.failed) {
                    return;
                }
            } else if (alt == 4) {
                match("{{");
                if (this.state.failed) {
                    return;
                }
                if (this.state.backtracking == 0) {
                    setText("{");
                }
            } else if (alt == 5) {
                match("}}");
                if (this.state.failed) {
                    return;
                }
                if (this.state.backtracking == 0) {
                    setText("}");
                }
            }
        } else {
            this.gXQueryTokenTypes.mContentChar();
            if (this.state.failed) {
                return;
            }
        }
        this.state.type = tokenType;
        this.state.channel = channel;
    }

    public final void mCHAR_REF() throws RecognitionException {
        int tokenType = 37;
        int channel = 0;
        this.gXQueryTokenTypes.mCharRef();
        if (this.state.failed) {
            return;
        }
        this.state.type = tokenType;
        this.state.channel = channel;
    }

    public final void mPREDEFINED_ENTITY_REF() throws RecognitionException {
        int tokenType = 384;
        int channel = 0;
        this.gXQueryTokenTypes.mEntityRef();
        if (this.state.failed) {
            return;
        }
        if (this.state.backtracking == 0) {
            tokenType = 34;
        }
        this.state.type = tokenType;
        this.state.channel = channel;
    }

    public final void mLBRACE() throws RecognitionException {
        int tokenType = 106;
        int channel = 0;
        match(123);
        if (this.state.failed) {
            return;
        }
        if (this.state.backtracking == 0) {
            pushState();
            switchState(1);
            this.lexerState.incBraceDepth();
        }
        this.state.type = tokenType;
        this.state.channel = channel;
    }

    public final void mXML_EMPTY_ELEMENT_END() throws RecognitionException {
        int tokenType = XML_EMPTY_ELEMENT_END;
        int channel = 0;
        match("/>");
        if (this.state.failed) {
            return;
        }
        this.state.type = tokenType;
        this.state.channel = channel;
    }

    public final void mLeftAngle() throws RecognitionException {
        int tokenType = 383;
        int channel = 0;
        match(60);
        if (this.state.failed) {
            return;
        }
        byte alt = 5;
        int la1 = this.input.LA(1);
        if (la1 != 33) {
            if (la1 != 47) {
                if (la1 == 63) {
                    alt = 4;
                }
            } else {
                alt = 1;
            }
        } else {
            int la2 = this.input.LA(2);
            if (la2 == 45) {
                alt = 3;
            } else if (la2 == 91) {
                alt = 2;
            } else {
                if (this.state.backtracking > 0) {
                    this.state.failed = true;
                    return;
                }
                NoViableAltException noViableAltException = new NoViableAltException("", 8, 2, this.input);
                throw noViableAltException;
            }
        }
        if (alt == 1) {
            match(47);
            if (this.state.failed) {
                return;
            }
            if (this.state.backtracking == 0) {
                switchState(268435456);
                tokenType = 207;
            }
        } else if (alt == 2) {
            match("![CDATA[");
            if (this.state.failed) {
                return;
            }
            while (true) {
                byte cdataAlt = 2;
                int next1 = this.input.LA(1);
                if (next1 == 93) {
                    int next2 = this.input.LA(2);
                    if (next2 == 93) {
                        int next3 = this.input.LA(3);
                        if (next3 == 62) {
                            cdataAlt = 2;
                        } else if (next3 >= 0 && next3 <= 61 || next3 >= 63 && next3 <= 65535) {
                            cdataAlt = 1;
                        }
                    } else if (next2 >= 0 && next2 <= 92 || next2 >= 94 && next2 <= 65535) {
                        cdataAlt = 1;
                    }
                } else if (next1 >= 0 && next1 <= 92 || next1 >= 94 && next1 <= 65535) {
                    cdataAlt = 1;
                }
                if (cdataAlt != 1) {
                    match("]]>");
                    if (this.state.failed) {
                        return;
                    }
                    if (this.state.backtracking == 0) {
                        tokenType = 212;
                    }
                    this.state.type = tokenType;
                    this.state.channel = channel;
                    return;
                }
                matchAny();
                if (this.state.failed) {
                    return;
                }
            }
        } else if (alt == 3) {
            match("!--");
            if (this.state.failed) {
                return;
            }
            while (true) {
                byte commentAlt = 3;
                int next1 = this.input.LA(1);
                if (next1 == 45) {
                    int next2 = this.input.LA(2);
                    if (next2 == 45) {
                        int next3 = this.input.LA(3);
                        if (next3 == 62) {
                            commentAlt = 3;
                        } else if (next3 == 45 && synpred1_XQueryLexerElementContentState()) {
                            commentAlt = 1;
                        } else if ((next3 >= 0 && next3 <= 44 || next3 >= 46 && next3 <= 61 || next3 >= 63 && next3 <= 65535)
                                && synpred1_XQueryLexerElementContentState()) {
                            commentAlt = 1;
                        }
                    } else if ((next2 >= 0 && next2 <= 44 || next2 >= 46 && next2 <= 65535)
                            && synpred1_XQueryLexerElementContentState()) {
                        commentAlt = 1;
                    }
                } else if (next1 >= 0 && next1 <= 44 || next1 >= 46 && next1 <= 65535) {
                    commentAlt = 2;
                }
                if (commentAlt == 1) {
                    match(45);
                    if (this.state.failed) {
                        return;
                    }
                } else if (commentAlt == 2) {
                    if ((this.input.LA(1) < 0 || this.input.LA(1) > 44) && (this.input.LA(1) < 46 || this.input.LA(1) > 65535)) {
                        if (this.state.backtracking > 0) {
                            this.state.failed = true;
                            return;
                        }
                        MismatchedSetException mismatchedSetException = new MismatchedSetException(null, this.input);
                        recover(mismatchedSetException);
                        throw mismatchedSetException;
                    }
                    this.input.consume();
                    this.state.failed = false;
                } else {
                    match("-->");
                    if (this.state.failed) {
                        return;
                    }
                    if (this.state.backtracking == 0) {
                        tokenType = 213;
                    }
                    this.state.type = tokenType;
                    this.state.channel = channel;
                    return;
                }
            }
        } else if (alt == 4) {
            match(63);
            if (this.state.failed) {
                return;
            }
            this.gXQueryTokenTypes.mNCName();
            if (this.state.failed) {
                return;
            }
            byte wsAlt = 2;
            int next1 = this.input.LA(1);
            if (next1 == 9 || next1 == 10 || next1 == 13 || next1 == 32) {
                wsAlt = 1;
            }
            if (wsAlt == 1) {
                int wsCount = 0;
                while (true) {
                    int wsNext = this.input.LA(1);
                    if (wsNext != 9 && wsNext != 10 && wsNext != 13 && wsNext != 32) {
                        break;
                    }
                    this.gXQueryTokenTypes.mS1();
                    if (this.state.failed) {
                        return;
                    }
                    wsCount++;
                }
                if (wsCount < 1) {
                    if (this.state.backtracking > 0) {
                        this.state.failed = true;
                        return;
                    }
                    EarlyExitException earlyExitException = new EarlyExitException(4, this.input);
                    throw earlyExitException;
                }
                // optional processing-instruction content after the whitespace
                byte contentAlt = 3;
                int contentNext = this.input.LA(1);
                if (contentNext == 63) {
                    if (this.input.LA(2) == 63 && this.input.LA(2) != 62) {
                        contentAlt = 1;
                    }
                } else if (contentNext >= 0 && contentNext <= 8 || contentNext >= 11 && contentNext <= 12
                        || contentNext >= 14 && contentNext <= 31 || contentNext >= 33 && contentNext <= 62
                        || contentNext >= 64 && contentNext <= 65535) {
                    contentAlt = 2;
                }
                if (contentAlt == 1) {
                    if (this.input.LA(2) == 62) {
                        if (this.state.backtracking > 0) {
                            this.state.failed = true;
                            return;
                        }
                        throw new FailedPredicateException(this.input, "LeftAngle", " input.LA(2)!= '>' ");
                    }
                    match(63);
                    if (this.state.failed) {
                        return;
                    }
                } else if (contentAlt == 2) {
                    if (!(this.input.LA(1) >= 0 && this.input.LA(1) <= 8
                            || this.input.LA(1) >= 11 && this.input.LA(1) <= 12
                            || this.input.LA(1) >= 14 && this.input.LA(1) <= 31
                            || this.input.LA(1) >= 33 && this.input.LA(1) <= 62
                            || this.input.LA(1) >= 64 && this.input.LA(1) <= 65535)) {
                        if (this.state.backtracking > 0) {
                            this.state.failed = true;
                            return;
                        }
                        MismatchedSetException mismatchedSetException = new MismatchedSetException(null, this.input);
                        recover(mismatchedSetException);
                        throw mismatchedSetException;
                    }
                    this.input.consume();
                    this.state.failed = false;
                    while (true) {
                        byte charsAlt = 3;
                        int char1 = this.input.LA(1);
                        if (char1 == 63) {
                            int char2 = this.input.LA(2);
                            if (char2 == 62) {
                                int char3 = this.input.LA(3);
                                if (char3 >= 0 && char3 <= 65535 && this.input.LA(2) != 62) {
                                    charsAlt = 1;
                                }
                            } else if ((char2 >= 0 && char2 <= 61 || char2 >= 63 && char2 <= 65535)
                                    && this.input.LA(2) != 62) {
                                charsAlt = 1;
                            }
                        } else if (char1 >= 0 && char1 <= 62 || char1 >= 64 && char1 <= 65535) {
                            charsAlt = 2;
                        }
                        if (charsAlt == 1) {
                            if (this.input.LA(2) == 62) {
                                if (this.state.backtracking > 0) {
                                    this.state.failed = true;
                                    return;
                                }
                                throw new FailedPredicateException(this.input, "LeftAngle", " input.LA(2)!= '>' ");
                            }
                            match(63);
                            if (this.state.failed) {
                                return;
                            }
                        } else if (charsAlt == 2) {
                            if ((this.input.LA(1) < 0 || this.input.LA(1) > 62) && (this.input.LA(1) < 64 || this.input.LA(1) > 65535)) {
                                if (this.state.backtracking > 0) {
                                    this.state.failed = true;
                                    return;
                                }
                                MismatchedSetException mismatchedSetException2 = new MismatchedSetException(null, this.input);
                                recover(mismatchedSetException2);
                                throw mismatchedSetException2;
                            }
                            this.input.consume();
                            this.state.failed = false;
                        } else {
                            break;
                        }
                    }
                }
            }
            match("?>");
            if (this.state.failed) {
                return;
            }
            if (this.state.backtracking == 0) {
                if (inState(1)) {
                    switchState(4);
                }
                tokenType = XML_PROCESSING_INSTRUCTION;
            }
        } else if (alt == 5) {
            if (this.state.backtracking == 0) {
                pushState();
                switchState(67108864);
                tokenType = XML_TAG_START;
            }
        }
        this.state.type = tokenType;
        this.state.channel = channel;
    }

    @Override // org.antlr.runtime.Lexer
    public void mTokens() throws RecognitionException {
        int alt = 7;
        switch (this.dfa9.predict(this.input)) {
            case 1:
                mCHAR();
                if (this.state.failed) {
                    return;
                }
                return;
            case 2:
                mCHAR_REF();
                if (this.state.failed) {
                    return;
                }
                return;
            case 3:
                mPREDEFINED_ENTITY_REF();
                if (this.state.failed) {
                    return;
                }
                return;
            case 4:
                mLBRACE();
                if (this.state.failed) {
                    return;
                }
                return;
            case 5:
                mXML_EMPTY_ELEMENT_END();
                if (this.state.failed) {
                    return;
                }
                return;
            case 6:
                mLeftAngle();
                if (this.state.failed) {
                    return;
                }
                return;
            case 7:
                this.gXQueryTokenTypes.mTokens();
                if (this.state.failed) {
                    return;
                }
                return;
            default:
                return;
        }
    }

    public final void synpred1_XQueryLexerElementContentState_fragment() throws RecognitionException {
        match(45);
        if (this.state.failed) {
            return;
        }
        if ((this.input.LA(1) < 0 || this.input.LA(1) > 44) && (this.input.LA(1) < 46 || this.input.LA(1) > 65535)) {
            if (this.state.backtracking > 0) {
                this.state.failed = true;
                return;
            }
            MismatchedSetException mismatchedSetException = new MismatchedSetException(null, this.input);
            recover(mismatchedSetException);
            throw mismatchedSetException;
        }
        this.input.consume();
        this.state.failed = false;
    }

    public final boolean synpred1_XQueryLexerElementContentState() {
        this.state.backtracking++;
        int mark = this.input.mark();
        try {
            synpred1_XQueryLexerElementContentState_fragment();
        } catch (RecognitionException e) {
            System.err.println("impossible: " + e);
        }
        boolean success = !this.state.failed;
        this.input.rewind(mark);
        this.state.backtracking--;
        this.state.failed = false;
        return success;
    }

    protected DFA9 dfa9 = new DFA9(this);
    static final String DFA9_eotS = "\u0001\uffff\u0001\u0002\u0001\uffff\u0001\t\u0001\uffff\u0001\u0002\u0001\uffff\u0001\r\u0007\uffff";
    static final String DFA9_eofS = "\u000f\uffff";
    static final String DFA9_minS = "\u0001\t\u0001>\u0001\uffff\u0001{\u0001#\u0001:\u0001\uffff\u0001\t\u0005\uffff\u0001\0\u0001\uffff";
    static final String DFA9_maxS = "\u0001\ufffd\u0001>\u0001\uffff\u0001{\u0001\ud7a3\u0001:\u0001\uffff\u0001 \u0005\uffff\u0001\0\u0001\uffff";
    static final String DFA9_acceptS = "\u0002\uffff\u0001\u0001\u0003\uffff\u0001\u0006\u0001\uffff\u0001\u0005\u0001\u0004\u0001\u0002\u0001\u0003\u0001\u0007\u0001\uffff\u0001\u0007";
    static final String DFA9_specialS = "\u0005\uffff\u0001\u0002\u0001\uffff\u0001\0\u0005\uffff\u0001\u0001\u0001\uffff}>";
    static final String[] DFA9_transitionS = {"\u0002\u0007\u0002\uffff\u0001\u0007\u0012\uffff\u0001\u0007\u0005\u0002\u0001\u0004\u0001\u0002\u0001\u0005\u0006\u0002\u0001\u0001\f\u0002\u0001\u0006>\u0002\u0001\u0003\ud784\u0002\u0800\uffff\u1ffe\u0002",
            "\u0001\b", "", "\u0001\u0002",
            "\u0001\n\u001d\uffff\u001a\u000b\u0004\uffff\u0001\u000b\u0001\uffff\u001a\u000bE\uffff\u0017\u000b\u0001\uffff\u001f\u000b\u0001\uffff:\u000b\u0002\uffff\u000b\u000b\u0002\uffff\b\u000b\u0001\uffff5\u000b\u0001\uffffD\u000b\t\uffff$\u000b\u0003\uffff\u0002\u000b\u0004\uffff\u001e\u000b8\uffffY\u000b\u0012\uffff\u0007\u000b\u00c4\uffff\u0001\u000b\u0001\uffff\u0003\u000b\u0001\uffff\u0001\u000b\u0001\uffff\u0014\u000b\u0001\uffff,\u000b\u0001\uffff\u0007\u000b\u0003\uffff\u0001\u000b\u0001\uffff\u0001\u000b\u0001\uffff\u0001\u000b\u0001\uffff\u0001\u000b\u0001\uffff\u0012\u000b\r\uffff\f\u000b\u0001\uffffB\u000b\u0001\uffff\f\u000b\u0001\uffff$\u000b\u000e\uffff5\u000b\u0002\uffff\u0002\u000b\u0002\uffff\u0002\u000b\u0003\uffff\u001c\u000b\u0002\uffff\b\u000b\u0002\uffff\u0002\u000b7\uffff&\u000b\u0002\uffff\u0001\u000b\u0007\uffff&\u000bI\uffff\u001b\u000b\u0005\uffff\u0003\u000b.\uffff\u001a\u000b\u0006\uffff\n\u000b&\uffffG\u000b\u0002\uffff\u0005\u000b\u0001\uffff\u000f\u000b\u0001\uffff\u0004\u000b\u0001\uffff\u0001\u000b\u000f\uffff\u0002\u000b\u021e\uffff5\u000b\u0003\uffff\u0001\u000b\u001a\uffff\n\u000b#\uffff\b\u000b\u0002\uffff\u0002\u000b\u0002\uffff\u0016\u000b\u0001\uffff\u0007\u000b\u0001\uffff\u0001\u000b\u0003\uffff\u0004\u000b\"\uffff\u0002\u000b\u0001\uffff\u0003\u000b\u000e\uffff\u0002\u000b\u0013\uffff\u0006\u000b\u0004\uffff\u0002\u000b\u0002\uffff\u0016\u000b\u0001\uffff\u0007\u000b\u0001\uffff\u0002\u000b\u0001\uffff\u0002\u000b\u0001\uffff\u0002\u000b\u001f\uffff\u0004\u000b\u0001\uffff\u0001\u000b\u0013\uffff\u0003\u000b\u0010\uffff\u0007\u000b\u0001\uffff\u0001\u000b\u0001\uffff\u0003\u000b\u0001\uffff\u0016\u000b\u0001\uffff\u0007\u000b\u0001\uffff\u0002\u000b\u0001\uffff\u0005\u000b\u0003\uffff\u0001\u000b\"\uffff\u0001\u000b$\uffff\b\u000b\u0002\uffff\u0002\u000b\u0002\uffff\u0016\u000b\u0001\uffff\u0007\u000b\u0001\uffff\u0002\u000b\u0002\uffff\u0004\u000b\u0003\uffff\u0001\u000b\u001e\uffff\u0002\u000b\u0001\uffff\u0003\u000b#\uffff\u0006\u000b\u0003\uffff\u0003\u000b\u0001\uffff\u0004\u000b\u0003\uffff\u0002\u000b\u0001\uffff\u0001\u000b\u0001\uffff\u0002\u000b\u0003\uffff\u0002\u000b\u0003\uffff\u0003\u000b\u0003\uffff\b\u000b\u0001\uffff\u0003\u000bK\uffff\b\u000b\u0001\uffff\u0003\u000b\u0001\uffff\u0017\u000b\u0001\uffff\n\u000b\u0001\uffff\u0005\u000b&\uffff\u0002\u000b#\uffff\b\u000b\u0001\uffff\u0003\u000b\u0001\uffff\u0017\u000b\u0001\uffff\n\u000b\u0001\uffff\u0005\u000b$\uffff\u0001\u000b\u0001\uffff\u0002\u000b#\uffff\b\u000b\u0001\uffff\u0003\u000b\u0001\uffff\u0017\u000b\u0001\uffff\u0010\u000b&\uffff\u0002\u000b\u009f\uffff.\u000b\u0001\uffff\u0001\u000b\u0001\uffff\u0002\u000b\f\uffff\u0006\u000b;\uffff\u0002\u000b\u0001\uffff\u0001\u000b\u0002\uffff\u0002\u000b\u0001\uffff\u0001\u000b\u0002\uffff\u0001\u000b\u0006\uffff\u0004\u000b\u0001\uffff\u0007\u000b\u0001\uffff\u0003\u000b\u0001\uffff\u0001\u000b\u0001\uffff\u0001\u000b\u0002\uffff\u0002\u000b\u0001\uffff\u0002\u000b\u0001\uffff\u0001\u000b\u0001\uffff\u0002\u000b\t\uffff\u0001\u000b\u0002\uffff\u0005\u000b{\uffff\b\u000b\u0001\uffff!\u000b\u0136\uffff&\u000b\n\uffff'\u000b\t\uffff\u0001\u000b\u0001\uffff\u0002\u000b\u0001\uffff\u0003\u000b\u0001\uffff\u0001\u000b\u0001\uffff\u0002\u000b\u0001\uffff\u0005\u000b)\uffff\u0001\u000b\u0001\uffff\u0001\u000b\u0001\uffff\u0001\u000b\u000b\uffff\u0001\u000b\u0001\uffff\u0001\u000b\u0001\uffff\u0001\u000b\u0003\uffff\u0002\u000b\u0003\uffff\u0001\u000b\u0005\uffff\u0003\u000b\u0001\uffff\u0001\u000b\u0001\uffff\u0001\u000b\u0001\uffff\u0001\u000b\u0001\uffff\u0001\u000b\u0003\uffff\u0002\u000b\u0003\uffff\u0002\u000b\u0001\uffff\u0001\u000b(\uffff\u0001\u000b\t\uffff\u0001\u000b\u0002\uffff\u0001\u000b\u0002\uffff\u0002\u000b\u0007\uffff\u0002\u000b\u0001\uffff\u0001\u000b\u0001\uffff\u0007\u000b(\uffff\u0001\u000b\u0004\uffff\u0001\u000b\b\uffff\u0001\u000b\u0c06\uffff\u009c\u000b\u0004\uffffZ\u000b\u0006\uffff\u0016\u000b\u0002\uffff\u0006\u000b\u0002\uffff&\u000b\u0002\uffff\u0006\u000b\u0002\uffff\b\u000b\u0001\uffff\u0001\u000b\u0001\uffff\u0001\u000b\u0001\uffff\u0001\u000b\u0001\uffff\u001f\u000b\u0002\uffff5\u000b\u0001\uffff\u0007\u000b\u0001\uffff\u0001\u000b\u0003\uffff\u0003\u000b\u0001\uffff\u0007\u000b\u0003\uffff\u0004\u000b\u0002\uffff\u0006\u000b\u0004\uffff\r\u000b\u0005\uffff\u0003\u000b\u0001\uffff\u0007\u000b\u0129\uffff\u0001\u000b\u0003\uffff\u0002\u000b\u0002\uffff\u0001\u000bQ\uffff\u0003\u000b\u0e84\uffff\u0001\u000b\u0019\uffff\t\u000b\u0017\uffffT\u000b\f\uffffZ\u000b\n\uffff(\u000b\u1cd3\uffff\u51a6\u000b\u0c5a\uffff\u2ba4\u000b",
            "\u0001\f", "", "\u0002\u000e\u0002\uffff\u0001\u000e\u0012\uffff\u0001\u000e", "", "", "", "", "",
            "\u0001\uffff", ""};
    static final short[] DFA9_eot = DFA.unpackEncodedString(DFA9_eotS);
    static final short[] DFA9_eof = DFA.unpackEncodedString(DFA9_eofS);
    static final char[] DFA9_min = DFA.unpackEncodedStringToUnsignedChars(DFA9_minS);
    static final char[] DFA9_max = DFA.unpackEncodedStringToUnsignedChars(DFA9_maxS);
    static final short[] DFA9_accept = DFA.unpackEncodedString(DFA9_acceptS);
    static final short[] DFA9_special = DFA.unpackEncodedString(DFA9_specialS);
    static final short[][] DFA9_transition;
    public XQueryLexerElementContentState_XQueryTokenTypes gXQueryTokenTypes;

    static {
        int length = DFA9_transitionS.length;
        DFA9_transition = new short[length][];
        for (int i = 0; i < length; i++) {
            DFA9_transition[i] = DFA.unpackEncodedString(DFA9_transitionS[i]);
        }
    }

    class DFA9 extends DFA {
        public DFA9(BaseRecognizer baseRecognizer) {
            this.recognizer = baseRecognizer;
            this.decisionNumber = 9;
            this.eot = XQueryLexerElementContentState.DFA9_eot;
            this.eof = XQueryLexerElementContentState.DFA9_eof;
            this.min = XQueryLexerElementContentState.DFA9_min;
            this.max = XQueryLexerElementContentState.DFA9_max;
            this.accept = XQueryLexerElementContentState.DFA9_accept;
            this.special = XQueryLexerElementContentState.DFA9_special;
            this.transition = XQueryLexerElementContentState.DFA9_transition;
        }

        @Override // org.antlr.runtime.DFA
        public String getDescription() {
            return "1:1: Tokens : ( CHAR | CHAR_REF | PREDEFINED_ENTITY_REF | LBRACE | XML_EMPTY_ELEMENT_END | LeftAngle | XQueryTokenTypes. Tokens );";
        }

        @Override // org.antlr.runtime.DFA
        public int specialStateTransition(int s, IntStream intStream) throws NoViableAltException {
            int next;
            if (s == 0) {
                int la1 = intStream.LA(1);
                int index = intStream.index();
                intStream.rewind();
                if ((la1 == 9 || la1 == 10 || la1 == 13 || la1 == 32) && !XQueryLexerElementContentState.this.inState(25296896)) {
                    next = 14;
                } else {
                    next = 13;
                }
                intStream.seek(index);
                if (next >= 0) {
                    return next;
                }
            } else if (s == 1) {
                intStream.LA(1);
                int index2 = intStream.index();
                intStream.rewind();
                if (XQueryLexerElementContentState.this.inState(25296896)) {
                    next = 2;
                } else {
                    next = XQueryLexerElementContentState.this.inState(25296896) ? -1 : 14;
                }
                intStream.seek(index2);
                if (next >= 0) {
                    return next;
                }
            } else if (s == 2) {
                int la1 = intStream.LA(1);
                int index3 = intStream.index();
                intStream.rewind();
                if (la1 != 58 || XQueryLexerElementContentState.this.inState(1006829576)) {
                    next = 2;
                } else {
                    next = 12;
                }
                intStream.seek(index3);
                if (next >= 0) {
                    return next;
                }
            }
            if (XQueryLexerElementContentState.this.state.backtracking > 0) {
                XQueryLexerElementContentState.this.state.failed = true;
                return -1;
            }
            NoViableAltException noViableAltException = new NoViableAltException(getDescription(), 9, s, intStream);
            error(noViableAltException);
            throw noViableAltException;
        }
    }
}
