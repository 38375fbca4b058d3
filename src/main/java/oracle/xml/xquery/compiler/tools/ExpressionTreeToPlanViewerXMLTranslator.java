package oracle.xml.xquery.compiler.tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import oracle.xml.xquery.compiler.ApplyExpression;
import oracle.xml.xquery.compiler.BlockExpression;
import oracle.xml.xquery.compiler.BlockVariable;
import oracle.xml.xquery.compiler.CastExpression;
import oracle.xml.xquery.compiler.CastableExpression;
import oracle.xml.xquery.compiler.CatchClauseVariable;
import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.ComplexConstantExpression;
import oracle.xml.xquery.compiler.ConstantExpression;
import oracle.xml.xquery.compiler.ConvertSimpleOperandExpression;
import oracle.xml.xquery.compiler.CountVariable;
import oracle.xml.xquery.compiler.CreateIndexExpression;
import oracle.xml.xquery.compiler.DeleteExpression;
import oracle.xml.xquery.compiler.DistinctByExpression;
import oracle.xml.xquery.compiler.DummyVariable;
import oracle.xml.xquery.compiler.EvalExpression;
import oracle.xml.xquery.compiler.ExitExpression;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ExpressionVisitor;
import oracle.xml.xquery.compiler.ExternalVariable;
import oracle.xml.xquery.compiler.FLWRExpression;
import oracle.xml.xquery.compiler.FilterExpression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GroupByExpression;
import oracle.xml.xquery.compiler.GroupVariable;
import oracle.xml.xquery.compiler.IfThenElseExpression;
import oracle.xml.xquery.compiler.InsertExpression;
import oracle.xml.xquery.compiler.InstanceOfExpression;
import oracle.xml.xquery.compiler.JoinExpression;
import oracle.xml.xquery.compiler.LetExpression;
import oracle.xml.xquery.compiler.MapExpression;
import oracle.xml.xquery.compiler.MatchChildPathExpression;
import oracle.xml.xquery.compiler.MatchExpression;
import oracle.xml.xquery.compiler.MultiPathExpression;
import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.compiler.NodeConstructor;
import oracle.xml.xquery.compiler.NodeTest;
import oracle.xml.xquery.compiler.NodeTypeTest;
import oracle.xml.xquery.compiler.ParameterVariable;
import oracle.xml.xquery.compiler.PartitionVariable;
import oracle.xml.xquery.compiler.PromoteTypeExpression;
import oracle.xml.xquery.compiler.QuantifiedExpression;
import oracle.xml.xquery.compiler.RenameExpression;
import oracle.xml.xquery.compiler.ReplaceExpression;
import oracle.xml.xquery.compiler.SetExpression;
import oracle.xml.xquery.compiler.SortExpression;
import oracle.xml.xquery.compiler.TransformExpression;
import oracle.xml.xquery.compiler.TreatExpression;
import oracle.xml.xquery.compiler.TreeNode;
import oracle.xml.xquery.compiler.TryCatchExpression;
import oracle.xml.xquery.compiler.TypeMatchExpression;
import oracle.xml.xquery.compiler.TypeswitchExpression;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.compiler.VariableRef;
import oracle.xml.xquery.compiler.WhileExpression;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.operators.OperatorAnnotation;
import oracle.xml.xquery.runtime.memory.MemoryObjectiveManager;
import oracle.xml.xquery.runtime.memory.MemoryTools;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

public class ExpressionTreeToPlanViewerXMLTranslator implements ExpressionVisitor {
  private static final String[] EXPRESSION_KIND_NAME_MAP                        = new String[58];
  private static final String[] EXPRESSION_KIND_OPEN_TAG_MAP;
  private static final String[] EXPRESSION_KIND_CLOSE_TAG_MAP;
  private static final String LS = System.getProperty( "line.separator" );
  private static final String TAB = "  ";

  private Options options;
  private int    indents;
  private StringBuilder buffer;
  protected char parentKind = 0;
  protected List joinParametersList = new ArrayList();

  public ExpressionTreeToPlanViewerXMLTranslator( final Options options ) {
    this.options = options;
    this.indents = 0;
    this.buffer  = new StringBuilder();
    buffer.append( "<?xml version=\"1.0\"?>" ).append( LS );
  }

  public ExpressionTreeToPlanViewerXMLTranslator() {
    this( new Options() );
  }


  public String getXML() {
    return buffer.toString();
  }

  @Override
  public void visitCastExpression( CastExpression expression ) {
    visitTypeDrivenExpression( expression, null,null );
  }

  @Override
  public void visitCastableExpression( CastableExpression expression ) {
  }

  @Override
  public void visitComplexConstantExpression( ComplexConstantExpression expression ) {
    visitConstantLeafExpression( expression );
  }

  @Override
  public void visitConstantExpression( ConstantExpression expression ) {
    visitConstantLeafExpression( expression );
  }

  @Override
  public void visitConvertSimpleOperandExpression( final ConvertSimpleOperandExpression expression ) {
    visitTypeDrivenExpression( expression, expression.getTargetType(), ConvertSimpleOperandExpressionFields.TARGET_TYPE );
  }

  @Override
  public void visitCountVariable( final CountVariable variable ) {
    visitSimpleVariable( variable );
  }

  @Override
  public void visitCreateIndexExpression( final CreateIndexExpression expression ) {
    final char expressionKind = expression.getExpressionKind();

    appendOpenTag( expressionKind, expression );
    if ( options.PRINT_TYPES ) {
      appendReturnType( expression );
    }

    parentKind = expressionKind;

    ((Variable)expression.getSecondOrderVariables().get( 0 )).accept( this );
    Expression pr = (Expression)expression.getSecondOrderFunctions().get( 0 );
    appendOpenTag( ExpressionTreeToPlanViewerXMLTranslator.ExtendedExpressionIndices.INDEX_INDEX, pr );
    pr.accept( this );
    appendTag( ExpressionTreeToPlanViewerXMLTranslator.ExtendedExpressionIndices.INDEX_INDEX, false, null );

    Expression re = expression.getReturn();
    appendOpenTag( ExpressionTreeToPlanViewerXMLTranslator.ExtendedExpressionIndices.PROBE_INDEX, re );
    re.accept( this );
    appendTag( ExpressionTreeToPlanViewerXMLTranslator.ExtendedExpressionIndices.PROBE_INDEX, false, null );

    appendTag( expressionKind, false, null );
  }

  @Override
  public void visitDistinctByExpression( final DistinctByExpression expression ) {
    final char expressionKind = expression.getExpressionKind();
    // '\u0016' is the "distinctBy" kind
    appendOpenTag( Expression.DISTINCTBY, expression );
    if ( options.PRINT_TYPES ) {
      appendReturnType( expression );
    }

    parentKind = expressionKind;

    expression.getVariable().accept( this );

    for ( Expression e: (List<Expression>)expression.getDistinctbyExpressions() ) {
      e.accept( this );
    }
    appendTag( Expression.DISTINCTBY, false, null );
  }

  @Override
  public void visitDummyVariable( final DummyVariable variable ) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void visitExternalVariable( final ExternalVariable variable ) {
    visitSimpleVariable( variable );
  }

  @Override
  public void visitFilterExpression( final FilterExpression expression ) {
    final char expressionKind = expression.getExpressionKind();
    appendOpenTag( expressionKind, expression );
    if ( options.PRINT_TYPES ) {
      appendReturnType( expression );
    }

    parentKind = expressionKind;

    expression.getFilter().accept( this );

    expression.getDot().accept( this );
    expression.getLast().accept( this );
    expression.getPosition().accept( this );

    parentKind = expressionKind;
    expression.getSequence().accept( this );

    appendTag( expressionKind, false, null );
  }

  @Override
  public void visitFirstOrderExpression( FirstOrderExpression expression ) {

    Operator           operator     =  expression.getOperator();
    String             elementName  =  ELEMENT.OPERATOR;
    Map<String, String>attributeMap = new HashMap<String, String>();
    boolean            skipVisit    =  false ;

    if ( operator != null ) {

      if ( _skippedOperators.contains( operator ) ) {
        visitChildren( expression );
        return;
      }

      QNameToken operatorName = expression.getOperatorName();

      Token   child           = null;

      // simple extracted
      if ( operator == CompilerConstants.GET_FIELD_VALUE ) {
        writeExtractedVariable( expression );
        return;
      }

      // document
      else if ( operator == CompilerConstants.DOC ) {
        elementName = ELEMENT.SOURCE;
        attributeMap.put( Attributes.KIND, Values.DOCUMENT );

        Expression expressionChild = (Expression)expression.getChildren().get( 0 );
        // kind 1 is a constant, token kind 3091 a string
        if ( expressionChild.getExpressionKind() == Expression.CONSTANT ) {
          child = ( (ConstantExpression)expressionChild ).getValue();
          if ( child.getKind() == Token.Kind.STRING )
            attributeMap.put( Attributes.NAME, ( (StringToken)child ).getStringValue() );
        }
        else
          visitChildren( expression );
        skipVisit = true;
      }

      else if ( operator.getAnnotation() != null &&
                operator.getAnnotation().getType() != 4 &&
                operator.getAnnotation().getType() != 13 &&
                operator.getAnnotation().getType() != 16  &&
            !operatorName.equals( _sqlQName1 )  && !operatorName.equals( _sqlQName2 ))
      {
        elementName = ELEMENT.SOURCE;
        appendAnnotatedOperatorAttributes(expression, attributeMap);
      }

      // axis
      else if ( isAxisOperator( operator ) ) {
        elementName = ELEMENT.AXIS;
        String axisValue = axisToString( operator );
        if ( operator == CompilerConstants.CHILDREN ) {
          axisValue += "node()";
        }
        attributeMap.put( Attributes.NAME, axisValue );
        attributeMap.put( Attributes.TIP,  operator.getName().toString() );
      }

      else if (_asyncQName.equals( operatorName ) ) {
        elementName = ELEMENT.ASYNC;
      }

      // operator by name
      else if ( operatorName != null ) {

        //add a tip for Name Hover
        attributeMap.put( Attributes.TIP,  expression.getOperatorName().canonicalString());

        if ( operatorName.equals( _sqlQName1 ) || operatorName.equals( _sqlQName2 )) {
            elementName = ELEMENT.SOURCE;
            attributeMap.put(Attributes.KIND, OperatorAnnotation.reportingMatrix[ 2 ]);
            attributeMap.put(Attributes.TIP, ((StringToken) ((ConstantExpression) ((Expression) expression.getChildren().get(0))).getValue()).getStringValue());
          }

        if ( isEqFunc( operatorName ) ) {
          elementName = ELEMENT.EQ;
        }
        else if ( isNotEqFunc( operatorName ) ) {
          elementName = ELEMENT.NEQ;
        }

        else if ( isLtFunc( operatorName ) ) {
          elementName = ELEMENT.LT;
        }
        else if ( isGtFunc( operatorName ) ) {
          elementName = ELEMENT.GT;
        }
        else if ( isLtOrEqFunc( operatorName ) ) {
          elementName = ELEMENT.LE;
        }
        else if ( isGtOrEqFunc( operatorName ) ) {
          elementName = ELEMENT.GE;
        }
        // cache
        else if ( operatorName.equals( _cacheQName ) ) {
          elementName = ELEMENT.CACHE;
          if ( putFirstConstArgIntoTooltip( expression, elementName, attributeMap ) ) {
            return;
          }
        }
        // audit
        else if ( operatorName.equals( _auditQName ) || operatorName.equals( _auditProcQName )) {
          elementName = ELEMENT.AUDIT;
          if ( putFirstConstArgIntoTooltip( expression, elementName, attributeMap ) ) {
            return;
          }
        }
        else {//  function invocation
          attributeMap.put( Attributes.NAME, operatorName.getName() );
          attributeMap.put( Attributes.NS, tryToConvertPrefix( expression, getURIValue( operatorName ) ) );
        }
      } //operatorName !=null

      if (operatorName != null && (operatorName.equals( _sqlQName1 ) || operatorName.equals( _sqlQName2 ))) {
          Expression expressionChild = (Expression)expression.getChildren().get( 0 );
          if ( expressionChild.getExpressionKind() == Expression.CONSTANT ) {
            child = ( (ConstantExpression)expressionChild ).getValue();
            if ( child.getKind() == Token.Kind.STRING )
              attributeMap.put( Attributes.NAME, ( (StringToken)child ).getStringValue() );
          }
      }

      if (operatorName != null && operatorName.equals( _sqlQName1 )) {
        List children = expression.getChildren();
        Expression temp = (Expression)expression.getChildren().get( children.size()-3);

        if ( temp.getExpressionKind() == Expression.CONSTANT ) {
          child = ( (ConstantExpression)temp ).getValue();
          if ( child.getKind() == Token.Kind.STRING )
              attributeMap.put( Attributes.SQL_SUBSTITUTION_NAME, ( (StringToken)child ).getStringValue() );
        }
      }

      appendOpenTag( elementName, expression, attributeMap );

      if (operatorName != null && (operatorName.equals( _sqlQName1 ) || operatorName.equals( _sqlQName2 ))) {
          processExecuteSQL(expression);
      }
      else if (operatorName != null && operatorName.equals( _booleanQName )) {
          (( Expression )expression.getChildren().get( 0 ) ).accept( this );
      } else if ( ! skipVisit )
          visitChildren( expression );
      appendTag(elementName, false, null);
    } //operator !=null
  }

