package oracle.xml.xquery.compiler.parser;

import org.antlr.runtime.BaseRecognizer;
import org.antlr.runtime.CharStream;
import org.antlr.runtime.DFA;
import org.antlr.runtime.FailedPredicateException;
import org.antlr.runtime.IntStream;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;

public class XQueryLexerXMLStates extends XQueryLexerBase {
  public static final int FUNCTION=75;
  public static final int XQX_E_piValue=597;
  public static final int WHILE_STATEMENT=373;
  public static final int COPY_ASSIGN=276;
  public static final int XQX_E_stepExpr=585;
  public static final int X_IMPLEMENTED=209;
  public static final int XQX_E_schemaElementTest=514;
  public static final int XQX_E_forClause=437;
  public static final int RPRAGMA=152;
  public static final int XQX_E_orderingModeDecl=489;
  public static final int DO=49;
  public static final int COPYNS_DECL=274;
  public static final int REPLACE_EXPR=355;
  public static final int XQX_E_QName=504;
  public static final int XQX_E_typedVariableBinding=526;
  public static final int DEFAULT_NAMESPACE_DECL=279;
  public static final int EXCEPT=64;
  public static final int ANY_KIND_TEST_TYPE=244;
  public static final int XQX_E_piTargetExpr=494;
  public static final int XQX_E_anyItemType=393;
  public static final int Keywords=99;
  public static final int XQX_E_nodeAfterOp=475;
  public static final int BLOCK_VAR_DECLS=253;
  public static final int LBRACKET=112;
  public static final int Ideographic=218;
  public static final int TEXT_CTOR=177;
  public static final int RPAREN=150;
  public static final int SLASH_SLASH=159;
  public static final int BLOCK_EXPR=252;
  public static final int STRING_LITERAL=173;
  public static final int XQX_E_versionDecl=544;
  public static final int XQXU_E_insertAfter=550;
  public static final int EXIT_EXPR=295;
  public static final int RETURN=148;
  public static final int XQX_E_singleType=518;
  public static final int ELEMENT=56;
  public static final int XQX_E_textTest=523;
  public static final int TRANSFORM_EXPR=362;
  public static final int VALIDATE_EXPR=368;
  public static final int EXPR_COMMENT=66;
  public static final int CDATA_SECTION=261;
  public static final int XQX_E_divOp=418;
  public static final int EQ=62;
  public static final int NAMESPACE_DECL=318;
  public static final int DESCENDANT_OR_SELF_AXIS=46;
  public static final int XQX_A_updatingFunction=390;
  public static final int GE=78;
  public static final int XQX_E_ifThenElseExpr=449;
  public static final int XQX_E_defaultElementNamespace=415;
  public static final int XQX_E_variableBinding=539;
  public static final int STRICT=171;
  public static final int RBRACE=149;
  public static final int PRESERVE=140;
  public static final int C=227;
  public static final int VAR_REF=370;
  public static final int XQX_E_ifClause=448;
  public static final int TYPESWITCH=184;
  public static final int XQX_E_uri=592;
  public static final int DIR_ATTRIBUTE_NAMESPACE=283;
  public static final int ANCESTOR_AXIS=4;
  public static final int VALUE=193;
  public static final int XQX_E_orderedExpr=487;
  public static final int INTERSECT_EXCEPT_EXPR=307;
  public static final int XQXU_E_transformCopies=565;
  public static final int IF_STATEMENT=305;
  public static final int EMPTY=60;
  public static final int INTERSECT=94;
  public static final int CASTABLE_EXPR=256;
  public static final int SCHEMA_ELEMENT=163;
  public static final int ANCESTOR_OR_SELF_AXIS=5;
  public static final int XQSE=200;
  public static final int BLOCK_DECL=248;
  public static final int GT=80;
  public static final int XQXU_E_transformCopy=566;
  public static final int XQX_E_typeName=527;
  public static final int CONSTRUCTION_DECL=272;
  public static final int XQX_E_unorderedExpr=534;
  public static final int XQX_E_tagName=587;
  public static final int FUNCTION_CALL=302;
  public static final int MODIFY=117;
  public static final int DELETED_CHILD=44;
  public static final int PREDICATE_LIST=336;
  public static final int BLOCK_STATEMENT=247;
  public static final int XQX_E_functionDecl=442;
  public static final int X_GROUP_BY_CLAUSE2=378;
  public static final int LBRACE=106;
  public static final int XQUERYX=203;
  public static final int OI_PLUS=126;
  public static final int VERSION=195;
  public static final int ANY_KIND_TEST=243;
  public static final int ContentChar=230;
  public static final int ASCENDING=8;
  public static final int XQX_E_Wildcard=547;
  public static final int XQX_E_defaultNamespaceCategory=416;
  public static final int XQX_E_value=593;
  public static final int XQX_E_varValue=542;
  public static final int UPDATING=189;
  public static final int AT=9;
  public static final int AS=7;
  public static final int WHERE_CLAUSE=372;
  public static final int CONSTRUCTION=32;
  public static final int XQX_X_TEXT=596;
  public static final int DOCUMENT=50;
  public static final int COMP_ELEM_CONSTRUCTOR=268;
  public static final int COMP_ELEM_BODY=267;
  public static final int CASE_CLAUSE=254;
  public static final int PLUS=142;
  public static final int LeftAngle=383;
  public static final int XQX_E_intersectOp=453;
  public static final int CASTABLE=25;
  public static final int XQX_E_resultExpr=510;
  public static final int XQX_E_nameTest=472;
  public static final int XQXU_E_replaceValue=560;
  public static final int BY=19;
  public static final int INHERIT=88;
  public static final int PROCEDURE_DECL=337;
  public static final int SEQUENCE_TYPE=351;
  public static final int XQX_E_NCName=578;
  public static final int POSITIONAL_VAR=334;
  public static final int XQX_E_constructorFunctionExpr=598;
  public static final int EscapeApos=221;
  public static final int XQX_E_piTarget=580;
  public static final int MINUS=116;
  public static final int MODULE=115;
  public static final int USING_BINDING=367;
  public static final int Tokens=382;
  public static final int READONLY=147;
  public static final int ORDERED=132;
  public static final int SELF_AXIS=164;
  public static final int MULTIPLICATIVE_EXPR=317;
  public static final int XQXU_E_replaceExpr=558;
  public static final int EntityRef=234;
  public static final int DIR_COMMENT_CONSTRUCTOR=285;
  public static final int SCHEMA_ATTRIBUTE=162;
  public static final int COLON=386;
  public static final int DIR_ATTRIBUTE_LIST=282;
  public static final int ITERATE=98;
  public static final int PI_TEST_TYPE=333;
  public static final int XQX_X_EE=568;
  public static final int XQX_E_orderModifier=490;
  public static final int LET_CLAUSE=311;
  public static final int XQX_E_castableExpr=402;
  public static final int XQSE_PROLOG=379;
  public static final int DIR_ATTR_VALUE=284;
  public static final int XQX_E_elementName=423;
  public static final int INSTANCE=89;
  public static final int COPYNS=33;
  public static final int BLOCK=22;
  public static final int FOR_CLAUSE_EXPR=301;
  public static final int XQX_E_pragmaContents=498;
  public static final int NOINHERIT=122;
  public static final int XQXU_E_sourceExpr=563;
  public static final int XQX_E_idivOp=447;
  public static final int XML_END_TAG_START=207;
  public static final int XQSE_RETURN=201;
  public static final int DESCENDING=47;
  public static final int CombiningChar=216;
  public static final int SEQUENTIAL=165;
  public static final int SCHEMA_IMPORT=350;
  public static final int DELETE_EXPR=291;
  public static final int PRAGMA_CONTENT=137;
  public static final int GREATER_EQUAL=82;
  public static final int DIR_ATTRIBUTE=281;
  public static final int XQX_E_module=465;
  public static final int LT=105;
  public static final int XMLSPACE=204;
  public static final int XQX_E_commentTest=405;
  public static final int XQX_E_predicates=501;
  public static final int CHAR=34;
  public static final int VAR_DECL=369;
  public static final int XQX_E_atomicType=395;
  public static final int XQX_E_prefix=582;
  public static final int XQX_E_addOp=391;
  public static final int XML_PROCESSING_INSTRUCTION=211;
  public static final int XQX_E_name=469;
  public static final int UNASSIGNABLE=190;
  public static final int XQX_E_paramList=493;
  public static final int QUOTE=146;
  public static final int XQX_E_doubleConstantExpr=420;
  public static final int XQX_E_elseClause=425;
  public static final int GREATER=81;
  public static final int GREATER_GREATER=83;
  public static final int Digits=220;
  public static final int RETURNING=156;
  public static final int XQX_E_arguments=394;
  public static final int LESS=113;
  public static final int XQX_E_libraryModule=461;
  public static final int ELEMENT_TEST=58;
  public static final int INTO=95;
  public static final int REVALIDATION=153;
  public static final int NE=120;
  public static final int EXIT=70;
  public static final int XQX_E_valueExpr=537;
  public static final int XQX_E_greaterThanOp=444;
  public static final int NotOccurrenceIndicator=385;
  public static final int X_STABLE=210;
  public static final int XQX_E_sequenceExpr=583;
  public static final int EVERY=63;
  public static final int Del=232;
  public static final int DELETE=55;
  public static final int ERROR=380;
  public static final int XQXU_E_insertExpr=554;
  public static final int OF=125;
  public static final int XQX_E_documentTest=419;
  public static final int XQX_E_modOp=464;
  public static final int XQX_E_attributeTest=398;
  public static final int DEFAULT_COLLATION_DECL=277;
  public static final int SET_STATEMENT=352;
  public static final int XQX_E_typeswitchExpr=528;
  public static final int DIR_ELEM_CONSTRUCTOR=286;
  public static final int XQX_E_ltOp=462;
  public static final int EVAL=71;
  public static final int COMP_COMMENT_CONSTRUCTOR=265;
  public static final int XML_TAG_END=205;
  public static final int OR=130;
  public static final int XQSE_FUNCTION_DECL=376;
  public static final int XQX_E_param=492;
  public static final int XQX_E_geOp=443;
  public static final int XQX_E_sourceExpr=519;
  public static final int EscapeQuot=222;
  public static final int XQX_E_orderBySpec=486;
  public static final int XQX_E_optional=480;
  public static final int Letter=224;
  public static final int XQX_E_pathExpr=579;
  public static final int ESCAPE_APOS=69;
  public static final int SCHEMA_ATTRIBUTE_TEST=346;
  public static final int LET_CLAUSE_ASSIGNMENT=312;
  public static final int NCName=226;
  public static final int WHERE=196;
  public static final int XQX_E_whereClause=546;
  public static final int LAX=100;
  public static final int XQX_E_version=543;
  public static final int XQX_E_collation=404;
  public static final int CATCH_VARS=260;
  public static final int RELATIVE_PATH_EXPR=343;
  public static final int XQXU_E_insertAsFirst=551;
  public static final int XQX_E_argExpr=570;
  public static final int XQX_E_functionCallExpr=441;
  public static final int XQX_E_multiplyOp=468;
  public static final int XQX_E_stringConstantExpr=586;
  public static final int PRAGMA=136;
  public static final int ESCAPE_QUOT=68;
  public static final int XQX_E_functionName=576;
  public static final int ABBREV_REVERSE_STEP=240;
  public static final int IF=85;
  public static final int EXPR_LIST=296;
  public static final int XQXU_E_newNameExpr=556;
  public static final int DELETED_ATTRIBUTE=43;
  public static final int TYPE_DECLARATION=360;
  public static final int IN=87;
  public static final int XQX_E_nillable=474;
  public static final int COMMA=36;
  public static final int IS=96;
  public static final int SOME=168;
  public static final int WILDCARD=198;
  public static final int EQUAL=67;
  public static final int XQX_E_thenClause=524;
  public static final int ENCLOSED_EXPR=293;
  public static final int TEXT_TEST_TYPE=357;
  public static final int XQX_E_forClauseItem=438;
  public static final int XQX_E_piTest=495;
  public static final int X_GROUP=208;
  public static final int XQX_E_typeswitchExprDefaultClause=530;
  public static final int WITH=199;
  public static final int XQX_E_queryBody=508;
  public static final int CHAR_REF=37;
  public static final int OI_QUESTION=127;
  public static final int LESS_LESS=111;
  public static final int HexDigits=223;
  public static final int SCHEMA_ELEMENT_TEST_TYPE=349;
  public static final int XQUERY=202;
  public static final int ORDERED_EXPR=323;
  public static final int NAME_TEST=319;
  public static final int DEFAULT=42;
  public static final int SCHEMA_ELEMENT_TEST=348;
  public static final int XQX_E_treatExpr=525;
  public static final int XQX_E_namespaceDeclaration=471;
  public static final int PROCEDURE=144;
  public static final int XQX_E_optionName=483;
  public static final int PRAGMA_CONTENT_TEST=387;
  public static final int XQX_E_rangeSequenceExpr=509;
  public static final int PARAM_LIST=329;
  public static final int XQX_E_computedCommentConstructor=572;
  public static final int INSERTED_CHILD=92;
  public static final int XQX_E_flworExpr=436;
  public static final int XQX_E_endExpr=428;
  public static final int ASSIGN=14;
  public static final int COMMENT_TEST=31;
  public static final int LEAST=102;
  public static final int XQX_E_positionalVariableBinding=496;
  public static final int XQX_E_letClauseItem=459;
  public static final int EXTENSION_EXPR=294;
  public static final int XQX_E_returnClause=511;
  public static final int XQX_E_pragmaName=499;
  public static final int LET=104;
  public static final int LE=101;
  public static final int BAR=20;
  public static final int XQX_E_moduleImport=467;
  public static final int MODULE_DECL=315;
  public static final int XQX_E_predicateExpr=500;
  public static final int APOS=16;
  public static final int STAR=175;
  public static final int XQX_E_letClause=458;
  public static final int RETURN_CLAUSE=344;
  public static final int XQX_E_varName=540;
  public static final int MOD=114;
  public static final int XQX_E_optionContents=481;
  public static final int STAR_NCNAME=170;
  public static final int PARAM=328;
  public static final int UNORDERED_EXPR=366;
  public static final int XML_CDATA_SECTION=212;
  public static final int TRY_STATEMENT=359;
  public static final int EOF=-1;
  public static final int CASE_CLAUSE_LIST=255;
  public static final int XQX_E_optionDecl=482;
  public static final int BaseChar=215;
  public static final int TYPE=183;
  public static final int XQX_E_targetLocation=589;
  public static final int CHAR_SEQ=275;
  public static final int XQX_E_integerConstantExpr=452;
  public static final int IMPORT=86;
  public static final int INSERTED_ATTRIBUTE=91;
  public static final int RENAME_EXPR=356;
  public static final int XQX_E_validateExpr=535;
  public static final int XQX_E_decimalConstantExpr=413;
  public static final int USING=191;
  public static final int CAST_EXPR=257;
  public static final int CATCH_STATEMENT=258;
  public static final int NOT_EQUAL=124;
  public static final int COMP_PI_BODY=269;
  public static final int XQX_E_instanceOfExpr=451;
  public static final int BASE_URI_DECL=251;
  public static final int ATTRIBUTE_CTOR=11;
  public static final int XQXU_E_revalidationDecl=562;
  public static final int XQX_E_baseUriDecl=401;
  public static final int XQX_E_quantifiedExpr=505;
  public static final int XQX_E_orderByClause=484;
  public static final int ASSIGNABLE=12;
  public static final int UPDATED_CHILD=188;
  public static final int MAIN_MODULE=314;
  public static final int XQX_E_typeDeclaration=591;
  public static final int ORDER_SPEC_LIST=325;
  public static final int ELSE=59;
  public static final int XQX_E_lessThanOrEqualOp=457;
  public static final int XQX_E_mainModule=463;
  public static final int XQX_E_computedDocumentConstructor=407;
  public static final int AT_SIGN=15;
  public static final int ORDER_MODIFIER=327;
  public static final int SEMICOLON=174;
  public static final int UPDATED_ATTRIBUTE=187;
  public static final int COMP_TEXT_CONSTRUCTOR=271;
  public static final int OI_STAR=128;
  public static final int XQX_E_attributeValue=399;
  public static final int XQX_E_greaterThanOrEqualOp=445;
  public static final int PARENTHESIZED_EXPR=330;
  public static final int AND_EXPR=242;
  public static final int COMP_PI_CONSTRUCTOR=270;
  public static final int WS=157;
  public static final int QNAME=145;
  public static final int ORDER_BY_CLAUSE=322;
  public static final int PATH_EXPR=331;
  public static final int FILTER_EXPR=298;
  public static final int DOCUMENT_TEST=289;
  public static final int XQX_E_defaultNamespaceDecl=417;
  public static final int FUNCTION_DECL=303;
  public static final int XQX_E_xpathAxis=594;
  public static final int DECIMAL_LITERAL=39;
  public static final int DoubleLiteral=236;
  public static final int XQX_E_computedTextConstructor=574;
  public static final int INSERT_EXPR=310;
  public static final int RENAME=155;
  public static final int XQX_E_nodeBeforeOp=476;
  public static final int XQX_E_firstOperand=435;
  public static final int XQX_E_neOp=473;
  public static final int OPTION=129;
  public static final int CharRef=233;
  public static final int Extender=217;
  public static final int XQX_E_typeswitchExprCaseClause=529;
  public static final int S1=229;
  public static final int XQX_E_computedPIConstructor=573;
  public static final int X_GROUP_BY_CLAUSE=377;
  public static final int CHILD_AXIS=28;
  public static final int UNARY_EXPR=364;
  public static final int RANGE_EXPR=342;
  public static final int XQX_E_inheritMode=450;
  public static final int SATISFIES=160;
  public static final int IDIV=84;
  public static final int XQX_E_castExpr=403;
  public static final int PREDICATE=335;
  public static final int LPAREN=107;
  public static final int ATTRIBUTE_TEST_TYPE=249;
  public static final int XQX_E_attributeName=571;
  public static final int XQX_E_forExpr=439;
  public static final int XQX_E_varDecl=538;
  public static final int ELEMENT_TEST_TYPE=292;
  public static final int OR_EXPR=326;
  public static final int XQXU_E_copySource=548;
  public static final int XQX_E_externalDefinition=434;
  public static final int COMP_ATTR_CONSTRUCTOR=264;
  public static final int SLASH=158;
  public static final int XQX_E_contextItemExpr=411;
  public static final int THEN=179;
  public static final int XQXU_E_deleteExpr=549;
  public static final int XQX_E_stable=520;
  public static final int XQX_E_eqOp=429;
  public static final int COLLATION=29;
  public static final int REPLACE=154;
  public static final int QUERY_BODY=341;
  public static final int XQX_E_voidSequenceType=545;
  public static final int UNION_EXPR=365;
  public static final int ASSIGN_EXPR=245;
  public static final int SCHEMA_ATTRIBUTE_TEST_TYPE=347;
  public static final int XQX_E_defaultCollationDecl=414;
  public static final int COMPARISON_EXPR=263;
  public static final int FLWOR_EXPR=299;
  public static final int PI_TEST=332;
  public static final int IF_EXPR=304;
  public static final int XQX_E_startExpr=521;
  public static final int DOT_DOT=53;
  public static final int ADDITIVE_EXPR=241;
  public static final int NCNameChar=225;
  public static final int XQX_E_elementTest=424;
  public static final int NCNAME_STAR=119;
  public static final int QName=228;
  public static final int ITEM=97;
  public static final int TO=180;
  public static final int XQX_E_elementContent=422;
  public static final int TEXT_TEST=178;
  public static final int SET=166;
  public static final int COLON_COLON=35;
  public static final int StringLiteralTest=231;
  public static final int CONTEXT_ITEM_EXPR=273;
  public static final int COMMENT_CTOR=30;
  public static final int UNION=185;
  public static final int ORDER_SPEC=324;
  public static final int Ref=235;
  public static final int SCHEMA=161;
  public static final int OPTION_DECL=321;
  public static final int XQX_E_lessThanOp=456;
  public static final int XQX_E_attributeList=397;
  public static final int DECLARE_POST=41;
  public static final int XQX_E_varRef=541;
  public static final int DOCUMENT_TEST_TYPE=290;
  public static final int VALIDATE=192;
  public static final int DECLARE=40;
  public static final int XQX_E_equalOp=430;
  public static final int XQX_E_namespacePrefix=577;
  public static final int XQX_E_quantifier=507;
  public static final int MODULE_IMPORT=316;
  public static final int ATTRIBUTE_TEST=13;
  public static final int DIV=48;
  public static final int FUNCTION_NAME=76;
  public static final int XQX_E_extensionExpr=432;
  public static final int XML_TAG_START=206;
  public static final int QNameMatch=388;
  public static final int XQX_E_andOp=392;
  public static final int FIRST=77;
  public static final int DEFAULT_EMPTY_ORDERING=278;
  public static final int QUANTIFIED_EXPR=339;
  public static final int CAST=24;
  public static final int EXTERNAL=65;
  public static final int XQX_E_schemaImport=515;
  public static final int AXIS_STEP=250;
  public static final int WHILE=197;
  public static final int TYPESWITCH_EXPR=361;
  public static final int XQX_E_quantifiedExprInClause=506;
  public static final int CASE=23;
  public static final int EVAL_EXPR=297;
  public static final int XQX_E_secondOperand=516;
  public static final int ENCODING=61;
  public static final int DOUBLE_LITERAL=54;
  public static final int XQXU_E_returnExpr=561;
  public static final int DESCENDANT_AXIS=45;
  public static final int XML_EMPTY_ELEMENT_END=214;
  public static final int DOCUMENT_NODE=51;
  public static final int DIR_ELEM_CONTENT=287;
  public static final int XQX_E_computedAttributeConstructor=406;
  public static final int XQXU_E_transformExpr=567;
  public static final int XQX_E_computedElementConstructor=408;
  public static final int XQX_E_targetNamespace=590;
  public static final int INSERT=90;
  public static final int FOR_CLAUSE=300;
  public static final int XQX_E_elementConstructor=421;
  public static final int SINGLE_TYPE=353;
  public static final int XQX_E_unionOp=533;
  public static final int TRY_CATCH_EXPR=363;
  public static final int XMLSPACE_DECL=375;
  public static final int LAST=103;
  public static final int XQX_E_prolog=503;
  public static final int XQX_E_operand=479;
  public static final int NEW_PRAGMA=320;
  public static final int QUANTIFIED_EXPR_LIST=340;
  public static final int REVALIDATION_DECL=345;
  public static final int NODE=121;
  public static final int ITEM_TYPE=308;
  public static final int PREDEFINED_ENTITY_REF=384;
  public static final int GREATEST=79;
  public static final int XQX_A_prefix=389;
  public static final int WHILE_EXPR=374;
  public static final int PROCESSING_INSTRUCTION_CTOR=141;
  public static final int TREAT_EXPR=358;
  public static final int TRY=182;
  public static final int NAMESPACE=118;
  public static final int XQX_E_tagNameExpr=588;
  public static final int XQX_E_star=584;
  public static final int XQX_E_schemaAttributeTest=513;
  public static final int SKIP=176;
  public static final int XQX_E_occurrenceIndicator=478;
  public static final int LIBRARY_MODULE=313;
  public static final int VARIABLE=194;
  public static final int XQX_E_letExpr=460;
  public static final int BASE_URI=18;
  public static final int NOPRESERVE=123;
  public static final int INTEGER_LITERAL=93;
  public static final int DEFAULT_ORDERING_DECL=280;
  public static final int XQX_E_functionBody=440;
  public static final int ATTRIBUTE_AXIS=10;
  public static final int PRECEDING_SIBLING_AXIS=139;
  public static final int PROLOG=338;
  public static final int XQXU_E_renameExpr=557;
  public static final int LESS_EQUAL=110;
  public static final int FOLLOWING_SIBLING_AXIS=73;
  public static final int CATCH=26;
  public static final int XQX_E_namespaceDecl=470;
  public static final int SIMPLE=167;
  public static final int XQX_E_external=433;
  public static final int OVER=134;
  public static final int DOLLAR=108;
  public static final int XQX_E_exceptOp=431;
  public static final int XQX_E_emptyOrderingDecl=426;
  public static final int XQXU_E_insertBefore=553;
  public static final int CS1=238;
  public static final int XQX_E_orderingKind=488;
  public static final int XQX_E_attributeConstructor=396;
  public static final int ORDER=131;
  public static final int XQXU_E_targetExpr=564;
  public static final int XQX_E_moduleDecl=466;
  public static final int XQX_E_emptyOrderingMode=427;
  public static final int XQXU_E_insertAsLast=552;
  public static final int XQX_E_gtOp=446;
  public static final int FOR=74;
  public static final int XQX_E_attributeValueExpr=400;
  public static final int ABBREV_FORWARD_STEP=239;
  public static final int PARENT_AXIS=135;
  public static final int ELEMENT_CTOR=57;
  public static final int LPRAGMA=109;
  public static final int AND=6;
  public static final int XQX_E_defaultCollectionDecl=599;
  public static final int FOLLOWING_AXIS=72;
  public static final int CHANGED_ELEMENT=27;
  public static final int CATCH_CLAUSE=259;
  public static final int XQX_E_orderByExpr=485;
  public static final int XML_COMMENT=213;
  public static final int RETURN_STATEMENT=354;
  public static final int XQX_E_piValueExpr=581;
  public static final int COPY=38;
  public static final int XQX_E_validationMode=536;
  public static final int COMP_DOC_CONSTRUCTOR=266;
  public static final int XQX_E_notEqualOp=477;
  public static final int PRECEDING_AXIS=138;
  public static final int STRIP=172;
  public static final int XQX_E_subtractOp=522;
  public static final int RBRACKET=151;
  public static final int XQX_E_constructionDecl=409;
  public static final int NUMBER_LITERAL=381;
  public static final int DOT=52;
  public static final int XQXU_E_replacementExpr=559;
  public static final int STABLE=169;
  public static final int PROCESSING_INSTRUCTION_TEST=143;
  public static final int DIR_PI_CONSTRUCTOR=288;
  public static final int XQX_E_leOp=455;
  public static final int XQX_E_pragma=497;
  public static final int COMMENT_TEST_TYPE=262;
  public static final int XQX_E_anyKindTest=569;
  public static final int XQX_E_copyNamespacesDecl=412;
  public static final int XQX_E_contentExpr=410;
  public static final int XQX_E_preserveMode=502;
  public static final int XQXU_E_modifyExpr=555;
  public static final int BEFORE=21;
  public static final int AFTER=17;
  public static final int Digit=219;
  public static final int DecimalLiteral=237;
  public static final int ITERATE_STATEMENT=309;
  public static final int UNORDERED=186;
  public static final int XQX_E_orOp=491;
  public static final int INSTANCE_OF_EXPR=306;
  public static final int ORDERING=133;
  public static final int VERSION_DECL=371;
  public static final int XQX_E_unaryPlusOp=532;
  public static final int APPLY_EXPR=246;
  public static final int XQX_E_filterExpr=575;
  public static final int XQX_E_isOp=454;
  public static final int XQX_E_sequenceType=517;
  public static final int TREAT=181;
  public static final int XQXU_E_insertInto=595;
  public static final int XQX_E_rootExpr=512;
  public static final int XQX_E_unaryMinusOp=531;

