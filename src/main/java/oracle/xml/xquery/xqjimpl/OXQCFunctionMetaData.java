/*
 * Presents a compiled Operator as OXQFunctionMetaData. The name, parameter types and return type
 * are read from the operator on every call, and the types are converted to XQJ sequence types
 * using the operator's context. The options are stored as given.
 */
package oracle.xml.xquery.xqjimpl;

import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQSequenceType;

import oracle.xml.xquery.OXQFunctionMetaData;
import oracle.xml.xquery.OXQJavaResolverFactory;
import oracle.xml.xquery.OXQOptions;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.util.CollectionTools;

public class OXQCFunctionMetaData
  implements OXQFunctionMetaData
{
  /**
   * Fixed, unmodifiable set of the option names listed here: deterministic, inline and the Java
   * binding option.
   */
  public static final Set<QName> SUPPORTED_OPTIONS = CollectionTools.unmodifiableSet(new QName[] {
      OXQOptions.OPTION_FUNCTION_DETERMINISTIC,
      OXQOptions.OPTION_FUNCTION_INLINE,
      OXQJavaResolverFactory.OPTION_BINDING
  });

  private Operator operator;
  private OXQOptions options;

  public OXQCFunctionMetaData(Operator operator, OXQOptions options)
  {
    this.operator = operator;
    this.options = options;
  }
  
  @Override
  public QName getName()
  {
    return operator.getName().asQName();
  }
  
  @Override
  public OXQOptions getOptions()
  {
    return options;
  }

  @Override
  public XQSequenceType[] getParameterTypes()
  {
    // Builds a fresh array on each call with one type per argument; for example, arity 2 yields
    // the types of arguments 0 and 1.
    final int n = operator.getArity();
    final XQSequenceType[] types = new XQSequenceType[n];
    for (int i = 0; i < n; i++) {
      types[i] = OXQCXQuerySequenceType
        .createType(operator.getTypeNthArgument(i), operator.getContext());
    }
    return types;
  }
  
  @Override
  public XQSequenceType getReturnType()
  {
    return OXQCXQuerySequenceType.createType(operator.getReturnType(), operator.getContext());
  }
}