  protected void processExecuteSQL(FirstOrderExpression expression) {
          visitChildren( expression );
  }

  protected void appendAnnotatedOperatorAttributes(FirstOrderExpression expression, Map attributeMap) {
    attributeMap.put(Attributes.KIND, OperatorAnnotation.reportingMatrix[expression.getOperator().getAnnotation().getType()]);
  }

  private boolean putFirstConstArgIntoTooltip( FirstOrderExpression expression, String elementName, Map attributeMap ) {

    final Iterator iterator = expression.getChildren().iterator();
    Expression eArg1 = (Expression)iterator.next();
    Token fChildname;

    if ( eArg1.getExpressionKind() == Expression.CONSTANT ) {
      fChildname = ( (ConstantExpression)eArg1 ).getValue();
      if ( ! Token.Kind.isSimple( fChildname ) ) // not simple token type
        return false;
    } else // first child is not a constant
      return false;

    attributeMap.put( Attributes.TIP, ( (AtomicToken)fChildname ).serialize() );

    appendOpenTag( elementName, expression, attributeMap );

    while ( iterator.hasNext() ) {
      parentKind = expression.getExpressionKind();
      ( (Expression)iterator.next() ).accept( this );
    }

    appendTag( elementName, false, null );
    return true;
  }

  //returns the first list in the given list of lists that contains the element
  protected List findInListOfLists(Object gbeSequence, List globalListOfSequences) {
      for (Iterator j=globalListOfSequences.iterator(); j.hasNext(); ) {
        List currentEquivSequence  = (List)j.next();
        if (currentEquivSequence.contains( gbeSequence ))
          return currentEquivSequence;
      }
    return null;
  }


  // helper method
  private void writeExtractedVariable( final Expression expression ) {
    final String index = ( (IntegerToken)( (ConstantExpression)expression.getChildren().get( 1 ) ).getValue() ).serialize();
    Expression variableRef = (Expression)expression.getChildren().get( 0 );

    Map<String, String>attributes = new HashMap<String, String>();
    attributes.put( Attributes.NAME, formatIndex( index ) );
    attributes.put( Attributes.KIND, Values.EXTRACTED );
    try{
      attributes.put( Attributes.FROM, ((ForLetVariable)((VariableRef)variableRef).getVariable()).getName().getName() );
    }
    catch( Throwable e ){}

    appendOpenTag( ELEMENT.VARIABLE, expression, attributes );

    visitChildren( variableRef );
    appendTag( ELEMENT.VARIABLE, false, null );
  }


  // common eq test
  public static final Set<QNameToken>  isEqFuncSet   = new HashSet<QNameToken>();

  static {
    isEqFuncSet.add(CompilerConstants.VALUE_EQUAL.getName());
    isEqFuncSet.add(CompilerConstants.GENERAL_ATOMIC_EQUAL.getName());
    isEqFuncSet.add(CompilerConstants.GENERAL_EQUAL.getName());
    // for all other types
    isEqFuncSet.add(CompilerConstants.INTEGER_EQ.getName());
    isEqFuncSet.add(CompilerConstants.FLOAT_EQ.getName());
    isEqFuncSet.add(CompilerConstants.DECIMAL_EQ.getName());
    isEqFuncSet.add(CompilerConstants.DOUBLE_EQ.getName());
    isEqFuncSet.add(CompilerConstants.STRING_EQ.getName());
    isEqFuncSet.add(CompilerConstants.URI_EQ.getName());
    isEqFuncSet.add(CompilerConstants.QNAME_EQ.getName());
    isEqFuncSet.add(CompilerConstants.BOOLEAN_EQ.getName());
    isEqFuncSet.add(CompilerConstants.DATETIME_EQ.getName());
    isEqFuncSet.add(CompilerConstants.DATE_EQ.getName());
    isEqFuncSet.add(CompilerConstants.TIME_EQ.getName());
    isEqFuncSet.add(CompilerConstants.YMDURATION_EQ.getName());
    isEqFuncSet.add(CompilerConstants.DTDURATION_EQ.getName());
  }

  // common neq test
  public static final Set<QNameToken> isNotEqSet = new HashSet<QNameToken>();

  static {
    isNotEqSet.add(CompilerConstants.VALUE_NOT_EQUAL.getName());
    isNotEqSet.add(CompilerConstants.GENERAL_ATOMIC_NOT_EQUAL.getName());
    isNotEqSet.add(CompilerConstants.GENERAL_NOT_EQUAL.getName());
    // for all other types
    isNotEqSet.add(CompilerConstants.INTEGER_NEQ.getName());
    isNotEqSet.add(CompilerConstants.FLOAT_NEQ.getName());
    isNotEqSet.add(CompilerConstants.DECIMAL_NEQ.getName());
    isNotEqSet.add(CompilerConstants.DOUBLE_NEQ.getName());
    isNotEqSet.add(CompilerConstants.STRING_NEQ.getName());
    isNotEqSet.add(CompilerConstants.URI_NEQ.getName());
    isNotEqSet.add(CompilerConstants.QNAME_NEQ.getName());
    isNotEqSet.add(CompilerConstants.BOOLEAN_NEQ.getName());
    isNotEqSet.add(CompilerConstants.DATETIME_NEQ.getName());
    isNotEqSet.add(CompilerConstants.DATE_NEQ.getName());
    isNotEqSet.add(CompilerConstants.TIME_NEQ.getName());
    isNotEqSet.add(CompilerConstants.YMDURATION_NEQ.getName());
    isNotEqSet.add(CompilerConstants.DTDURATION_NEQ.getName());
   }

  // common lt test
  public static final Set<QNameToken> isLtFuncSet    = new HashSet<QNameToken>();

  static {
    isLtFuncSet.add(CompilerConstants.VALUE_LESS_THEN.getName());
    isLtFuncSet.add(CompilerConstants.GENERAL_ATOMIC_LESS_THEN.getName());
    isLtFuncSet.add(CompilerConstants.GENERAL_LESS_THEN.getName());
    // for all other types
    isLtFuncSet.add(CompilerConstants.INTEGER_LESS.getName());
    isLtFuncSet.add(CompilerConstants.FLOAT_LESS.getName());
    isLtFuncSet.add(CompilerConstants.DECIMAL_LESS.getName());
    isLtFuncSet.add(CompilerConstants.DOUBLE_LESS.getName());
    isLtFuncSet.add(CompilerConstants.STRING_LESS.getName());
    isLtFuncSet.add(CompilerConstants.DATETIME_LESS.getName());
    isLtFuncSet.add(CompilerConstants.DATE_LESS.getName());
    isLtFuncSet.add(CompilerConstants.TIME_LESS.getName());
    isLtFuncSet.add(CompilerConstants.YMDURATION_LESS.getName());
    isLtFuncSet.add(CompilerConstants.DTDURATION_LESS.getName());
  }

  // common gt test
  public static final Set<QNameToken> isGtFuncSet = new HashSet<QNameToken>();

  static {
    isGtFuncSet.add(CompilerConstants.VALUE_GREATER_THEN.getName());
    isGtFuncSet.add(CompilerConstants.GENERAL_ATOMIC_GREATER_THEN.getName());
    isGtFuncSet.add(CompilerConstants.GENERAL_GREATER_THEN.getName());
    // for all other types
    isGtFuncSet.add(CompilerConstants.INTEGER_GREATER.getName());
    isGtFuncSet.add(CompilerConstants.FLOAT_GREATER.getName());
    isGtFuncSet.add(CompilerConstants.DECIMAL_GREATER.getName());
    isGtFuncSet.add(CompilerConstants.DOUBLE_GREATER.getName());
    isGtFuncSet.add(CompilerConstants.STRING_GREATER.getName());
    isGtFuncSet.add(CompilerConstants.DATETIME_GREATER.getName());
    isGtFuncSet.add(CompilerConstants.DATE_GREATER.getName());
    isGtFuncSet.add(CompilerConstants.TIME_GREATER.getName());
    isGtFuncSet.add(CompilerConstants.YMDURATION_GREATER.getName());
    isGtFuncSet.add(CompilerConstants.DTDURATION_GREATER.getName());
   }

  // common gteq test
  public static final Set<QNameToken> isGtOrEqFuncSet = new HashSet<QNameToken>();

  static {
    isGtOrEqFuncSet.add(CompilerConstants.VALUE_GREATER_EQUAL.getName());
    isGtOrEqFuncSet.add(CompilerConstants.GENERAL_ATOMIC_GREATER_EQUAL.getName());
    isGtOrEqFuncSet.add(CompilerConstants.GENERAL_GREATER_EQUAL.getName());
    // for all other types
    isGtOrEqFuncSet.add(CompilerConstants.INTEGER_GREATER_EQ.getName());
    isGtOrEqFuncSet.add(CompilerConstants.FLOAT_GREATER_EQ.getName());
    isGtOrEqFuncSet.add(CompilerConstants.DECIMAL_GREATER_EQ.getName());
    isGtOrEqFuncSet.add(CompilerConstants.DOUBLE_GREATER_EQ.getName());
    isGtOrEqFuncSet.add(CompilerConstants.STRING_GREATER_EQ.getName());
    isGtOrEqFuncSet.add(CompilerConstants.DATETIME_GREATER_EQ.getName());
    isGtOrEqFuncSet.add(CompilerConstants.DATE_GREATER_EQ.getName());
    isGtOrEqFuncSet.add(CompilerConstants.TIME_GREATER_EQ.getName());
    isGtOrEqFuncSet.add(CompilerConstants.YMDURATION_GREATER_EQ.getName());
    isGtOrEqFuncSet.add(CompilerConstants.DTDURATION_GREATER_EQ.getName());
  }

