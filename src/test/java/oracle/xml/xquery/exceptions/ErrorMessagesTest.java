/*
 * Checks that error messages include the names and values they are about, and that renaming a node
 * raises the errors that apply to the kind of node renamed. message runs a query through
 * Fixtures.run and returns the text of the XQQueryException it raises, and assertShows checks that
 * this text contains an expected fragment. The rename cases use copy-modify expressions and either
 * expect an error code from Fixtures.assertError or check a result.
 */
package oracle.xml.xquery.exceptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import javax.xml.xquery.XQException;
import javax.xml.xquery.XQQueryException;

import oracle.xml.xquery.Fixtures;

import org.junit.Test;

/**
 * Error reports name what they are about, and a rename raises the errors of its target's kind.
 */
public class ErrorMessagesTest
{
  /** The text of the error the query raises. */
  private static String message(String query) throws XQException
  {
    try
    {
      Fixtures.run(query);
    }
    catch (XQQueryException e)
    {
      return e.getMessage();
    }
    // A query that succeeds fails the test, with the query as the message. An XQException that is
    // not an XQQueryException goes to the caller unchanged.
    throw new AssertionError(query);
  }

  private static void assertShows(String expected, String query) throws XQException
  {
    String message = message(query);
    // The full message is the failure text, so a mismatch shows what was actually reported.
    assertTrue(message, message.contains(expected));
  }

  @Test
  public void messagesShowTheirArguments() throws Exception
  {
    assertShows("err:XPST0008: Undefined name $undefined", "$undefined");
    assertShows("f of arity 2", "declare function local:f($a) { $a }; local:f(1, 2)");
    assertShows("The name xs:foo does not refer to an atomic type", "1 cast as xs:foo");
    assertShows("Invalid regular expression: (", "matches('a', '(')");

    // a schema that cannot be read is reported by its location
    File schema = File.createTempFile("unreadable", ".xsd");
    // The file's content is not a valid schema, and the file is removed when the JVM exits.
    schema.deleteOnExit();
    FileWriter w = new FileWriter(schema);
    w.write("not a schema <");
    w.close();
    // The same file URI string is used in the import and in the expected message, so the two match
    // exactly.
    String location = schema.toURI().toString();
    assertShows("The schema " + location + " is not valid",
        "import schema namespace s = 'urn:s' at '" + location + "'; 1");
  }

  @Test
  public void renameTakesTheRulesOfItsTargetsKind() throws Exception
  {
    Fixtures.assertError("XUTY0012",
        "copy $c := document { <a/> } modify rename node $c as 'b' return $c");
    Fixtures.assertError("XUTY0012",
        "copy $c := <a>t</a> modify rename node $c/text() as 'b' return $c");
    // The new name of an element takes the default element namespace, so the renamed node's
    // namespace URI is d.
    assertEquals("d", Fixtures.run("declare default element namespace 'd'; "
        + "copy $c := <x/> modify rename node $c as 'y' return namespace-uri($c)"));
    Fixtures.assertError("XQDY0044",
        "copy $c := <a b='1'/> modify rename node $c/@b as 'xmlns' return $c");
    Fixtures.assertError("XQDY0064",
        "copy $c := <a><?p x?></a> modify rename node $c/processing-instruction() as 'xml' return $c");
    Fixtures.assertError("XUDY0025", "copy $c := <a><?p x?></a> modify rename node "
        + "$c/processing-instruction() as QName('urn:u', 'q:n') return $c");
  }
}
