/*
 * Turns XQuery source text into tokens for a few inputs: '|', '*', names with an optional prefix,
 * '{' and '('. Everything else it hands to a delegate lexer kept in gXQueryTokenTypes. For each
 * token, ANTLR's Lexer calls mTokens, which looks at one or two characters and at inherited state
 * checks, then runs one rule method. That method matches the characters and writes the token type
 * and channel into the shared RecognizerSharedState. The delegate is built on the same input and
 * state, so its tokens come out of the same stream and shared state. The brace and parenthesis
 * rules also call the inherited pushState and switchState, and mTokens consults the inherited
 * inState when deciding what to delegate.
 */
package oracle.xml.xquery.compiler.parser;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;

/**
 * Lexer built on XQueryLexerBase whose own rules cover only BAR, the '*' forms, names, '{' and
 * '('. Every other token is passed to the gXQueryTokenTypes delegate. The int constants below are
 * the token type numbers these rules store in state.type. Only BAR, WILDCARD, STAR_NCNAME, QNAME,
 * NCNAME_STAR, LBRACE and LPAREN are set by the methods of this class.
 */
public class XQueryLexerCatchClauseState extends XQueryLexerBase {
    /**
     * Token type numbers. The value a rule stores in state.type is one of these ints, so the same
     * number has to mean the same token to every reader of this lexer's tokens.
     */
    public static final int FUNCTION = 75;

    public static final int				XQX_E_piValue				= 597;

    public static final int				WHILE_STATEMENT				= 373;

    public static final int				COPY_ASSIGN					= 276;

    public static final int				XQX_E_stepExpr				= 585;

    public static final int				X_IMPLEMENTED				= 209;

    public static final int				XQX_E_schemaElementTest		= 514;

    public static final int				XQX_E_forClause				= 437;

    public static final int				RPRAGMA						= 152;

    public static final int				XQX_E_orderingModeDecl		= 489;

    public static final int				DO							= 49;

    public static final int				COPYNS_DECL					= 274;

    public static final int				REPLACE_EXPR				= 355;

    public static final int				XQX_E_QName					= 504;

    public static final int				XQX_E_typedVariableBinding	= 526;

    public static final int				DEFAULT_NAMESPACE_DECL		= 279;

    public static final int				EXCEPT						= 64;

    public static final int				ANY_KIND_TEST_TYPE			= 244;

    public static final int				XQX_E_piTargetExpr			= 494;

    public static final int				XQX_E_anyItemType			= 393;

    public static final int				Keywords					= 99;

    public static final int				XQX_E_nodeAfterOp			= 475;

    public static final int				BLOCK_VAR_DECLS				= 253;

    public static final int				LBRACKET					= 112;

    public static final int				Ideographic					= 218;

    public static final int				TEXT_CTOR					= 177;

    public static final int				RPAREN						= 150;

    public static final int				SLASH_SLASH					= 159;

    public static final int				BLOCK_EXPR					= 252;

    public static final int				STRING_LITERAL				= 173;

    public static final int				XQX_E_versionDecl			= 544;

    public static final int				XQXU_E_insertAfter			= 550;

    public static final int				EXIT_EXPR					= 295;

    public static final int				RETURN						= 148;

    public static final int				XQX_E_singleType			= 518;

    public static final int				ELEMENT						= 56;

    public static final int				XQX_E_textTest				= 523;

    public static final int				TRANSFORM_EXPR				= 362;

    public static final int				VALIDATE_EXPR				= 368;

    public static final int				EXPR_COMMENT				= 66;

    public static final int				CDATA_SECTION				= 261;

    public static final int				XQX_E_divOp					= 418;

    public static final int				EQ							= 62;

    public static final int				NAMESPACE_DECL				= 318;

    public static final int				DESCENDANT_OR_SELF_AXIS		= 46;

    public static final int				XQX_A_updatingFunction		= 390;

    public static final int				GE							= 78;

    public static final int				XQX_E_ifThenElseExpr		= 449;

    public static final int				XQX_E_defaultElementNamespace	= 415;

    public static final int				XQX_E_variableBinding		= 539;

    public static final int				STRICT						= 171;

    public static final int				RBRACE						= 149;

    public static final int				PRESERVE					= 140;

    public static final int				C							= 227;

    public static final int				VAR_REF						= 370;

    public static final int				XQX_E_ifClause				= 448;

    public static final int				TYPESWITCH					= 184;

    public static final int				XQX_E_uri					= 592;

    public static final int				DIR_ATTRIBUTE_NAMESPACE		= 283;

    public static final int				ANCESTOR_AXIS				= 4;

    public static final int				VALUE						= 193;

    public static final int				XQX_E_orderedExpr			= 487;

    public static final int				INTERSECT_EXCEPT_EXPR		= 307;

    public static final int				XQXU_E_transformCopies		= 565;

    public static final int				IF_STATEMENT				= 305;

    public static final int				EMPTY						= 60;

    public static final int				INTERSECT					= 94;

    public static final int				CASTABLE_EXPR				= 256;

    public static final int				SCHEMA_ELEMENT				= 163;

    public static final int				ANCESTOR_OR_SELF_AXIS		= 5;

    public static final int				XQSE						= 200;

    public static final int				BLOCK_DECL					= 248;

    public static final int				GT							= 80;

    public static final int				XQXU_E_transformCopy		= 566;

    public static final int				XQX_E_typeName				= 527;

    public static final int				CONSTRUCTION_DECL			= 272;

    public static final int				XQX_E_unorderedExpr			= 534;

    public static final int				XQX_E_tagName				= 587;

    public static final int				FUNCTION_CALL				= 302;

    public static final int				MODIFY						= 117;

    public static final int				DELETED_CHILD				= 44;

    public static final int				PREDICATE_LIST				= 336;

    public static final int				BLOCK_STATEMENT				= 247;

    public static final int				XQX_E_functionDecl			= 442;

    public static final int				X_GROUP_BY_CLAUSE2			= 378;

    /**
     * Set by mLBRACE for a single '{'. Matching it also pushes and switches the lexer state.
     */
    public static final int				LBRACE						= 106;

    public static final int				XQUERYX						= 203;

    public static final int				OI_PLUS						= 126;

    public static final int				VERSION						= 195;

    public static final int				ANY_KIND_TEST				= 243;

    public static final int				ContentChar					= 230;

    public static final int				ASCENDING					= 8;

    public static final int				XQX_E_Wildcard				= 547;

    public static final int				XQX_E_defaultNamespaceCategory	= 416;

    public static final int				XQX_E_value					= 593;

    public static final int				XQX_E_varValue				= 542;

    public static final int				UPDATING					= 189;

    public static final int				AT							= 9;

    public static final int				AS							= 7;

    public static final int				WHERE_CLAUSE				= 372;

    public static final int				CONSTRUCTION				= 32;

    public static final int				XQX_X_TEXT					= 596;

    public static final int				DOCUMENT					= 50;

    public static final int				COMP_ELEM_CONSTRUCTOR		= 268;

    public static final int				COMP_ELEM_BODY				= 267;

    public static final int				CASE_CLAUSE					= 254;

    public static final int				PLUS						= 142;

    public static final int				LeftAngle					= 383;

    public static final int				XQX_E_intersectOp			= 453;

    public static final int				CASTABLE					= 25;

    public static final int				XQX_E_resultExpr			= 510;

    public static final int				XQX_E_nameTest				= 472;

    public static final int				XQXU_E_replaceValue			= 560;

    public static final int				BY							= 19;

    public static final int				INHERIT						= 88;

    public static final int				PROCEDURE_DECL				= 337;

    public static final int				SEQUENCE_TYPE				= 351;

    public static final int				XQX_E_NCName				= 578;

    public static final int				POSITIONAL_VAR				= 334;

    public static final int				XQX_E_constructorFunctionExpr	= 598;

    public static final int				EscapeApos					= 221;

    public static final int				XQX_E_piTarget				= 580;

    public static final int				MINUS						= 116;

    public static final int				MODULE						= 115;

    public static final int				USING_BINDING				= 367;

    public static final int				Tokens						= 382;

    public static final int				READONLY					= 147;

    public static final int				ORDERED						= 132;

    public static final int				SELF_AXIS					= 164;

    public static final int				MULTIPLICATIVE_EXPR			= 317;

    public static final int				XQXU_E_replaceExpr			= 558;

    public static final int				EntityRef					= 234;

    public static final int				DIR_COMMENT_CONSTRUCTOR		= 285;

    public static final int				SCHEMA_ATTRIBUTE			= 162;

    public static final int				COLON						= 386;

    public static final int				DIR_ATTRIBUTE_LIST			= 282;

    public static final int				ITERATE						= 98;

    public static final int				PI_TEST_TYPE				= 333;

    public static final int				XQX_X_EE					= 568;

    public static final int				XQX_E_orderModifier			= 490;

    public static final int				LET_CLAUSE					= 311;

    public static final int				XQX_E_castableExpr			= 402;

    public static final int				XQSE_PROLOG					= 379;