  // common lteq test
  public static final Set<QNameToken> isLtOrEqFuncSet = new HashSet<QNameToken>();

  static {
    isLtOrEqFuncSet.add(CompilerConstants.VALUE_LESS_EQUAL.getName());
    isLtOrEqFuncSet.add(CompilerConstants.GENERAL_ATOMIC_LESS_EQUAL.getName());
    isLtOrEqFuncSet.add(CompilerConstants.GENERAL_LESS_EQUAL.getName());
    // for all other types
    isLtOrEqFuncSet.add(CompilerConstants.INTEGER_LESS_EQ.getName());
    isLtOrEqFuncSet.add(CompilerConstants.FLOAT_LESS_EQ.getName());
    isLtOrEqFuncSet.add(CompilerConstants.DECIMAL_LESS_EQ.getName());
    isLtOrEqFuncSet.add(CompilerConstants.DOUBLE_LESS_EQ.getName());
    isLtOrEqFuncSet.add(CompilerConstants.STRING_LESS_EQ.getName());
    isLtOrEqFuncSet.add(CompilerConstants.DATETIME_LESS_EQ.getName());
    isLtOrEqFuncSet.add(CompilerConstants.DATE_LESS_EQ.getName());
    isLtOrEqFuncSet.add(CompilerConstants.TIME_LESS_EQ.getName());
    isLtOrEqFuncSet.add(CompilerConstants.YMDURATION_LESS_EQ.getName());
    isLtOrEqFuncSet.add(CompilerConstants.DTDURATION_LESS_EQ.getName());
  }

  public static boolean predefinedExpressionLabel( final String label ) {
      return _expressionlist.contains( label );
  }

  public static class BUILT_IN_NAMESPACE_PREFIXES {
      public static final String FN_BEA = "fn-bea";
      public static final String FN = "fn";

      public static boolean isBuildIn( final String prefix ) {
          return prefix != null &&
                  ( prefix.equals( FN_BEA ) ||
                    prefix.equals( FN ) );
      }
  }

  public static class ELEMENT {
      public static final String VARIABLE = "variable";
      public static final String FLWGDOR = "FLWOR";
      public static final String FOR = "for";
      public static final String LET = "let";
      public static final String GROUP_BY = "groupBy";
      public static final String GROUP_BY_VARS = "groupVariables";
      public static final String FD_VARS = "dependentVariables";
      public static final String PART_VAR = "partVar";
      public static final String PART_NAME = "partName";
      public static final String JOIN = "join";
      public static final String JOIN_LEFT = "left";
      public static final String JOIN_RIGHT = "right";
      public static final String JOIN_CONDITION = "condition";
      public static final String WHERE = "where";
      public static final String ORDER_BY = "orderBy";
      public static final String ORDER_BY_EXPRESSION = "orderByExpression";
      public static final String IF_THEN_ELSE = "ifThenElse";
      public static final String ASYNC = "async";
      public static final String OPERATOR = "operator";
      public static final String EQ = "EQ";
      public static final String NEQ = "NEQ";
      public static final String GT = "GT";
      public static final String LE = "LE";
      public static final String LT = "LT";
      public static final String GE = "GE";
      public static final String CACHE = "cache";
      public static final String AUDIT = "audit";
      public static final String RETURN = "return";
      public static final String NODECONSTRUCTOR = "nodeConstructor";
      public static final String ELEMENTCONSTRUCTOR = "elementConstructor";
      public static final String ATTRIBUTECONSTRUCTOR = "attributeConstructor";
      public static final String COUNT = "count";
      public static final String LEFT = "left";
      public static final String RIGHT = "right";
      public static final String CONDITION = "condition";
      public static final String SOURCE = "source";
      public static final String AXIS = "axis";
      public static final String TEST = "test";
      public static final String FIELD = "field";
      public static final String TYPEMATCH = "typeMatch";
      public static final String CONSTANT = "constant";
      public static final String CLUSTEREDPARAMETERS = "clusteredparameters";
  }

  public static class Options {
    public boolean PRINT_TYPES = false;
  }

  public static class Attributes {
      public static final String NAME = "name";
      public static final String KIND = "kind";
      public static final String FROM = "from";
      public static final String NS = "ns";
      public static final String FIELD = "field";
      public static final String TIP = "tip";
      public static final String SQLERROR = "sqlerror";
      public static final String SQLWARNING = "sqlwarning";
      public static final String SQLSTOP = "sqlstop";
      public static final String SQL_SUBSTITUTION_NAME = "sqlSubstitutionName";
  }

  public static class Values {
      public static final String EXTRACTED = "extracted";
      public static final String RELATIONAL = "relational";
      public static final String DOCUMENT = "document";
      public static final String WEBSERVICE = "web";
  }
  
  private static class ExtendedExpressionIndices {
      // Where clause
      private static final char WHERE_INDEX = '+';
      // OrderBy expression within OrderBy clause
      private static final char ORDERBY_EXPRESSION_INDEX = ',';
      // NodeTest within Match Expression
      private static final char NODE_TEST_INDEX = '-';
      // Grouping expression with Group By clause
      private static final char GROUPBY_EXPRESSION_INDEX = '.';
      // Type switch clause
      private static final char TYPE_SWITCH_CLAUSE_INDEX = '/';
      // Candidate type
      private static final char CANDIDATE_TYPE_INDEX = '0';
      // Create index function
      private static final char INDEX_INDEX = '1';
      // create index return expression
      private static final char PROBE_INDEX = '2';
      // LIMIT clause
      private static final char LIMIT_INDEX = '3';
      // INSERT
      private static final char INSERT = '4';
      private static final char DELETE = '5';
      private static final char RENAME = '6';
      private static final char REPLACE = '7';
      private static final char TARGET = '8';
      private static final char SOURCE = '9';
  }

  static final QNameToken _sqlQName1   = CompilerConstants.EXECUTE_SQL_INTERNAL.getName();
  static final QNameToken _sqlQName2   = CompilerConstants.EXECUTE_SQL_TYPED.getName();
  static final QNameToken _cacheQName  = CompilerConstants.CACHE.getName();
  static final QNameToken _auditQName  = CompilerConstants.AUDIT.getName();
  static final QNameToken _auditProcQName = CompilerConstants.AUDIT_PROC.getName();
  static final QNameToken _booleanQName  = CompilerConstants.BOOLEFFVALUE.getName();
  static final QNameToken _asyncQName    = CompilerConstants.ASYNC.getName();
  static Set _skippedOperators;

  private static List _expressionlist;

  static {
      // predefined expressions
      _expressionlist = new ArrayList();
      _expressionlist.add(ELEMENT.VARIABLE);
      _expressionlist.add(ELEMENT.FLWGDOR);
      _expressionlist.add(ELEMENT.FOR);
      _expressionlist.add(ELEMENT.LET);
      _expressionlist.add(ELEMENT.GROUP_BY);
      _expressionlist.add(ELEMENT.GROUP_BY_VARS);
      _expressionlist.add(ELEMENT.FD_VARS);
      _expressionlist.add(ELEMENT.PART_VAR);
      _expressionlist.add(ELEMENT.PART_NAME);
      _expressionlist.add(ELEMENT.JOIN);
      _expressionlist.add(ELEMENT.JOIN_LEFT);
      _expressionlist.add(ELEMENT.JOIN_RIGHT);
      _expressionlist.add(ELEMENT.JOIN_CONDITION);
      _expressionlist.add(ELEMENT.WHERE);
      _expressionlist.add(ELEMENT.ORDER_BY);
      _expressionlist.add(ELEMENT.ORDER_BY_EXPRESSION);
      _expressionlist.add(ELEMENT.IF_THEN_ELSE);
      _expressionlist.add(ELEMENT.ASYNC);
      _expressionlist.add(ELEMENT.OPERATOR);
      _expressionlist.add(ELEMENT.RETURN);
      _expressionlist.add(ELEMENT.EQ);
      _expressionlist.add(ELEMENT.NEQ);
      _expressionlist.add(ELEMENT.GT);
      _expressionlist.add(ELEMENT.GE);
      _expressionlist.add(ELEMENT.LT);
      _expressionlist.add(ELEMENT.LE);
      _expressionlist.add(ELEMENT.CACHE);
      _expressionlist.add(ELEMENT.AUDIT);
      _expressionlist.add(ELEMENT.COUNT);
      _expressionlist.add(ELEMENT.ELEMENTCONSTRUCTOR);
      _expressionlist.add(ELEMENT.LEFT);
      _expressionlist.add(ELEMENT.RIGHT);
      _expressionlist.add(ELEMENT.CONDITION);
      _expressionlist.add(ELEMENT.SOURCE);
      _expressionlist.add(ELEMENT.AXIS);
      _expressionlist.add(ELEMENT.FIELD);
      _expressionlist.add(ELEMENT.TYPEMATCH);
      _expressionlist.add(ELEMENT.CONSTANT);
      _expressionlist.add(ELEMENT.CLUSTEREDPARAMETERS);
  }
  static {
    // conversion map for element kind
    EXPRESSION_KIND_NAME_MAP[Expression.CAST]                        = "cast";
    EXPRESSION_KIND_NAME_MAP[Expression.COMPLEXCONSTANT]                        = "complexConstant";
    EXPRESSION_KIND_NAME_MAP[Expression.CONSTANT]                         = "constant";
    EXPRESSION_KIND_NAME_MAP[Expression.CONVERTSIMPLEOPERAND]                        = "convertSimpleOperand";
    EXPRESSION_KIND_NAME_MAP[Expression.DISTINCTBY]                        = "distinctBy";
    EXPRESSION_KIND_NAME_MAP[Expression.FILTER]                        = "filter";
    EXPRESSION_KIND_NAME_MAP[Expression.FIRSTORDER]                         = "firstOrder";
    EXPRESSION_KIND_NAME_MAP[Expression.FLWGDOR]                        = "FLWOR";
    EXPRESSION_KIND_NAME_MAP[Expression.GROUPBY]                        = "groupBy";
    EXPRESSION_KIND_NAME_MAP[Expression.IF]                         = "ifThenElse";
    EXPRESSION_KIND_NAME_MAP[Expression.INDEX]                        = "createIndex";
    EXPRESSION_KIND_NAME_MAP[Expression.INSTANCEOF]                        = "instanceOf";
    EXPRESSION_KIND_NAME_MAP[Expression.LET]                         = "let";
    EXPRESSION_KIND_NAME_MAP[Expression.MAP]                         = "map";
    EXPRESSION_KIND_NAME_MAP[Expression.MATCH]                         = "match";
    EXPRESSION_KIND_NAME_MAP[Expression.NODECONSTR]                         = "nodeConstructor";
    EXPRESSION_KIND_NAME_MAP[Expression.PROMOTE]                        = "promoteType";
    EXPRESSION_KIND_NAME_MAP[Expression.QUANTIFIER]                         = "quantifier";
    EXPRESSION_KIND_NAME_MAP[Expression.SORT]                        = "orderBy";
    EXPRESSION_KIND_NAME_MAP[Expression.TREAT]                        = "treatAs";
    EXPRESSION_KIND_NAME_MAP[Expression.TYPEMATCH]                        = "typeMatch";
    EXPRESSION_KIND_NAME_MAP[Expression.TYPESWITCH]                        = "typeSwitch";
    EXPRESSION_KIND_NAME_MAP[Expression.VARIABLE_REF]                        = "variable";
    EXPRESSION_KIND_NAME_MAP[Expression.JOIN]                        = "join";
    EXPRESSION_KIND_NAME_MAP[Expression.TRANSFORM]                        = "transform";
    EXPRESSION_KIND_NAME_MAP[Expression.EXIT]                        = "exitReturning";
    EXPRESSION_KIND_NAME_MAP[Expression.SET]                        = "set";
    EXPRESSION_KIND_NAME_MAP[Expression.WHILE]                        = "while";
    EXPRESSION_KIND_NAME_MAP[Expression.BLOCK_EXPR]                        = "block";
    EXPRESSION_KIND_NAME_MAP[Expression.APPLY_EXPR]                        = "applyExpr";
    EXPRESSION_KIND_NAME_MAP[Expression.TRYCATCH]                        = "tryCatch";
    EXPRESSION_KIND_NAME_MAP[Expression.EVAL]                        = "eval";
    EXPRESSION_KIND_NAME_MAP[ExtendedExpressionIndices.WHERE_INDEX]         = ELEMENT.WHERE;
    EXPRESSION_KIND_NAME_MAP[ExtendedExpressionIndices.ORDERBY_EXPRESSION_INDEX]  = ELEMENT.ORDER_BY_EXPRESSION;
    EXPRESSION_KIND_NAME_MAP[ExtendedExpressionIndices.NODE_TEST_INDEX]     = "nodeTest";
    EXPRESSION_KIND_NAME_MAP[ExtendedExpressionIndices.GROUPBY_EXPRESSION_INDEX]  = "groupByClause";
    EXPRESSION_KIND_NAME_MAP[ExtendedExpressionIndices.TYPE_SWITCH_CLAUSE_INDEX]  = "typeSwitchClause";
    EXPRESSION_KIND_NAME_MAP[ExtendedExpressionIndices.CANDIDATE_TYPE_INDEX]   = "candidateType";
    EXPRESSION_KIND_NAME_MAP[ExtendedExpressionIndices.INDEX_INDEX]   = "index";
    EXPRESSION_KIND_NAME_MAP[ExtendedExpressionIndices.PROBE_INDEX]   = "probe";
    EXPRESSION_KIND_NAME_MAP[ExtendedExpressionIndices.LIMIT_INDEX]   = "limitClause";
    EXPRESSION_KIND_NAME_MAP[ExtendedExpressionIndices.INSERT]   = "insert";
    EXPRESSION_KIND_NAME_MAP[ExtendedExpressionIndices.DELETE]   = "delete";
    EXPRESSION_KIND_NAME_MAP[ExtendedExpressionIndices.RENAME]   = "rename";
    EXPRESSION_KIND_NAME_MAP[ExtendedExpressionIndices.REPLACE]   = "replace";
    EXPRESSION_KIND_NAME_MAP[ExtendedExpressionIndices.TARGET]   = "target";
    EXPRESSION_KIND_NAME_MAP[ExtendedExpressionIndices.SOURCE]   = "source";

    // conversion map for closing & opening tags
    EXPRESSION_KIND_OPEN_TAG_MAP  = new String[EXPRESSION_KIND_NAME_MAP.length];
    EXPRESSION_KIND_CLOSE_TAG_MAP = new String[EXPRESSION_KIND_NAME_MAP.length];
    for ( char i = 1; i < EXPRESSION_KIND_NAME_MAP.length; i++ ) {
      EXPRESSION_KIND_OPEN_TAG_MAP[i]  = generateTag( EXPRESSION_KIND_NAME_MAP[i], true );
      EXPRESSION_KIND_CLOSE_TAG_MAP[i] = generateTag( EXPRESSION_KIND_NAME_MAP[i], false );
    }

    _skippedOperators = new HashSet();
    _skippedOperators.add(CompilerConstants.TUPLE_INFLATE);
    _skippedOperators.add(CompilerConstants.BOOLEFFVALUE);
  }