  public XQueryLexerXMLStates_XQueryTokenTypes gXQueryTokenTypes;

  public XQueryLexerXMLStates() {}

  public XQueryLexerXMLStates(CharStream input) {
    this(input, new RecognizerSharedState());
  }

  public XQueryLexerXMLStates(CharStream input, RecognizerSharedState state) {
    super(input, state);
    gXQueryTokenTypes = new XQueryLexerXMLStates_XQueryTokenTypes(input, state, this);
  }

  public String getGrammarFileName() {
    return "/ade/aime_xdk_899749/oracle/xdk/src/java/xquery/src/oracle/xml/xquery/compiler/parser/XQueryLexerXMLStates.g";
  }

  // $ANTLR start "EQUAL"
  public final void mEQUAL() throws RecognitionException {
    int _type = EQUAL;
    int _channel = DEFAULT_TOKEN_CHANNEL;

    if (!(inState(134217728)))
      throw new FailedPredicateException(input, "EQUAL", " inState(S.START_TAG_POST) ");
    match('=');

    state.type = _type;
    state.channel = _channel;
  }
  // $ANTLR end "EQUAL"

  // $ANTLR start "QUOTE"
  public final void mQUOTE() throws RecognitionException {
    int _type = QUOTE;
    int _channel = DEFAULT_TOKEN_CHANNEL;

    if (!(inState(134217728)))
      throw new FailedPredicateException(input, "QUOTE", " inState(S.START_TAG_POST) ");
    match('\"');
    switchState(8388608);

    state.type = _type;
    state.channel = _channel;
  }
  // $ANTLR end "QUOTE"

