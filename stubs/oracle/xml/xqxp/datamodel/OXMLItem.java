/*
 * Keeps one value in the fields that suit its form: every setter first calls clear(), then fills
 * only its own fields. setNode leaves the type null, so getItemType builds a node type from the
 * DOM node and reports CDATA as text. getLexicalValue tests the fields in a fixed order (node,
 * missing type, string, QName, calendar, boolean, duration, int, decimal, then floating point) and
 * formats the first that applies. convert casts through that text, so "1.5" cast to integer throws
 * while "1.0" passes, and "INF", "-INF" and "NaN" are read for float and double. copyItem clones
 * the calendar but shares every other reference.
 */
package oracle.xml.xqxp.datamodel;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.namespace.QName;

import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Node;

/**
 * Stand-in for the item of the outside typed XML data model: one atomic value of a built-in type
 * (kept as int, decimal, double, string, boolean, calendar, QName or duration) or one DOM node.
 */
public abstract class OXMLItem {

    private OXMLSequenceType m_type;
    private XMLNode m_node;
    private boolean m_intFormat;
    private int m_int;
    private BigDecimal m_decimal;
    private double m_double;
    private String m_string;
    private boolean m_boolean;
    private GregorianCalendar m_calendar;
    private boolean m_hasTimezone;
    private QName m_qname;
    private int m_months;
    private double m_seconds;

    protected OXMLItem() {
    }

    /** drops the value */
    protected void clear() {
        m_type = null;
        m_node = null;
        m_intFormat = false;
        m_int = 0;
        m_decimal = null;
        m_double = 0;
        m_string = null;
        m_boolean = false;
        m_calendar = null;
        m_hasTimezone = false;
        m_qname = null;
        m_months = 0;
        m_seconds = 0;
    }

    public void copyItem(OXMLItem other) {
        m_type = other.m_type;
        m_node = other.m_node;
        m_intFormat = other.m_intFormat;
        m_int = other.m_int;
        m_decimal = other.m_decimal;
        m_double = other.m_double;
        m_string = other.m_string;
        m_boolean = other.m_boolean;
        m_calendar = other.m_calendar == null ? null : (GregorianCalendar) other.m_calendar.clone();
        m_hasTimezone = other.m_hasTimezone;
        m_qname = other.m_qname;
        m_months = other.m_months;
        m_seconds = other.m_seconds;
    }

    // ---------------------------------------------------------------- setters

    public void setInt(OXMLSequenceType type, int value) {
        clear();
        m_type = type;
        m_intFormat = true;
        m_int = value;
    }

    public void setDecimal(OXMLSequenceType type, BigDecimal value) {
        clear();
        m_type = type;
        m_decimal = value;
    }

    public void setDouble(OXMLSequenceType type, double value) {
        clear();
        m_type = type;
        m_double = value;
    }

    public void setString(OXMLSequenceType type, String value) {
        clear();
        m_type = type;
        m_string = value;
    }

    public void setUntypedLexical(String value) {
        setString(OXMLSequenceType.TUNTYPED, value);
    }

    public void setBoolean(OXMLSequenceType type, boolean value) {
        clear();
        m_type = type;
        m_boolean = value;
    }

    public void setCalendar(OXMLSequenceType type, boolean hasTimezone, GregorianCalendar value) {
        clear();
        m_type = type;
        m_hasTimezone = hasTimezone;
        m_calendar = value;
    }

    public void setQName(OXMLSequenceType type, QName value) {
        clear();
        m_type = type;
        m_qname = value;
    }

    /** months for the year-month part, seconds for the day-time part */
    public void setDuration(OXMLSequenceType type, int months, double seconds) {
        clear();
        m_type = type;
        m_months = months;
        m_seconds = seconds;
    }

    public void setNode(XMLNode node) {
        clear();
        m_node = node;
    }

    /**
     * Casts the value to another atomic type through its lexical form; a value that is not
     * valid for the type throws IllegalArgumentException.
     */
    public void convert(OXMLSequenceType type) {
        String lex = getLexicalValue().trim();
        if (type.isOfType(OXMLSequenceType.TFLOAT) || type.isOfType(OXMLSequenceType.TDOUBLE)) {
            double d;
            if (lex.equals("INF"))
                d = Double.POSITIVE_INFINITY;
            else if (lex.equals("-INF"))
                d = Double.NEGATIVE_INFINITY;
            else if (lex.equals("NaN"))
                d = Double.NaN;
            else
                d = Double.parseDouble(lex);
            if (type.isOfType(OXMLSequenceType.TFLOAT))
                d = (float) d;
            setDouble(type, d);
        } else if (type.isOfType(OXMLSequenceType.TDECIMAL)) {
            BigDecimal d = new BigDecimal(lex);
            if (type.isOfType(OXMLSequenceType.TINTEGER) && d.signum() != 0 && d.stripTrailingZeros().scale() > 0)
                throw new IllegalArgumentException(lex);
            setDecimal(type, d);
        } else if (type.isOfType(OXMLSequenceType.TBOOLEAN)) {
            if (!(lex.equals("true") || lex.equals("false") || lex.equals("1") || lex.equals("0")))
                throw new IllegalArgumentException(lex);
            setBoolean(type, lex.equals("true") || lex.equals("1"));
        } else {
            setString(type, lex);
        }
    }