  // eq test
  private static boolean isEqFunc( QNameToken function ) {
      return isEqFuncSet.contains( function );
  }

//neq test
  private static boolean isNotEqFunc( QNameToken k ) {
    return isNotEqSet.contains( k );
  }

  // lt  test
  private static boolean isLtFunc( QNameToken k ) {
    return isLtFuncSet.contains( k );
  }

  // gt test
  private static boolean isGtFunc( QNameToken k ) {
    return isGtFuncSet.contains( k );
  }

  //gteq test
  private static boolean isGtOrEqFunc( QNameToken k ) {
    return isGtOrEqFuncSet.contains( k );
  }

  // lteq test
  private static boolean isLtOrEqFunc( QNameToken k ) {
    return isLtOrEqFuncSet.contains( k );
  }

  public void visitFLWRExpression( final FLWRExpression expression ) {
  }

  public void visitForLetVariable( final ForLetVariable variable ) {
    final Expression sequence = variable.getSequence();

    visitForLetVariable(variable, sequence);
  }

  private void visitForLetVariable( final ForLetVariable variable, Expression sequence ) {
    // parents: let, FLWOR, map, groupBy, typeSwitch, quantifier, filter, orderBy, transform
    final boolean tagged =
      ( ( parentKind == Expression.LET )  || ( parentKind == Expression.FLWGDOR ) ||
        ( parentKind == Expression.MAP )  || ( parentKind == Expression.GROUPBY ) ||
        ( parentKind == Expression.TYPESWITCH )  || ( parentKind == Expression.QUANTIFIER ) ||
        ( parentKind == Expression.FILTER )  ||
        ( parentKind == Expression.SORT )      ||
        ( parentKind == Expression.TRANSFORM ) );
    parentKind = Expression.VARIABLE_REF;

    String expressionKind = ELEMENT.VARIABLE;
    if ( tagged ) {
      if (variable.getVariableKind() == Variable.FOR )
         expressionKind = ELEMENT.FOR;
      else
        expressionKind = ELEMENT.LET;
    }

    Map<String, String>attributeMap = new HashMap<String, String>();
    attributeMap.put( Attributes.NAME, variable.getName().canonicalString() );
    attributeMap.put( Attributes.KIND, Variable.varKindToString( variable.getVariableKind() ) );
    appendOpenTag( expressionKind, variable, attributeMap );

    if ( options.PRINT_TYPES ) {
      appendReturnType( variable );

      XQueryType expectedType = variable.getDeclaredType();
      if ( expectedType != null ) {
        appendSequenceType( ForLetVariableFields.EXPECTED_TYPE, XQueryTypePrimitives.getXQuerySequenceType( expectedType ), expectedType.toString() );
      }
    }


    if ( tagged ) {
      sequence.accept( this );
    }

    appendTag( expressionKind, false, null );
  }


  public void visitGeneralFLWGDORExpression( final GeneralFLWGDORExpression expression ) {
    final char expressionKind = expression.getExpressionKind();

    appendOpenTag( expressionKind, expression );
    if ( options.PRINT_TYPES ) {
      appendReturnType( expression );
    }

    buffer.append( indents() ).append("<"+ELEMENT.RETURN+">").append( LS );
    indents++;
    Expression return0 = expression.getReturn();
    parentKind = return0.getExpressionKind();

    return0.accept( this );

    indents-- ;
    buffer.append( indents() ).append("</"+ELEMENT.RETURN+">").append( LS );

    parentKind = expressionKind;
    List clauses = expression.getClauses();
    processClausesList( clauses );
    appendTag( expressionKind, false, null );
  }

  // helper method
  private void processClausesList( List clauses ) {
    // processing FLWGDOR clauses in reverse order
    for ( int i = clauses.size() - 1; i>=0; i-- ) {
      GeneralFLWGDORExpression.Clause nextClause =
        ( GeneralFLWGDORExpression.Clause )clauses.get( i );
      char k = nextClause.getKind();
      // kind 7 is a join clause
      if ( k == GeneralFLWGDORExpression.Clause.JOIN_CLAUSE ) {
        processJoinClause(nextClause, clauses.subList( 0, i ), parentKind);
        break;
      } else
        processClause(k, nextClause);
    }
  }

  //helper method
  private void processJoinClause(GeneralFLWGDORExpression.Clause join, List preceding_clauses, char parentKind) {
    GeneralFLWGDORExpression.JoinClause jc = (GeneralFLWGDORExpression.JoinClause)join;

    // remember join parameters
    List jcParameters = jc.getParameters();
    if (jcParameters != null && !jcParameters.isEmpty() ) {
      for ( Iterator it = jcParameters.iterator(); it.hasNext(); ) {
        GeneralFLWGDORExpression.JoinClause.Parameter param =
          (GeneralFLWGDORExpression.JoinClause.Parameter)it.next();
        joinParametersList.add(param.m_clones);
      }
    }

    Map<String, String>atts = new HashMap<String, String>();
    atts.put( JoinAttributes.JOIN_KIND, GeneralFLWGDORExpression.JoinClause.JoinKind.toString( jc.getJoinKind() ));
    atts.put( JoinAttributes.JOIN_IMPL, jc.getImplementation().toString() );
    if ( jc.getImplementation() == GeneralFLWGDORExpression.JoinClause.JoinImpl.BLOCK_INDEX ||
         jc.getImplementation() == GeneralFLWGDORExpression.JoinClause.JoinImpl.BNL
       ) {
      atts.put( FLWGDORAttributes.MEMORY_MANAGED, "true");
    }

    // '\u001a' is the "join" kind
    appendOpenTag( Expression.JOIN, join, atts );
    appendTag(ELEMENT.JOIN_RIGHT, true, null);
    processClausesList(jc.getClauses());
    appendTag(ELEMENT.JOIN_RIGHT, false, null);
    appendTag(ELEMENT.JOIN_LEFT, true, null);
    processClausesList(preceding_clauses);
    appendTag(ELEMENT.JOIN_LEFT, false, null);

    if (jc.getJoinExpression() != null) {
      appendTag(ELEMENT.JOIN_CONDITION, true, null);
      this.parentKind = parentKind;
      jc.getJoinExpression().accept(this);
      appendTag(ELEMENT.JOIN_CONDITION, false, null);
    }

    appendTag( Expression.JOIN, false, null );
  }