    public static final int				DIR_ATTR_VALUE				= 284;

    public static final int				XQX_E_elementName			= 423;

    public static final int				INSTANCE					= 89;

    public static final int				COPYNS						= 33;

    public static final int				BLOCK						= 22;

    public static final int				FOR_CLAUSE_EXPR				= 301;

    public static final int				XQX_E_pragmaContents		= 498;

    public static final int				NOINHERIT					= 122;

    public static final int				XQXU_E_sourceExpr			= 563;

    public static final int				XQX_E_idivOp				= 447;

    public static final int				XML_END_TAG_START			= 207;

    public static final int				XQSE_RETURN					= 201;

    public static final int				DESCENDING					= 47;

    public static final int				CombiningChar				= 216;

    public static final int				SEQUENTIAL					= 165;

    public static final int				SCHEMA_IMPORT				= 350;

    public static final int				DELETE_EXPR					= 291;

    public static final int				PRAGMA_CONTENT				= 137;

    public static final int				GREATER_EQUAL				= 82;

    public static final int				DIR_ATTRIBUTE				= 281;

    public static final int				XQX_E_module				= 465;

    public static final int				LT							= 105;

    public static final int				XMLSPACE					= 204;

    public static final int				XQX_E_commentTest			= 405;

    public static final int				XQX_E_predicates			= 501;

    public static final int				CHAR						= 34;

    public static final int				VAR_DECL					= 369;

    public static final int				XQX_E_atomicType			= 395;

    public static final int				XQX_E_prefix				= 582;

    public static final int				XQX_E_addOp					= 391;

    public static final int				XML_PROCESSING_INSTRUCTION	= 211;

    public static final int				XQX_E_name					= 469;

    public static final int				UNASSIGNABLE				= 190;

    public static final int				XQX_E_paramList				= 493;

    public static final int				QUOTE						= 146;

    public static final int				XQX_E_doubleConstantExpr	= 420;

    public static final int				XQX_E_elseClause			= 425;

    public static final int				GREATER						= 81;

    public static final int				GREATER_GREATER				= 83;

    public static final int				Digits						= 220;

    public static final int				RETURNING					= 156;

    public static final int				XQX_E_arguments				= 394;

    public static final int				LESS						= 113;

    public static final int				XQX_E_libraryModule			= 461;

    public static final int				ELEMENT_TEST				= 58;

    public static final int				INTO						= 95;

    public static final int				REVALIDATION				= 153;

    public static final int				NE							= 120;

    public static final int				EXIT						= 70;

    public static final int				XQX_E_valueExpr				= 537;

    public static final int				XQX_E_greaterThanOp			= 444;

    public static final int				NotOccurrenceIndicator		= 385;

    public static final int				X_STABLE					= 210;

    public static final int				XQX_E_sequenceExpr			= 583;

    public static final int				EVERY						= 63;

    public static final int				Del							= 232;

    public static final int				DELETE						= 55;

    public static final int				ERROR						= 380;

    public static final int				XQXU_E_insertExpr			= 554;

    public static final int				OF							= 125;

    public static final int				XQX_E_documentTest			= 419;

    public static final int				XQX_E_modOp					= 464;

    public static final int				XQX_E_attributeTest			= 398;

    public static final int				DEFAULT_COLLATION_DECL		= 277;

    public static final int				SET_STATEMENT				= 352;

    public static final int				XQX_E_typeswitchExpr		= 528;

    public static final int				DIR_ELEM_CONSTRUCTOR		= 286;

    public static final int				XQX_E_ltOp					= 462;

    public static final int				EVAL						= 71;

    public static final int				COMP_COMMENT_CONSTRUCTOR	= 265;

    public static final int				XML_TAG_END					= 205;

    public static final int				OR							= 130;

    public static final int				XQSE_FUNCTION_DECL			= 376;

    public static final int				XQX_E_param					= 492;

    public static final int				XQX_E_geOp					= 443;

    public static final int				XQX_E_sourceExpr			= 519;

    public static final int				EscapeQuot					= 222;

    public static final int				XQX_E_orderBySpec			= 486;

    public static final int				XQX_E_optional				= 480;

    public static final int				Letter						= 224;

    public static final int				XQX_E_pathExpr				= 579;

    public static final int				ESCAPE_APOS					= 69;

    public static final int				SCHEMA_ATTRIBUTE_TEST		= 346;

    public static final int				LET_CLAUSE_ASSIGNMENT		= 312;

    public static final int				NCName						= 226;

    public static final int				WHERE						= 196;

    public static final int				XQX_E_whereClause			= 546;

    public static final int				LAX							= 100;

    public static final int				XQX_E_version				= 543;

    public static final int				XQX_E_collation				= 404;

    public static final int				CATCH_VARS					= 260;

    public static final int				RELATIVE_PATH_EXPR			= 343;

    public static final int				XQXU_E_insertAsFirst		= 551;

    public static final int				XQX_E_argExpr				= 570;

    public static final int				XQX_E_functionCallExpr		= 441;

    public static final int				XQX_E_multiplyOp			= 468;

    public static final int				XQX_E_stringConstantExpr	= 586;

    public static final int				PRAGMA						= 136;

    public static final int				ESCAPE_QUOT					= 68;

    public static final int				XQX_E_functionName			= 576;

    public static final int				ABBREV_REVERSE_STEP			= 240;

    public static final int				IF							= 85;

    public static final int				EXPR_LIST					= 296;

    public static final int				XQXU_E_newNameExpr			= 556;

    public static final int				DELETED_ATTRIBUTE			= 43;

    public static final int				TYPE_DECLARATION			= 360;

    public static final int				IN							= 87;

    public static final int				XQX_E_nillable				= 474;

    public static final int				COMMA						= 36;

    public static final int				IS							= 96;

    public static final int				SOME						= 168;

    /**
     * Emitted by mSTAR when a '*' is not followed by ':'. For example, "*" followed by a space or
     * by end of input gives WILDCARD.
     */
    public static final int				WILDCARD					= 198;

    public static final int				EQUAL						= 67;

    public static final int				XQX_E_thenClause			= 524;

    public static final int				ENCLOSED_EXPR				= 293;

    public static final int				TEXT_TEST_TYPE				= 357;

    public static final int				XQX_E_forClauseItem			= 438;

    public static final int				XQX_E_piTest				= 495;

    public static final int				X_GROUP						= 208;

    public static final int				XQX_E_typeswitchExprDefaultClause	= 530;

    public static final int				WITH						= 199;

    public static final int				XQX_E_queryBody				= 508;

    public static final int				CHAR_REF					= 37;

    public static final int				OI_QUESTION					= 127;

    public static final int				LESS_LESS					= 111;

    public static final int				HexDigits					= 223;

    public static final int				SCHEMA_ELEMENT_TEST_TYPE	= 349;

    public static final int				XQUERY						= 202;

    public static final int				ORDERED_EXPR				= 323;

    public static final int				NAME_TEST					= 319;

    public static final int				DEFAULT						= 42;

    public static final int				SCHEMA_ELEMENT_TEST			= 348;

    public static final int				XQX_E_treatExpr				= 525;

    public static final int				XQX_E_namespaceDeclaration	= 471;

    public static final int				PROCEDURE					= 144;

    public static final int				XQX_E_optionName			= 483;

    public static final int				PRAGMA_CONTENT_TEST			= 387;

    public static final int				XQX_E_rangeSequenceExpr		= 509;

    public static final int				PARAM_LIST					= 329;

    public static final int				XQX_E_computedCommentConstructor	= 572;

    public static final int				INSERTED_CHILD				= 92;

    public static final int				XQX_E_flworExpr				= 436;

    public static final int				XQX_E_endExpr				= 428;

    public static final int				ASSIGN						= 14;

    public static final int				COMMENT_TEST				= 31;

    public static final int				LEAST						= 102;

    public static final int				XQX_E_positionalVariableBinding	= 496;

    public static final int				XQX_E_letClauseItem			= 459;

    public static final int				EXTENSION_EXPR				= 294;

    public static final int				XQX_E_returnClause			= 511;

    public static final int				XQX_E_pragmaName			= 499;

    public static final int				LET							= 104;

    public static final int				LE							= 101;

    /**
     * Set by mBAR for a single '|' character.
     */
    public static final int				BAR							= 20;

    public static final int				XQX_E_moduleImport			= 467;

    public static final int				MODULE_DECL					= 315;

    public static final int				XQX_E_predicateExpr			= 500;

    public static final int				APOS						= 16;

    /**
     * Starting type in mSTAR. Both branches of that method overwrite it, so a '*' lexed there
     * comes out as STAR_NCNAME or WILDCARD, never as this value.
     */
    public static final int				STAR						= 175;

    public static final int				XQX_E_letClause				= 458;

    public static final int				RETURN_CLAUSE				= 344;

    public static final int				XQX_E_varName				= 540;

    public static final int				MOD							= 114;

    public static final int				XQX_E_optionContents		= 481;

