package oracle.xml.xquery.runtime.strings;

import static org.junit.Assert.assertEquals;
import static oracle.xml.xquery.Fixtures.assertError;
import static oracle.xml.xquery.Fixtures.run;

import javax.xml.xquery.XQException;

import org.junit.Test;

public class StringFunctionsTest {

    @Test
    public void substringBeforeAfterAndCodepoints() throws XQException {
        // Items are joined with single spaces, so the empty result of substring-before('abc', 'x')
        // shows as a double space.
        assertEquals("t too  abc 72 105",
            run("substring-before('tattoo', 'attoo'), substring-after('tattoo', 'tat'),"
                + " substring-before('abc', 'x'), substring-after('abc', ''),"
                + " string-to-codepoints('Hi')"));
    }

    /**
     * $N: the whole match for 0, empty past the last group up to 9, else the last digit is
     * literal; \$ is a dollar. Leading and trailing separators give zero-length tokens.
     */
    @Test
    public void replaceGroupsAndTokenizeParts() throws XQException {
        // For the match "ab", $1 = a and $2 = b: "$2$1$0" gives "baab" and "$10" gives "a0".
        assertEquals("[baaba0\\$]cd", run("replace('abcd', '(a)(b)?', '[$2$1$0$10\\\\\\$]')"));
        assertEquals("a*cada*", run("replace('abracadabra', 'BRA', '*', 'i')"));
        assertEquals("|a||b|", run("string-join(tokenize(',a,,b,', ','), '|')"));
        assertEquals("", run("tokenize('', ',')"));
    }

    @Test
    public void regexErrors() throws XQException {
        assertError("FORX0004", "replace('abc', 'b', '\\x')");
        assertError("FORX0004", "replace('abc', 'b', '$')");
        // A pattern that matches the empty string is refused by replace and tokenize alike.
        assertError("FORX0003", "replace('abc', 'x*', 'y')");
        assertError("FORX0003", "tokenize('abc', 'x?')");
    }
}