  // helper method
  private void processClause(final char kind, final GeneralFLWGDORExpression.Clause clause) {
    switch ( kind ) {
      // process "for" clause
      case GeneralFLWGDORExpression.Clause.FOR_CLAUSE:
      {
        GeneralFLWGDORExpression.ForClause forClause =
          (GeneralFLWGDORExpression.ForClause)clause;
        final ForLetVariable var = forClause.getForVariable();
        Map<String, String>attributeMap = new HashMap<String, String>();
        attributeMap.put( Attributes.NAME, var.getName().canonicalString() );
        appendOpenTag( ELEMENT.FOR, clause, attributeMap );

        // visiting forLetVariable sequence expression
        parentKind = Expression.VARIABLE_REF;
        var.getSequence().accept( this );

        // visit count variable
        final Variable countVariable = forClause.getCountVariable();
        if ( countVariable != null ) {
          appendOpenTag(ELEMENT.COUNT, countVariable);
          countVariable.accept(this);
          appendTag(ELEMENT.COUNT, false, null);
        }

        appendTag( ELEMENT.FOR, false, null );
        break;
      }

      // process "let" clause
      case GeneralFLWGDORExpression.Clause.LET_CLAUSE:
      {
        GeneralFLWGDORExpression.LetClause letClause =
          (GeneralFLWGDORExpression.LetClause)clause;
        parentKind = Expression.FLWGDOR;
        final ForLetVariable var = letClause.getLetVariable();
        visitForLetVariable(var);

        break;
      }

      // process "where" clause
      case GeneralFLWGDORExpression.Clause.WHERE_CLAUSE:
      {
        GeneralFLWGDORExpression.WhereClause whereClause =
          (GeneralFLWGDORExpression.WhereClause)clause;

        appendOpenTag(ExpressionTreeToPlanViewerXMLTranslator.ExtendedExpressionIndices.WHERE_INDEX, whereClause);
        whereClause.getExpression().accept( this );
        appendTag(ExpressionTreeToPlanViewerXMLTranslator.ExtendedExpressionIndices.WHERE_INDEX, false, null);

        break;
      }

      // process "GroupBy" clause
      case GeneralFLWGDORExpression.Clause.GROUPBY_CLAUSE:
      {
        GeneralFLWGDORExpression.GroupbyClause groupby =
          (GeneralFLWGDORExpression.GroupbyClause)clause;

        Map<String, String>attributeMap = new HashMap<String, String>();
        attributeMap.put( FLWGDORAttributes.STABLE, groupby.getIsStable() ? "true" : "false" );
        attributeMap.put( FLWGDORAttributes.PRECLUSTERED,
            groupby.getImplementation() == GeneralFLWGDORExpression.GroupbyClause.GroupbyImplementation.PRECLUSTERED ?
            "true" : "false" );
        appendOpenTag( ELEMENT.GROUP_BY, groupby, attributeMap );

        // group by variables
        if (groupby.getGroupbyVariables() != null){
          appendTag(ELEMENT.GROUP_BY_VARS, true, null);
          for ( Iterator v = groupby.getGroupbyVariables().iterator(); v.hasNext(); ) {
            parentKind = Expression.GROUPBY;
            ((ForLetVariable)v.next()).accept(this);
          }
          appendTag(ELEMENT.GROUP_BY_VARS, false, null);
        }

        // functionally depended variables
        if (groupby.getFuncDepVariables() != null ){
          appendTag(ELEMENT.FD_VARS, true, null);
          for ( Iterator f = groupby.getFuncDepVariables().iterator(); f.hasNext(); ) {
            parentKind = Expression.GROUPBY;
            ((ForLetVariable)f.next()).accept(this);
          }
          appendTag(ELEMENT.FD_VARS, false, null);
        }

        // partition variable
        if (groupby.getPartitionVariable() != null ){
          appendTag("partition", true, null);

          parentKind = Expression.GROUPBY;
          groupby.getPartitionVariable().accept(this);

          appendTag("partition", false, null);
        }

        appendTag( ELEMENT.GROUP_BY, false, null );
        break;
      }

      // process "distinctBy" clause
      case GeneralFLWGDORExpression.Clause.DISTINCTBY_CLAUSE:
      {
        GeneralFLWGDORExpression.DistinctbyClause distinctby =
          (GeneralFLWGDORExpression.DistinctbyClause)clause;

        appendOpenTag(Expression.DISTINCTBY, distinctby);

        for ( Iterator d = distinctby.getDistinctbyExpressions().iterator(); d.hasNext(); ) {
          ((Expression)d.next()).accept(this);
        }
        appendTag(Expression.DISTINCTBY, false, null);

        break;
      }

      // process "orderBy" clause
      case GeneralFLWGDORExpression.Clause.ORDERBY_CLAUSE:
      {
        GeneralFLWGDORExpression.OrderbyClause orderby =
          (GeneralFLWGDORExpression.OrderbyClause)clause;

        Map<String, String>attributeMap = new HashMap<String, String>();
        attributeMap.put( FLWGDORAttributes.STABLE, orderby.getIsStable() ? "true" : "false" );
        MemoryObjectiveManager mm = MemoryTools.getMemoryObjectiveManager(((Expression)orderby.getOrderingExpressions().get( 0 )).getContext());
        if (mm != null && mm.isMemoryManagementEnabled() ) {
          attributeMap.put( FLWGDORAttributes.MEMORY_MANAGED, "true" );
        }
        appendOpenTag( ELEMENT.ORDER_BY, orderby, attributeMap );

        Expression orderExpr;

        Iterator order = orderby.getOrderingExpressions().iterator();
        Iterator dir   = orderby.getOrderingDirections().iterator();
        Iterator empt  = orderby.getEmptyOrders().iterator();
        while ( order.hasNext() ) {
          Map attributeMap2 = new HashMap();
          attributeMap2.put( FLWGDORAttributes.DIRECTION, ((Boolean)dir.next()).booleanValue() ? "ascending" : "descending" );
          attributeMap2.put( FLWGDORAttributes.EMPTY_ORDER, empt.next().toString() );

          appendTag(ExpressionTreeToPlanViewerXMLTranslator.ExtendedExpressionIndices.ORDERBY_EXPRESSION_INDEX, true, attributeMap2);
          orderExpr = (Expression)order.next();
          orderExpr.accept(this);
          appendTag(ExpressionTreeToPlanViewerXMLTranslator.ExtendedExpressionIndices.ORDERBY_EXPRESSION_INDEX, false, null);
        }

        appendTag(ELEMENT.ORDER_BY, false, null);
        break;
      }

      // process "limit" clause
      case GeneralFLWGDORExpression.Clause.LIMIT_CLAUSE:
      {
        GeneralFLWGDORExpression.LimitClause limit =
          (GeneralFLWGDORExpression.LimitClause)clause;

        appendOpenTag(ExpressionTreeToPlanViewerXMLTranslator.ExtendedExpressionIndices.LIMIT_INDEX, limit);

        appendTag("start", true, null);
        limit.getStartExpression().accept(this);
        appendTag("start", false, null);

        if ( limit.hasLength() ) {
          appendTag("length", true, null);
          limit.getLengthExpression().accept(this);
          appendTag("length", false, null);
        }

        appendTag(ExpressionTreeToPlanViewerXMLTranslator.ExtendedExpressionIndices.LIMIT_INDEX, false, null);
        break;
      }

      // error
      default:
        throw new IllegalStateException( "Unrecognized FLWGDOR clause kind: " + kind );
    }
  }

  public void visitGroupByExpression( final GroupByExpression expression ) {
  }

  public void visitGroupVariable( final GroupVariable variable ) {
    final char expressionKind = Expression.VARIABLE_REF; // variable

    Map<String, String>attributeMap = new HashMap<String, String>();
    attributeMap.put( Attributes.NAME, variable.getName().canonicalString() );
    attributeMap.put( Attributes.KIND, Variable.varKindToString( variable.getVariableKind() ) );

    appendOpenTag( expressionKind, variable, attributeMap );

    if ( options.PRINT_TYPES ) {
      appendReturnType( variable );
    }

    // group variable
    if ( parentKind ==  Expression.FLWGDOR )
    {
      final Variable inputVar = variable.getInputVariable();
      inputVar.accept(this);
    }
    appendTag( expressionKind, false, null );
  }

  public void visitIfThenElseExpression( final IfThenElseExpression expression ) {
    final char expressionKind = expression.getExpressionKind();
    appendOpenTag( expressionKind, expression );
    if ( options.PRINT_TYPES ) {
      appendReturnType( expression );
    }

    final Iterator iterator = expression.getChildren().iterator();
    Expression child;
    while ( iterator.hasNext() ) {
      child = (Expression) iterator.next();
      parentKind = expressionKind;
      child.accept( this );
    }
    appendTag( expressionKind, false, null );
  }

  public void visitInstanceOfExpression( final InstanceOfExpression expression ) {
    visitTypeDrivenExpression( expression, expression.getInstanceOfType(), InstanceOfExpressionFields.INSTANCE_OF_TYPE );
  }

  public void visitJoinExpression( final JoinExpression expression ) {
  }

  public void visitLetExpression( final LetExpression expression ) {
    final char expressionKind = expression.getExpressionKind();
    appendOpenTag( expressionKind, expression );
    if ( options.PRINT_TYPES ) {
      appendReturnType( expression );
    }

    parentKind = expressionKind;
    expression.getVariable().accept( this );

    expression.getExpression().accept( this );
    appendTag( expressionKind, false, null );
  }

  public void visitMapExpression( final MapExpression expression ) {
    final char expressionKind = expression.getExpressionKind();
    appendOpenTag( expressionKind, expression );
    if ( options.PRINT_TYPES ) {
      appendReturnType( expression );
    }

    parentKind = expressionKind;
    Variable vfor = expression.getVariable();
    vfor.accept( this );

    Variable countVariable = expression.getCount();
    if (countVariable != null) {
      countVariable.accept( this );
    }

    expression.getFunction().accept( this );
    appendTag( expressionKind, false, null );
  }

  public void visitMatchExpression( final MatchExpression expression ) {
    if ( options.PRINT_TYPES ) {
      appendReturnType( expression );
    }
    Map<String, String>attributeMap = new HashMap<String, String>();
    final NodeTest nodeTest = expression.getNodeTest();
    final NodeTypeTest typeTest = nodeTest.getTypeTest();

    String testKind = "";

    //set kind and tip
    switch( typeTest.getKind() ) {
      case NodeTypeTest.NODE: // node
          testKind = "node()";
        attributeMap.put( Attributes.TIP, "Node test" );
        break;

      case NodeTypeTest.ELEMENT: // element
      case NodeTypeTest.ATTRIBUTE: // attribute
        final NameTest nameTest = nodeTest.getNameTest();
        if ( nameTest != null ) {
          switch( nameTest.getKind() ) {
            case NameTest.CONSTANT_CONSTANT:
              testKind = nameTest.getLocalNCName();
              final String uri = nameTest.getURI() != null ? nameTest.getURI() : "";
              attributeMap.put( Attributes.TIP, " test for " + uri + ':'+testKind );
              break;
            case NameTest.CONSTANT_WILDCARD:
               testKind = nameTest.getLocalNCName() + ":*";
              attributeMap.put( Attributes.TIP,  "Node test" );
              break;
            case NameTest.WILDCARD_CONSTANT:
              testKind = "*:" + nameTest.getLocalNCName();
              attributeMap.put( Attributes.TIP, "Node test" );
              break;
            case NameTest.WILDCARD:
              testKind = "*";
              attributeMap.put( Attributes.TIP,  "Node test" );
              break;
            case NameTest.EMPTY_CONSTANT:
              testKind =  nameTest.getLocalNCName();
              attributeMap.put( Attributes.TIP, "Node test" );
              break;
            default:
              break;
          }
        }
        else
          if ( typeTest.getKind() == NodeTypeTest.ELEMENT )  {
            testKind = "element()";
            attributeMap.put( Attributes.TIP, "Node test" );
          }
          else {
              testKind = "attribute()";
              attributeMap.put( Attributes.TIP, "Node test" );
          }
        break;

      case NodeTypeTest.NAMESPACE: // namespace
          testKind = "namespace";
        attributeMap.put( Attributes.TIP,  "Node test" );
        break;

      case NodeTypeTest.PROCINST: // processing instruction
        testKind = "procinst";
        attributeMap.put( Attributes.TIP, "Node test" );
        break;

      case NodeTypeTest.COMMENT: // comment
          testKind = "comment()";
        attributeMap.put( Attributes.TIP,  "Node test" );
        break;

      case NodeTypeTest.TEXT: // text
        testKind = "text()";
        attributeMap.put( Attributes.TIP, "Node test" );
        break;

      default:
          break;
    }

    //set axis from the beginning of the FE oprs
    Expression expressionChild = (Expression)expression.getChildren().get( 0 );
    Operator op;
    if ( expressionChild instanceof FirstOrderExpression )
    {
      op = ( ( FirstOrderExpression )expressionChild).getOperator();
      if (isAxisOperator(op)) {
        testKind = axisToString(op) + testKind;
        expressionChild = (Expression)expressionChild.getChildren().get( 0 );
      }
    }

    attributeMap.put( Attributes.KIND, testKind );

    appendOpenTag( ELEMENT.TEST, expression, attributeMap );
    parentKind = expression.getExpressionKind();
    expressionChild.accept( this );

    appendTag( ELEMENT.TEST, false, null );
  }