    /**
     * Emitted by mSTAR for the three-part form '*' ':' name, e.g. "*:code".
     */
    public static final int				STAR_NCNAME					= 170;

    public static final int				PARAM						= 328;

    public static final int				UNORDERED_EXPR				= 366;

    public static final int				XML_CDATA_SECTION			= 212;

    public static final int				TRY_STATEMENT				= 359;

    /**
     * Same value ANTLR uses for end of input, so an LA call past the last character returns this
     * number and matches none of the character tests in this lexer.
     */
    public static final int				EOF							= -1;

    public static final int				CASE_CLAUSE_LIST			= 255;

    public static final int				XQX_E_optionDecl			= 482;

    public static final int				BaseChar					= 215;

    public static final int				TYPE						= 183;

    public static final int				XQX_E_targetLocation		= 589;

    public static final int				CHAR_SEQ					= 275;

    public static final int				XQX_E_integerConstantExpr	= 452;

    public static final int				IMPORT						= 86;

    public static final int				INSERTED_ATTRIBUTE			= 91;

    public static final int				RENAME_EXPR					= 356;

    public static final int				XQX_E_validateExpr			= 535;

    public static final int				XQX_E_decimalConstantExpr	= 413;

    public static final int				USING						= 191;

    public static final int				CAST_EXPR					= 257;

    public static final int				CATCH_STATEMENT				= 258;

    public static final int				NOT_EQUAL					= 124;

    public static final int				COMP_PI_BODY				= 269;

    public static final int				XQX_E_instanceOfExpr		= 451;

    public static final int				BASE_URI_DECL				= 251;

    public static final int				ATTRIBUTE_CTOR				= 11;

    public static final int				XQXU_E_revalidationDecl		= 562;

    public static final int				XQX_E_baseUriDecl			= 401;

    public static final int				XQX_E_quantifiedExpr		= 505;

    public static final int				XQX_E_orderByClause			= 484;

    public static final int				ASSIGNABLE					= 12;

    public static final int				UPDATED_CHILD				= 188;

    public static final int				MAIN_MODULE					= 314;

    public static final int				XQX_E_typeDeclaration		= 591;

    public static final int				ORDER_SPEC_LIST				= 325;

    public static final int				ELSE						= 59;

    public static final int				XQX_E_lessThanOrEqualOp		= 457;

    public static final int				XQX_E_mainModule			= 463;

    public static final int				XQX_E_computedDocumentConstructor	= 407;

    public static final int				AT_SIGN						= 15;

    public static final int				ORDER_MODIFIER				= 327;

    public static final int				SEMICOLON					= 174;

    public static final int				UPDATED_ATTRIBUTE			= 187;

    public static final int				COMP_TEXT_CONSTRUCTOR		= 271;

    public static final int				OI_STAR						= 128;

    public static final int				XQX_E_attributeValue		= 399;

    public static final int				XQX_E_greaterThanOrEqualOp	= 445;

    public static final int				PARENTHESIZED_EXPR			= 330;

    public static final int				AND_EXPR					= 242;

    public static final int				COMP_PI_CONSTRUCTOR			= 270;

    public static final int				WS							= 157;

    /**
     * Type mQNAME emits both for a bare name such as "code" and for a prefixed name such as
     * "err:code". Only the "prefix:*" form changes it.
     */
    public static final int				QNAME						= 145;

    public static final int				ORDER_BY_CLAUSE				= 322;

    public static final int				PATH_EXPR					= 331;

    public static final int				FILTER_EXPR					= 298;

    public static final int				DOCUMENT_TEST				= 289;

    public static final int				XQX_E_defaultNamespaceDecl	= 417;

    public static final int				FUNCTION_DECL				= 303;

    public static final int				XQX_E_xpathAxis				= 594;

    public static final int				DECIMAL_LITERAL				= 39;

    public static final int				DoubleLiteral				= 236;

    public static final int				XQX_E_computedTextConstructor	= 574;

    public static final int				INSERT_EXPR					= 310;

    public static final int				RENAME						= 155;

    public static final int				XQX_E_nodeBeforeOp			= 476;

    public static final int				XQX_E_firstOperand			= 435;

    public static final int				XQX_E_neOp					= 473;

    public static final int				OPTION						= 129;

    public static final int				CharRef						= 233;

    public static final int				Extender					= 217;

    public static final int				XQX_E_typeswitchExprCaseClause	= 529;

    public static final int				S1							= 229;

    public static final int				XQX_E_computedPIConstructor	= 573;

    public static final int				X_GROUP_BY_CLAUSE			= 377;

    public static final int				CHILD_AXIS					= 28;

    public static final int				UNARY_EXPR					= 364;

    public static final int				RANGE_EXPR					= 342;

    public static final int				XQX_E_inheritMode			= 450;

    public static final int				SATISFIES					= 160;

    public static final int				IDIV						= 84;

    public static final int				XQX_E_castExpr				= 403;

    public static final int				PREDICATE					= 335;

    /**
     * Set by mLPAREN for '('. Whether a '(' reaches that rule or the delegate depends on the next
     * character and on inState, as decided in mTokens.
     */
    public static final int				LPAREN						= 107;

    public static final int				ATTRIBUTE_TEST_TYPE			= 249;

    public static final int				XQX_E_attributeName			= 571;

    public static final int				XQX_E_forExpr				= 439;

    public static final int				XQX_E_varDecl				= 538;

    public static final int				ELEMENT_TEST_TYPE			= 292;

    public static final int				OR_EXPR						= 326;

    public static final int				XQXU_E_copySource			= 548;

    public static final int				XQX_E_externalDefinition	= 434;

    public static final int				COMP_ATTR_CONSTRUCTOR		= 264;

    public static final int				SLASH						= 158;

    public static final int				XQX_E_contextItemExpr		= 411;

    public static final int				THEN						= 179;

    public static final int				XQXU_E_deleteExpr			= 549;

    public static final int				XQX_E_stable				= 520;

    public static final int				XQX_E_eqOp					= 429;

    public static final int				COLLATION					= 29;

    public static final int				REPLACE						= 154;

    public static final int				QUERY_BODY					= 341;

    public static final int				XQX_E_voidSequenceType		= 545;

    public static final int				UNION_EXPR					= 365;

    public static final int				ASSIGN_EXPR					= 245;

    public static final int				SCHEMA_ATTRIBUTE_TEST_TYPE	= 347;

    public static final int				XQX_E_defaultCollationDecl	= 414;

    public static final int				COMPARISON_EXPR				= 263;

    public static final int				FLWOR_EXPR					= 299;

    public static final int				PI_TEST						= 332;

    public static final int				IF_EXPR						= 304;

    public static final int				XQX_E_startExpr				= 521;

    public static final int				DOT_DOT						= 53;

    public static final int				ADDITIVE_EXPR				= 241;

    public static final int				NCNameChar					= 225;

    public static final int				XQX_E_elementTest			= 424;

    /**
     * Emitted by mQNAME when a prefix and ':' are followed by '*', e.g. "err:*".
     */
    public static final int				NCNAME_STAR					= 119;

    public static final int				QName						= 228;

    public static final int				ITEM						= 97;

    public static final int				TO							= 180;

    public static final int				XQX_E_elementContent		= 422;

    public static final int				TEXT_TEST					= 178;

    public static final int				SET							= 166;

    public static final int				COLON_COLON					= 35;

    public static final int				StringLiteralTest			= 231;

    public static final int				CONTEXT_ITEM_EXPR			= 273;

    public static final int				COMMENT_CTOR				= 30;

    public static final int				UNION						= 185;

    public static final int				ORDER_SPEC					= 324;

    public static final int				Ref							= 235;

    public static final int				SCHEMA						= 161;

    public static final int				OPTION_DECL					= 321;

    public static final int				XQX_E_lessThanOp			= 456;

    public static final int				XQX_E_attributeList			= 397;

    public static final int				DECLARE_POST				= 41;

    public static final int				XQX_E_varRef				= 541;

    public static final int				DOCUMENT_TEST_TYPE			= 290;

    public static final int				VALIDATE					= 192;

    public static final int				DECLARE						= 40;

    public static final int				XQX_E_equalOp				= 430;

    public static final int				XQX_E_namespacePrefix		= 577;

    public static final int				XQX_E_quantifier			= 507;

    public static final int				MODULE_IMPORT				= 316;

    public static final int				ATTRIBUTE_TEST				= 13;

    public static final int				DIV							= 48;

    public static final int				FUNCTION_NAME				= 76;

    public static final int				XQX_E_extensionExpr			= 432;

    public static final int				XML_TAG_START				= 206;

    public static final int				QNameMatch					= 388;

    public static final int				XQX_E_andOp					= 392;

    public static final int				FIRST						= 77;

    public static final int				DEFAULT_EMPTY_ORDERING		= 278;

    public static final int				QUANTIFIED_EXPR				= 339;

    public static final int				CAST						= 24;

    public static final int				EXTERNAL					= 65;

    public static final int				XQX_E_schemaImport			= 515;

    public static final int				AXIS_STEP					= 250;

