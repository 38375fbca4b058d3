/*
 * Holds the name, parameter types, return type and options of an external function declaration as
 * OXQFunctionMetaData. The parameter array is copied at construction, so later changes to the
 * caller's array don't reach it. The getters return the stored objects directly.
 */
package oracle.xml.xquery.xqjimpl;

import java.util.Arrays;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQSequenceType;

import oracle.xml.xquery.OXQFunctionMetaData;

public class OXQCExternalFunctionDecl
  implements OXQFunctionMetaData
{
  QName name;
  XQSequenceType[] parameterTypes;
  XQSequenceType returnType;
  OXQCOptions options;

  
  public OXQCExternalFunctionDecl(QName name,
      XQSequenceType[] parameterTypes, XQSequenceType returnType,
      OXQCOptions options)
  {
    this.name = name;
    // A null parameterTypes array throws NullPointerException here.
    this.parameterTypes = Arrays.copyOf(parameterTypes, parameterTypes.length);
    this.returnType = returnType;

    // With null options the field stays null, and getOptions then returns null.
    if(options != null)
      this.options = new OXQCOptions(options);
  }

  @Override
  public QName getName()
  {
    return name;
  }

  @Override
  public XQSequenceType[] getParameterTypes()
  {
    return parameterTypes;
  }

  @Override
  public XQSequenceType getReturnType()
  {
    return returnType;
  }

  @Override
  public OXQCOptions getOptions()
  {
    return options;
  }
}