  // $ANTLR start "APOS"
  public final void mAPOS() throws RecognitionException {
    int _type = APOS;
    int _channel = DEFAULT_TOKEN_CHANNEL;

    if (!(inState(134217728)))
      throw new FailedPredicateException(input, "APOS", " inState(S.START_TAG_POST) ");
    match('\'');
    switchState(16777216);

    state.type = _type;
    state.channel = _channel;
  }
  // $ANTLR end "APOS"

  // $ANTLR start "XML_END_TAG_START"
  public final void mXML_END_TAG_START() throws RecognitionException {
    int _type = XML_END_TAG_START;
    int _channel = DEFAULT_TOKEN_CHANNEL;

    match("</");

    LexerRecoveryUtil.transitionUnexpectedBeginEndElementInTag(lexerState);

    state.type = _type;
    state.channel = _channel;
  }
  // $ANTLR end "XML_END_TAG_START"

  // $ANTLR start "XML_EMPTY_ELEMENT_END"
  public final void mXML_EMPTY_ELEMENT_END() throws RecognitionException {
    int _type = XML_EMPTY_ELEMENT_END;
    int _channel = DEFAULT_TOKEN_CHANNEL;

    match("/>");

    switch (getState()) {
    case 67108864:
    case 268435456:
    case 536870912:
      LexerRecoveryUtil.transitionUnexpectedEmptyElementEndInTag(lexerState);
      break;
    case 134217728:
      popState();
      break;
    }

    state.type = _type;
    state.channel = _channel;
  }
  // $ANTLR end "XML_EMPTY_ELEMENT_END"