    public static final int				WHILE						= 197;

    public static final int				TYPESWITCH_EXPR				= 361;

    public static final int				XQX_E_quantifiedExprInClause	= 506;

    public static final int				CASE						= 23;

    public static final int				EVAL_EXPR					= 297;

    public static final int				XQX_E_secondOperand			= 516;

    public static final int				ENCODING					= 61;

    public static final int				DOUBLE_LITERAL				= 54;

    public static final int				XQXU_E_returnExpr			= 561;

    public static final int				DESCENDANT_AXIS				= 45;

    public static final int				XML_EMPTY_ELEMENT_END		= 214;

    public static final int				DOCUMENT_NODE				= 51;

    public static final int				DIR_ELEM_CONTENT			= 287;

    public static final int				XQX_E_computedAttributeConstructor	= 406;

    public static final int				XQXU_E_transformExpr		= 567;

    public static final int				XQX_E_computedElementConstructor	= 408;

    public static final int				XQX_E_targetNamespace		= 590;

    public static final int				INSERT						= 90;

    public static final int				FOR_CLAUSE					= 300;

    public static final int				XQX_E_elementConstructor	= 421;

    public static final int				SINGLE_TYPE					= 353;

    public static final int				XQX_E_unionOp				= 533;

    public static final int				TRY_CATCH_EXPR				= 363;

    public static final int				XMLSPACE_DECL				= 375;

    public static final int				LAST						= 103;

    public static final int				XQX_E_prolog				= 503;

    public static final int				XQX_E_operand				= 479;

    public static final int				NEW_PRAGMA					= 320;

    public static final int				QUANTIFIED_EXPR_LIST		= 340;

    public static final int				REVALIDATION_DECL			= 345;

    public static final int				NODE						= 121;

    public static final int				ITEM_TYPE					= 308;

    public static final int				PREDEFINED_ENTITY_REF		= 384;

    public static final int				GREATEST					= 79;

    public static final int				XQX_A_prefix				= 389;

    public static final int				WHILE_EXPR					= 374;

    public static final int				PROCESSING_INSTRUCTION_CTOR	= 141;

    public static final int				TREAT_EXPR					= 358;

    public static final int				TRY							= 182;

    public static final int				NAMESPACE					= 118;

    public static final int				XQX_E_tagNameExpr			= 588;

    public static final int				XQX_E_star					= 584;

    public static final int				XQX_E_schemaAttributeTest	= 513;

    public static final int				SKIP						= 176;

    public static final int				XQX_E_occurrenceIndicator	= 478;

    public static final int				LIBRARY_MODULE				= 313;

    public static final int				VARIABLE					= 194;

    public static final int				XQX_E_letExpr				= 460;

    public static final int				BASE_URI					= 18;

    public static final int				NOPRESERVE					= 123;

    public static final int				INTEGER_LITERAL				= 93;

    public static final int				DEFAULT_ORDERING_DECL		= 280;

    public static final int				XQX_E_functionBody			= 440;

    public static final int				ATTRIBUTE_AXIS				= 10;

    public static final int				PRECEDING_SIBLING_AXIS		= 139;

    public static final int				PROLOG						= 338;

    public static final int				XQXU_E_renameExpr			= 557;

    public static final int				LESS_EQUAL					= 110;

    public static final int				FOLLOWING_SIBLING_AXIS		= 73;

    public static final int				CATCH						= 26;

    public static final int				XQX_E_namespaceDecl			= 470;

    public static final int				SIMPLE						= 167;

    public static final int				XQX_E_external				= 433;

    public static final int				OVER						= 134;

    public static final int				DOLLAR						= 108;

    public static final int				XQX_E_exceptOp				= 431;

    public static final int				XQX_E_emptyOrderingDecl		= 426;

    public static final int				XQXU_E_insertBefore			= 553;

    public static final int				CS1							= 238;

    public static final int				XQX_E_orderingKind			= 488;

    public static final int				XQX_E_attributeConstructor	= 396;

    public static final int				ORDER						= 131;

    public static final int				XQXU_E_targetExpr			= 564;

    public static final int				XQX_E_moduleDecl			= 466;

    public static final int				XQX_E_emptyOrderingMode		= 427;

    public static final int				XQXU_E_insertAsLast			= 552;

    public static final int				XQX_E_gtOp					= 446;

    public static final int				FOR							= 74;

    public static final int				XQX_E_attributeValueExpr	= 400;

    public static final int				ABBREV_FORWARD_STEP			= 239;

    public static final int				PARENT_AXIS					= 135;

    public static final int				ELEMENT_CTOR				= 57;

    public static final int				LPRAGMA						= 109;

    public static final int				AND							= 6;

    public static final int				XQX_E_defaultCollectionDecl	= 599;

    public static final int				FOLLOWING_AXIS				= 72;

    public static final int				CHANGED_ELEMENT				= 27;

    public static final int				CATCH_CLAUSE				= 259;

    public static final int				XQX_E_orderByExpr			= 485;

    public static final int				XML_COMMENT					= 213;

    public static final int				RETURN_STATEMENT			= 354;

    public static final int				XQX_E_piValueExpr			= 581;

    public static final int				COPY						= 38;

    public static final int				XQX_E_validationMode		= 536;

    public static final int				COMP_DOC_CONSTRUCTOR		= 266;

    public static final int				XQX_E_notEqualOp			= 477;

    public static final int				PRECEDING_AXIS				= 138;

    public static final int				STRIP						= 172;

    public static final int				XQX_E_subtractOp			= 522;

    public static final int				RBRACKET					= 151;

    public static final int				XQX_E_constructionDecl		= 409;

    public static final int				NUMBER_LITERAL				= 381;

    public static final int				DOT							= 52;

    public static final int				XQXU_E_replacementExpr		= 559;

    public static final int				STABLE						= 169;

    public static final int				PROCESSING_INSTRUCTION_TEST	= 143;

    public static final int				DIR_PI_CONSTRUCTOR			= 288;

    public static final int				XQX_E_leOp					= 455;

    public static final int				XQX_E_pragma				= 497;

    public static final int				COMMENT_TEST_TYPE			= 262;

    public static final int				XQX_E_anyKindTest			= 569;

    public static final int				XQX_E_copyNamespacesDecl	= 412;

    public static final int				XQX_E_contentExpr			= 410;

    public static final int				XQX_E_preserveMode			= 502;

    public static final int				XQXU_E_modifyExpr			= 555;

    public static final int				BEFORE						= 21;

    public static final int				AFTER						= 17;

    public static final int				Digit						= 219;

    public static final int				DecimalLiteral				= 237;

    public static final int				ITERATE_STATEMENT			= 309;

    public static final int				UNORDERED					= 186;

    public static final int				XQX_E_orOp					= 491;

    public static final int				INSTANCE_OF_EXPR			= 306;

    public static final int				ORDERING					= 133;

    public static final int				VERSION_DECL				= 371;

    public static final int				XQX_E_unaryPlusOp			= 532;

    public static final int				APPLY_EXPR					= 246;

    public static final int				XQX_E_filterExpr			= 575;

    public static final int				XQX_E_isOp					= 454;

    public static final int				XQX_E_sequenceType			= 517;

    public static final int				TREAT						= 181;

    public static final int				XQXU_E_insertInto			= 595;

    public static final int				XQX_E_rootExpr				= 512;

    public static final int				XQX_E_unaryMinusOp			= 531;

    /**
     * Delegate lexer that matches NCName inside mSTAR and mQNAME and lexes every token mTokens
     * does not handle itself. It is assigned only in the two-argument constructor.
     */
    public XQueryLexerCatchClauseState_XQueryTokenTypes	gXQueryTokenTypes;

    /**
     * Leaves gXQueryTokenTypes null and sets no input or shared state. The delegate exists only
     * when one of the stream-taking constructors is used.
     */
    public XQueryLexerCatchClauseState() {
    }

    /**
     * Starts with a fresh RecognizerSharedState, so token type, channel and position state are not
     * shared with any other recognizer.
     */
    public XQueryLexerCatchClauseState(CharStream input) {
        this(input, new RecognizerSharedState());
    }

    /**
     * Calls the superclass first so input and state are set. The delegate is then built with those
     * same two objects and with this lexer as its third argument.
     */
    public XQueryLexerCatchClauseState(CharStream input, RecognizerSharedState state) {
        super(input, state);
        // Because the delegate receives the same CharStream and RecognizerSharedState, characters
        // it consumes advance this lexer's position. Whatever type and channel it writes to state
        // are what this lexer's token ends up with.
        gXQueryTokenTypes = new XQueryLexerCatchClauseState_XQueryTokenTypes(input, state, this);
    }

    /**
     * Returns the grammar file path that ANTLR's recognizer classes report in error and debugging
     * messages. It plays no part in matching.
     */
    @Override
	public String getGrammarFileName() {
        return "/ade/aime_xdk_899749/oracle/xdk/src/java/xquery/src/oracle/xml/xquery/compiler/parser/XQueryLexerCatchClauseState.g";
    }

