package oracle.xml.xquery.exceptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The rules the error reporting of every job rests on: an error created from a
 * template carries the template's code, its message comes from the bundle of
 * its class filled with the arguments, and its text shows the source location.
 */
public class XQueryExceptionTest
{
  @Test
  public void createdErrorHasCodeBundleMessageAndLocation()
  {
    XQuerySourceLocation loc = new XQuerySourceLocation("file:/q.xq");
    loc.setLineColumn(3, 7);
    Throwable cause = new IllegalStateException();

    XQueryException e = XQueryStaticException.SYNTAX_ERROR.create(loc, cause, "return");

    // create returns a new exception carrying the location, cause and arguments, not the shared
    // template.
    assertNotSame(XQueryStaticException.SYNTAX_ERROR, e);
    assertTrue(e instanceof XQueryStaticException);
    assertEquals("ora-err:XPST0003c", e.getQName().serialize());
    // Equality with the template holds by code, although the two are different objects.
    assertEquals(XQueryStaticException.SYNTAX_ERROR, e);
    assertSame(XQueryStaticException.INVAL_EXPR, e.getParentException());
    assertEquals("Syntax error at return", e.getMainMessage());
    // The layout is location, own code, the parent's code in brackets, then the main message.
    assertEquals("file:/q.xq:3:7: ora-err:XPST0003c [err:XPST0003]: Syntax error at return",
        e.getMessage());
    assertSame(cause, e.getCause());
  }

  @Test
  public void messageArgumentsAndFallbacks()
  {
    // a missing argument leaves its placeholder empty; no location, no prefix
    assertEquals("err:FODC0002: Error retrieving resource a.xml",
        XQueryDynamicException.GET_RSRC_ERROR.create("a.xml").getMessage());

    // each exception class reads its own bundle; trailing empty placeholders are trimmed
    assertEquals("Not implemented", XQuerySystemException.NOT_IMPL.create().getMainMessage());
    // a refined code without a message of its own would use its parent's; this one has its own
    assertEquals("The document a.xml cannot be read",
        XQuerySystemException.INVALID_DOCUMENT_ENTITY.create("a.xml").getMainMessage());

    // a location set after creation shows in the text
    XQueryException e = XQueryDynamicException.DIV_BY_ZERO.create();
    // A location set after creation is used just as one given to create.
    XQuerySourceLocation loc = new XQuerySourceLocation("m.xq");
    loc.setLineColumn(1, 2);
    e.setSourceLocation(loc);
    assertEquals("m.xq:1:2: err:FOAR0001: Division by zero", e.getMessage());
  }

  @Test
  public void countingListenerCountsAndPassesOn()
  {
    CountingExceptionListener l = new CountingExceptionListener(DefaultExceptionListener.INSTANCE);
    XQueryException e = XQueryDynamicException.DIV_BY_ZERO.create();
    try
    {
      // The default listener rethrows what it is given.
      l.giveException(e);
      fail("the default listener must throw");
    }
    catch (XQueryException thrown)
    {
      // The counting listener passes on the very same exception object.
      assertSame(e, thrown);
    }
    // Counted although the delegate threw, so the count is taken before the exception is passed
    // on.
    assertEquals(1, l.getErrorCount());
  }
}