  public void visitMatchChildPathExpression( final MatchChildPathExpression expression ) {
  }

  public void visitMultiPathExpression( final MultiPathExpression expression ) {
  }

  //build a single MatchExpression from a sequence of NodeTest's and Operators.
  //The shorter sequnce has its last element replicated to match the size of the other
  private MatchExpression constructMatchExpression( List<NodeTest> nodeTestSequence, List<Operator> operatorSequence, Expression anchorExpression) {
    assert nodeTestSequence.size() >= 1;
    assert operatorSequence.size() == 1 || operatorSequence.size() == nodeTestSequence.size();

    Expression child = anchorExpression;

    Context context = anchorExpression.getContext();

    for (int i = 0; i < nodeTestSequence.size(); i++){
      Operator op = operatorSequence.get(Math.min(i, operatorSequence.size() - 1)) ;
      NodeTest nt = nodeTestSequence.get(i);

      FirstOrderExpression foe = new FirstOrderExpression(context, op, Collections.singletonList(child));
      child = new MatchExpression(context, foe, nt);
    }

    return (MatchExpression) child;
  }

  private boolean isAxisOperator( final Operator operator) {
    if (operator == null ) {
      return false;
    }
    if ( operator == CompilerConstants.CHILDREN              || operator == CompilerConstants.DESCENDANT
         || operator == CompilerConstants.ATTRIBUTES         || operator == CompilerConstants.ATTRIBUTES_SINGLE
         || operator == CompilerConstants.SELF               || operator == CompilerConstants.DESCENDANT_OR_SELF
         || operator == CompilerConstants.FOLLOWING          || operator == CompilerConstants.FOLLOW_SIBLING
         || operator == CompilerConstants.PARENT             || operator == CompilerConstants.ANCESTOR
         || operator == CompilerConstants.ANCESTOR_OR_SELF   || operator == CompilerConstants.PRECEDING
         || operator == CompilerConstants.PRECEDING_SIBLING ) {
      return true;
    }
    return false;
  }

  private String axisToString( final Operator operator) {
    if ( operator == CompilerConstants.CHILDREN )             return "/";
    if ( operator == CompilerConstants.DESCENDANT )           return "/descendant::";
    if ( operator == CompilerConstants.ATTRIBUTES )           return "/@";
    if ( operator == CompilerConstants.ATTRIBUTES_SINGLE )    return "/@";
    if ( operator == CompilerConstants.SELF )                 return "/self::";
    if ( operator == CompilerConstants.DESCENDANT_OR_SELF )   return "/descendant-or-self::";
    if ( operator == CompilerConstants.FOLLOWING )            return "/following::";
    if ( operator == CompilerConstants.FOLLOW_SIBLING )       return "/following-sibling::";
    if ( operator == CompilerConstants.PARENT )               return "/parent::";
    if ( operator == CompilerConstants.ANCESTOR )             return "/ancestor::";
    if ( operator == CompilerConstants.ANCESTOR_OR_SELF )     return "/ancestor-or-self::";
    if ( operator == CompilerConstants.PRECEDING )            return "/preceding::";
    if ( operator == CompilerConstants.PRECEDING_SIBLING )    return "/preceding-sibling::";

    return operator.getName().getName();
  }


  public void visitNodeConstructor( final NodeConstructor constructor ) {
    final char expressionKind = constructor.getExpressionKind();
    parentKind = expressionKind;

    final List children = constructor.getChildren();

    Expression child;
    Token token;
    final char nodeType = constructor.getNodekind();
    String nodeName;
    Map<String, String>attributeMap = new HashMap<String, String>();
    // node kind 1 is an element, expression kind 1 a constant, token kind 3090 a QName
    if ( nodeType == NodeConstructor.ELEMENT && ( (Expression)children.get( 0 ) ).getExpressionKind() == Expression.CONSTANT ) {

      token = ( (ConstantExpression)children.get( 0 ) ).getValue();
      String url = null;
      if ( token.getKind() == Token.Kind.QNAME ) {
        nodeName = ( (QNameToken)token ).getName();
        final QNameToken qtoken = (QNameToken)token;
        url = getURIValue( qtoken );
        if ( url.length() >0 )
          attributeMap.put( Attributes.TIP, qtoken.canonicalString() );
      } else
        nodeName = token.toString();
      attributeMap.put( Attributes.NAME, nodeName );

      children.remove( 0 );

      if ( children.size() == 1 ) {
        child = (Expression)children.get( 0 );

        //special case for field value hover
        if ( child instanceof VariableRef && ((VariableRef)child).getVariable() instanceof ForLetVariable) {
          attributeMap.put(  Attributes.FIELD, ( ( VariableRef )child ).getVariable().getName().canonicalString() );
          appendOpenTag( ELEMENT.ELEMENTCONSTRUCTOR, constructor, attributeMap );
        }
        else {
          //special case for simple extracted
          boolean special = false;
          if ( child instanceof FirstOrderExpression ) {
              if ( ( ( ( FirstOrderExpression )child ).getOperator() != null
                   ) && ( ( FirstOrderExpression )child ).getOperator() == CompilerConstants.GET_FIELD_VALUE
                   && ( ( FirstOrderExpression )child ).getChildren().get( 0 ) instanceof VariableRef ) {
                  VariableRef var = ( VariableRef )( (FirstOrderExpression)child ).getChildren().get( 0 );
                  String index = ( (IntegerToken)( (ConstantExpression)( (FirstOrderExpression)child ).getChildren().get( 1 ) ).getValue() ).serialize();
                  attributeMap.put(Attributes.FROM, var.getVariable().getName().getName());
                  attributeMap.put(Attributes.FIELD, formatIndex( index ) );
                  appendOpenTag( ELEMENT.ELEMENTCONSTRUCTOR, constructor, attributeMap );
                  special = true;
              }
          }
          if ( !special ) {
              appendOpenTag( ELEMENT.ELEMENTCONSTRUCTOR, constructor, attributeMap );
              child.accept( this );
          }
        }
      } else {
          appendOpenTag( ELEMENT.ELEMENTCONSTRUCTOR, constructor, attributeMap );
          visitList( children );
      }
      appendTag( ELEMENT.ELEMENTCONSTRUCTOR, false, null );

    // node kind 2 is an attribute
    } else if ( nodeType == NodeConstructor.ATTRIBUTE && ( (Expression)children.get( 0 ) ).getExpressionKind() == Expression.CONSTANT ) {

      token = ( (ConstantExpression)children.get( 0 ) ).getValue();
      if ( token.getKind() == Token.Kind.QNAME ) {
        final QNameToken qtoken = (QNameToken)token;
        nodeName = qtoken.getName();
        String url = getURIValue( qtoken );
        attributeMap.put( Attributes.NS, url );
        if (url.length()>0) attributeMap.put( Attributes.TIP, qtoken.canonicalString() );
      } else
        nodeName = token.toString();
      attributeMap.put( Attributes.NAME, nodeName );

      children.remove( 0 );

      appendOpenTag(ELEMENT.ATTRIBUTECONSTRUCTOR, constructor, attributeMap);
      visitList( children );
      appendTag( ELEMENT.ATTRIBUTECONSTRUCTOR, false, null );

    } else {
      attributeMap.put( Attributes.KIND,  NodeConstructor.nodeKindToString( constructor.getNodekind() ));

      appendOpenTag( expressionKind, constructor, attributeMap );

      if ( options.PRINT_TYPES ) {
        appendReturnType( constructor );
      }
      parentKind = expressionKind;
      visitList( children );

      appendTag( expressionKind, false, null );
    }
  }

  public void visitParameterVariable( final ParameterVariable variable ) {
    final char expressionKind = Expression.VARIABLE_REF; // variable

    Map<String, String>attributeMap = new HashMap<String, String>();
    attributeMap.put( Attributes.NAME, variable.getName().canonicalString() );
    attributeMap.put( Attributes.KIND, Variable.varKindToString( variable.getVariableKind() ) );

    appendOpenTag( expressionKind, variable, attributeMap );
    if ( options.PRINT_TYPES ) {
      appendReturnType( variable );
    }

    appendTag( expressionKind, false, null );
  }


  public void visitPartitionVariable( final PartitionVariable variable ) {
    final char expressionKind = Expression.VARIABLE_REF; // variable
    // parents: let, FLWOR, map, groupBy, typeSwitch, quantifier, filter, orderBy
    boolean tagged =
      ( ( parentKind == Expression.LET )  || ( parentKind == Expression.FLWGDOR ) ||
        ( parentKind == Expression.MAP )  || ( parentKind == Expression.GROUPBY ) ||
        ( parentKind == Expression.TYPESWITCH )  || ( parentKind == Expression.QUANTIFIER ) ||
        ( parentKind == Expression.FILTER )  ||
        ( parentKind == Expression.SORT ) );

    String tag = tagged? ELEMENT.LET : ELEMENT.VARIABLE;

    Map<String, String>attributeMap = new HashMap<String, String>();
    attributeMap.put( Attributes.NAME, variable.getName().canonicalString() );

    if (tagged){
      appendOpenTag(tag,variable, attributeMap);
    }
    else{
      appendOpenTag( expressionKind,variable, attributeMap);
    }

    //inside a group by clause the input expressions are listed too
    if ( parentKind ==  Expression.GROUPBY ) {
      parentKind = expressionKind;

      Map<String, String>atts = new HashMap<String, String>();
      atts.put( Attributes.NAME, "partition" );

      appendTag( ELEMENT.PART_NAME, true, atts );

      int i = 0;
      for ( Iterator f = variable.getInputExpressions().iterator(); f.hasNext(); ) {
        Map<String, String>att = new HashMap<String, String>();
        att.put( Attributes.NAME, "("+ i++ +")" );
        Expression expr = (Expression)f.next();
        appendOpenTag( ELEMENT.FIELD, expr, att );
        parentKind = expressionKind;
        expr.accept( this );
        appendTag( ELEMENT.FIELD, false, null );
      }
      appendTag( ELEMENT.PART_NAME, false, null );
    }
    if ( tagged ) {
      appendTag(tag, false, null);
    }
    else{
      appendTag( expressionKind, false, null );
    }

  }

  public void visitPromoteTypeExpression( final PromoteTypeExpression expression ) {
    visitTypeDrivenExpression( expression, expression.getTargetType(), PromoteTypeExpressionFields.TARGET_TYPE );
  }