    // $ANTLR start "BAR"
    public final void mBAR() throws RecognitionException {
        // Matches exactly one '|' and records BAR on the default channel. If the character is not
        // '|', match throws a RecognitionException before state is touched.
        try {
            // Local copies of type and channel are written to the shared state only after every
            // match succeeds. A failed match therefore leaves state.type unchanged.
            int _type = BAR;
            int _channel = DEFAULT_TOKEN_CHANNEL;
            {
                // When called from mTokens, the first character is already known to be '|', so
                // this match consumes it without failing.
                match('|');

            }

            // ANTLR's nextToken reads state.type and state.channel after mTokens returns to build
            // the emitted token. Both rules here leave channel at DEFAULT_TOKEN_CHANNEL, so these
            // tokens are never hidden.
            state.type = _type;
            state.channel = _channel;
        }
        finally {
        }
    }

    // $ANTLR end "BAR"

    // $ANTLR start "STAR"
    public final void mSTAR() throws RecognitionException {
        // Lexes a '*' either on its own or as the start of '*' ':' name. It picks between the two
        // by peeking at the second character, without consuming anything first.
        try {
            int _type = STAR;
            int _channel = DEFAULT_TOKEN_CHANNEL;
            // alt2 holds the chosen branch. It starts at 2 (lone '*') and becomes 1 only when the
            // character after '*' is ':'.
            int alt2 = 2;
            // The first character decides whether this rule applies at all. It must be '*',
            // otherwise the rule fails before consuming anything.
            int LA2_0 = input.LA(1);

            if ((LA2_0 == '*')) {
                // Second-character lookahead. At end of input LA(2) is -1, which is not ':', so a
                // trailing "*" becomes WILDCARD.
                int LA2_1 = input.LA(2);

                // Worked choice: for "*:code", LA(1) is '*' and LA(2) is ':', so alt2 becomes 1.
                // For "* " the second character is a space, so alt2 stays 2.
                if ((LA2_1 == ':')) {
                    alt2 = 1;
                }
                else {
                    alt2 = 2;
                }
            }
            else {
                // Reached only when the first character is not '*'. The exception carries decision
                // number 1 and state 0 for ANTLR's error reporting, and nothing has been consumed
                // yet.
                NoViableAltException nvae = new NoViableAltException("", 1, 0, input);

                throw nvae;
            }
            switch (alt2) {
                case 1:
                // '*' ':' NCName
                {
                    // Consumes '*' and ':' and then the local name through the delegate's NCName
                    // rule. For "*:code" all six characters end up in one STAR_NCNAME token. If no
                    // name follows the colon, the delegate's match raises the error.
                    match('*');
                    match(':');
                    gXQueryTokenTypes.mNCName();
                    // Overwrites the initial STAR so the token reports the '*:name' form.
                    _type = STAR_NCNAME;
                }
                    break;
                case 2:
                // '*'
                {
                    // Consumes only the '*'. Any following character, including another '*', is
                    // left for the next token.
                    match('*');
                    // Overwrites the initial STAR so a lone asterisk is reported as WILDCARD.
                    _type = WILDCARD;
                }
                    break;

            }
            // Stores whichever of STAR_NCNAME or WILDCARD the chosen branch set. No path leaves
            // the value at STAR.
            state.type = _type;
            state.channel = _channel;
        }
        finally {
        }
    }

    // $ANTLR end "STAR"

