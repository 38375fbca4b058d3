/*
 * Represents one frame of an XQuery debug stack trace as an XQJ stack trace element, keeping the
 * module locator, source location, static context and a list of variable entries. The namespace
 * comes from the module locator, and the line and column come from the source location. Variables
 * are attached through addVariable after construction and read back through getVariables. On
 * serialization, writeReplace puts a plain XQStackTraceElement in its place, holding only the
 * position data, the function name and string forms of the variables. An inner view, reached
 * through getOXQView, exposes the module's system id and an immutable static context wrapper.
 */
package oracle.xml.xquery.xqjimpl;

import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQStackTraceElement;
import javax.xml.xquery.XQStackTraceVariable;
import javax.xml.xquery.XQStaticContext;

import oracle.xml.xquery.OXQEntityLocator;
import oracle.xml.xquery.OXQStackTraceElement;
import oracle.xml.xquery.OXQView;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.xdbc.Context;

/**
 * {@link XQStackTraceElement} extension
 */
public class OXQCDebugStackTraceElement
  extends XQStackTraceElement
  implements OXQView.OXQViewAccessor
{
  Context staticCtx;
  List<OXQCDebugStackTraceVariable> vars = new ArrayList<OXQCDebugStackTraceVariable>();
  OXQEntityLocator moduleLoc;
  XQuerySourceLocation loc;
  final OXQStackTraceElement oxqView;

  class OXQDebugStackTraceElementView
    implements OXQStackTraceElement
  {
    public XQStackTraceElement getXQView()
    {
      return OXQCDebugStackTraceElement.this;
    }

    @Override
    public String getModuleLocationURI()
    {
      return moduleLoc.getSystemId();
    }


    @Override
    public XQStaticContext getStaticContext()
    {
      // Without a static context the view returns null rather than wrapping a null context.
      if (staticCtx == null)
        return null;
        
      else
        return new OXQCImmutableStaticContext(staticCtx);
    }
  }

  protected OXQCDebugStackTraceElement(OXQEntityLocator loc,
    XQuerySourceLocation loc2, int position, QName funQName,
    Context staticCtx)
  {
    // The base class gets no variables here; the real ones live in vars and are returned by the
    // overriding getVariables.
    super(loc.getNamespace(), loc2.line(), loc2.column(),
      position, funQName, null);

    this.staticCtx = staticCtx;
    moduleLoc = loc;
    this.loc = loc2;
    oxqView = new OXQDebugStackTraceElementView();
  }

  public XQuerySourceLocation loc()
  {
    return loc;
  }

  public Object writeReplace()
    throws ObjectStreamException
  {
    XQStackTraceVariable vars[] = null;

    // An empty list leaves the array null, which matches getVariables returning null rather than
    // an empty array.
    if (!this.vars.isEmpty()) {
      vars = new XQStackTraceVariable[this.vars.size()];
      for (int i = 0; i < vars.length; i++)
        vars[i] = (XQStackTraceVariable)this.vars.get(i).writeReplace();
    }

    return new XQStackTraceElement(moduleLoc.getNamespace(),
      getLineNumber(), getColumnNumber(), getPosition(),
      getFunctionQName(), vars);
  }


  protected void addVariable(Variable var, TokenBuffer tb)
  {
    vars.add(new OXQCDebugStackTraceVariable(var, tb, staticCtx));
  }


  public XQStackTraceVariable[] getVariables()
  {
    if (vars.isEmpty())
      return null;
    else
      return vars.toArray(new XQStackTraceVariable[] {});
  }


  public <T> T getOXQView(Class<T> operatorClass)
  {
    // Throws ClassCastException unless the requested class is one the view implements, such as
    // OXQStackTraceElement.
    return operatorClass.cast(oxqView);
  }
}