  public void visitQuantifiedExpression( final QuantifiedExpression expression ) {
    final char expressionKind = expression.getExpressionKind();

    Map<String, String>attributeMap = new HashMap<String, String>();
    attributeMap.put( QuantifiedAttributes.QUANTIFIER, expression.getQuantifierType() ? "every" : "some" );

    appendOpenTag( expressionKind, expression, attributeMap );
    if ( options.PRINT_TYPES ) {
      appendReturnType( expression );
    }

    final Iterator vars = expression.getSecondOrderVariables().iterator();
    while ( vars.hasNext() ) {
      parentKind = expressionKind;
      ((Variable)vars.next()).accept( this );
    }
    parentKind = expressionKind;
    expression.getPredicate().accept( this );

    appendTag( expressionKind, false, null );
  }


  public void visitSortExpression( final SortExpression expression ) {
    final char expressionKind = expression.getExpressionKind();

    Map<String, String>attributeMap = new HashMap<String, String>();
    attributeMap.put( FLWGDORAttributes.STABLE, expression.getIsStable() ? "true" : "false" );
    appendOpenTag( ELEMENT.ORDER_BY, expression, attributeMap);

    if ( options.PRINT_TYPES ) {
      appendReturnType( expression );
    }

    parentKind = expressionKind;
    expression.getVariable().accept( this );

    Expression sort;
    Iterator order = expression.getSortingFunctions().iterator();
    Iterator dir   = expression.getSortingOrder().iterator();
    Iterator empt  = expression.getEmptyOrder().iterator();
    while ( order.hasNext() ) {
      Map<String, String>attributeMap2 = new HashMap<String, String>();
      attributeMap2.put( FLWGDORAttributes.DIRECTION, ((Boolean)dir.next()).booleanValue() ? "ascending" : "descending" );

      attributeMap2.put(FLWGDORAttributes.EMPTY_ORDER, empt.next().toString());

      sort = (Expression)order.next();
      appendOpenTag(ExpressionTreeToPlanViewerXMLTranslator.ExtendedExpressionIndices.ORDERBY_EXPRESSION_INDEX, sort, attributeMap2);
      sort.accept(this);
      appendTag(ExpressionTreeToPlanViewerXMLTranslator.ExtendedExpressionIndices.ORDERBY_EXPRESSION_INDEX, false, null);
    }

    appendTag(ELEMENT.ORDER_BY, false, null);
  }

  public void visitTreatExpression( final TreatExpression expression ) {
    visitTypeDrivenExpression( expression, null, null );
  }

  public void visitTypeMatchExpression( final TypeMatchExpression expression ) {
    visitTypeDrivenExpression( expression, expression.getExpectedType(), TypeMatchExpressionFields.EXPECTED_TYPE );
  }

  public void visitTypeswitchExpression( final TypeswitchExpression expression ) {
    final char expressionKind = expression.getExpressionKind();
    appendOpenTag( expressionKind, expression );
    if ( options.PRINT_TYPES ) {
      appendReturnType( expression );
    }

    parentKind = expressionKind;
    expression.getVariable().accept( this );

    for ( Iterator k = expression.getClauses().iterator(); k.hasNext(); ) {
      parentKind = expressionKind;
      TypeswitchExpression.TypeswitchClause theClause = (TypeswitchExpression.TypeswitchClause)k.next();
      appendTag(ExpressionTreeToPlanViewerXMLTranslator.ExtendedExpressionIndices.TYPE_SWITCH_CLAUSE_INDEX, true, null);

      XQueryType sType = theClause.getType();
      appendSequenceType( EXPRESSION_KIND_NAME_MAP[ExtendedExpressionIndices.CANDIDATE_TYPE_INDEX], XQueryTypePrimitives.getXQuerySequenceType(sType), sType.toString() );

      theClause.getExpression().accept( this );
      appendTag(ExpressionTreeToPlanViewerXMLTranslator.ExtendedExpressionIndices.TYPE_SWITCH_CLAUSE_INDEX, false, null);
    }
    appendTag( expressionKind, false, null );
  }


  public void visitInsertExpression( InsertExpression expression ) {
    final char expressionKind = ExtendedExpressionIndices.INSERT;
    appendTag(expressionKind, true,  null);
    parentKind = Expression.BASICUPDATING;
    writeElement("choice", expression.getTargetChoice().toString());
    writeElement(EXPRESSION_KIND_NAME_MAP[ExtendedExpressionIndices.TARGET], expression.getTarget());
    writeElement(EXPRESSION_KIND_NAME_MAP[ExtendedExpressionIndices.SOURCE],    expression.getSource());
    appendTag(expressionKind, false, null);
  }

  public void visitDeleteExpression( DeleteExpression expression ) {
    final char expressionKind = ExtendedExpressionIndices.DELETE;
    appendTag(expressionKind, true, null);
    parentKind = Expression.BASICUPDATING;
    writeElement(EXPRESSION_KIND_NAME_MAP[ExtendedExpressionIndices.TARGET], expression.getTarget());
    appendTag(expressionKind, false, null);
  }

  public void visitRenameExpression( RenameExpression expression ) {
    final char expressionKind = ExtendedExpressionIndices.RENAME;
    appendTag(expressionKind, true, null);
    parentKind = Expression.BASICUPDATING;
    writeElement(EXPRESSION_KIND_NAME_MAP[ExtendedExpressionIndices.TARGET], expression.getTarget());
    writeElement(ELEMENT_KIND.NAME, expression.getName());
    appendTag(expressionKind, false, null);
  }

  public void visitReplaceExpression( ReplaceExpression expression ) {
    final char expressionKind = ExtendedExpressionIndices.REPLACE;
    appendTag(expressionKind, true, null);
    parentKind = Expression.BASICUPDATING;
    writeElement(REPLACE_ELEMENT_KIND.VALUEOF, Boolean.valueOf(expression.isValueOf()).toString());
    writeElement(EXPRESSION_KIND_NAME_MAP[ExtendedExpressionIndices.TARGET], expression.getTarget());
    writeElement(EXPRESSION_KIND_NAME_MAP[ExtendedExpressionIndices.SOURCE], expression.getWith());
    appendTag(expressionKind, false, null);
  }


  public void visitTransformExpression( TransformExpression expression ) {
    final char expressionKind = Expression.TRANSFORM; // transform
    appendTag(expressionKind, true, null);
    parentKind = expressionKind;
    for (ForLetVariable v : expression.getCopies()) {
      visitForLetVariable(v);
    }
    writeElement(TRANSFORM_ELEMENT_KIND.MODIFIER, expression.getModifier());
    writeElement(TRANSFORM_ELEMENT_KIND.FUNCTION, expression.getFunction());
    appendTag(expressionKind, false, null);
  }


  public void visitBlockExpression( BlockExpression expression ) {
    final char expressionKind = Expression.BLOCK_EXPR; // block
    appendTag(expressionKind, true, null);
    parentKind = expressionKind;
    for (BlockVariable v : expression.getBlockVariables()) {
      visitBlockVariable(v);
    }
    writeElement(BLOCK_ELEMENT_KIND.BODY, expression.getBlockBody());
    appendTag(expressionKind, false, null);
  }


  public void visitBlockVariable(BlockVariable variable) {
    final char expressionKind = Expression.VARIABLE_REF; // variable
    boolean tagged =  (parentKind == Expression.BLOCK_EXPR);
    parentKind = expressionKind;

    String tag = tagged? "declare" : "variable";
    Map<String, String>attributeMap = new HashMap<String, String>();
    attributeMap.put(Attributes.NAME, variable.getName().canonicalString());
    appendOpenTag(tag, variable, attributeMap);
     if ( options.PRINT_TYPES ) {
         XQueryType expectedType = variable.getDeclaredType();
         if ( expectedType != null ) {
             appendSequenceType( ForLetVariableFields.EXPECTED_TYPE, XQueryTypePrimitives.getXQuerySequenceType( expectedType ), expectedType.toString() );
         }
     }
    if (tagged) {
       variable.getSequence().accept(this);
    }
    appendTag(tag, false, null);
  }


  public void visitExitExpression( ExitExpression expression ) {
    final char expressionKind = Expression.EXIT; // exitReturning
    appendTag(expressionKind, true, null);
    parentKind = expressionKind;
    expression.getChild().accept(this);
    appendTag(expressionKind, false, null);
  }


  public void visitSetExpression( SetExpression expression ) {
    final char expressionKind = Expression.SET; // set
    Variable var = expression.getVariable();
    Map<String, String>attributeMap = new HashMap<String, String>();
    attributeMap.put(Attributes.NAME, var.getName().canonicalString());
    appendTag(expressionKind, true, attributeMap);
    parentKind = expressionKind;
    expression.getSequence().accept(this);
    appendTag(expressionKind, false, null);
  }


  public void visitWhileExpression( WhileExpression expression ) {
    final char expressionKind = Expression.WHILE; // while
    appendTag(expressionKind, true, null);
    parentKind = expressionKind;
    writeElement(WHILE_ELEMENT_KIND.TEST ,expression.getTest());
    expression.getBody().accept(this);
    appendTag(expressionKind, false, null);
  }


  public void visitApplyExpression( ApplyExpression expression ) {
    final char expressionKind = Expression.APPLY_EXPR; // applyExpr
    appendTag(expressionKind, true, null);
    parentKind = expressionKind;
    for (Expression arg : expression.getChildren()) {
      arg.accept(this);
    }
    appendTag(expressionKind, false, null);
  }


  public void visitTryCatchExpression( TryCatchExpression expression ) {
    final char expressionKind = Expression.TRYCATCH; // tryCatch
    appendTag(expressionKind, true, null);
    parentKind = expressionKind;
    expression.getTryExpr().accept(this);

    for ( TryCatchExpression.CatchClause c : expression.getCatchClauses() ) {
      Map<String, String>attributeMap2 = new HashMap<String, String>();
      String varname = "";
      final List vars = c.getVars();
      for (int i = 0; i < c.getVars().size(); i++ ) {
        CatchClauseVariable vi = (CatchClauseVariable)vars.get( i );
        if ( i == 0 ) {
          varname = ELEMENT_KIND.ERRORVAR;
        } else if ( i == 1 ) {
          varname = ELEMENT_KIND.DESCVAR;
        } else{
          varname = ELEMENT_KIND.VALUEVAR;
        }
        attributeMap2.put( varname, vi.toString() );
      }

      appendTag(ELEMENT_KIND.CATCH, true, attributeMap2);

      for ( NameTest test : c.getTests() ) {
        writeElement(ELEMENT_KIND.TEST, test.toString());
      }

      c.getBody().accept(this);

      appendTag(ELEMENT_KIND.CATCH, false, null);
    }

    appendTag(expressionKind, false, null);
  }


  public void visitCatchClauseVariable( CatchClauseVariable variable ) {
    this.visitSimpleVariable(variable);
  }


  public void visitEvalExpression( EvalExpression expression ) {
    final char expressionKind = Expression.EVAL; // eval
    appendTag(expressionKind, true, null);
    parentKind = expressionKind;
    for (EvalExpression.Binding b : expression.getBindings() ) {
      Map<String, String>attributeMap = new HashMap<String, String>();
      attributeMap.put(EVAL_BINDING_ELEMENT_KIND.VAR, b.getVarName().canonicalString());
      appendTag(EVAL_ELEMENT_KIND.BIND, true, attributeMap);
      b.getExpression().accept(this);
      appendTag(EVAL_ELEMENT_KIND.BIND, false, null);
    }
    expression.getBody().accept(this);
    appendTag(expressionKind, false, null);
  }

