package oracle.xml.xquery.constraints;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oracle.xml.xquery.tokens.BasicTokenFactory;

import org.apache.xmlbeans.impl.common.XMLChar;

/**
 * SimpleXPathParser is a mini-parser for a subset of XPath expressions used for
 * XSD identity constraints (xs:unique, xs:key, xs:keyref) as per
 * 3.11.4 of http://www.w3.org/TR/xmlschema-1/.
 *
 * This is not a full XPath parser; it only accepts relative paths made of
 * child and attribute name steps.
 *
**/
public class SimpleXPathParser {

  /**
   * Only static methods.
   */
  private SimpleXPathParser() {
  }

  public static class ParserException extends Exception {
    public ParserException(String msg) {
      super(msg);
    }
  }

  private final static String SLASH = "/";
  private final static String COLON = ":";
  private final static String AT    = "@";

  private final static String DEFAULT_NS = "";

  /**
   * Parses the passed xpath expression and returns a List of Path Steps.
   *
   * @param xpath xpath
   * @param prefixes prefixes declared in-scope for the expression
   * @return List of Path Steps, one per slash-separated step
   * @throws ParserException if the syntax and rules are invalid
   */
  public static List<IdentityConstraint.PathStep> parse(String xpath, Map<String, String> prefixes)
    throws ParserException {

    if (xpath == null) {
      throw new IllegalArgumentException();
    }
    if (prefixes == null) {
      prefixes = new HashMap<String, String>();
    }
    // Rejects a leading or trailing slash here because split drops trailing empty parts and keeps
    // only a leading one.
    if (xpath.startsWith(SLASH)) {
      throw new ParserException("Xpath [" + xpath + "] may not be absolute.");
    } else if (xpath.endsWith(SLASH)) {
      throw new ParserException("Xpath [" + xpath + "] may not end at /.");
    }
    /* each slash-separated part is converted into a single path step */
    String[] steps = xpath.split(SLASH);

    // Steps split from "a//b" include an empty string, which convertPathStep rejects.
    if (steps == null || steps.length == 0) {
      throw new ParserException("Illegal xpath: " + xpath);
    } else {
      final List<IdentityConstraint.PathStep> result = new LinkedList<IdentityConstraint.PathStep>();

      for (final String step : steps) {
        result.add(convertPathStep(step, prefixes, xpath));
      }

      return result;
    }
  }

  /**
   * Converts a single step of the form [prefix:][@]localName into a path step.
   *
   * @param step the step text
   * @param prefixes in-scope prefix bindings
   * @param xpath the whole xpath, used in error messages
   * @return the path step
   * @throws ParserException if the step is invalid or its prefix is not bound
   */
  private static IdentityConstraint.PathStep convertPathStep(String step, Map<String, String> prefixes, String xpath) throws
    ParserException {
    if (step == null || step.length() == 0) {
      throw new ParserException("Illegal xpath: " + xpath + ". Invalid path step: " + step);
    } else {
      // Leading and trailing colons are rejected because split would leave an empty prefix or drop
      // the empty local name.
      if (step.startsWith(COLON)) {
        throw new ParserException("Illegal xpath: " + xpath + ". Path step " + step + " may not start with :");
      }
      if (step.endsWith(COLON)) {
        throw new ParserException("Illegal xpath: " + xpath + ". Path step " + step + " may not end with :");
      }

      final String[] parts = step.split(COLON);
      /* we expect either a local name alone or a prefix and a local name */

      if (parts == null || parts.length == 0 || parts.length > 2) {
        throw new ParserException("Illegal xpath: " + xpath + ". Invalid path step: " + step);
      } else {
        // An unprefixed element name uses the default namespace from the map; an unprefixed
        // attribute name has no namespace, and a binding to the empty string means no namespace,
        // so it becomes null.
        if (parts.length == 1) {
          String uri = prefixes.get(DEFAULT_NS);
          if (DEFAULT_NS.equals(uri)) {
            uri = null;
          }
          boolean isAtName = validateAsAtName(parts[0], xpath, step);
          return constructPathStep(isAtName ? null : uri, parts[0], isAtName);
        } else {
          String prefix = parts[0];
          String suffix = parts[1];

          // The @ is allowed only after the prefix, as in p:@a; @p:a fails the prefix NCName
          // check.
          validateAsNCName(prefix, xpath, step);
          boolean isAtName = validateAsAtName(suffix, xpath, step);

          // Unlike the default namespace, a prefix with no binding is an error.
          String uri = prefixes.get(prefix);
          if (uri == null) {
            throw new ParserException("Illegal xpath: " + xpath + ". Invalid path step: " + step + ". Prefix " + prefix + " is not bound.");
          } else {
            return constructPathStep(uri, suffix, isAtName);
          }
        }
      }
    }
  }

  /**
   * If the passed name is not null, its first character will be
   * ignored if it is the @ symbol, after which, validation as an
   * NCName will be performed.
   *
   * @param name name
   * @param xpath xpath
   * @param step step containing name
   * @return true if the name starts with the @ char, false otherwise
   * @throws ParserException thrown in case name is null or the
   *                         validation of isValidNCName on the value
   *                         of the name ignoring a leading @ character
   *                         returns false
   */
  private static boolean validateAsAtName(String name, String xpath, String step) throws ParserException {
    // Only one leading @ is taken off; "@@a" fails the NCName check.
    if (name == null) {
      throw new ParserException("Illegal xpath: " + xpath + ". Invalid path step: " + step);
    } else {
      boolean isAtName = false;
      if (name.startsWith(AT)) {
        isAtName = true; name = name.substring(1);
      }
      validateAsNCName(name, xpath, step);
      return isAtName;
    }
  }

  /**
   * Validates the passed name as valid NCName and throws exception if it is not.
   * @param name name to be validated
   * @param xpath xpath being parsed
   * @param step step being parsed
   * @throws ParserException thrown if the name does not validate as NCName
   */
  private static void validateAsNCName(String name, String xpath, String step) throws ParserException {
    if (name == null) {
      throw new ParserException("Illegal xpath: " + xpath + ". Invalid path step: " + step);
    } else {
      // Uses the XMLBeans NCName check, which rejects colons and names that start with a digit.
      if (XMLChar.isValidNCName(name) == false) {
        throw new ParserException("Illegal xpath: " + xpath + ". Invalid path step: " + step +
                                  ". " + name + " is not a valid NCName.");
      }
    }
  }

  /* helper method for step creation */
  private static IdentityConstraint.PathStep constructPathStep(String uri, String nameTest, boolean isAtName) {
    // A name with @ becomes an attribute step and any other name a child step; the QName is built
    // from the local name and the URI, which may be null.
    return new IdentityConstraint.PathStep((isAtName ?
                                            IdentityConstraint.PathStep.ATTRIBUTE_AXIS :
                                            IdentityConstraint.PathStep.CHILD_AXIS),
                                           BasicTokenFactory.INSTANCE.createQName(nameTest, uri));
  }
}
