package oracle.xml.xquery.runtime.collation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.strings.compare.StringEqual;
import oracle.xml.xquery.runtime.strings.compare.StringLess;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.Token;

import org.junit.Test;

/**
 * The collation rules the string comparisons and string functions rest on: the codepoint order,
 * the locale collations named by URI, and an unknown collation.
 */
public class CollationComparisonTest
{
  private static final String UCA = "http://www.w3.org/2013/collation/UCA";

  private static XQueryCollator collator(String uri) throws XQueryException
  {
    return XQueryCollatorFactory.getCollatorRelative(uri, null, null, null);
  }

  @Test
  public void valueComparisonUsesTheCollation() throws XQueryException
  {
    Token lower = BasicTokenFactory.INSTANCE.createString("abc");
    Token upper = BasicTokenFactory.INSTANCE.createString("ABC");
    // The comparators take the collator on each call, so one instance serves both collations.
    StringEqual eq = new StringEqual(null, null, null);
    StringLess lt = new StringLess(null, null, null);

    // By codepoints 'A' (65) is below 'a' (97), so the strings differ and ABC sorts first.
    assertFalse(eq.compare(lower, upper, CodepointCollator.INSTANCE));
    assertTrue(lt.compare(upper, lower, CodepointCollator.INSTANCE));

    // Primary strength ignores case, so neither operand is less than the other.
    XQueryCollator primary = collator(UCA + "?lang=en;strength=primary");
    assertTrue(eq.compare(lower, upper, primary));
    assertFalse(lt.compare(upper, lower, primary));
  }

  @Test
  public void codepointOrder() throws XQueryException
  {
    XQueryCollator cp = collator(CodepointCollator.URI);
    // The codepoint URI resolves to the shared instance.
    assertSame(CodepointCollator.INSTANCE, cp);
    assertTrue(cp.compare("a", "b") < 0);
    assertTrue(cp.compare("ab", "a") > 0);
    assertEquals(0, cp.compare("", ""));
    // U+10000 (a surrogate pair) sorts after U+FFFD, though its first char is lower
    assertTrue(cp.compare("\uD800\uDC00", "\uFFFD") > 0);
    assertTrue(cp.contains("abc", "bc"));
    assertFalse(cp.startsWith("abc", "B"));
  }

  @Test
  public void localeCollationsAndSubstrings() throws XQueryException
  {
    // Secondary strength ignores case but not accents; primary, below, ignores both.
    XQueryCollator secondary = collator(UCA + "?lang=fr;strength=secondary");
    assertEquals(0, secondary.compare("cote", "COTE"));
    assertTrue(secondary.compare("cote", "c\u00f4te") != 0);
    XQueryCollator primary = collator(UCA + "?strength=primary");
    assertEquals(0, primary.compare("cote", "c\u00f4te"));

    // the substring functions match by the collation
    assertTrue(primary.startsWith("Strasse", "STR"));
    // 'SUME' matches the accented ending because primary strength ignores case and accents.
    assertTrue(primary.endsWith("r\u00e9sum\u00e9", "SUME"));
    assertTrue(primary.contains("Ein R\u00e9sum\u00e9 hier", "resume"));
    // The empty string is contained in every string.
    assertTrue(primary.contains("abc", ""));
    assertFalse(primary.contains("abc", "d"));

    try {
      collator("http://example.org/no-such-collation");
      fail("an unknown collation is refused");
    } catch (XQueryException expected) {
      assertEquals("FOCH0002", expected.getQName().getName());
    }
  }
}