  // $ANTLR start "XML_TAG_END"
  public final void mXML_TAG_END() throws RecognitionException {
    int _type = XML_TAG_END;
    int _channel = DEFAULT_TOKEN_CHANNEL;

    match('>');

    switch (getState()) {
    case 67108864:
    case 268435456:
      LexerRecoveryUtil.transitionUnexpectedEndElementInTag(lexerState);
      break;
    case 134217728:
      switchState(131072);
      break;
    case 536870912:
      popState();
      break;
    }

    state.type = _type;
    state.channel = _channel;
  }
  // $ANTLR end "XML_TAG_END"

  // $ANTLR start "QNameMatch"
  public final void mQNameMatch() throws RecognitionException {
    int _type = QNameMatch;
    int _channel = DEFAULT_TOKEN_CHANNEL;

    int qnameStartIndex = input.mark();

    // parse the QName; the token is emitted as QNAME
    gXQueryTokenTypes.mQName();
    _type = QNAME;

    switch (getState()) {
    case 67108864:
      input.release(qnameStartIndex);
      switchState(134217728);
      break;
    case 134217728:
      input.release(qnameStartIndex);
      break;
    case 268435456:
      input.release(qnameStartIndex);
      switchState(536870912);
      break;
    case 536870912:
      LexerRecoveryUtil.transitionUnexpectedQNameInTag(lexerState);
      if (getState() == 536870912) {
        input.release(qnameStartIndex);
      } else {
        input.rewind(qnameStartIndex);
        skip();
      }
      break;
    default:
      throw new IllegalStateException();
    }

    state.type = _type;
    state.channel = _channel;
  }
  // $ANTLR end "QNameMatch"

