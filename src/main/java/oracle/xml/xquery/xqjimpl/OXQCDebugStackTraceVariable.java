/*
 * Wraps a compiler Variable and its TokenBuffer value as an XQJ stack trace variable. The reported
 * name is the variable's original name, except that compiler-internal names for the context item,
 * position, sequence, size and return value are mapped to the public OXQStackTraceVariable
 * constants. getValue serializes the buffer on every call, so it always reflects the current
 * contents. The inner view returns the value as an XQSequence and can overwrite it, checking the
 * new value against the variable's declared type when there is one. writeReplace substitutes a
 * plain XQStackTraceVariable holding the name and serialized value.
 */
package oracle.xml.xquery.xqjimpl;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQSequence;
import javax.xml.xquery.XQStackTraceVariable;

import oracle.xml.xquery.OXQStackTraceVariable;
import oracle.xml.xquery.OXQView;
import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.runtime.typing.SeqTypeMatching;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.serialization.Serializer;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * {@link XQStackTraceVariable} extension
 */
public class OXQCDebugStackTraceVariable
  extends XQStackTraceVariable
  implements OXQView.OXQViewAccessor
{
  private static final long serialVersionUID = 1L;
  /**
   * The buffer passed in by the creator; setValueSequence rewrites its contents in place instead
   * of replacing the reference, so any other holder of this buffer sees the new value.
   */
  TokenBuffer value;
  Variable var;
  Context staticCtx;
  final OXQDebugStackTraceVariableView oxqView;

  class OXQDebugStackTraceVariableView
    implements OXQStackTraceVariable
  {
    public XQStackTraceVariable getXQView()
    {
      return OXQCDebugStackTraceVariable.this;
    }


    @Override
    public XQSequence getValueSequence()
    {
      return OXQCUtils.convert(value.iterator(), staticCtx);
    }


    @Override
    public void setValueSequence(XQSequence item) throws XQException
    {
      TokenIterator ti;

      ti = OXQCUtils.convert(item);

      XQueryType t;

      t = var.getDeclaredType();
      // With no declared type the new tokens are taken as they are; otherwise they are read
      // through a SeqTypeMatching iterator built for that type.
      if (t != null) {
          ti = new SeqTypeMatching(new Context(staticCtx),
            staticCtx, t, ti);
      }

      TokenBuffer tb;

      // The input is drained into a separate buffer first, so the current value is cleared only
      // after the whole new sequence has been read; if reading throws, the old value stays.
      tb = new TokenBuffer();
      ti.open();
      tb.addAll(ti);
      ti.close();

      value.clear();
      value.addAll(tb);
    }
  }


  protected OXQCDebugStackTraceVariable(
    Variable var, TokenBuffer value, Context staticCtx)
  {
    // No fixed value is given to the base class; getValue is overridden to serialize on demand.
    super(getNameInternal(var), null);
    this.value = value;
    this.var = var;
    this.staticCtx = staticCtx;
    oxqView = new OXQDebugStackTraceVariableView();
  }

  private static QName getNameInternal(Variable var)
  {
    QName name;

    name = var.getOriginalName().asQName();

    // For example, the compiler's dot variable is reported as CONTEXT_ITEM; any name not matched
    // below is returned unchanged.
    if (name.equals(CompilerConstants.DOT_VAR.asQName()))
      return OXQStackTraceVariable.CONTEXT_ITEM;
    else if (name.equals(CompilerConstants.POSITION_VAR.asQName()))
      return OXQStackTraceVariable.CONTEXT_POSITION;
    else if (name.equals(CompilerConstants.SEQ_VAR.asQName()))
      return OXQStackTraceVariable.CONTEXT_SEQUENCE;
    else if (name.equals(CompilerConstants.LAST_VAR.asQName()))
      return OXQStackTraceVariable.CONTEXT_SIZE;
    else if (name.equals(CompilerConstants.RETURN_VAR.asQName()))
      return OXQStackTraceVariable.RETURN_VAR;

    return name;
  }


  public String getValue()
  {
    return serialize();
  }

  private String serialize()
  {
    try {
      Serializer ser;

      ser = new Serializer();
      return ser.serialize(value.iterator());
    }
    catch (Exception e) {
      // Serializer failures are rethrown unchecked so getValue keeps the base signature without a
      // throws clause.
      throw new IllegalStateException(e);
    }
  }

  public Object writeReplace()
  {
    return new XQStackTraceVariable(getQName(), getValue());
  }


  public <T> T getOXQView(Class<T> operatorClass)
  {
    return operatorClass.cast(oxqView);
  }
}
