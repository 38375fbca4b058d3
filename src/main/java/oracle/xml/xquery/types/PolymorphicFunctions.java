/*
 * Computes the result types of built-in functions and operators whose type depends on their
 * arguments. Each nested class extends TypeCheckInterface. Its returnType derives a type from the
 * call's argument expressions. Its typeCheck returns the same type by default, but may be
 * overridden to reject argument types by throwing. Aggregate and its subclasses share a template
 * in which a subclass supplies target types and a prime-type rule, while the arithmetic and
 * comparison checkers search operator maps obtained from OperatorManager. Most classes read
 * argument types through Expression.returnType, and a few evaluate constant arguments at compile
 * time through codeGen.
 */
package oracle.xml.xquery.types;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.xml.xquery.compiler.CodeGenData;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.operators.BaseOperator;
import oracle.xml.xquery.operators.GenericOperatorMappings;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.operators.OperatorManager;
import oracle.xml.xquery.runtime.util.OperatorMap;
import oracle.xml.xquery.schema.XMLValidator;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Serves only as a container for the nested type checkers and declares no members of its own.
 */
public abstract class PolymorphicFunctions
{
  /**
   * Base of every checker: subclasses must implement returnType and may override typeCheck to add
   * validation that can throw.
   */
  public static abstract class TypeCheckInterface
  {
    /**
     * The default check performs no validation and ignores forDynamicTyping, returning exactly
     * what returnType computes.
     */
    public XQueryType typeCheck(FirstOrderExpression call,
            boolean forStaticTyping, boolean forDynamicTyping)
            throws XQueryException
    {
        return returnType(call, forStaticTyping);
    }

    /**
     * Derives the result type without raising XQueryException; forStaticTyping is passed on to
     * each argument's own returnType.
     */
    public abstract XQueryType returnType(FirstOrderExpression call,
      boolean forStaticTyping);
  }