  // $ANTLR start "XML_TAG_START"
  public final void mXML_TAG_START() throws RecognitionException {
    int _type = XML_TAG_START;
    int _channel = DEFAULT_TOKEN_CHANNEL;

    match('<');

    LexerRecoveryUtil.transitionUnexpectedBeginElementInTag(lexerState);

    state.type = _type;
    state.channel = _channel;
  }
  // $ANTLR end "XML_TAG_START"

  // $ANTLR start "Tokens"
  public void mTokens() throws RecognitionException {
    int alt1 = dfa1.predict(input);
    switch (alt1) {
    case 1 :
      mEQUAL();
      break;
    case 2 :
      mQUOTE();
      break;
    case 3 :
      mAPOS();
      break;
    case 4 :
      mXML_END_TAG_START();
      break;
    case 5 :
      mXML_EMPTY_ELEMENT_END();
      break;
    case 6 :
      mXML_TAG_END();
      break;
    case 7 :
      mQNameMatch();
      break;
    case 8 :
      mXML_TAG_START();
      break;
    case 9 :
      gXQueryTokenTypes.mTokens();
      break;
    }
  }
  // $ANTLR end "Tokens"

  // $DFA start for DFA1
  protected DFA1 dfa1 = new DFA1(this);
  static final String DFA1_eotS =
    "\u0004\uffff\u0001\u000b\u0007\uffff";
  static final String DFA1_eofS =
    "\f\uffff";
  static final String DFA1_minS =
    "\u0001\t\u0003\uffff\u0001/\u0007\uffff";
  static final String DFA1_maxS =
    "\u0001\ud7a3\u0003\uffff\u0001/\u0007\uffff";
  static final String DFA1_acceptS =
    "\u0001\uffff\u0001\u0001\u0001\u0002\u0001\u0003\u0001\uffff\u0001\u0005\u0001\u0006\u0001\u0007\u0002\t\u0001\u0004\u0001\b";
  static final String DFA1_specialS =
    "\u0001\0\u000b\uffff}>";
  static final String[] DFA1_transitionS = {
      "\u0002\t\u0002\uffff\u0001\t\u0012\uffff\u0001\t\u0001\uffff\u0001\u0002\u0004\uffff\u0001\u0003\u0001\b\u0006\uffff\u0001\u0005\f\uffff\u0001\u0004\u0001\u0001\u0001\u0006\u0002\uffff\u001a\u0007\u0004\uffff\u0001\u0007\u0001\uffff\u001a\u0007E\uffff\u0017\u0007\u0001\uffff\u001f\u0007\u0001\uffff:\u0007\u0002\uffff\u000b\u0007\u0002\uffff\b\u0007\u0001\uffff5\u0007\u0001\uffffD\u0007\t\uffff$\u0007\u0003\uffff\u0002\u0007\u0004\uffff\u001e\u00078\uffffY\u0007\u0012\uffff\u0007\u0007\u00c4\uffff\u0001\u0007\u0001\uffff\u0003\u0007\u0001\uffff\u0001\u0007\u0001\uffff\u0014\u0007\u0001\uffff,\u0007\u0001\uffff\u0007\u0007\u0003\uffff\u0001\u0007\u0001\uffff\u0001\u0007\u0001\uffff\u0001\u0007\u0001\uffff\u0001\u0007\u0001\uffff\u0012\u0007\r\uffff\f\u0007\u0001\uffffB\u0007\u0001\uffff\f\u0007\u0001\uffff$\u0007\u000e\uffff5\u0007\u0002\uffff\u0002\u0007\u0002\uffff\u0002\u0007\u0003\uffff\u001c\u0007\u0002\uffff\b\u0007\u0002\uffff\u0002\u00077\uffff&\u0007\u0002\uffff\u0001\u0007\u0007\uffff&\u0007I\uffff\u001b\u0007\u0005\uffff\u0003\u0007.\uffff\u001a\u0007\u0006\uffff\n\u0007&\uffffG\u0007\u0002\uffff\u0005\u0007\u0001\uffff\u000f\u0007\u0001\uffff\u0004\u0007\u0001\uffff\u0001\u0007\u000f\uffff\u0002\u0007\u021e\uffff5\u0007\u0003\uffff\u0001\u0007\u001a\uffff\n\u0007#\uffff\b\u0007\u0002\uffff\u0002\u0007\u0002\uffff\u0016\u0007\u0001\uffff\u0007\u0007\u0001\uffff\u0001\u0007\u0003\uffff\u0004\u0007\"\uffff\u0002\u0007\u0001\uffff\u0003\u0007\u000e\uffff\u0002\u0007\u0013\uffff\u0006\u0007\u0004\uffff\u0002\u0007\u0002\uffff\u0016\u0007\u0001\uffff\u0007\u0007\u0001\uffff\u0002\u0007\u0001\uffff\u0002\u0007\u0001\uffff\u0002\u0007\u001f\uffff\u0004\u0007\u0001\uffff\u0001\u0007\u0013\uffff\u0003\u0007\u0010\uffff\u0007\u0007\u0001\uffff\u0001\u0007\u0001\uffff\u0003\u0007\u0001\uffff\u0016\u0007\u0001\uffff\u0007\u0007\u0001\uffff\u0002\u0007\u0001\uffff\u0005\u0007\u0003\uffff\u0001\u0007\"\uffff\u0001\u0007$\uffff\b\u0007\u0002\uffff\u0002\u0007\u0002\uffff\u0016\u0007\u0001\uffff\u0007\u0007\u0001\uffff\u0002\u0007\u0002\uffff\u0004\u0007\u0003\uffff\u0001\u0007\u001e\uffff\u0002\u0007\u0001\uffff\u0003\u0007#\uffff\u0006\u0007\u0003\uffff\u0003\u0007\u0001\uffff\u0004\u0007\u0003\uffff\u0002\u0007\u0001\uffff\u0001\u0007\u0001\uffff\u0002\u0007\u0003\uffff\u0002\u0007\u0003\uffff\u0003\u0007\u0003\uffff\b\u0007\u0001\uffff\u0003\u0007K\uffff\b\u0007\u0001\uffff\u0003\u0007\u0001\uffff\u0017\u0007\u0001\uffff\n\u0007\u0001\uffff\u0005\u0007&\uffff\u0002\u0007#\uffff\b\u0007\u0001\uffff\u0003\u0007\u0001\uffff\u0017\u0007\u0001\uffff\n\u0007\u0001\uffff\u0005\u0007$\uffff\u0001\u0007\u0001\uffff\u0002\u0007#\uffff\b\u0007\u0001\uffff\u0003\u0007\u0001\uffff\u0017\u0007\u0001\uffff\u0010\u0007&\uffff\u0002\u0007\u009f\uffff.\u0007\u0001\uffff\u0001\u0007\u0001\uffff\u0002\u0007\f\uffff\u0006\u0007;\uffff\u0002\u0007\u0001\uffff\u0001\u0007\u0002\uffff\u0002\u0007\u0001\uffff\u0001\u0007\u0002\uffff\u0001\u0007\u0006\uffff\u0004\u0007\u0001\uffff\u0007\u0007\u0001\uffff\u0003\u0007\u0001\uffff\u0001\u0007\u0001\uffff\u0001\u0007\u0002\uffff\u0002\u0007\u0001\uffff\u0002\u0007\u0001\uffff\u0001\u0007\u0001\uffff\u0002\u0007\t\uffff\u0001\u0007\u0002\uffff\u0005\u0007{\uffff\b\u0007\u0001\uffff!\u0007\u0136\uffff&\u0007\n\uffff'\u0007\t\uffff\u0001\u0007\u0001\uffff\u0002\u0007\u0001\uffff\u0003\u0007\u0001\uffff\u0001\u0007\u0001\uffff\u0002\u0007\u0001\uffff\u0005\u0007)\uffff\u0001\u0007\u0001\uffff\u0001\u0007\u0001\uffff\u0001\u0007\u000b\uffff\u0001\u0007\u0001\uffff\u0001\u0007\u0001\uffff\u0001\u0007\u0003\uffff\u0002\u0007\u0003\uffff\u0001\u0007\u0005\uffff\u0003\u0007\u0001\uffff\u0001\u0007\u0001\uffff\u0001\u0007\u0001\uffff\u0001\u0007\u0001\uffff\u0001\u0007\u0003\uffff\u0002\u0007\u0003\uffff\u0002\u0007\u0001\uffff\u0001\u0007(\uffff\u0001\u0007\t\uffff\u0001\u0007\u0002\uffff\u0001\u0007\u0002\uffff\u0002\u0007\u0007\uffff\u0002\u0007\u0001\uffff\u0001\u0007\u0001\uffff\u0007\u0007(\uffff\u0001\u0007\u0004\uffff\u0001\u0007\b\uffff\u0001\u0007\u0c06\uffff\u009c\u0007\u0004\uffffZ\u0007\u0006\uffff\u0016\u0007\u0002\uffff\u0006\u0007\u0002\uffff&\u0007\u0002\uffff\u0006\u0007\u0002\uffff\b\u0007\u0001\uffff\u0001\u0007\u0001\uffff\u0001\u0007\u0001\uffff\u0001\u0007\u0001\uffff\u001f\u0007\u0002\uffff5\u0007\u0001\uffff\u0007\u0007\u0001\uffff\u0001\u0007\u0003\uffff\u0003\u0007\u0001\uffff\u0007\u0007\u0003\uffff\u0004\u0007\u0002\uffff\u0006\u0007\u0004\uffff\r\u0007\u0005\uffff\u0003\u0007\u0001\uffff\u0007\u0007\u0129\uffff\u0001\u0007\u0003\uffff\u0002\u0007\u0002\uffff\u0001\u0007Q\uffff\u0003\u0007\u0e84\uffff\u0001\u0007\u0019\uffff\t\u0007\u0017\uffffT\u0007\f\uffffZ\u0007\n\uffff(\u0007\u1cd3\uffff\u51a6\u0007\u0c5a\uffff\u2ba4\u0007",
      "",
      "",
      "",
      "\u0001\n",
      "",
      "",
      "",
      "",
      "",
      "",
      ""
  };