    // $ANTLR start "QNAME"
    public final void mQNAME() throws RecognitionException {
        // Lexes a name, optionally followed by ':' and then either a second name or '*'. A name
        // with or without a prefix both come out as QNAME, and the "prefix:*" form comes out as
        // NCNAME_STAR.
        try {
            int _type = QNAME;
            // Channel is never changed in this rule, so every form is emitted on the default
            // channel.
            int _channel = DEFAULT_TOKEN_CHANNEL;

            // alt4 stays 2 unless a ':' follows the first name. The switch below has no case 2, so
            // a bare name simply skips it and keeps type QNAME.
            int alt4 = 2;

            // The leading name is matched unconditionally before any lookahead. mTokens calls this
            // rule only after seeing a name-start character, so the delegate's NCName rule has
            // something to match.
            gXQueryTokenTypes.mNCName();

            // Looks at the character right after the first name to see whether a prefix separator
            // follows.
            int LA4_0 = input.LA(1);

            // Example: for "err:code" the first name is "err" and the next character is ':', so
            // alt4 becomes 1. For "code)" the next character is ')', so alt4 stays 2 and the token
            // is just "code".
            if ((LA4_0 == ':')) {
                alt4 = 1;
            }
            switch (alt4) {
                case 1:
                {
                    // Consumes the ':' separator. From here on a name start or '*' must follow, or
                    // the rule fails.
                    match(':');

                    // alt3 chooses what comes after the colon: 1 for a second name, 2 for '*'. Any
                    // other character raises an exception.
                    int alt3 = 2;
                    // Single-character lookahead after the colon; nothing past it is examined.
                    int LA3_0 = input.LA(1);

                    // The long list of code-point ranges is the set of characters this rule
                    // accepts as the first character of the local part. ':' and '*' are not in it,
                    // so the three outcomes cannot overlap.
                    if (((LA3_0 >= 'A' && LA3_0 <= 'Z') || LA3_0 == '_' || (LA3_0 >= 'a' && LA3_0 <= 'z')
                            || (LA3_0 >= 192 && LA3_0 <= 214) || (LA3_0 >= 216 && LA3_0 <= 246) || (LA3_0 >= 248 && LA3_0 <= 305)
                            || (LA3_0 >= 308 && LA3_0 <= 318) || (LA3_0 >= 321 && LA3_0 <= 328) || (LA3_0 >= 330 && LA3_0 <= 382)
                            || (LA3_0 >= 384 && LA3_0 <= 451) || (LA3_0 >= 461 && LA3_0 <= 496) || (LA3_0 >= 500 && LA3_0 <= 501)
                            || (LA3_0 >= 506 && LA3_0 <= 535) || (LA3_0 >= 592 && LA3_0 <= 680) || (LA3_0 >= 699 && LA3_0 <= 705)
                            || LA3_0 == 902 || (LA3_0 >= 904 && LA3_0 <= 906) || LA3_0 == 908 || (LA3_0 >= 910 && LA3_0 <= 929)
                            || (LA3_0 >= 931 && LA3_0 <= 974) || (LA3_0 >= 976 && LA3_0 <= 982) || LA3_0 == 986 || LA3_0 == 988
                            || LA3_0 == 990 || LA3_0 == 992 || (LA3_0 >= 994 && LA3_0 <= 1011) || (LA3_0 >= 1025 && LA3_0 <= 1036)
                            || (LA3_0 >= 1038 && LA3_0 <= 1103) || (LA3_0 >= 1105 && LA3_0 <= 1116) || (LA3_0 >= 1118 && LA3_0 <= 1153)
                            || (LA3_0 >= 1168 && LA3_0 <= 1220) || (LA3_0 >= 1223 && LA3_0 <= 1224) || (LA3_0 >= 1227 && LA3_0 <= 1228)
                            || (LA3_0 >= 1232 && LA3_0 <= 1259) || (LA3_0 >= 1262 && LA3_0 <= 1269) || (LA3_0 >= 1272 && LA3_0 <= 1273)
                            || (LA3_0 >= 1329 && LA3_0 <= 1366) || LA3_0 == 1369 || (LA3_0 >= 1377 && LA3_0 <= 1414)
                            || (LA3_0 >= 1488 && LA3_0 <= 1514) || (LA3_0 >= 1520 && LA3_0 <= 1522) || (LA3_0 >= 1569 && LA3_0 <= 1594)
                            || (LA3_0 >= 1601 && LA3_0 <= 1610) || (LA3_0 >= 1649 && LA3_0 <= 1719) || (LA3_0 >= 1722 && LA3_0 <= 1726)
                            || (LA3_0 >= 1728 && LA3_0 <= 1742) || (LA3_0 >= 1744 && LA3_0 <= 1747) || LA3_0 == 1749
                            || (LA3_0 >= 1765 && LA3_0 <= 1766) || (LA3_0 >= 2309 && LA3_0 <= 2361) || LA3_0 == 2365
                            || (LA3_0 >= 2392 && LA3_0 <= 2401) || (LA3_0 >= 2437 && LA3_0 <= 2444) || (LA3_0 >= 2447 && LA3_0 <= 2448)
                            || (LA3_0 >= 2451 && LA3_0 <= 2472) || (LA3_0 >= 2474 && LA3_0 <= 2480) || LA3_0 == 2482
                            || (LA3_0 >= 2486 && LA3_0 <= 2489) || (LA3_0 >= 2524 && LA3_0 <= 2525) || (LA3_0 >= 2527 && LA3_0 <= 2529)
                            || (LA3_0 >= 2544 && LA3_0 <= 2545) || (LA3_0 >= 2565 && LA3_0 <= 2570) || (LA3_0 >= 2575 && LA3_0 <= 2576)
                            || (LA3_0 >= 2579 && LA3_0 <= 2600) || (LA3_0 >= 2602 && LA3_0 <= 2608) || (LA3_0 >= 2610 && LA3_0 <= 2611)
                            || (LA3_0 >= 2613 && LA3_0 <= 2614) || (LA3_0 >= 2616 && LA3_0 <= 2617) || (LA3_0 >= 2649 && LA3_0 <= 2652)
                            || LA3_0 == 2654 || (LA3_0 >= 2674 && LA3_0 <= 2676) || (LA3_0 >= 2693 && LA3_0 <= 2699) || LA3_0 == 2701
                            || (LA3_0 >= 2703 && LA3_0 <= 2705) || (LA3_0 >= 2707 && LA3_0 <= 2728) || (LA3_0 >= 2730 && LA3_0 <= 2736)
                            || (LA3_0 >= 2738 && LA3_0 <= 2739) || (LA3_0 >= 2741 && LA3_0 <= 2745) || LA3_0 == 2749 || LA3_0 == 2784
                            || (LA3_0 >= 2821 && LA3_0 <= 2828) || (LA3_0 >= 2831 && LA3_0 <= 2832) || (LA3_0 >= 2835 && LA3_0 <= 2856)
                            || (LA3_0 >= 2858 && LA3_0 <= 2864) || (LA3_0 >= 2866 && LA3_0 <= 2867) || (LA3_0 >= 2870 && LA3_0 <= 2873)
                            || LA3_0 == 2877 || (LA3_0 >= 2908 && LA3_0 <= 2909) || (LA3_0 >= 2911 && LA3_0 <= 2913)
                            || (LA3_0 >= 2949 && LA3_0 <= 2954) || (LA3_0 >= 2958 && LA3_0 <= 2960) || (LA3_0 >= 2962 && LA3_0 <= 2965)
                            || (LA3_0 >= 2969 && LA3_0 <= 2970) || LA3_0 == 2972 || (LA3_0 >= 2974 && LA3_0 <= 2975)
                            || (LA3_0 >= 2979 && LA3_0 <= 2980) || (LA3_0 >= 2984 && LA3_0 <= 2986) || (LA3_0 >= 2990 && LA3_0 <= 2997)
                            || (LA3_0 >= 2999 && LA3_0 <= 3001) || (LA3_0 >= 3077 && LA3_0 <= 3084) || (LA3_0 >= 3086 && LA3_0 <= 3088)
                            || (LA3_0 >= 3090 && LA3_0 <= 3112) || (LA3_0 >= 3114 && LA3_0 <= 3123) || (LA3_0 >= 3125 && LA3_0 <= 3129)
                            || (LA3_0 >= 3168 && LA3_0 <= 3169) || (LA3_0 >= 3205 && LA3_0 <= 3212) || (LA3_0 >= 3214 && LA3_0 <= 3216)
                            || (LA3_0 >= 3218 && LA3_0 <= 3240) || (LA3_0 >= 3242 && LA3_0 <= 3251) || (LA3_0 >= 3253 && LA3_0 <= 3257)
                            || LA3_0 == 3294 || (LA3_0 >= 3296 && LA3_0 <= 3297) || (LA3_0 >= 3333 && LA3_0 <= 3340)
                            || (LA3_0 >= 3342 && LA3_0 <= 3344) || (LA3_0 >= 3346 && LA3_0 <= 3368) || (LA3_0 >= 3370 && LA3_0 <= 3385)
                            || (LA3_0 >= 3424 && LA3_0 <= 3425) || (LA3_0 >= 3585 && LA3_0 <= 3630) || LA3_0 == 3632
                            || (LA3_0 >= 3634 && LA3_0 <= 3635) || (LA3_0 >= 3648 && LA3_0 <= 3653) || (LA3_0 >= 3713 && LA3_0 <= 3714)
                            || LA3_0 == 3716 || (LA3_0 >= 3719 && LA3_0 <= 3720) || LA3_0 == 3722 || LA3_0 == 3725
                            || (LA3_0 >= 3732 && LA3_0 <= 3735) || (LA3_0 >= 3737 && LA3_0 <= 3743) || (LA3_0 >= 3745 && LA3_0 <= 3747)
                            || LA3_0 == 3749 || LA3_0 == 3751 || (LA3_0 >= 3754 && LA3_0 <= 3755) || (LA3_0 >= 3757 && LA3_0 <= 3758)
                            || LA3_0 == 3760 || (LA3_0 >= 3762 && LA3_0 <= 3763) || LA3_0 == 3773 || (LA3_0 >= 3776 && LA3_0 <= 3780)
                            || (LA3_0 >= 3904 && LA3_0 <= 3911) || (LA3_0 >= 3913 && LA3_0 <= 3945) || (LA3_0 >= 4256 && LA3_0 <= 4293)
                            || (LA3_0 >= 4304 && LA3_0 <= 4342) || LA3_0 == 4352 || (LA3_0 >= 4354 && LA3_0 <= 4355)
                            || (LA3_0 >= 4357 && LA3_0 <= 4359) || LA3_0 == 4361 || (LA3_0 >= 4363 && LA3_0 <= 4364)
                            || (LA3_0 >= 4366 && LA3_0 <= 4370) || LA3_0 == 4412 || LA3_0 == 4414 || LA3_0 == 4416 || LA3_0 == 4428
                            || LA3_0 == 4430 || LA3_0 == 4432 || (LA3_0 >= 4436 && LA3_0 <= 4437) || LA3_0 == 4441
                            || (LA3_0 >= 4447 && LA3_0 <= 4449) || LA3_0 == 4451 || LA3_0 == 4453 || LA3_0 == 4455 || LA3_0 == 4457
                            || (LA3_0 >= 4461 && LA3_0 <= 4462) || (LA3_0 >= 4466 && LA3_0 <= 4467) || LA3_0 == 4469
                            || LA3_0 == 4510 || LA3_0 == 4520 || LA3_0 == 4523 || (LA3_0 >= 4526 && LA3_0 <= 4527)
                            || (LA3_0 >= 4535 && LA3_0 <= 4536) || LA3_0 == 4538 || (LA3_0 >= 4540 && LA3_0 <= 4546) || LA3_0 == 4587
                            || LA3_0 == 4592 || LA3_0 == 4601 || (LA3_0 >= 7680 && LA3_0 <= 7835) || (LA3_0 >= 7840 && LA3_0 <= 7929)
                            || (LA3_0 >= 7936 && LA3_0 <= 7957) || (LA3_0 >= 7960 && LA3_0 <= 7965) || (LA3_0 >= 7968 && LA3_0 <= 8005)
                            || (LA3_0 >= 8008 && LA3_0 <= 8013) || (LA3_0 >= 8016 && LA3_0 <= 8023) || LA3_0 == 8025 || LA3_0 == 8027
                            || LA3_0 == 8029 || (LA3_0 >= 8031 && LA3_0 <= 8061) || (LA3_0 >= 8064 && LA3_0 <= 8116)
                            || (LA3_0 >= 8118 && LA3_0 <= 8124) || LA3_0 == 8126 || (LA3_0 >= 8130 && LA3_0 <= 8132)
                            || (LA3_0 >= 8134 && LA3_0 <= 8140) || (LA3_0 >= 8144 && LA3_0 <= 8147) || (LA3_0 >= 8150 && LA3_0 <= 8155)
                            || (LA3_0 >= 8160 && LA3_0 <= 8172) || (LA3_0 >= 8178 && LA3_0 <= 8180) || (LA3_0 >= 8182 && LA3_0 <= 8188)
                            || LA3_0 == 8486 || (LA3_0 >= 8490 && LA3_0 <= 8491) || LA3_0 == 8494 || (LA3_0 >= 8576 && LA3_0 <= 8578)
                            || LA3_0 == 12295 || (LA3_0 >= 12321 && LA3_0 <= 12329) || (LA3_0 >= 12353 && LA3_0 <= 12436)
                            || (LA3_0 >= 12449 && LA3_0 <= 12538) || (LA3_0 >= 12549 && LA3_0 <= 12588) || (LA3_0 >= 19968 && LA3_0 <= 40869) || (LA3_0 >= 44032 && LA3_0 <= 55203))) {
                        // A name-start character follows the colon, so the local part is matched
                        // as an NCName and the type stays QNAME.
                        alt3 = 1;
                    }
                    else if ((LA3_0 == '*')) {
                        // '*' after the colon selects the wildcard-local-name form.
                        alt3 = 2;
                    }
                    else {
                        // Raised when the colon is followed by neither a name start nor '*', for
                        // example "err:" followed by a space or by end of input. The prefix and
                        // colon have already been consumed, and the exception carries decision
                        // number 2.
                        NoViableAltException nvae = new NoViableAltException("", 2, 0, input);

                        throw nvae;
                    }
                    switch (alt3) {
                        case 1:
                        // NCName
                        {
                            // Consumes the local part. For "err:code" this matches "code", giving
                            // one QNAME token covering all eight characters.
                            gXQueryTokenTypes.mNCName();

                        }
                            break;
                        case 2:
                        // '*'
                        {
                            // Consumes the '*' so that "err:*" becomes a single token of four
                            // characters.
                            match('*');
                            // Replaces QNAME so the parser can tell "err:*" apart from a full
                            // prefixed name.
                            _type = NCNAME_STAR;
                        }
                            break;

                    }

                }
                    break;

            }
            // Stores QNAME, or NCNAME_STAR when the '*' branch ran, into the shared state for
            // nextToken to emit.
            state.type = _type;
            state.channel = _channel;
        }
        finally {
        }
    }

