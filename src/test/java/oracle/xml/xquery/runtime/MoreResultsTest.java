package oracle.xml.xquery.runtime;

import static oracle.xml.xquery.Fixtures.run;
import static org.junit.Assert.assertEquals;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.namespace.QName;
import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQPreparedExpression;
import javax.xml.xquery.XQResultSequence;

import oracle.xml.xquery.Fixtures;
import oracle.xml.xquery.OXQDataSource;

import org.junit.Test;

/**
 * Results of type tests, comparisons, numbers and casts, regular expressions and XQJ durations.
 */
public class MoreResultsTest {

    @Test
    public void documentTests() throws Exception {
        // document-node(element(a)) needs exactly one element child, named a; text or a second
        // element fails it, while comments and PIs do not.
        assertEquals("false false false true true", run(
                "for $d in (document{<a/>,<b/>}, document{<a/>,\"t\"}, document{<a/>,<a/>},"
                + " document{<!--c-->,<a><b/></a>,<?p x?>}, document{<a/>})"
                + " return $d instance of document-node(element(a))"));
        Fixtures.assertError("XPTY0004", "declare function local:f($d as document-node(element(a)))"
                + " { count($d/node()) }; local:f(document{<a/>,<b/>})");
    }

    @Test
    public void distinctValuesAndMinMax() throws Exception {
        // 1 and '1' stay distinct, while '1' and untypedAtomic '1' compare as equal strings;
        // hexBinary ignores case; P1Y equals P12M.
        assertEquals("2 1 1 1 1 1", run("count(distinct-values((1, \"1\", xs:untypedAtomic(\"1\")))),"
                + " count(distinct-values((xs:hexBinary(\"0A\"), xs:hexBinary(\"0a\")))),"
                + " count(distinct-values((xs:base64Binary(\"CvA=\"), xs:base64Binary(\"CvA=\")))),"
                + " count(distinct-values((xs:QName(\"a\"), xs:QName(\"a\")))),"
                + " count(distinct-values((xs:duration(\"P1Y\"), xs:duration(\"P12M\")))),"
                + " count(distinct-values((xs:gDay(\"---01\"), xs:gDay(\"---01\"))))"));
        // NaN wins max and the result stays xs:float.
        assertEquals("NaN true 1 -INF", run("max((xs:float(\"NaN\"), xs:float(1))),"
                + " max((xs:float(\"NaN\"), xs:float(1))) instance of xs:float,"
                + " max((xs:float(\"-INF\"), 1e0)), min((xs:float(\"-INF\"), 1e0))"));
    }

    @Test
    public void numbersAndCasts() throws Exception {
        assertEquals("40 200 ---09+01:00 0AF0", run("round-half-to-even(35, -1), round-half-to-even(150, -2),"
                + " xs:gDay(xs:date(\"2000-02-09+01:00\")), xs:hexBinary(xs:base64Binary(\"CvA=\"))"));
    }

    @Test
    public void functionsAndOperatorsSecondHalf() throws Exception {
        // P24855DT23H is 2147554800 seconds, above 2^31-1; PT1000000H normalises to 41666 days and
        // 16 hours.
        assertEquals("P24855DT23H P41666DT16H P200000000Y", run("xs:dayTimeDuration(\"P24855DT23H\"),"
                + " xs:duration(\"PT1000000H\"), xs:yearMonthDuration(\"P200000000Y\")"));
        // 9007199254740993 is 2^53+1, which a double cannot hold, and the decimals differ only at
        // the 20th place; both orders need exact comparison.
        assertEquals("9007199254740992 9007199254740993 0.10000000000000000001 0.10000000000000000002",
                run("(for $x in (9007199254740993, 9007199254740992) order by $x return $x),"
                + " for $x in (0.10000000000000000002, 0.10000000000000000001) order by $x return $x"));
        Fixtures.assertError("FOCH0001", "codepoints-to-string(99999999999999999999)");
        String bea = "import module namespace fn-bea = \"http://www.bea.com/xquery/xquery-functions\"; ";
        Fixtures.assertError("XPTY0004", bea + "fn-bea:power(4, 0.5)");
        assertEquals("10:00:00.500", run(bea
                + "fn-bea:time-to-string-with-format(\"HH:mm:ss.SSS\", xs:time(\"10:00:00.5\"))"));
    }

    @Test
    public void regularExpressions() throws Exception {
        // \d matches any Unicode decimal digit, such as U+0663; \w matches e-acute but not '-';
        // '.' does not match a carriage return.
        assertEquals("true true false true false", run("matches(\"&#x663;\", \"^\\d$\"),"
                + " matches(\"\u00e9\", \"^\\w$\"), matches(\"&#13;\", \"^.$\"),"
                + " matches(\"x\", \"\\p{IsBasicLatin}\"), matches(\"-\", \"^\\w$\")"));
        assertEquals("true true", run("matches(\"1a\", \"^[a\\I]+$\"), matches(\" x\", \"^[x\\C]+$\")"));
    }

    @Test
    public void xqjDurations() throws Exception {
        XQConnection conn = new OXQDataSource().getConnection();
        try {
            DatatypeFactory f = DatatypeFactory.newInstance();
            XQItemType dayTime = conn.createAtomicType(XQItemType.XQBASETYPE_DAYTIMEDURATION);
            // Bound without a type, the duration stays xs:duration; bound as dayTimeDuration, the
            // year is dropped, giving P2DT3H.
            Object[][] cases = { { "-P1Y2M", null }, { "PT1.5S", null }, { "P1Y2DT3H", null },
                { "P1Y2DT3H", dayTime } };
            StringBuilder sb = new StringBuilder();
            for (Object[] c : cases) {
                XQPreparedExpression e = conn.prepareExpression(
                        "declare variable $d external; ($d, $d instance of xs:dayTimeDuration)");
                e.bindObject(new QName("d"), f.newDuration((String) c[0]), (XQItemType) c[1]);
                XQResultSequence r = e.executeQuery();
                while (r.next()) {
                    sb.append(r.getItemAsString(null)).append(' ');
                }
            }
            assertEquals("-P1Y2M false PT1.5S false P1Y2DT3H false P2DT3H true ", sb.toString());
        } finally {
            conn.close();
        }
    }
}