  static final short[] DFA1_eot = DFA.unpackEncodedString(DFA1_eotS);
  static final short[] DFA1_eof = DFA.unpackEncodedString(DFA1_eofS);
  static final char[] DFA1_min = DFA.unpackEncodedStringToUnsignedChars(DFA1_minS);
  static final char[] DFA1_max = DFA.unpackEncodedStringToUnsignedChars(DFA1_maxS);
  static final short[] DFA1_accept = DFA.unpackEncodedString(DFA1_acceptS);
  static final short[] DFA1_special = DFA.unpackEncodedString(DFA1_specialS);
  static final short[][] DFA1_transition;

  static {
      int numStates = DFA1_transitionS.length;
      DFA1_transition = new short[numStates][];
      for (int i=0; i<numStates; i++) {
          DFA1_transition[i] = DFA.unpackEncodedString(DFA1_transitionS[i]);
      }
  }

  class DFA1 extends DFA {

      public DFA1(BaseRecognizer recognizer) {
          this.recognizer = recognizer;
          this.decisionNumber = 1;
          this.eot = DFA1_eot;
          this.eof = DFA1_eof;
          this.min = DFA1_min;
          this.max = DFA1_max;
          this.accept = DFA1_accept;
          this.special = DFA1_special;
          this.transition = DFA1_transition;
      }
      public String getDescription() {
          return "1:1: Tokens : ( EQUAL | QUOTE | APOS | XML_END_TAG_START | XML_EMPTY_ELEMENT_END | XML_TAG_END | QNameMatch | XML_TAG_START | XQueryTokenTypes. Tokens );";
      }
      public int specialStateTransition(int s, IntStream _input) throws NoViableAltException {
          IntStream input = _input;
          int _s = s;
          switch ( s ) {
                  case 0 :
                      int LA1_0 = input.LA(1);

                      int index1_0 = input.index();
                      input.rewind();
                      s = -1;
                      if ( (LA1_0=='=') && (inState(134217728))) {s = 1;}

                      else if ( (LA1_0=='\"') && (inState(134217728))) {s = 2;}

                      else if ( (LA1_0=='\'') && (inState(134217728))) {s = 3;}

                      else if ( (LA1_0=='<') ) {s = 4;}

                      else if ( (LA1_0=='/') ) {s = 5;}

                      else if ( (LA1_0=='>') ) {s = 6;}

                      else if ( (LA1_0 >= 'A' && LA1_0 <= 'Z')||LA1_0=='_'||(LA1_0 >= 'a' && LA1_0 <= 'z')||(LA1_0 >= '\u00C0' && LA1_0 <= '\u00D6')||(LA1_0 >= '\u00D8' && LA1_0 <= '\u00F6')||(LA1_0 >= '\u00F8' && LA1_0 <= '\u0131')||(LA1_0 >= '\u0134' && LA1_0 <= '\u013E')||(LA1_0 >= '\u0141' && LA1_0 <= '\u0148')||(LA1_0 >= '\u014A' && LA1_0 <= '\u017E')||(LA1_0 >= '\u0180' && LA1_0 <= '\u01C3')||(LA1_0 >= '\u01CD' && LA1_0 <= '\u01F0')||(LA1_0 >= '\u01F4' && LA1_0 <= '\u01F5')||(LA1_0 >= '\u01FA' && LA1_0 <= '\u0217')||(LA1_0 >= '\u0250' && LA1_0 <= '\u02A8')||(LA1_0 >= '\u02BB' && LA1_0 <= '\u02C1')||LA1_0=='\u0386'||(LA1_0 >= '\u0388' && LA1_0 <= '\u038A')||LA1_0=='\u038C'||(LA1_0 >= '\u038E' && LA1_0 <= '\u03A1')||(LA1_0 >= '\u03A3' && LA1_0 <= '\u03CE')||(LA1_0 >= '\u03D0' && LA1_0 <= '\u03D6')||LA1_0=='\u03DA'||LA1_0=='\u03DC'||LA1_0=='\u03DE'||LA1_0=='\u03E0'||(LA1_0 >= '\u03E2' && LA1_0 <= '\u03F3')||(LA1_0 >= '\u0401' && LA1_0 <= '\u040C')||(LA1_0 >= '\u040E' && LA1_0 <= '\u044F')||(LA1_0 >= '\u0451' && LA1_0 <= '\u045C')||(LA1_0 >= '\u045E' && LA1_0 <= '\u0481')||(LA1_0 >= '\u0490' && LA1_0 <= '\u04C4')||(LA1_0 >= '\u04C7' && LA1_0 <= '\u04C8')||(LA1_0 >= '\u04CB' && LA1_0 <= '\u04CC')||(LA1_0 >= '\u04D0' && LA1_0 <= '\u04EB')||(LA1_0 >= '\u04EE' && LA1_0 <= '\u04F5')||(LA1_0 >= '\u04F8' && LA1_0 <= '\u04F9')||(LA1_0 >= '\u0531' && LA1_0 <= '\u0556')||LA1_0=='\u0559'||(LA1_0 >= '\u0561' && LA1_0 <= '\u0586')||(LA1_0 >= '\u05D0' && LA1_0 <= '\u05EA')||(LA1_0 >= '\u05F0' && LA1_0 <= '\u05F2')||(LA1_0 >= '\u0621' && LA1_0 <= '\u063A')||(LA1_0 >= '\u0641' && LA1_0 <= '\u064A')||(LA1_0 >= '\u0671' && LA1_0 <= '\u06B7')||(LA1_0 >= '\u06BA' && LA1_0 <= '\u06BE')||(LA1_0 >= '\u06C0' && LA1_0 <= '\u06CE')||(LA1_0 >= '\u06D0' && LA1_0 <= '\u06D3')||LA1_0=='\u06D5'||(LA1_0 >= '\u06E5' && LA1_0 <= '\u06E6')||(LA1_0 >= '\u0905' && LA1_0 <= '\u0939')||LA1_0=='\u093D'||(LA1_0 >= '\u0958' && LA1_0 <= '\u0961')||(LA1_0 >= '\u0985' && LA1_0 <= '\u098C')||(LA1_0 >= '\u098F' && LA1_0 <= '\u0990')||(LA1_0 >= '\u0993' && LA1_0 <= '\u09A8')||(LA1_0 >= '\u09AA' && LA1_0 <= '\u09B0')||LA1_0=='\u09B2'||(LA1_0 >= '\u09B6' && LA1_0 <= '\u09B9')||(LA1_0 >= '\u09DC' && LA1_0 <= '\u09DD')||(LA1_0 >= '\u09DF' && LA1_0 <= '\u09E1')||(LA1_0 >= '\u09F0' && LA1_0 <= '\u09F1')||(LA1_0 >= '\u0A05' && LA1_0 <= '\u0A0A')||(LA1_0 >= '\u0A0F' && LA1_0 <= '\u0A10')||(LA1_0 >= '\u0A13' && LA1_0 <= '\u0A28')||(LA1_0 >= '\u0A2A' && LA1_0 <= '\u0A30')||(LA1_0 >= '\u0A32' && LA1_0 <= '\u0A33')||(LA1_0 >= '\u0A35' && LA1_0 <= '\u0A36')||(LA1_0 >= '\u0A38' && LA1_0 <= '\u0A39')||(LA1_0 >= '\u0A59' && LA1_0 <= '\u0A5C')||LA1_0=='\u0A5E'||(LA1_0 >= '\u0A72' && LA1_0 <= '\u0A74')||(LA1_0 >= '\u0A85' && LA1_0 <= '\u0A8B')||LA1_0=='\u0A8D'||(LA1_0 >= '\u0A8F' && LA1_0 <= '\u0A91')||(LA1_0 >= '\u0A93' && LA1_0 <= '\u0AA8')||(LA1_0 >= '\u0AAA' && LA1_0 <= '\u0AB0')||(LA1_0 >= '\u0AB2' && LA1_0 <= '\u0AB3')||(LA1_0 >= '\u0AB5' && LA1_0 <= '\u0AB9')||LA1_0=='\u0ABD'||LA1_0=='\u0AE0'||(LA1_0 >= '\u0B05' && LA1_0 <= '\u0B0C')||(LA1_0 >= '\u0B0F' && LA1_0 <= '\u0B10')||(LA1_0 >= '\u0B13' && LA1_0 <= '\u0B28')||(LA1_0 >= '\u0B2A' && LA1_0 <= '\u0B30')||(LA1_0 >= '\u0B32' && LA1_0 <= '\u0B33')||(LA1_0 >= '\u0B36' && LA1_0 <= '\u0B39')||LA1_0=='\u0B3D'||(LA1_0 >= '\u0B5C' && LA1_0 <= '\u0B5D')||(LA1_0 >= '\u0B5F' && LA1_0 <= '\u0B61')||(LA1_0 >= '\u0B85' && LA1_0 <= '\u0B8A')||(LA1_0 >= '\u0B8E' && LA1_0 <= '\u0B90')||(LA1_0 >= '\u0B92' && LA1_0 <= '\u0B95')||(LA1_0 >= '\u0B99' && LA1_0 <= '\u0B9A')||LA1_0=='\u0B9C'||(LA1_0 >= '\u0B9E' && LA1_0 <= '\u0B9F')||(LA1_0 >= '\u0BA3' && LA1_0 <= '\u0BA4')||(LA1_0 >= '\u0BA8' && LA1_0 <= '\u0BAA')||(LA1_0 >= '\u0BAE' && LA1_0 <= '\u0BB5')||(LA1_0 >= '\u0BB7' && LA1_0 <= '\u0BB9')||(LA1_0 >= '\u0C05' && LA1_0 <= '\u0C0C')||(LA1_0 >= '\u0C0E' && LA1_0 <= '\u0C10')||(LA1_0 >= '\u0C12' && LA1_0 <= '\u0C28')||(LA1_0 >= '\u0C2A' && LA1_0 <= '\u0C33')||(LA1_0 >= '\u0C35' && LA1_0 <= '\u0C39')||(LA1_0 >= '\u0C60' && LA1_0 <= '\u0C61')||(LA1_0 >= '\u0C85' && LA1_0 <= '\u0C8C')||(LA1_0 >= '\u0C8E' && LA1_0 <= '\u0C90')||(LA1_0 >= '\u0C92' && LA1_0 <= '\u0CA8')||(LA1_0 >= '\u0CAA' && LA1_0 <= '\u0CB3')||(LA1_0 >= '\u0CB5' && LA1_0 <= '\u0CB9')||LA1_0=='\u0CDE'||(LA1_0 >= '\u0CE0' && LA1_0 <= '\u0CE1')||(LA1_0 >= '\u0D05' && LA1_0 <= '\u0D0C')||(LA1_0 >= '\u0D0E' && LA1_0 <= '\u0D10')||(LA1_0 >= '\u0D12' && LA1_0 <= '\u0D28')||(LA1_0 >= '\u0D2A' && LA1_0 <= '\u0D39')||(LA1_0 >= '\u0D60' && LA1_0 <= '\u0D61')||(LA1_0 >= '\u0E01' && LA1_0 <= '\u0E2E')||LA1_0=='\u0E30'||(LA1_0 >= '\u0E32' && LA1_0 <= '\u0E33')||(LA1_0 >= '\u0E40' && LA1_0 <= '\u0E45')||(LA1_0 >= '\u0E81' && LA1_0 <= '\u0E82')||LA1_0=='\u0E84'||(LA1_0 >= '\u0E87' && LA1_0 <= '\u0E88')||LA1_0=='\u0E8A'||LA1_0=='\u0E8D'||(LA1_0 >= '\u0E94' && LA1_0 <= '\u0E97')||(LA1_0 >= '\u0E99' && LA1_0 <= '\u0E9F')||(LA1_0 >= '\u0EA1' && LA1_0 <= '\u0EA3')||LA1_0=='\u0EA5'||LA1_0=='\u0EA7'||(LA1_0 >= '\u0EAA' && LA1_0 <= '\u0EAB')||(LA1_0 >= '\u0EAD' && LA1_0 <= '\u0EAE')||LA1_0=='\u0EB0'||(LA1_0 >= '\u0EB2' && LA1_0 <= '\u0EB3')||LA1_0=='\u0EBD'||(LA1_0 >= '\u0EC0' && LA1_0 <= '\u0EC4')||(LA1_0 >= '\u0F40' && LA1_0 <= '\u0F47')||(LA1_0 >= '\u0F49' && LA1_0 <= '\u0F69')||(LA1_0 >= '\u10A0' && LA1_0 <= '\u10C5')||(LA1_0 >= '\u10D0' && LA1_0 <= '\u10F6')||LA1_0=='\u1100'||(LA1_0 >= '\u1102' && LA1_0 <= '\u1103')||(LA1_0 >= '\u1105' && LA1_0 <= '\u1107')||LA1_0=='\u1109'||(LA1_0 >= '\u110B' && LA1_0 <= '\u110C')||(LA1_0 >= '\u110E' && LA1_0 <= '\u1112')||LA1_0=='\u113C'||LA1_0=='\u113E'||LA1_0=='\u1140'||LA1_0=='\u114C'||LA1_0=='\u114E'||LA1_0=='\u1150'||(LA1_0 >= '\u1154' && LA1_0 <= '\u1155')||LA1_0=='\u1159'||(LA1_0 >= '\u115F' && LA1_0 <= '\u1161')||LA1_0=='\u1163'||LA1_0=='\u1165'||LA1_0=='\u1167'||LA1_0=='\u1169'||(LA1_0 >= '\u116D' && LA1_0 <= '\u116E')||(LA1_0 >= '\u1172' && LA1_0 <= '\u1173')||LA1_0=='\u1175'||LA1_0=='\u119E'||LA1_0=='\u11A8'||LA1_0=='\u11AB'||(LA1_0 >= '\u11AE' && LA1_0 <= '\u11AF')||(LA1_0 >= '\u11B7' && LA1_0 <= '\u11B8')||LA1_0=='\u11BA'||(LA1_0 >= '\u11BC' && LA1_0 <= '\u11C2')||LA1_0=='\u11EB'||LA1_0=='\u11F0'||LA1_0=='\u11F9'||(LA1_0 >= '\u1E00' && LA1_0 <= '\u1E9B')||(LA1_0 >= '\u1EA0' && LA1_0 <= '\u1EF9')||(LA1_0 >= '\u1F00' && LA1_0 <= '\u1F15')||(LA1_0 >= '\u1F18' && LA1_0 <= '\u1F1D')||(LA1_0 >= '\u1F20' && LA1_0 <= '\u1F45')||(LA1_0 >= '\u1F48' && LA1_0 <= '\u1F4D')||(LA1_0 >= '\u1F50' && LA1_0 <= '\u1F57')||LA1_0=='\u1F59'||LA1_0=='\u1F5B'||LA1_0=='\u1F5D'||(LA1_0 >= '\u1F5F' && LA1_0 <= '\u1F7D')||(LA1_0 >= '\u1F80' && LA1_0 <= '\u1FB4')||(LA1_0 >= '\u1FB6' && LA1_0 <= '\u1FBC')||LA1_0=='\u1FBE'||(LA1_0 >= '\u1FC2' && LA1_0 <= '\u1FC4')||(LA1_0 >= '\u1FC6' && LA1_0 <= '\u1FCC')||(LA1_0 >= '\u1FD0' && LA1_0 <= '\u1FD3')||(LA1_0 >= '\u1FD6' && LA1_0 <= '\u1FDB')||(LA1_0 >= '\u1FE0' && LA1_0 <= '\u1FEC')||(LA1_0 >= '\u1FF2' && LA1_0 <= '\u1FF4')||(LA1_0 >= '\u1FF6' && LA1_0 <= '\u1FFC')||LA1_0=='\u2126'||(LA1_0 >= '\u212A' && LA1_0 <= '\u212B')||LA1_0=='\u212E'||(LA1_0 >= '\u2180' && LA1_0 <= '\u2182')||LA1_0=='\u3007'||(LA1_0 >= '\u3021' && LA1_0 <= '\u3029')||(LA1_0 >= '\u3041' && LA1_0 <= '\u3094')||(LA1_0 >= '\u30A1' && LA1_0 <= '\u30FA')||(LA1_0 >= '\u3105' && LA1_0 <= '\u312C')||(LA1_0 >= '\u4E00' && LA1_0 <= '\u9FA5')||(LA1_0 >= '\uAC00' && LA1_0 <= '\uD7A3') ) {s = 7;}

                      else if ( (LA1_0=='(') && ((!(inState(1006829576))))) {s = 8;}

                      else if ( ((LA1_0 >= '\t' && LA1_0 <= '\n')||LA1_0=='\r'||LA1_0==' ') && ((!(inState(25296896))))) {s = 9;}

                      input.seek(index1_0);
                      if ( s>=0 ) return s;
                      break;
          }
          NoViableAltException nvae =
              new NoViableAltException(getDescription(), 1, _s, input);
          error(nvae);
          throw nvae;
      }
  }

}