    // $ANTLR end "QNAME"

    // $ANTLR start "LBRACE"
    public final void mLBRACE() throws RecognitionException {
        // Matches one '{' and then changes the lexer state through the inherited pushState and
        // switchState before the token is emitted. The token following the brace is therefore
        // lexed under the state these calls leave behind.
        try {
            int _type = LBRACE;
            int _channel = DEFAULT_TOKEN_CHANNEL;
            {
                match('{');

                // pushState(4) is always called first here, then switchState(1). Keep this order,
                // and keep the push unconditional, when changing the rule; mLPAREN shows the
                // variant where the push is conditional.
                pushState(4);
                // Runs on every '{' after the push. The lexer state that mTokens' inState checks
                // consult afterwards is whatever this call sets.
                switchState(1);

            }
            state.type = _type;
            state.channel = _channel;
        }
        finally {
        }
    }

    // $ANTLR end "LBRACE"

    // $ANTLR start "LPAREN"
    public final void mLPAREN() throws RecognitionException {
        // Matches one '(' and then adjusts the lexer state. It differs from mLBRACE only in that
        // the push happens just when isXQSE() is true.
        try {
            int _type = LPAREN;
            int _channel = DEFAULT_TOKEN_CHANNEL;
            {
                // mTokens reaches this rule only after deciding the '(' is not to be delegated, so
                // this match consumes a character already known to be '('.
                match('(');

                // When isXQSE() is false, no state is pushed for this parenthesis. Only the switch
                // below takes effect.
                if (isXQSE()) {
                    pushState(4);
                }
                // Called for every '(' matched here, whether or not a state was pushed.
                switchState(1);

            }
            state.type = _type;
            state.channel = _channel;
        }
        finally {
        }
    }

    // $ANTLR end "LPAREN"