    // ---------------------------------------------------------------- getters

    public OXMLSequenceType getItemType() {
        if (m_node != null) {
            int kind = m_node.getNodeType() == Node.CDATA_SECTION_NODE ? Node.TEXT_NODE : m_node.getNodeType();
            return OXMLSequenceType.createNodeType(nodeName(m_node), null, kind, false, OXMLSequenceType.OCC_ONE,
                                                   false);
        }
        return m_type;
    }

    public int getPrimitiveType() {
        return m_node != null ? 90 : (m_type == null ? 0 : m_type.getPrimitiveType());
    }

    public XMLNode getNode() {
        return m_node;
    }

    /** whether the value is kept in int form */
    public boolean intFormat() {
        return m_node == null && m_intFormat;
    }

    /** whether the value is a whole number that fits in an int */
    public boolean withinRange() {
        if (m_intFormat)
            return true;
        if (m_decimal == null)
            return false;
        try {
            m_decimal.intValueExact();
            return true;
        } catch (ArithmeticException e) {
            return false;
        }
    }

    public int getInt() {
        if (m_intFormat)
            return m_int;
        if (m_decimal != null)
            return m_decimal.intValue();
        return (int) m_double;
    }

    public BigDecimal getDecimal() {
        if (m_intFormat)
            return BigDecimal.valueOf(m_int);
        if (m_decimal != null)
            return m_decimal;
        if (m_string != null)
            return new BigDecimal(m_string.trim());
        return BigDecimal.valueOf(m_double);
    }

    public double getDouble() {
        if (m_intFormat)
            return m_int;
        if (m_decimal != null)
            return m_decimal.doubleValue();
        return m_double;
    }

    public float getFloat() {
        return (float) getDouble();
    }

    public boolean getBoolean() {
        return m_boolean;
    }

    public GregorianCalendar getCalendar() {
        return m_calendar;
    }

    public QName getQName() {
        return m_qname;
    }

    public int getYearMonthDuration() {
        return m_months;
    }

    /** seconds of the day-time part, with their fraction */
    public double getDayTimeDuration() {
        return m_seconds;
    }

    public String getDurationLexical() {
        return duration(m_months, m_seconds, m_type.isOfType(OXMLSequenceType.TDTDURATION),
                        m_type.isOfType(OXMLSequenceType.TYMDURATION));
    }

    public String getString() {
        return getLexicalValue();
    }

    /** the lexical form of the value; the string value of a node */
    public String getLexicalValue() {
        if (m_node != null)
            return stringValue(m_node);
        if (m_type == null)
            return "";
        if (m_string != null)
            return m_string;
        if (m_qname != null)
            return m_qname.getPrefix() != null && m_qname.getPrefix().length() > 0
                ? m_qname.getPrefix() + ":" + m_qname.getLocalPart() : m_qname.getLocalPart();
        if (m_calendar != null)
            return calendar(m_type, m_calendar, m_hasTimezone);
        if (m_type.isOfType(OXMLSequenceType.TBOOLEAN))
            return m_boolean ? "true" : "false";
        if (m_type.isOfType(OXMLSequenceType.TDURATION))
            return getDurationLexical();
        if (m_intFormat)
            return Integer.toString(m_int);
        if (m_decimal != null) {
            if (m_type.isOfType(OXMLSequenceType.TINTEGER))
                return m_decimal.toBigInteger().toString();
            BigDecimal d = m_decimal.stripTrailingZeros();
            if (d.scale() < 0)
                d = d.setScale(0);
            return d.toPlainString();
        }
        if (m_type.isOfType(OXMLSequenceType.TFLOAT))
            return floating(Double.parseDouble(Float.toString((float) m_double)));
        return floating(m_double);
    }

    /** the name of an element or attribute, the target of a PI, the element name of a document */
    private static QName nodeName(Node n) {
        if (n.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE)
            return new QName(n.getNodeName());
        if (n.getNodeType() == Node.DOCUMENT_NODE) {
            Node e = ((org.w3c.dom.Document) n).getDocumentElement();
            return e == null ? null : nodeName(e);
        }
        if (n.getNodeType() != Node.ELEMENT_NODE && n.getNodeType() != Node.ATTRIBUTE_NODE)
            return null;
        String local = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
        return new QName(n.getNamespaceURI() == null ? "" : n.getNamespaceURI(), local);
    }