  private void writeElement( final String name, final String value ) {
    buffer.append( indents() );
    buffer.append("<").append( name ).append(">" );
    buffer.append( value );
    buffer.append("</").append( name ).append(">" );
    buffer.append( LS );
  }

  private void writeElement( final String name, final Expression expression ) {
    appendTag(name, true, null);
    expression.accept( this );
    appendTag( name, false, null);
  }


  // names of XML elements that have no expression kind of their own
  private static class TRANSFORM_ELEMENT_KIND{
      public static final String MODIFIER = "modifier";
      public static final String FUNCTION = "function";
  }

  private static class BLOCK_ELEMENT_KIND{
      public static final String BODY = "body";
  }

  private static class REPLACE_ELEMENT_KIND{
      public static final String VALUEOF = "valueof";
  }

  private static class WHILE_ELEMENT_KIND{
      public static final String TEST = "test";
  }

  private static class EVAL_BINDING_ELEMENT_KIND{
      public static final String VAR = "var";
  }

  private static class EVAL_ELEMENT_KIND{
      public static final String BIND = "bind";
  }

  private static class ELEMENT_KIND{
      public static final String NAME = "name";
      public static final String ERRORVAR = "errorVar";
      public static final String DESCVAR = "descVar";
      public static final String VALUEVAR = "valueVar";
      public static final String CATCH = "catch";
      public static final String TEST = "test";
  }

  private static String generateTag( final String tagName, final boolean open ) {
    final StringBuilder buffer = new StringBuilder();
    buffer.append( open ? "<" : "</" ).append( tagName ).append( ">" ).append( LS );
    return buffer.toString();
  }

  private static String generateAttributes( final Map attributeMap ) {
    final StringBuilder buffer = new StringBuilder();
    for ( final Iterator i = attributeMap.entrySet().iterator(); i.hasNext(); ) {
      final Map.Entry  entry = (Map.Entry)i.next();
      final String attributeName = (String)entry.getKey();
      final String attributeValue = (String)entry.getValue();
      buffer.append( " " ).append( attributeName ).append( "=\"" ).append( escapeAttributeValue( attributeValue ) ).append( "\"" );
    }
    return buffer.toString();
  }

  private static String escapeAttributeValue( final String value ) {
    if ( value == null ) {
      return null;
    }
    final StringBuilder escaped = new StringBuilder( value.length() );
    for ( int i = 0; i < value.length(); i++ ) {
      final char c = value.charAt( i );
      switch ( c ) {
        case '&':  escaped.append( "&amp;" ); break;
        case '<':  escaped.append( "&lt;" ); break;
        case '>':  escaped.append( "&gt;" ); break;
        case '"':  escaped.append( "&quot;" ); break;
        case '\'': escaped.append( "&apos;" ); break;
        default:   escaped.append( c );
      }
    }
    return escaped.toString();
  }

  private static String generateQNameAttributeValue( final QName qName, final String prefix ) {
    final StringBuilder buffer = new StringBuilder();
    final String uri = qName.getNamespaceURI();
    if ( ( uri == null ) || "".equals( uri ) ) {
      buffer.append( qName.getLocalPart() );
    } else {
      buffer.append( prefix ).append( ":" ).append( qName.getLocalPart() ).append( "\" xmlns:" ).append( prefix ).append( "=\"" ).append( uri );
    }
    return buffer.toString();
  }

  private void visitConstantLeafExpression( final Expression expression ) {
    final char expressionKind = expression.getExpressionKind();
    appendOpenTag( expressionKind, expression );
    if ( options.PRINT_TYPES ) {
      appendReturnType( expression );
    }
    appendConstant( expression.toString() );
    appendTag( expressionKind, false, null );
 }

  private void visitTypeDrivenExpression( final Expression expression, final XQueryType declaredType, final String typeTag ) {
    final char expressionKind = expression.getExpressionKind();

    Map<String, String> attributeMap = new HashMap<String, String>();
    StringBuilder buffer = new StringBuilder();
    if ( declaredType != null ) {
        buffer.append( "Driving type : " ).append( declaredType.toString() );
    }
    if ( buffer.length() > 0 ) {
        attributeMap.put( Attributes.TIP, buffer.toString() );
    }

    appendOpenTag( expressionKind, expression, attributeMap );
    if ( options.PRINT_TYPES ) {
      appendReturnType( expression );
        if ( declaredType != null ) {
        appendSequenceType( typeTag, XQueryTypePrimitives.getXQuerySequenceType( declaredType ), declaredType.toString() );
      }
    }

    parentKind = expressionKind;
    (( Expression )expression.getChildren().get( 0 )).accept( this );
    appendTag( expressionKind, false, null );
  }

  private void visitSimpleVariable( final Variable variable ) {
    final char expressionKind = Expression.VARIABLE_REF; // variable

    Map<String, String>atts = new HashMap<String, String>();
    atts.put( Attributes.NAME, variable.getName().canonicalString() );
    atts.put( Attributes.KIND, Variable.varKindToString( variable.getVariableKind() ) );
    appendOpenTag( expressionKind, variable, atts);

    if ( options.PRINT_TYPES ) {
      appendReturnType( variable );
    }

    appendTag( expressionKind, false, null );
  }

  protected void appendTag( final String tagName, final boolean openTag, Map attributeMap ) {
    if ( ! openTag ) {
      indents--;
    }

    buffer.append( indents() );

    String tage = tagName;
    if ( openTag && attributeMap != null && ! attributeMap.isEmpty() ) {
      StringBuilder bg = new StringBuilder();
      bg.append( tagName );
      bg.append( generateAttributes( attributeMap ) );
      tage = bg.toString();
    }
    buffer.append( openTag ? "<"+ tage + ">" : "</" + tagName + ">" );


    if ( openTag ) {
      indents++;
    }

    buffer.append( LS );
  }

  private void appendTag( final char expressionKind, final boolean openTag, Map attributeMap ) {
    appendTag( EXPRESSION_KIND_NAME_MAP[expressionKind], openTag, attributeMap );
  }

  private void appendOpenTag( final String tagName, final TreeNode node ) {
    appendOpenTag( tagName, node, new HashMap() );
  }

  protected void appendOpenTag(final String tagName, final TreeNode node, Map attributeMap) {
    appendTag( tagName , true, attributeMap );
  }

  private void appendOpenTag( final char expressionKind, final TreeNode node ) {
    appendOpenTag( expressionKind, node, new HashMap() );
  }

  private void appendOpenTag( final char expressionKind, final TreeNode node, Map attributeMap ) {
    appendOpenTag( EXPRESSION_KIND_NAME_MAP[expressionKind], node, attributeMap );
  }

  private void appendSequenceType( final String name, final XQueryTypePrimitives.XQuerySequenceType type, final String label ) {
    buffer.append( indents() );

    buffer.append( "<" ).append( name );
    if ( type != null ) {
      buffer.append( " kind =\"" );
      buffer.append( type.getKind() );
      final QName attr = type.getQName();
      if ( attr != null ) {
        appendQName( attr );
      } else {
        buffer.append( "\"" );
      }

      buffer.append( " quantifier =\"" );
      buffer.append( type.getQuantifier() );
      buffer.append( "\"" );
    }
    buffer.append( ">" ).append( LS );

    indents ++;
    appendConstant( label );
    indents--;

    buffer.append( indents() );
    buffer.append( "</" ).append( name ).append( ">" ).append( LS );
  }

  private void appendReturnType( final Expression expression ) {
    XQueryType returnType = expression.returnType( false );
    appendSequenceType( ExpressionFields.RETURN_TYPE, XQueryTypePrimitives.getXQuerySequenceType( returnType ), returnType.toString() );
  }

  private void appendReturnType( final Variable variable ) {
    XQueryType returnType = variable.returnType( false );
    appendSequenceType( ExpressionFields.RETURN_TYPE, XQueryTypePrimitives.getXQuerySequenceType( returnType ), returnType.toString() );
  }

  protected void appendConstant( final String conststring ) {
    buffer.append( indents() ).append( "<![CDATA[" ).append( conststring ).append( "]]>" ).append( LS );
  }

  private void appendQName( final QName qname ) {
    if ( qname != null ) {
      buffer.append( "\"" );
      final String uri = qname.getNamespaceURI();
      if ( ( uri == null ) || "".equals( uri ) ) {
        buffer.append(" name=\"").append( qname.getLocalPart() );
      } else {
          // Namespace prefix not defined in Expression tree.
          buffer.append( " name=\"p:" ).append( qname.getLocalPart() ).append( "\" ns=\"" ).append( escapeAttributeValue( uri ) );
      }
      buffer.append( "\"" );
    }
  }

  private String indents() {
    String buffer = "";
    for ( int i = 0; i < indents; i++ ) {
      buffer  = buffer.concat( TAB );
    }
    if ( indents < 0 ) {
      indents = 0;
    }
    return buffer;
  }

  private void visitChildren( final Expression expression ) {
    final Iterator iterator = expression.getChildren().iterator();
    while ( iterator.hasNext() ) {
      parentKind = expression.getExpressionKind();
      ( (Expression)iterator.next()).accept( this );
    }
  }

  private void visitList( final List list ) {
    for ( Iterator i = list.iterator(); i.hasNext(); ) {
      Expression e = (Expression)i.next();
      parentKind = e.getExpressionKind();
      e.accept( this );
    }
  }



  private String tryToConvertPrefix( final Expression expression, final String uri ) {
    final Context context = expression.getContext();
    final String prefix = context.getPrefix( uri );
    if ( prefix == null ) {
      return uri;
    }
    return prefix;
  }


  private String formatIndex( String index ) {
    return "(" + index + ")";
  }

  private static String getURIValue( QNameToken token ) {
    return token.hasURI() ? token.getURI() : "";
  }


  private abstract static class ExpressionFields {
    private static final String RETURN_TYPE = "returnType";
  }

  private abstract static class ConvertSimpleOperandExpressionFields extends ExpressionFields {
    private static final String TARGET_TYPE = "targetType";

    private ConvertSimpleOperandExpressionFields() {
      super();
    }
  }

  private abstract static class ForLetVariableFields extends ExpressionFields {
    private static final String EXPECTED_TYPE = "expectedType";

    private ForLetVariableFields() {
      super();
    }
  }

  private abstract static class InstanceOfExpressionFields extends ExpressionFields {
    private static final String INSTANCE_OF_TYPE = "instanceOfType";

    private InstanceOfExpressionFields() {
      super();
    }
  }

  private abstract static class PromoteTypeExpressionFields extends ExpressionFields {
    private static final String TARGET_TYPE = "targetType";

    private PromoteTypeExpressionFields() {
      super();
    }
  }

  private abstract static class TypeMatchExpressionFields extends ExpressionFields {
    private static final String EXPECTED_TYPE = "expectedType";

    private TypeMatchExpressionFields() {
      super();
    }
  }

  private abstract static class FLWGDORAttributes {
    private static final String STABLE = "stable";
    private static final String COLLATION = "collation";
    private static final String DIRECTION = "direction";
    private static final String EMPTY_ORDER = "emptyOrder";
    private static final String PRECLUSTERED = "preclustered";
    private static final String MEMORY_MANAGED = "memoryManaged";
  }

  private abstract static class JoinAttributes {
    private static final String JOIN_KIND = "kind";
    private static final String JOIN_IMPL = "impl";
  }

  private abstract static class QuantifiedAttributes {
    private static final String QUANTIFIER = "quantifier";
  }

  private abstract static class MultiPathAttributes {
    private static final String KIND = "kind";
  }
}