    @Override
	public void mTokens() throws RecognitionException {
        // Chooses which rule lexes the next token by looking at the first character, plus a second
        // character and inState for '('. alt5 values 1 to 5 call this class's own rules, and 6
        // hands the whole token to the delegate. End of input is normally caught by ANTLR's
        // nextToken before this method runs. If -1 does arrive here, it matches no branch and ends
        // in the final exception.
        int alt5 = 6;

        // Only LA(1) is read here; no character is consumed until one of the rule methods runs.
        int LA5_0 = input.LA(1);

        // Example: "|" gives alt5 1 (mBAR), "*" gives 2 (mSTAR), and "err:code" starts with 'e', a
        // name-start character, so it gives 3 (mQNAME).
        if ((LA5_0 == '|')) {
            alt5 = 1;
        }
        else if ((LA5_0 == '*')) {
            // Any '*' goes to mSTAR, which separates the lone '*' form from '*:name' on its own.
            alt5 = 2;
        }
        else if (((LA5_0 >= 'A' && LA5_0 <= 'Z') || LA5_0 == '_' || (LA5_0 >= 'a' && LA5_0 <= 'z') || (LA5_0 >= 192 && LA5_0 <= 214)
                || (LA5_0 >= 216 && LA5_0 <= 246) || (LA5_0 >= 248 && LA5_0 <= 305) || (LA5_0 >= 308 && LA5_0 <= 318)
                || (LA5_0 >= 321 && LA5_0 <= 328) || (LA5_0 >= 330 && LA5_0 <= 382) || (LA5_0 >= 384 && LA5_0 <= 451)
                || (LA5_0 >= 461 && LA5_0 <= 496) || (LA5_0 >= 500 && LA5_0 <= 501) || (LA5_0 >= 506 && LA5_0 <= 535)
                || (LA5_0 >= 592 && LA5_0 <= 680) || (LA5_0 >= 699 && LA5_0 <= 705) || LA5_0 == 902 || (LA5_0 >= 904 && LA5_0 <= 906)
                || LA5_0 == 908 || (LA5_0 >= 910 && LA5_0 <= 929) || (LA5_0 >= 931 && LA5_0 <= 974) || (LA5_0 >= 976 && LA5_0 <= 982)
                || LA5_0 == 986 || LA5_0 == 988 || LA5_0 == 990 || LA5_0 == 992 || (LA5_0 >= 994 && LA5_0 <= 1011)
                || (LA5_0 >= 1025 && LA5_0 <= 1036) || (LA5_0 >= 1038 && LA5_0 <= 1103) || (LA5_0 >= 1105 && LA5_0 <= 1116)
                || (LA5_0 >= 1118 && LA5_0 <= 1153) || (LA5_0 >= 1168 && LA5_0 <= 1220) || (LA5_0 >= 1223 && LA5_0 <= 1224)
                || (LA5_0 >= 1227 && LA5_0 <= 1228) || (LA5_0 >= 1232 && LA5_0 <= 1259) || (LA5_0 >= 1262 && LA5_0 <= 1269)
                || (LA5_0 >= 1272 && LA5_0 <= 1273) || (LA5_0 >= 1329 && LA5_0 <= 1366) || LA5_0 == 1369 || (LA5_0 >= 1377 && LA5_0 <= 1414)
                || (LA5_0 >= 1488 && LA5_0 <= 1514) || (LA5_0 >= 1520 && LA5_0 <= 1522) || (LA5_0 >= 1569 && LA5_0 <= 1594)
                || (LA5_0 >= 1601 && LA5_0 <= 1610) || (LA5_0 >= 1649 && LA5_0 <= 1719) || (LA5_0 >= 1722 && LA5_0 <= 1726)
                || (LA5_0 >= 1728 && LA5_0 <= 1742) || (LA5_0 >= 1744 && LA5_0 <= 1747) || LA5_0 == 1749 || (LA5_0 >= 1765 && LA5_0 <= 1766)
                || (LA5_0 >= 2309 && LA5_0 <= 2361) || LA5_0 == 2365 || (LA5_0 >= 2392 && LA5_0 <= 2401)
                || (LA5_0 >= 2437 && LA5_0 <= 2444) || (LA5_0 >= 2447 && LA5_0 <= 2448) || (LA5_0 >= 2451 && LA5_0 <= 2472)
                || (LA5_0 >= 2474 && LA5_0 <= 2480) || LA5_0 == 2482 || (LA5_0 >= 2486 && LA5_0 <= 2489) || (LA5_0 >= 2524 && LA5_0 <= 2525)
                || (LA5_0 >= 2527 && LA5_0 <= 2529) || (LA5_0 >= 2544 && LA5_0 <= 2545) || (LA5_0 >= 2565 && LA5_0 <= 2570)
                || (LA5_0 >= 2575 && LA5_0 <= 2576) || (LA5_0 >= 2579 && LA5_0 <= 2600) || (LA5_0 >= 2602 && LA5_0 <= 2608)
                || (LA5_0 >= 2610 && LA5_0 <= 2611) || (LA5_0 >= 2613 && LA5_0 <= 2614) || (LA5_0 >= 2616 && LA5_0 <= 2617)
                || (LA5_0 >= 2649 && LA5_0 <= 2652) || LA5_0 == 2654 || (LA5_0 >= 2674 && LA5_0 <= 2676) || (LA5_0 >= 2693 && LA5_0 <= 2699)
                || LA5_0 == 2701 || (LA5_0 >= 2703 && LA5_0 <= 2705) || (LA5_0 >= 2707 && LA5_0 <= 2728) || (LA5_0 >= 2730 && LA5_0 <= 2736)
                || (LA5_0 >= 2738 && LA5_0 <= 2739) || (LA5_0 >= 2741 && LA5_0 <= 2745) || LA5_0 == 2749 || LA5_0 == 2784
                || (LA5_0 >= 2821 && LA5_0 <= 2828) || (LA5_0 >= 2831 && LA5_0 <= 2832) || (LA5_0 >= 2835 && LA5_0 <= 2856)
                || (LA5_0 >= 2858 && LA5_0 <= 2864) || (LA5_0 >= 2866 && LA5_0 <= 2867) || (LA5_0 >= 2870 && LA5_0 <= 2873) || LA5_0 == 2877
                || (LA5_0 >= 2908 && LA5_0 <= 2909) || (LA5_0 >= 2911 && LA5_0 <= 2913) || (LA5_0 >= 2949 && LA5_0 <= 2954)
                || (LA5_0 >= 2958 && LA5_0 <= 2960) || (LA5_0 >= 2962 && LA5_0 <= 2965) || (LA5_0 >= 2969 && LA5_0 <= 2970) || LA5_0 == 2972
                || (LA5_0 >= 2974 && LA5_0 <= 2975) || (LA5_0 >= 2979 && LA5_0 <= 2980) || (LA5_0 >= 2984 && LA5_0 <= 2986)
                || (LA5_0 >= 2990 && LA5_0 <= 2997) || (LA5_0 >= 2999 && LA5_0 <= 3001) || (LA5_0 >= 3077 && LA5_0 <= 3084)
                || (LA5_0 >= 3086 && LA5_0 <= 3088) || (LA5_0 >= 3090 && LA5_0 <= 3112) || (LA5_0 >= 3114 && LA5_0 <= 3123)
                || (LA5_0 >= 3125 && LA5_0 <= 3129) || (LA5_0 >= 3168 && LA5_0 <= 3169) || (LA5_0 >= 3205 && LA5_0 <= 3212)
                || (LA5_0 >= 3214 && LA5_0 <= 3216) || (LA5_0 >= 3218 && LA5_0 <= 3240) || (LA5_0 >= 3242 && LA5_0 <= 3251)
                || (LA5_0 >= 3253 && LA5_0 <= 3257) || LA5_0 == 3294 || (LA5_0 >= 3296 && LA5_0 <= 3297) || (LA5_0 >= 3333 && LA5_0 <= 3340)
                || (LA5_0 >= 3342 && LA5_0 <= 3344) || (LA5_0 >= 3346 && LA5_0 <= 3368) || (LA5_0 >= 3370 && LA5_0 <= 3385)
                || (LA5_0 >= 3424 && LA5_0 <= 3425) || (LA5_0 >= 3585 && LA5_0 <= 3630) || LA5_0 == 3632 || (LA5_0 >= 3634 && LA5_0 <= 3635)
                || (LA5_0 >= 3648 && LA5_0 <= 3653) || (LA5_0 >= 3713 && LA5_0 <= 3714) || LA5_0 == 3716 || (LA5_0 >= 3719 && LA5_0 <= 3720)
                || LA5_0 == 3722 || LA5_0 == 3725 || (LA5_0 >= 3732 && LA5_0 <= 3735) || (LA5_0 >= 3737 && LA5_0 <= 3743)
                || (LA5_0 >= 3745 && LA5_0 <= 3747) || LA5_0 == 3749 || LA5_0 == 3751 || (LA5_0 >= 3754 && LA5_0 <= 3755)
                || (LA5_0 >= 3757 && LA5_0 <= 3758) || LA5_0 == 3760 || (LA5_0 >= 3762 && LA5_0 <= 3763) || LA5_0 == 3773
                || (LA5_0 >= 3776 && LA5_0 <= 3780) || (LA5_0 >= 3904 && LA5_0 <= 3911) || (LA5_0 >= 3913 && LA5_0 <= 3945)
                || (LA5_0 >= 4256 && LA5_0 <= 4293) || (LA5_0 >= 4304 && LA5_0 <= 4342) || LA5_0 == 4352 || (LA5_0 >= 4354 && LA5_0 <= 4355)
                || (LA5_0 >= 4357 && LA5_0 <= 4359) || LA5_0 == 4361 || (LA5_0 >= 4363 && LA5_0 <= 4364) || (LA5_0 >= 4366 && LA5_0 <= 4370)
                || LA5_0 == 4412 || LA5_0 == 4414 || LA5_0 == 4416 || LA5_0 == 4428 || LA5_0 == 4430 || LA5_0 == 4432
                || (LA5_0 >= 4436 && LA5_0 <= 4437) || LA5_0 == 4441 || (LA5_0 >= 4447 && LA5_0 <= 4449) || LA5_0 == 4451 || LA5_0 == 4453
                || LA5_0 == 4455 || LA5_0 == 4457 || (LA5_0 >= 4461 && LA5_0 <= 4462) || (LA5_0 >= 4466 && LA5_0 <= 4467) || LA5_0 == 4469
                || LA5_0 == 4510 || LA5_0 == 4520 || LA5_0 == 4523 || (LA5_0 >= 4526 && LA5_0 <= 4527) || (LA5_0 >= 4535 && LA5_0 <= 4536)
                || LA5_0 == 4538 || (LA5_0 >= 4540 && LA5_0 <= 4546) || LA5_0 == 4587 || LA5_0 == 4592 || LA5_0 == 4601
                || (LA5_0 >= 7680 && LA5_0 <= 7835) || (LA5_0 >= 7840 && LA5_0 <= 7929) || (LA5_0 >= 7936 && LA5_0 <= 7957)
                || (LA5_0 >= 7960 && LA5_0 <= 7965) || (LA5_0 >= 7968 && LA5_0 <= 8005) || (LA5_0 >= 8008 && LA5_0 <= 8013)
                || (LA5_0 >= 8016 && LA5_0 <= 8023) || LA5_0 == 8025 || LA5_0 == 8027 || LA5_0 == 8029 || (LA5_0 >= 8031 && LA5_0 <= 8061)
                || (LA5_0 >= 8064 && LA5_0 <= 8116) || (LA5_0 >= 8118 && LA5_0 <= 8124) || LA5_0 == 8126 || (LA5_0 >= 8130 && LA5_0 <= 8132)
                || (LA5_0 >= 8134 && LA5_0 <= 8140) || (LA5_0 >= 8144 && LA5_0 <= 8147) || (LA5_0 >= 8150 && LA5_0 <= 8155)
                || (LA5_0 >= 8160 && LA5_0 <= 8172) || (LA5_0 >= 8178 && LA5_0 <= 8180) || (LA5_0 >= 8182 && LA5_0 <= 8188) || LA5_0 == 8486
                || (LA5_0 >= 8490 && LA5_0 <= 8491) || LA5_0 == 8494 || (LA5_0 >= 8576 && LA5_0 <= 8578) || LA5_0 == 12295
                || (LA5_0 >= 12321 && LA5_0 <= 12329) || (LA5_0 >= 12353 && LA5_0 <= 12436) || (LA5_0 >= 12449 && LA5_0 <= 12538)
                || (LA5_0 >= 12549 && LA5_0 <= 12588) || (LA5_0 >= 19968 && LA5_0 <= 40869) || (LA5_0 >= 44032 && LA5_0 <= 55203))) {
            // A character from the name-start range list sends the token to mQNAME. Names are
            // therefore always lexed by this class, never by the delegate's general token rule.
            alt5 = 3;
        }
        else if ((LA5_0 == '{')) {
            // Every '{' is lexed by mLBRACE here, so its pushState and switchState side effects
            // always happen.
            alt5 = 4;
        }
        else if ((LA5_0 == '(')) {
            // A '(' followed by ':' is delegated when inState(1006829576) is false. "(:" opens a
            // comment in XQuery syntax. Because of the short-circuit, inState is called only when
            // the second character is ':'.
            if (input.LA(2) == ':' && !inState(1006829576)) {
                alt5 = 6;
            }
            else {
                // Covers "(" followed by anything other than ':', and "(:" when the inState check
                // is true. In both cases the '(' is lexed by mLPAREN with its state changes.
                alt5 = 5;
            }
        }
        else if ((LA5_0 >= '\t' && LA5_0 <= '\n') || LA5_0 == '\r' || LA5_0 == ' ') {
            // Tab, newline, carriage return and space are delegated only while inState(25296896)
            // is false.
            if (!inState(25296896)) {
                alt5 = 6;
            }
            else {
                // Whitespace while inState(25296896) is true has no rule here and is reported with
                // decision number 4. No character has been consumed at that point.
                NoViableAltException nvae = new NoViableAltException("", 4, 0, input);

                throw nvae;
            }
        }
        else {
            // Any first character matched by none of the tests above, including digits and most
            // punctuation, ends here with decision number 4.
            NoViableAltException nvae = new NoViableAltException("", 4, 0, input);

            throw nvae;
        }
        // Exactly one rule method runs per call. That method sets state.type and state.channel,
        // except the delegate branch, where this method sets neither afterwards.
        switch (alt5) {
            case 1:
            {
                // '|' is lexed as BAR.
                mBAR();

            }
                break;
            case 2:
            {
                // '*' is lexed as WILDCARD or STAR_NCNAME, depending on what follows it.
                mSTAR();

            }
                break;
            case 3:
            {
                // Name-start characters are lexed as QNAME or NCNAME_STAR.
                mQNAME();

            }
                break;
            case 4:
            {
                // '{' is lexed as LBRACE, with a push and a switch of the lexer state.
                mLBRACE();

            }
                break;
            case 5:
            {
                // '(' is lexed as LPAREN, with a conditional push and a switch of the lexer state.
                mLPAREN();

            }
                break;
            case 6:
            // everything else is handled by the imported token-types lexer
            {
                // The delegate consumes from the shared input and writes to the shared state. The
                // emitted token's type and channel are therefore whatever the delegate leaves in
                // state, since this method sets nothing after the call returns.
                gXQueryTokenTypes.mTokens();

            }
                break;

        }

    }

}