    private static String stringValue(Node n) {
        switch (n.getNodeType()) {
        case Node.DOCUMENT_NODE:
        case Node.DOCUMENT_FRAGMENT_NODE:
            StringBuilder sb = new StringBuilder();
            for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
                if (c.getNodeType() != Node.COMMENT_NODE && c.getNodeType() != Node.PROCESSING_INSTRUCTION_NODE)
                    sb.append(stringValue(c));
            return sb.toString();
        default:
            String s = n.getTextContent();
            return s == null ? "" : s;
        }
    }

    private static String floating(double d) {
        if (Double.isNaN(d))
            return "NaN";
        if (Double.isInfinite(d))
            return d > 0 ? "INF" : "-INF";
        if (d == 0)
            return (1 / d < 0) ? "-0" : "0";
        double abs = Math.abs(d);
        if (abs >= 1e-6 && abs < 1e6) {
            BigDecimal b = new BigDecimal(Double.toString(d)).stripTrailingZeros();
            if (b.scale() < 0)
                b = b.setScale(0);
            return b.toPlainString();
        }
        String s = Double.toString(d);
        return s;
    }

    private static String duration(int months, double seconds, boolean dayTimeOnly, boolean yearMonthOnly) {
        boolean negative = months < 0 || seconds < 0;
        months = Math.abs(months);
        BigDecimal secs = new BigDecimal(Double.toString(Math.abs(seconds)));
        StringBuilder sb = new StringBuilder(negative ? "-P" : "P");
        if (!dayTimeOnly) {
            if (months / 12 > 0)
                sb.append(months / 12).append('Y');
            if (months % 12 > 0)
                sb.append(months % 12).append('M');
        }
        if (!yearMonthOnly) {
            BigInteger whole = secs.toBigInteger();
            long total = whole.longValue();
            long days = total / 86400, hours = (total % 86400) / 3600, minutes = (total % 3600) / 60;
            BigDecimal rest = secs.subtract(new BigDecimal(whole)).add(BigDecimal.valueOf(total % 60))
                .stripTrailingZeros();
            if (rest.scale() < 0)
                rest = rest.setScale(0);
            if (days > 0)
                sb.append(days).append('D');
            if (hours > 0 || minutes > 0 || rest.signum() > 0) {
                sb.append('T');
                if (hours > 0)
                    sb.append(hours).append('H');
                if (minutes > 0)
                    sb.append(minutes).append('M');
                if (rest.signum() > 0)
                    sb.append(rest.toPlainString()).append('S');
            }
        }
        if (sb.length() == (negative ? 2 : 1))
            return yearMonthOnly ? "P0M" : "PT0S";
        return sb.toString();
    }

    private static String calendar(OXMLSequenceType type, GregorianCalendar cal, boolean tz) {
        int year = cal.get(Calendar.YEAR);
        if (cal.get(Calendar.ERA) == GregorianCalendar.BC)
            year = -(year - 1);
        String y = (year < 0 ? "-" : "") + pad(Math.abs(year), 4);
        String m = pad(cal.get(Calendar.MONTH) + 1, 2), d = pad(cal.get(Calendar.DAY_OF_MONTH), 2);
        int ms = cal.get(Calendar.MILLISECOND);
        String t = pad(cal.get(Calendar.HOUR_OF_DAY), 2) + ":" + pad(cal.get(Calendar.MINUTE), 2) + ":"
            + pad(cal.get(Calendar.SECOND), 2);
        if (ms > 0) {
            String f = "." + pad(ms, 3);
            while (f.endsWith("0"))
                f = f.substring(0, f.length() - 1);
            t += f;
        }
        String s;
        if (type.isOfType(OXMLSequenceType.TDATETIME))
            s = y + "-" + m + "-" + d + "T" + t;
        else if (type.isOfType(OXMLSequenceType.TDATE))
            s = y + "-" + m + "-" + d;
        else if (type.isOfType(OXMLSequenceType.TTIME))
            s = t;
        else if (type.isOfType(OXMLSequenceType.TGYEARMONTH))
            s = y + "-" + m;
        else if (type.isOfType(OXMLSequenceType.TGYEAR))
            s = y;
        else if (type.isOfType(OXMLSequenceType.TGMONTHDAY))
            s = "--" + m + "-" + d;
        else if (type.isOfType(OXMLSequenceType.TGMONTH))
            s = "--" + m;
        else
            s = "---" + d;
        if (tz) {
            TimeZone zone = cal.getTimeZone();
            int off = zone.getOffset(cal.getTimeInMillis()) / 60000;
            if (off == 0)
                s += "Z";
            else
                s += (off < 0 ? "-" : "+") + pad(Math.abs(off) / 60, 2) + ":" + pad(Math.abs(off) % 60, 2);
        }
        return s;
    }

    private static String pad(int v, int width) {
        String s = Integer.toString(v);
        while (s.length() < width)
            s = "0" + s;
        return s;
    }
}