  public static final class Attributes
    extends TypeCheckInterface
  {
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      // The first argument's type is rewritten by the attribute-axis visitor, and the argument's
      // type cache is reused for the result.
      XQueryType argumentReturnType =
        call.getArguments().get(0).returnType(forStaticTyping);
      AttributeAxisTypeVisitor foo = new AttributeAxisTypeVisitor();
      XQueryType result = XQueryType.of(
          argumentReturnType.visit(foo), argumentReturnType.cache());
      // The visitor is queried only after visit has run over the argument type; if it saw an
      // element, the result is widened with ANYXSIATTRIBUTE_STAR as an alternative.
      return foo.seenElement() ? XQueryType.alternateOf(result,
          XQueryType.ANYXSIATTRIBUTE_STAR) : result;
    }
  }
  
  /**
   * Template for aggregates: computeReturnPrimeType maps the argument's prime type, and the
   * argument's quantifier decides whether the result may be empty.
   */
  public static abstract class Aggregate
    extends TypeCheckInterface
  {
    /**
     * Example: an argument typed xs:integer* with a rule returning INTEGER gives INTEGER?, while
     * xs:integer+ gives INTEGER without a quantifier change. A null rule result means no target
     * fits and yields NONE.
     */
    public XQueryType typeCheck(XQueryType argumentType, boolean forDynamicTyping)
    {
      XQueryType primeType = argumentType.primeType();
      int quantifier = argumentType.quantifier();
      XQueryType resultPrimeType =
        computeReturnPrimeType(primeType, forDynamicTyping);
      XQueryType returnType;
      if(resultPrimeType == null)
      {
        returnType = XQueryType.NONE;
      }
      else
      {
        // Only * and ? inputs can be empty, so only they make the result optional; + and
        // exactly-one inputs keep the prime result.
        if(quantifier == XQueryType.QUANT_STAR || quantifier == XQueryType.QUANT_QUES)
          resultPrimeType = XQueryType.of(resultPrimeType, XQueryType.QUANT_QUES);
        returnType = resultPrimeType;
      }
      return returnType;
    }
  
  
    /**
     * Unlike the default typeCheck, this one honours the forDynamicTyping flag when matching
     * targets.
     */
    public XQueryType typeCheck(FirstOrderExpression call,
      boolean forStaticTyping, boolean forDynamicTyping)
      throws XQueryException
    {
      return typeCheck(
        ((Expression)call.getArguments().get(0)).returnType(forStaticTyping),
        forDynamicTyping);
    }
    
    /**
     * Always matches with dynamic typing enabled, so intersecting types count and returnType is
     * more permissive than a static typeCheck.
     */
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      return typeCheck(
          ((Expression)call.getArguments().get(0)).returnType(forStaticTyping), true);
    }
  
    /**
     * Target types accepted by the subclass; AvgSum walks them in order, so their order decides
     * which match wins.
     */
    abstract protected XQueryType[] getTargetTypes();
  
    /**
     * Returns the result prime type for one argument prime type, or null when no target fits.
     */
    abstract protected XQueryType computeReturnPrimeType(
      XQueryType argumentPrimeType, boolean forDynamicTyping);
  }
  
  
  public static final class MinMax extends Aggregate
  {
    /**
     * Returns the argument type itself at the first target it fits by subtyping, dynamic
     * intersection or promotion, so the item type is kept rather than promoted. Example: xs:short
     * is a subtype of INTEGER, so the result prime is xs:short, not INTEGER.
     */
    protected XQueryType computeReturnPrimeType(XQueryType argumentPrimeType, boolean forDynamicTyping)
    {
      for (int i = 0; i<TARGET_TYPES.length; i++) {
        XQueryType type = TARGET_TYPES[i];
        if(argumentPrimeType.isSubtypeOf(type) ||
            (forDynamicTyping && argumentPrimeType.intersects(type)) ||
          CompilerTools.isPromotable(argumentPrimeType, type, forDynamicTyping))
          return argumentPrimeType;
      }
      // No target matched under any rule; Aggregate turns this null into NONE.
      return null;
    }
  
    protected XQueryType[] getTargetTypes()
    {
      return TARGET_TYPES;
    }

    /**
     * Because the matched target is discarded, the order here only affects how early the loop
     * stops.
     */
    private static final XQueryType[] TARGET_TYPES = new XQueryType[] {
      XQueryType.STRING, XQueryType.INTEGER, XQueryType.DECIMAL,
      XQueryType.FLOAT, XQueryType.DOUBLE, XQueryType.YEARMONTHDURATION,
      XQueryType.DAYTIMEDURATION, XQueryType.BOOLEAN,
      XQueryType.DATE, XQueryType.TIME, XQueryType.DATETIME
      };
  }
  

  /**
   * Shared rule for averaging and summing: the result is the first target the argument derives
   * from, so the order in getTargetTypes sets the promotion preference.
   */
  public static abstract class AvgSum
    extends Aggregate
  {
    /**
     * Example with the Sum targets: xs:short is a subtype of INTEGER, the first entry, so the
     * result is INTEGER. Under dynamic typing, an argument that intersects several targets but is
     * a subtype of none gets all of those targets joined as alternatives.
     */
    protected XQueryType computeReturnPrimeType(XQueryType argumentPrimeType, boolean forDynamicTyping)
    {
      XQueryType s = null;
      XQueryType [] targetTypes = getTargetTypes();
      for(int i = 0; i < targetTypes.length; ++i)
      {
        XQueryType promotionType = targetTypes[i];
        // A subtype match replaces any alternatives gathered from earlier intersections and ends
        // the search.
        if(argumentPrimeType.isSubtypeOf(promotionType))
        {
          s = promotionType;
          break;
        }
        // Intersections count only dynamically; statically, an argument that is not a subtype of
        // any target leaves s null.
        if(forDynamicTyping && argumentPrimeType.intersects(promotionType))
        {
          if(s == null)
            s = promotionType;
          else
            s = XQueryType.alternateOf(s, promotionType);
        }
      }
      return s;
    }
  }
  
  
  /**
   * Averaging targets have no INTEGER entry, so an xs:integer argument first matches DECIMAL and
   * the result prime is DECIMAL.
   */
  public static final class Avg
    extends AvgSum
  {
    protected XQueryType[] getTargetTypes()
    {
      return TARGET_TYPES;
    }

    /**
     * A subtype match stops at the first entry, so an argument is typed by the earliest target it
     * derives from.
     */
    private static final XQueryType[] TARGET_TYPES = new XQueryType[] {
      XQueryType.DECIMAL, XQueryType.FLOAT, XQueryType.DOUBLE,
      XQueryType.DAYTIMEDURATION, XQueryType.YEARMONTHDURATION
      };
  }
  
  
  /**
   * The summation result joins the aggregated prime type with the type of the value for an empty
   * input: the second argument when it is given, otherwise INTEGER.
   */
  public static final class Sum
    extends AvgSum
  {
    /**
     * Example: one argument typed xs:decimal* gives alternateOf(DECIMAL, INTEGER). primeType
     * strips the optional quantifier the aggregate adds, and the empty case is represented by
     * zeroType instead.
     */
    public XQueryType typeCheck(FirstOrderExpression call, boolean forStaticTyping,
      boolean forDynamicTyping)
    {
      List args = call.getArguments();
      XQueryType argType =
          ((Expression)args.get(0)).returnType(forStaticTyping);
      // A single-argument call uses INTEGER for the empty-input result; a two-argument call uses
      // the second argument's type.
      XQueryType zeroType = args.size() == 1 ? XQueryType.INTEGER :
          ((Expression)args.get(1)).returnType(forStaticTyping);
      
      return XQueryType.alternateOf(
          super.typeCheck(argType, forDynamicTyping).primeType(),zeroType);
    }
    
    /**
     * Same computation as typeCheck, but always with dynamic matching, which mirrors
     * Aggregate.returnType.
     */
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      List args = call.getArguments();
      XQueryType argType =
          ((Expression)args.get(0)).returnType(forStaticTyping);
      XQueryType zeroType = args.size() == 1 ? XQueryType.INTEGER :
          ((Expression)args.get(1)).returnType(forStaticTyping);

      return XQueryType.alternateOf(
          super.typeCheck(argType, true).primeType(),zeroType);
    }
  
    protected XQueryType[] getTargetTypes()
    {
      return TARGET_TYPES;
    }

    /**
     * INTEGER comes first, so integer input sums to INTEGER rather than DECIMAL.
     */
    private static final XQueryType[] TARGET_TYPES = new XQueryType[] {
      XQueryType.INTEGER, XQueryType.DECIMAL, XQueryType.FLOAT,
      XQueryType.DOUBLE, XQueryType.DAYTIMEDURATION,
      XQueryType.YEARMONTHDURATION
      };
  }


  /**
   * The result type is taken from one chosen argument, optionally reduced to its prime type, and
   * then given a fixed quantifier.
   */
  public static final class ArgumentType
    extends TypeCheckInterface
  {
    /**
     * Index into the call's argument list, read with List.get, so it is zero-based.
     */
    private final int m_argNo;
    private final boolean m_getPrime;
    /**
     * Applied through XQueryType.of to the argument's type whether or not m_getPrime is set.
     */
    private final int m_quantifier;

    /**
     * @param argumentNumber the argument number whose type we want
     * @param computePrime if true the effective return type is the prime of the
     * computed type instead of the computed type.
     * @param outputQuantifier the output quantifier of the return type.
     */
    public ArgumentType(int argumentNumber, boolean computePrime, int outputQuantifier)
    {
      m_argNo = argumentNumber;
      m_getPrime = computePrime;
      m_quantifier = outputQuantifier;
    }

    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      XQueryType retType =
        ((Expression)call.getArguments().get(m_argNo)).returnType(forStaticTyping);
      if(m_getPrime)
        retType = retType.primeType();

      // Example: an argument typed xs:integer+ with computePrime true and QUANT_QUES yields
      // xs:integer?.
      return XQueryType.of(retType, m_quantifier);
    }

    /**
     * Factory for the prime type of argument argno made optional; for example, optionalPrime(0) on
     * xs:string* gives xs:string?.
     */
    public static TypeCheckInterface optionalPrime(int argno) {
      return new ArgumentType(argno, true, XQueryType.QUANT_QUES);
    }
  }

  public static final class Children
    extends TypeCheckInterface
  {
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      // Child-axis result: the first argument's type is rewritten by ChildAxisTypeVisitor, and the
      // argument's type cache is kept.
      XQueryType argumentReturnType =
        call.getArguments().get(0).returnType(forStaticTyping);
      return XQueryType.of(
          argumentReturnType.visit(new ChildAxisTypeVisitor()), argumentReturnType.cache());
    }
  }
  
  
  /**
   * Returns the resolved operator's declared type, narrowed to exactly one when every operand is
   * exactly one.
   */
  public static class GenericArithmeticOrComparison
    extends TypeCheckInterface
  {
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      Operator operator = call.getOperator();
      // A generic operator may be mapped to a specific one from the argument types; when no
      // mapping is found, the call's own operator is used.
      GenericOperatorMappings.Result result = GenericOperatorMappings.mapGenericOperator(call, forStaticTyping);
      if(result != null)
        operator = result.getOperator();

      XQueryType rt = operator.getReturnType();
      // Only an optional declared type is narrowed; any other quantifier is returned as declared.
      if(false == rt.isQuestion())
        return rt;

      return returnTypePreciseQuantifier(call, forStaticTyping, rt);
    }

    /**
     * Example: for a declared xs:integer? with both operands exactly one, the result is
     * xs:integer. If either operand is optional or a sequence, the declared xs:integer? stands.
     * With no arguments, the loop never returns early and the prime type is used.
     */
    private XQueryType returnTypePreciseQuantifier(FirstOrderExpression call,
      boolean forStaticTyping, XQueryType basicType)
    {
      List args = call.getArguments();
      Iterator it = args.iterator();
      while(it.hasNext())
      {
        XQueryType n = ((Expression)it.next()).returnType(forStaticTyping);
        int quantifier = n.quantifier();
        if(quantifier != XQueryType.QUANT_ONE)
          return basicType;
      }
      return basicType.primeType();
    }
  }
  
  /**
   * Adds a check that some implementation in the operator map accepts the operand prime types, and
   * raises a static type error otherwise.
   */
  private static abstract class GenericArithmeticOrComparisonWithImplCheck
    extends GenericArithmeticOrComparison
  {
    /**
     * Reads exactly two arguments, so it fits binary operators only; any further arguments are not
     * examined.
     */
    public XQueryType typeCheck(FirstOrderExpression call, boolean forStaticTyping,
      boolean forDynamicTyping)
      throws XQueryException
    {
      // The operator is cast to BaseOperator to obtain its generic kind, which selects the entries
      // of the operator map.
      BaseOperator.OperationKind operator = 
        ((BaseOperator)call.getOperator()).getGenericOperator();
      Map opImpl = getOperatorMap().getFunctionsFor(operator);

      //find operator signature
      XQueryType left, right;
      List args = call.getArguments();
      // Only prime types are matched, so an optional or repeated operand is never rejected for its
      // quantifier here.
      left = ((Expression)args.get(0)).returnType(forStaticTyping).primeType();
      right = ((Expression)args.get(1)).returnType(forStaticTyping).primeType();

      boolean foundOpImpl = findOpImpl(opImpl, left, right, forDynamicTyping);
      if( ! foundOpImpl )
      {
        // The error message receives the operator name and both prime types.
        throw XQueryTypeException.BAD_OPERAND_TYPES_STATIC.create(
          call.getSourceLocation(),
          new Object[] {operator.getName(), left, right});
      }

      // Once an implementation is found, the result comes from the inherited returnType.
      return returnType(call, forStaticTyping);
    }

    /**
     * An exact-key lookup is tried first; only when it fails does a linear scan run that also
     * allows subtyping, dynamic intersection and promotion.
     */
    protected boolean findOpImpl
      (Map<OperatorMap.TypeSpec, BaseOperator> opImpl,
       XQueryType left,
       XQueryType right,
       boolean forDynamicTyping)
    {
      //First try to find operator with already promoted operands. When found, no promotion.
      boolean foundOpImpl = findOpImplProbe(opImpl, left, right);
      //if no found try with promotion.
      if(!foundOpImpl)
        foundOpImpl = findOpImplFull(opImpl, left, right, forDynamicTyping);
      return foundOpImpl;
    }

    /**
     * Matches only when a TypeSpec built from this exact pair equals a key in the map.
     */
    private boolean findOpImplProbe
      (Map<OperatorMap.TypeSpec, BaseOperator> opImpl, XQueryType left, XQueryType right)
    {
	  return opImpl.containsKey(new OperatorMap.TypeSpec(left, right));
    }

    /**
     * Each operand must fit its own slot of one signature. Example: left xs:short and right
     * xs:integer match a signature (xs:integer, xs:integer), since xs:short is a subtype of
     * xs:integer.
     */
    private boolean findOpImplFull
      (Map<OperatorMap.TypeSpec, BaseOperator> opImpl,
          XQueryType left,
          XQueryType right,
          boolean forDynamicTyping)
    {
      for(Iterator it = opImpl.keySet().iterator(); it.hasNext();)
      {
        OperatorMap.TypeSpec spec = (OperatorMap.TypeSpec)it.next();
        if((typeMatch(left, spec.getType1(), forDynamicTyping) ||
              CompilerTools.isPromotable(left, spec.getType1(), forDynamicTyping)) &&
            (typeMatch(right, spec.getType2(), forDynamicTyping) ||
              CompilerTools.isPromotable(right, spec.getType2(), forDynamicTyping)))
          return true;
      }
      return false;
    }

    /**
     * NONE matches anything, so an operand already typed NONE is never rejected here; dynamic
     * typing accepts any overlap, while static typing requires a subtype.
     */
    protected static boolean typeMatch(XQueryType a, XQueryType b,
                                       boolean forDynamicTyping)
    {
      return a.equals(XQueryType.NONE) ||
             (forDynamicTyping ? a.intersects(b) : a.isSubtypeOf(b));
    }

    protected abstract OperatorMap getOperatorMap();
  }

  public static final class GenericArithmetic
    extends GenericArithmeticOrComparisonWithImplCheck
  {
    protected OperatorMap getOperatorMap()
    {
      // Operands are checked against the arithmetic operator map.
      return OperatorManager.getArithMap();
    }
  }

  public static class ValueComparison
    extends GenericArithmeticOrComparisonWithImplCheck
  {
    protected OperatorMap getOperatorMap()
    {
      // Operands are checked against the comparison operator map; the class is not final because
      // GeneralComparison extends it.
      return OperatorManager.getCmpMap();
    }
  }

  /**
   * General comparison additionally accepts untyped atomic operands without looking for an
   * operator signature.
   */
  public static final class GeneralComparison
    extends ValueComparison
  {
    protected boolean findOpImpl
      (Map<OperatorMap.TypeSpec, BaseOperator> opImpl,
       XQueryType left,
       XQueryType right,
       boolean forDynamicTyping) {
      // If either side matches UNTYPEDATOMIC, the pair is accepted before any map lookup. For
      // example, untypedAtomic compared with xs:date passes even if the map has no entry for that
      // pair.
      boolean foundOpImpl = //one argument is untyped
         typeMatch(left, XQueryType.UNTYPEDATOMIC, forDynamicTyping)
      || typeMatch(right, XQueryType.UNTYPEDATOMIC, forDynamicTyping);
      if(foundOpImpl)
        return foundOpImpl;

      return super.findOpImpl(opImpl, left, right, forDynamicTyping);
    }
  }

  /**
   * Builds a tuple type from the fields of the tuple in argument 0 followed by those of the tuple
   * in argument 2; argument 1 is not read.
   */
  public static final class ConcatTuples
    extends TypeCheckInterface
  {
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      List args = call.getArguments();

      //take left parameter
      XQueryType leftCardinality = ((Expression)args.get(0)).returnType(forStaticTyping);
      // When a side is not exactly one, its quantifier is carried onto each of its field types
      // instead of onto the whole tuple.
      int leftQuantifier = leftCardinality.quantifier();

      XQueryType leftRowType = leftCardinality.primeType();
      XQueryTypeNode leftNode = leftRowType.asTree();
      // The cast assumes the prime type's tree is a tuple node; any other type fails with
      // ClassCastException.
      XQueryType leftNodeType[] =
        ((XQueryTypeTupleNode)leftNode).getContentType();

      //take right parameter
      XQueryType rightCardinality = ((Expression)args.get(2)).returnType(forStaticTyping);
      int rightQuantifier = rightCardinality.quantifier();

      XQueryType rightRowType = rightCardinality.primeType();
      XQueryTypeNode rightNodeTemp = rightRowType.asTree();
      XQueryType rightNodeType[] =
        ((XQueryTypeTupleNode)rightNodeTemp).getContentType();

      // Example: a left tuple with 2 fields and a right tuple with 3 give 5 fields, and the right
      // fields start at index 2.
      XQueryType concatenateRowType[] =
        new XQueryType[leftNodeType.length + 
                       rightNodeType.length];

      if(leftQuantifier == XQueryType.QUANT_ONE)
      {
        System.arraycopy(leftNodeType, 0, concatenateRowType, 0, leftNodeType.length);
      }
      else
      {
        for(int i=0; i<leftNodeType.length; ++i)
        {
          // Each left field is rebuilt with the left side's quantifier through XQueryType.of.
          concatenateRowType[i] = XQueryType.of(leftNodeType[i], leftQuantifier);
        }
      }

      if(rightQuantifier == XQueryType.QUANT_ONE)
      {
        System.arraycopy(rightNodeType, 0, concatenateRowType, leftNodeType.length, rightNodeType.length);
      }
      else
      {
        for(int i=0; i<rightNodeType.length; ++i)
        {
          concatenateRowType[leftNodeType.length + i] = XQueryType.of(rightNodeType[i], rightQuantifier);
        }
      }

      // The new tuple type is built with the call context's type manager.
      return XQueryType.of(XQueryTypeTupleNode.of(concatenateRowType), 
        call.getContext().getTypeManager());
    }

  }
  

  public static final class ConstructTuple
    extends TypeCheckInterface
  {
    /**
     * Each argument's full type, quantifier included, becomes one field in argument order, so zero
     * arguments give a tuple with no fields.
     */
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      List args = call.getArguments();
      XQueryType fType[] = new XQueryType[args.size()];
      for(int i = 0; i < fType.length; ++i)
      {
        fType[i] = ((Expression)args.get(i)).returnType(forStaticTyping);
      }
      return XQueryType.of(XQueryTypeTupleNode.of(fType), 
        call.getContext().getTypeManager());
    }
  }
  
  
  public static final class Copy
    extends TypeCheckInterface
  {
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      // The first argument's type passes through unchanged.
      return call.getArguments().get(0).returnType(forStaticTyping);
    }
  }
  

  public static final class Data
    extends TypeCheckInterface
  {
    /**
     * Atomizes the argument type with DataTypeVisitor; if the visitor flags an illegal type, a
     * static FN_DATA_BAD_ARG error is raised naming that type.
     */
    public XQueryType typeCheck(FirstOrderExpression call, boolean forStaticTyping,
      boolean forDynamicTyping)
      throws XQueryException
    {
      XQueryType argumentReturnType =
        ((Expression)call.getArguments().get(0)).returnType(forStaticTyping);
      DataTypeVisitor foo = new DataTypeVisitor(argumentReturnType.cache());
      XQueryTypeNode visitReturn = argumentReturnType.visit(foo);
      if(foo.isIlegalType())
      {
        QNameToken typeName  = argumentReturnType.bestName();
        // The error message prefers the type's best QName and falls back to the type's string form
        // when there is none.
        String typeString = (typeName != null) ? typeName.canonicalString() : String.valueOf(argumentReturnType);
        throw XQueryTypeException.FN_DATA_BAD_ARG.create(
            call.getSourceLocation(), new Object[] {typeString});
      }
      return XQueryType.of(visitReturn, argumentReturnType.cache());
    }
  
  
    /**
     * Same atomization, but because returnType is declared without XQueryException, an illegal
     * type here causes an unchecked IllegalArgumentException.
     */
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      XQueryType argumentReturnType =
        ((Expression)call.getArguments().get(0)).returnType(forStaticTyping);
      DataTypeVisitor foo = new DataTypeVisitor(argumentReturnType.cache());
      XQueryTypeNode visitReturn = argumentReturnType.visit(foo);
      if(foo.isIlegalType())
      {
        throw new IllegalArgumentException("Unexpected invalid input of fn:data() " +
          argumentReturnType + " at " + call.getSourceLocation());
      }
      return XQueryType.of(visitReturn, argumentReturnType.cache());
    }
  }
  

  public static final class Parent
    extends TypeCheckInterface
  {
    /**
     * NONE passes through. A document has no parent, so an argument that is a subtype of DOCUMENT
     * gives the empty sequence, and any other argument gives an optional parent.
     */
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      XQueryType argumentType =
        call.getArguments().get(0).returnType(forStaticTyping);
      if (XQueryType.NONE.equals(argumentType))
        return argumentType;

      if(argumentType.isSubtypeOf(XQueryType.DOCUMENT))
        return XQueryType.EMPTY_SEQ;
      return XQueryType.PARENT_QUES;
    }
  }
  
  
  public static final class Ancestor
    extends TypeCheckInterface
  {
    /**
     * Same cases as Parent, except that a non-document argument may have zero or more ancestors,
     * hence PARENT_STAR.
     */
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      XQueryType argumentType =
        call.getArguments().get(0).returnType(forStaticTyping);
      if (XQueryType.NONE.equals(argumentType))
        return argumentType;

      if(argumentType.isSubtypeOf(XQueryType.DOCUMENT))
        return XQueryType.EMPTY_SEQ;
      return XQueryType.PARENT_STAR;
    }
  }
  

  /**
   * Returns the type of the descendants of a node or nodes.
   * The child-axis types are accumulated level by level until a level
   * adds nothing new; the result is the accumulated type, starred.
   */
  public static final class Descendant
    extends TypeCheckInterface
  {
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      XQueryType argumentType =
        call.getArguments().get(0).returnType(forStaticTyping);
      return axis(argumentType);
    }
    
    /**
     * Example: child levels A, then B, then a level already within A|B stop the loop with (A|B)*.
     * Only descendants are accumulated, never the argument itself; a NONE argument returns at
     * once.
     */
    static XQueryType axis(XQueryType argumentType)
    {
      if (XQueryType.NONE.equals(argumentType))
        return argumentType;

      XQueryType levelAccumulation = null;
      while (true) {
        // primeType drops each level's quantifier so that levels compare and combine as item
        // types.
        XQueryType level = XQueryType.of(argumentType.visit(new ChildAxisTypeVisitor()), argumentType.cache()).primeType();
        if (levelAccumulation == null)
          levelAccumulation = level;
        else if (level.isSubtypeOf(levelAccumulation))
          return XQueryType.starOf(levelAccumulation);
        else
          levelAccumulation = XQueryType.alternateOf(levelAccumulation, level);
        // The next level is computed from this level's children, not from the accumulated type.
        argumentType = level;
      }
    }
  }
  

  public static final class DescendantOrSelf
    extends TypeCheckInterface
  {
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      XQueryType argumentType =
        call.getArguments().get(0).returnType(forStaticTyping);
      // The argument's own type is added as an alternative to its descendants' type.
      return XQueryType.alternateOf(Descendant.axis(argumentType), argumentType);
    }
  }
  
  
  /**
   * The prime type and quantifier are kept through the inherited IdentitySortDistinct rule.
   */
  public static final class DistinctNodes
    extends IdentitySortDistinct
  {
  }
  

  public static final class DistinctValues
    extends TypeCheckInterface
  {
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      XQueryType argumentReturnType =
        call.getArguments().get(0).returnType(forStaticTyping);
      // The type is rebuilt from its prime type and quantifier, so both are kept.
      return XQueryType.of(argumentReturnType.primeType(), argumentReturnType.quantifier());
    }
  }
  

  /**
   * Inherits the IdentitySortDistinct rule, which rebuilds the type from its prime type and
   * quantifier.
   */
  public static final class DocOrderSort
    extends IdentitySortDistinct
  {
  }
  
  
  public static final class ExceptAll
    extends TypeCheckInterface
  {
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      // the nodes of the first argument, possibly none
      XQueryType type0 = call.getArguments().get(0).returnType(forStaticTyping);
      // Multiplying by ? lets the result be empty; for example, element()+ becomes element()*.
      return XQueryType.of(type0.primeType(), XQueryType.quantifierProduct(type0.quantifier(), XQueryType.QUANT_QUES));
    }
  }
  
  public static final class FailOver
    extends TypeCheckInterface
  {
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      XQueryType l0 = call.getArguments().get(0).returnType(forStaticTyping);
      XQueryType l1 = call.getArguments().get(1).returnType(forStaticTyping);

      // Either argument's type may be the result, so the two are joined as alternatives.
      return XQueryType.alternateOf(l0, l1);
    }
  }

  public static final class Fixed
    extends TypeCheckInterface
  {
    /**
     * Returned for every call regardless of its arguments; the constructor's assert rejects null
     * only when assertions are enabled.
     */
    private final XQueryType m_type;

    public Fixed(XQueryType type)
    {
      assert type != null;
      m_type = type;
    }

    public XQueryType returnType(FirstOrderExpression call,
            boolean forStaticTyping)
    {
      return m_type;
    }
  }

  public static final class GetFieldValue
    extends TypeCheckInterface
  {
    /**
     * Evaluates the index argument at compile time to pick one tuple field, and returns that
     * field's type with the tuple's quantifier.
     */
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      //get field number
      List args = call.getArguments();
      Expression tupleExpr = (Expression)args.get(0);
      Expression indexExpr = (Expression)args.get(1);

      int indexValue;
      try
      {
        // The index expression is code-generated and run once; its first token must be an
        // IntegerToken or the cast fails, and any XQueryException is rethrown unchecked.
        TokenIterator indexIterator = indexExpr.codeGen(new CodeGenData(indexExpr.getContext()));
        indexIterator.open();
        IntegerToken indexToken = (IntegerToken)indexIterator.next();
        indexIterator.close();
        indexValue = CompilerTools.intValue(indexToken);
      }
      catch (XQueryException e)
      {
        throw new IllegalArgumentException(e);
      }
      XQueryType tupleReturnType =
        tupleExpr.returnType(forStaticTyping);
      XQueryType tupleExprPrime = tupleReturnType.primeType();
      int quantifier = tupleReturnType.quantifier();
      // Non-tuple prime types are rejected before the asTree cast.
      if(!tupleExprPrime.isTuple())
        throw new IllegalArgumentException(
          "Expected prime type to be tuple, got: " + tupleExprPrime);

      XQueryTypeTupleNode node = (XQueryTypeTupleNode)tupleExprPrime.asTree();
      // Example: a tuple typed with * whose selected field is xs:string gives xs:string*.
      return  XQueryType.of(node.fieldType(indexValue), quantifier);
    }
  }
  

  public static class IdentitySortDistinct
    extends TypeCheckInterface
  {
    /**
     * Rebuilds the first argument's type from its prime type and quantifier.
     */
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      XQueryType argumentType =
        ((Expression)call.getArguments().get(0)).returnType(forStaticTyping);
      XQueryType argumentPrimeType = argumentType.primeType();
      int quantifier = argumentType.quantifier();
      return XQueryType.of(argumentPrimeType, quantifier);
    }
  }
  

  public static final class IfEmpty
    extends TypeCheckInterface
  {
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      Expression arg0 = (Expression)call.getArguments().get(0);
      Expression arg1 = (Expression)call.getArguments().get(1);
      XQueryType arg0Type = arg0.returnType(forStaticTyping);
      XQueryType arg1Type = arg1.returnType(forStaticTyping);
      // Either argument's type may be the result, so the two are joined as alternatives.
      return XQueryType.alternateOf(arg0Type, arg1Type);
    }
  }
  

  public static final class InsertBefore
    extends TypeCheckInterface
  {
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      Expression arg0 = (Expression)call.getArguments().get(0);
      Expression arg2 = (Expression)call.getArguments().get(2);
      XQueryType arg0Type = arg0.returnType(forStaticTyping);
      XQueryType arg2Type = arg2.returnType(forStaticTyping);
      // The item types of arguments 0 and 2 are joined and their quantifiers summed; argument 1
      // does not affect the type. Example: xs:int* and xs:string give (xs:int|xs:string)+.
      return XQueryType.of(
              XQueryType.alternateOf(arg0Type.primeType(),arg2Type.primeType()),
              XQueryType.quantifierSum(arg0Type.quantifier(),arg2Type.quantifier()));
    }
  }
  
  
  public static final class IntersectAll
    extends TypeCheckInterface
  {
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      Expression arg0 = (Expression)call.getArguments().get(0);
      Expression arg1 = (Expression)call.getArguments().get(1);
      XQueryType type0 = arg0.returnType(forStaticTyping);
      XQueryType type1 = arg1.returnType(forStaticTyping);
      // At most the nodes of the first argument, possibly none.
      XQueryType primeType0 = type0.primeType().intersect(type1.primeType());
      return XQueryType.of(primeType0, XQueryType.quantifierProduct(type0.quantifier(), XQueryType.QUANT_QUES));
    }
  }

  /**
   * Defers loading a checker class until first use, then forwards both methods to the single
   * instance it creates.
   */
  public static final class LazyProxy
    extends TypeCheckInterface
  {
    private final String m_className;
    private final ClassLoader m_classLoader;
    /**
     * Set under the instance lock on first use and reused by every later call.
     */
    private TypeCheckInterface m_delegate;

    public LazyProxy(String className, ClassLoader classLoader)
    {
      m_className = className;
      m_classLoader = classLoader;
    }

    /**
     * Synchronized so that concurrent first calls create only one delegate. Each loading failure
     * is rethrown as IllegalArgumentException carrying the class name and the original cause, and
     * leaves m_delegate null, so a later call tries again.
     */
    private synchronized TypeCheckInterface getDelegate()
    {
      if(null == m_delegate)
      {
        try
        {
          // Loads and initialises the class with the supplied loader and calls its no-argument
          // constructor; an instance of a type other than TypeCheckInterface fails the cast with
          // ClassCastException, which is not wrapped.
          m_delegate =
            (TypeCheckInterface)Class.forName(m_className, true, m_classLoader)
              .newInstance();
        }
        catch(ClassNotFoundException e)
        {
          final IllegalArgumentException iae =
            new IllegalArgumentException(m_className);
          iae.initCause(e);
          throw iae;
        }
        catch(InstantiationException e)
        {
          final IllegalArgumentException iae =
            new IllegalArgumentException(m_className);
          iae.initCause(e);
          throw iae;
        }
        catch(IllegalAccessException e)
        {
          final IllegalArgumentException iae =
            new IllegalArgumentException(m_className);
          iae.initCause(e);
          throw iae;
        }
      }

      return m_delegate;
    }

    public XQueryType typeCheck(FirstOrderExpression call,
            boolean forStaticTyping, boolean forDynamicTyping)
            throws XQueryException
    {
        // typeCheck is forwarded as well, so the delegate's own validation runs rather than the
        // default.
        return getDelegate().typeCheck(call, forStaticTyping, forDynamicTyping);
    }

    public XQueryType returnType(FirstOrderExpression call,
            boolean forStaticTyping)
    {
        return getDelegate().returnType(call, forStaticTyping);
    }
  }

  public static final class None
    extends TypeCheckInterface
  {
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      // The result is NONE regardless of the arguments.
      return XQueryType.NONE;
    }
  }


  public static final class Nth
    extends TypeCheckInterface
  {
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      // Selecting one item may find none, so the result is the first argument's prime type made
      // optional.
      return XQueryType.of(
        ((Expression)call.getArguments().get(0)).returnType(forStaticTyping).primeType(),
        XQueryType.QUANT_QUES);
    }
  }

  /**
   * A declared optional result type that is narrowed to exactly one when no argument is an
   * optional sequence.
   */
  public static class PreciseQuantifierOptionalStatic
    extends TypeCheckInterface
  {
    /**
     * Must carry the ? quantifier, which the constructor asserts only when assertions are enabled.
     */
    private final XQueryType m_returnTypeOptional;

    public PreciseQuantifierOptionalStatic(XQueryType returnTypeOptional)
    {
      assert(returnTypeOptional.quantifier() == XQueryType.QUANT_QUES);
      m_returnTypeOptional = returnTypeOptional;
    }

    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      // Example with DATE_QUES: if every argument is exactly one the result is DATE, but any
      // argument for which isOptionalSequence holds gives DATE_QUES. With no arguments, the prime
      // type is returned.
      boolean fullQuant = true;
      List args = call.getArguments();
      for(int i = 0, l = args.size(); i < l; ++i)
      {
        XQueryType n = ((Expression)args.get(i)).returnType(forStaticTyping);
        if(CompilerTools.isOptionalSequence(n))
        {
          fullQuant = false;
          break;
        }
      }
      if(!fullQuant)
      {
        return m_returnTypeOptional;
      }
      return m_returnTypeOptional.primeType();
    }
  }

  public static final class PreciseQuantifierOptionalDate
    extends PreciseQuantifierOptionalStatic
  {
    public PreciseQuantifierOptionalDate()
    {
      // Fixes the optional type to xs:date?, so an all-exactly-one call is typed xs:date.
      super(XQueryType.DATE_QUES);
    }
  }

  public static final class PreciseQuantifierOptionalDateTime
    extends PreciseQuantifierOptionalStatic
  {
    public PreciseQuantifierOptionalDateTime()
    {
      // Fixes the optional type to xs:dateTime?.
      super(XQueryType.DATETIME_QUES);
    }
  }

  public static final class PreciseQuantifierOptionalDayTimeDuration
    extends PreciseQuantifierOptionalStatic
  {
    public PreciseQuantifierOptionalDayTimeDuration()
    {
      super(XQueryType.DAYTIMEDURATION_QUES);
    }
  }

  public static final class PreciseQuantifierOptionalDecimal
    extends PreciseQuantifierOptionalStatic
  {
    public PreciseQuantifierOptionalDecimal()
    {
      // Fixes the optional type to xs:decimal?, narrowed to xs:decimal when no argument may be
      // empty.
      super(XQueryType.DECIMAL_QUES);
    }
  }

  public static final class PreciseQuantifierOptionalDouble
    extends PreciseQuantifierOptionalStatic
  {
    public PreciseQuantifierOptionalDouble()
    {
      super(XQueryType.DOUBLE_QUES);
    }
  }

  public static final class PreciseQuantifierOptionalFloat
    extends PreciseQuantifierOptionalStatic
  {
    public PreciseQuantifierOptionalFloat()
    {
      super(XQueryType.FLOAT_QUES);
    }
  }

  public static final class PreciseQuantifierOptionalInteger
    extends PreciseQuantifierOptionalStatic
  {
    public PreciseQuantifierOptionalInteger()
    {
      // Fixes the optional type to xs:integer?.
      super(XQueryType.INTEGER_QUES);
    }
  }

  public static final class PreciseQuantifierOptionalString
    extends PreciseQuantifierOptionalStatic
  {
    public PreciseQuantifierOptionalString()
    {
      // Fixes the optional type to xs:string?.
      super(XQueryType.STRING_QUES);
    }
  }

  public static final class PreciseQuantifierOptionalTime
    extends PreciseQuantifierOptionalStatic
  {
    public PreciseQuantifierOptionalTime()
    {
      super(XQueryType.TIME_QUES);
    }
  }

  public static final class PreciseQuantifierOptionalYearMonthDuration
    extends PreciseQuantifierOptionalStatic
  {
    public PreciseQuantifierOptionalYearMonthDuration()
    {
      super(XQueryType.YEARMONTHDURATION_QUES);
    }
  }

  public static final class Remove
    extends TypeCheckInterface
  {
    /**
     * The item type is kept; for example, xs:int+ becomes xs:int*.
     */
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      XQueryType argumentType =
        call.getArguments().get(0).returnType(forStaticTyping);
      // removing an item may leave none
      return XQueryType.of(
          argumentType.primeType(), XQueryType.quantifierProduct(argumentType.quantifier(), XQueryType.QUANT_QUES));
    }
  }


  public static final class Rename
    extends TypeCheckInterface
  {
    /**
     * If the new-name argument is typed as an element, its name test is applied to the element
     * nodes of the argument type; otherwise the result falls back to ANYELEMENT with the
     * argument's quantifier.
     */
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      XQueryType argumentType =
        ((Expression)call.getArguments().get(0)).returnType(forStaticTyping);
      XQueryType newName =
        ((Expression)call.getArguments().get(1)).returnType(forStaticTyping);
      
      if (newName.isElement())
        return XQueryType.of(
          argumentType.visit(new Visitor(newName.nameTest())), argumentType.cache());
      return XQueryType.of(XQueryType.ANYELEMENT, argumentType.quantifier());
    }

    /**
     * Rewrites element nodes to carry the new name test, keeping their global, nillable and
     * specifier settings.
     */
    private static class Visitor
        extends XQueryTypeNode.Visitor
    {
      private NameTest m_nameTest;

      public Visitor(NameTest nameTest)
      {
        m_nameTest = nameTest;
      }

      public boolean create() { return true; }

      public XQueryTypeNode visit(XQueryTypeNode node, int digression)
      {
        // Only element nodes at digression 0 are rebuilt; every other node is returned unchanged.
        if(digression == 0 && node instanceof XQueryTypeElementNode)
        {
          XQueryTypeElementNode nodeElement = (XQueryTypeElementNode)node;
          return XQueryTypeElementNode.of(m_nameTest, nodeElement.isGlobal(),
            nodeElement.isNillable(), nodeElement.specifier(), null);
        }
        return node;
      }
    }
  }


  public static final class Self
    extends TypeCheckInterface
  {
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      XQueryType retType =
        call.getArguments().get(0).returnType(forStaticTyping);
      // The type of argument 0 passes through unchanged.
      return retType;
    }
  }

  
  public static final class Self1
    extends TypeCheckInterface
  {
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      // The type of argument 1 passes through; argument 0 is not read.
      XQueryType retType =
        call.getArguments().get(1).returnType(forStaticTyping);
      return retType;
    }
  }

  public static final class Subsequence
    extends TypeCheckInterface
  {
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      XQueryType t = ((Expression)call.getArguments().get(0)).
                                       returnType(forStaticTyping);
      // An empty input stays empty; anything else becomes zero or more of its item type, because
      // the remaining arguments are not examined.
      if (t.equals(XQueryType.EMPTY_SEQ))
      {
        return XQueryType.EMPTY_SEQ;
      }
      return XQueryType.starOf(t.primeType());
    }
  }


  public static final class Subtuple
    extends TypeCheckInterface
  {
    /**
     * Evaluates the start index and count at compile time and copies that many field types, using
     * the index directly as a zero-based offset. An index plus count beyond the field count throws
     * ArrayIndexOutOfBoundsException, which is not caught.
     */
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      List l = call.getArguments();
      Expression argTuple = (Expression)l.get(0);
      Expression argIdx = (Expression)l.get(1);
      Expression argNumber = (Expression)l.get(2);

      try {
        // If either evaluation throws XQueryException, the method returns null instead of a type,
        // so callers must handle null.
        int idx = getInt(argIdx);
        int nb = getInt(argNumber);

        XQueryType tParam = argTuple.returnType(forStaticTyping);
        XQueryType fTypes[] = 
          ((XQueryTypeTupleNode)tParam.asTree()).getContentType();

        XQueryType subFTypes[] = new XQueryType[nb];
        for(int i = 0; i < nb; ++i)
        {
          subFTypes[i] = fTypes[i + idx];
        }
        return XQueryType.of(XQueryTypeTupleNode.of(subFTypes), 
          call.getContext().getTypeManager());
      }
      catch(XQueryException xe) {
        // ignore.. return null
      }
      return null;
    }


    /**
     * Runs the argument's generated code once and reads its first token, which must be an
     * IntegerToken.
     */
    private int getInt(Expression arg) throws XQueryException
    {
      TokenIterator it =
        arg.codeGen(new CodeGenData(arg.getContext()));
      it.open();
      IntegerToken t = (IntegerToken)it.next();
      it.close();
      return CompilerTools.intValue(t);
    }
  }

  public static final class ThreeValuedLogicBoolean
    extends TypeCheckInterface
  {
    /**
     * The result is optional boolean as soon as any argument has exactly the ? quantifier;
     * arguments typed * or + do not make it optional, and a call with no arguments gives BOOLEAN.
     */
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      Iterator it = call.getArguments().iterator();
      while(it.hasNext())
      {
        Expression e = (Expression)it.next();
        XQueryType eType = e.returnType(forStaticTyping);
        if( eType.quantifier() == XQueryType.QUANT_QUES )
          return XQueryType.BOOLEAN_QUES;
      }
      return XQueryType.BOOLEAN;
    }
  }

  public static final class Timeout3
    extends TypeCheckInterface
  {
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      XQueryType arg0Type =
        ((Expression)call.getArguments().get(0)).returnType(forStaticTyping);
      XQueryType arg2Type =
        ((Expression)call.getArguments().get(2)).returnType(forStaticTyping);
      // The result is argument 0's or argument 2's type; argument 1 is not read.
      return XQueryType.alternateOf(arg0Type, arg2Type);
    }
  }
  
  
  public static final class Timeout4
    extends TypeCheckInterface
  {
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      XQueryType arg0Type =
        ((Expression)call.getArguments().get(0)).returnType(forStaticTyping);
      XQueryType arg2Type =
        ((Expression)call.getArguments().get(2)).returnType(forStaticTyping);
      XQueryType arg3Type =
        ((Expression)call.getArguments().get(3)).returnType(forStaticTyping);
      // Arguments 0, 2 and 3 are joined as alternatives, and argument 1 is not read.
      return XQueryType.alternateOf(arg0Type, XQueryType.alternateOf(arg2Type, arg3Type));
    }
  }
  
  
  public static final class UnionAll
    extends TypeCheckInterface
  {
    /**
     * Concatenates all argument types in order into one sequence type; a call with no arguments
     * gives the empty sequence.
     */
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      List args = call.getArguments();
      int arity = args.size();
      if(arity == 0)
        return XQueryType.EMPTY_SEQ;

      List<XQueryType> l = new ArrayList<XQueryType>(arity);
      for(int i = 0; i < arity; ++i)
      {
        l.add(((Expression)args.get(i)).returnType(forStaticTyping));
      }
      return XQueryType.sequenceOf(l);
    }
  }


  public static class Validate
    extends TypeCheckInterface
  {
    /**
     * Maps the argument type through ValidateTypeVisitor in the mode from getValidationMode, which
     * is strict here; subclasses change only the mode.
     */
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      XQueryType argumentType =
        ((Expression)call.getArguments().get(0)).returnType(forStaticTyping);
      XQueryTypeNode result =
        argumentType.visit(new ValidateTypeVisitor(call.getContext(), getValidationMode()));
      return XQueryType.of(result, argumentType.cache());
    }

    protected XMLValidator.ValidationMode getValidationMode()
    {
      return XMLValidator.ValidationMode.STRICT;
    }
  }


  public static final class ValidateLax
    extends Validate
  {
    /**
     * Repeats the inherited steps; the lax mode comes from the overridden getValidationMode, which
     * the inherited method would call as well.
     */
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      XQueryType argumentType =
        ((Expression)call.getArguments().get(0)).returnType(forStaticTyping);
      XQueryTypeNode result =
        argumentType.visit(new ValidateTypeVisitor(call.getContext(), getValidationMode()));
      return XQueryType.of(result, argumentType.cache());
    }

    @Override
    protected XMLValidator.ValidationMode getValidationMode()
    {
      return XMLValidator.ValidationMode.LAX;
    }
  }


  public static final class CoalesceEqual
    extends TypeCheckInterface
  {
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      List args = call.getArguments();
      int arity = args.size();
      if(arity == 0)
        return XQueryType.EMPTY_SEQ;

      List<XQueryType> l = new ArrayList<XQueryType>(arity);
      for(int i = 0; i < arity; ++i)
      {
        l.add(((Expression)args.get(i)).returnType(forStaticTyping));
      }

      // The argument types are combined as a sequence, and primeType then drops its quantifier to
      // give the item type alone.
      return XQueryType.sequenceOf(l).primeType();
    }
  }

  public static final class DemoteArg
    extends TypeCheckInterface
  {
    /**
     * Replaces the item type with its effectiveType while keeping the occurrence: * stays *, ?
     * becomes an alternative with the empty sequence, and + becomes one item followed by zero or
     * more.
     */
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      if(call.getArguments().size() == 0)
        return XQueryType.EMPTY_SEQ;

      XQueryType argType = ((Expression)call.getArguments().get(0)).
                           returnType(forStaticTyping);
      XQueryType pt = argType.primeType();

      if (argType.isStar())
        return XQueryType.starOf(pt.effectiveType());
      else if (argType.isQuestion())
        return XQueryType.alternateOf(pt.effectiveType(),XQueryType.EMPTY_SEQ);
      else if (argType.isPlus())
        return XQueryType.sequenceOf(pt.effectiveType(),
                                     XQueryType.starOf(pt.effectiveType()));
      else
        return argType.effectiveType();
    }
  }
  
  public static final class ChangedElement
    extends TypeCheckInterface
  {
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      // The result is the type changedItemOf derives from argument 0's type.
      return XQueryType.changedItemOf(
          ((Expression)call.getArguments().get(0)).returnType(forStaticTyping));
    }
  }
  
  public static final class Mutator
    extends TypeCheckInterface
  {
    public XQueryType returnType(FirstOrderExpression call, boolean forStaticTyping)
    {
      // Argument 0's type passes through unchanged.
      return ((Expression)call.getArguments().get(0)).returnType(forStaticTyping);
    }
  }
}
