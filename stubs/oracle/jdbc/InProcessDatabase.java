/*
 * Answers JDBC calls in this process: a connection proxy parses the one xmlquery statement shape
 * into a query and its passing entries. A statement proxy collects parameters by index, and
 * executeQuery runs the query through the XQJ engine, binding each entry. Each result item then
 * becomes an XMLType row, which a result-set proxy hands out from column 1.
 */
package oracle.jdbc;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQConstants;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQPreparedExpression;
import javax.xml.xquery.XQQueryException;
import javax.xml.xquery.XQResultSequence;

import oracle.sql.CharacterSet;
import oracle.sql.INTERVALDS;
import oracle.sql.INTERVALYM;
import oracle.sql.NUMBER;
import oracle.sql.TIMESTAMPTZ;
import oracle.sql.TIMEZONETAB;
import oracle.sql.BINARY_DOUBLE;
import oracle.sql.BINARY_FLOAT;
import oracle.xdb.XMLType;
import oracle.xml.xqxp.datamodel.OXMLSequenceType;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Stand-in for the database server, run in this process. It answers the one statement shape the
 * XQJ database connection sends,
 * {@code select value(v) from table(xqsequence(xmlquery('<query>' passing <entries> returning sequence))) v},
 * by running the query with this project's engine through its XQJ API. Each passing entry binds
 * one statement parameter: {@code ? as "x"} and {@code SYS_XQTREATAS(?,...) as "x"} bind the value
 * as it is (an XML value, read from its image or its DOM), and
 * {@code xmlquery(' $r cast as xs:T' passing ? as "r" returning sequence) as "x"} binds a plain
 * value as an xs:T; the name "." binds the context item. Each result item becomes one row, an
 * XMLType: an image of one item record for an atomic value (its type, subtype and data) or an
 * attribute (its value and name), laid out as the client writes bound values; the serialized
 * form of other nodes.
 */
final class InProcessDatabase implements InvocationHandler {

    /** flag words of a result value: parse as a document, or as one fragment item */
    private static final int DOCUMENT = 0;
    private static final int FRAGMENT_ITEM = 0x20 | 0x400000;

    private static final String PREFIX = "select value(v) from table(xqsequence(xmlquery('";
    private static final String SUFFIX = " returning sequence))) v";

    private static final Pattern TREAT = Pattern.compile("\\s*SYS_XQTREATAS\\(\\?,[^)]*\\)\\s+as\\s+\"([^\"]*)\"");
    private static final Pattern CAST = Pattern.compile(
        "\\s*xmlquery\\s*\\('\\s*\\$r cast as ([^:' ]+):([^' ]+)'\\s+passing\\s+\\?\\s+as\\s+\"r\"\\s+"
        + "returning sequence\\)\\s+as\\s+\"([^\"]*)\"");
    private static final Pattern PLAIN = Pattern.compile("\\s*\\?\\s+as\\s+\"([^\"]*)\"");

    /** the schema types of the type byte of an atomic image record */
    private static final String[] IMAGE_TYPES = new String[53];
    static {
        String[] names = { null, null, "string", "boolean", "decimal", "float", "double", "duration", "dateTime",
            "time", "date", "gDay", "gMonth", "gYear", "gYearMonth", "gMonthDay", "hexBinary", "base64Binary",
            "anyURI", "QName", "NOTATION", "normalizedString", "token", "language", "NMTOKEN", "NMTOKENS", "Name",
            "NCName", "ID", "IDREF", "IDREFS", "ENTITY", "ENTITIES", "integer", "nonPositiveInteger",
            "negativeInteger", "long", "int", "short", "byte", "nonNegativeInteger", "unsignedLong",
            "unsignedInt", "unsignedShort", "unsignedByte", "positiveInteger", null, null, null, null,
            "untypedAtomic", "dayTimeDuration", "yearMonthDuration" };
        System.arraycopy(names, 0, IMAGE_TYPES, 0, names.length);
    }

    /** the error categories of XQuery error codes; an error number is category*10000 + number */
    static final String[] ERROR_CATEGORIES = { "XPST", "XPTY", "XPDY", "XQST", "XQTY", "XQDY", "FOER", "FOAR",
        "FOCA", "FOCH", "FODC", "FODT", "FONS", "FORG", "FORX", "FOTY", "SENR", "SERE", "SEPM", "SESU", "XUST",
        "XUTY", "XUDY", "FOUP" };

    private final String m_user;
    private final String m_database;
    private final XQConnection m_engine;
    private final TIMEZONETAB m_zones = new TIMEZONETAB();
    private Connection m_proxy;
    private boolean m_closed;

    private InProcessDatabase(String user, String database, XQConnection engine) {
        m_user = user;
        m_database = database;
        m_engine = engine;
    }

    /** opens a session for the user on the named database */
    static Connection connect(String user, String database) throws SQLException {
        XQConnection engine;
        try {
            engine = new oracle.xml.xquery.OXQDataSource().getConnection();
        } catch (XQException e) {
            throw new SQLException(e.getMessage(), "08001", e);
        }
        InProcessDatabase db = new InProcessDatabase(user, database, engine);
        db.m_proxy = (Connection) Proxy.newProxyInstance(InProcessDatabase.class.getClassLoader(),
            new Class<?>[] { oracle.jdbc.internal.OracleConnection.class }, db);
        return db.m_proxy;
    }

    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
        String name = m.getName();
        if (name.equals("close")) {
            if (!m_closed) {
                m_closed = true;
                try {
                    m_engine.close();
                } catch (XQException e) {
                    throw new SQLException(e.getMessage(), e);
                }
            }
            return null;
        }
        if (name.equals("isClosed"))
            return m_closed;
        if (name.equals("toString"))
            return "session of " + m_user + " on " + m_database;
        if (name.equals("hashCode"))
            return System.identityHashCode(proxy);
        if (name.equals("equals"))
            return proxy == args[0];
        if (m_closed)
            throw new SQLException("Closed connection", "08003");
        if (name.equals("physicalConnectionWithin"))
            return proxy;
        // This always reports the UTF8 character set id whatever database was named, where the
        // Oracle driver reports the database's own character set.
        if (name.equals("getDbCsId"))
            return (short) CharacterSet.UTF8_CHARSET;
        if (name.equals("getTIMEZONETAB"))
            return m_zones;
        // Only the one-argument prepareStatement is served, and parse rejects with 42000 any SQL
        // outside the select-xmlquery shape, unlike an Oracle database, which prepares any valid
        // statement.
        if (name.equals("prepareStatement") && args.length == 1)
            return new Statement(parse((String) args[0])).m_proxy;
        // Any other connection method, such as createStatement, commit or setAutoCommit, throws
        // SQLFeatureNotSupportedException here, unlike an Oracle JDBC connection, which supports
        // them.
        throw new SQLFeatureNotSupportedException(name);
    }

    // ------------------------------------------------------------ statements

    /** one passing entry: the variable name and, for a cast entry, the target type */
    private static final class Entry {
        final String name;
        final String castType;

        Entry(String name, String castType) {
            this.name = name;
            this.castType = castType;
        }
    }

    private static final class Parsed {
        String query;
        final List<Entry> entries = new ArrayList<Entry>();
    }

    private static Parsed parse(String sql) throws SQLException {
        if (!sql.startsWith(PREFIX) || !sql.endsWith(SUFFIX))
            throw new SQLException("Unsupported statement: " + sql, "42000");
        Parsed p = new Parsed();
        StringBuilder query = new StringBuilder();
        int pos = PREFIX.length();
        while (true) {
            if (pos >= sql.length())
                throw new SQLException("Unterminated quoted string", "42000");
            char c = sql.charAt(pos++);
            if (c == '\'') {
                if (pos < sql.length() && sql.charAt(pos) == '\'') {
                    query.append('\'');
                    pos++;
                } else
                    break;
            } else
                query.append(c);
        }
        p.query = query.toString();
        String rest = sql.substring(pos, sql.length() - SUFFIX.length()).trim();
        if (rest.startsWith("passing")) {
            rest = rest.substring("passing".length());
            while (rest.trim().length() > 0) {
                Matcher m;
                if ((m = TREAT.matcher(rest)).lookingAt())
                    p.entries.add(new Entry(m.group(1), null));
                else if ((m = CAST.matcher(rest)).lookingAt())
                    p.entries.add(new Entry(m.group(3), m.group(2)));
                else if ((m = PLAIN.matcher(rest)).lookingAt())
                    p.entries.add(new Entry(m.group(1), null));
                else
                    throw new SQLException("Invalid passing clause: " + rest, "42000");
                rest = rest.substring(m.end()).trim();
                if (rest.startsWith(","))
                    rest = rest.substring(1);
            }
        } else if (rest.length() > 0)
            throw new SQLException("Invalid passing clause: " + rest, "42000");
        return p;
    }

    private final class Statement implements InvocationHandler {
        final Parsed m_parsed;
        final Map<Integer, Object> m_params = new HashMap<Integer, Object>();
        final OraclePreparedStatement m_proxy;
        boolean m_stmtClosed;
        ResultSet m_result;

        Statement(Parsed parsed) {
            m_parsed = parsed;
            m_proxy = (OraclePreparedStatement) Proxy.newProxyInstance(InProcessDatabase.class.getClassLoader(),
                new Class<?>[] { OraclePreparedStatement.class }, this);
        }

        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            String name = m.getName();
            if (name.equals("close")) {
                m_stmtClosed = true;
                if (m_result != null)
                    m_result.close();
                return null;
            }
            if (name.equals("isClosed"))
                return m_stmtClosed;
            if (name.equals("toString"))
                return m_parsed.query;
            if (name.equals("hashCode"))
                return System.identityHashCode(proxy);
            if (name.equals("equals"))
                return proxy == args[0];
            if (m_stmtClosed || m_closed)
                throw new SQLException("Closed statement", "HY010");
            // Every setter with an Integer first argument just stores its second argument. So
            // setNull(1, type) stores the type code as a value instead of binding SQL NULL as JDBC
            // does, and the setter's name plays no part in how the value is converted.
            if (name.startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer) {
                int index = (Integer) args[0];
                if (index < 1 || index > m_parsed.entries.size())
                    throw new SQLException("Invalid parameter index " + index, "07009");
                m_params.put(index, args[1]);
                return null;
            }
            if (name.equals("executeQuery") && (args == null || args.length == 0)) {
                // The earlier result set is replaced without being closed, unlike JDBC, where
                // running a statement again closes its open result set.
                m_result = execute(m_parsed, m_params);
                return m_result;
            }
            // Only a no-argument executeQuery runs the statement. execute, executeUpdate,
            // addBatch, clearParameters and the rest throw SQLFeatureNotSupportedException, unlike
            // an Oracle prepared statement.
            throw new SQLFeatureNotSupportedException(name);
        }
    }

    // ------------------------------------------------------------ execution

    private ResultSet execute(Parsed p, Map<Integer, Object> params) throws SQLException {
        try {
            XQPreparedExpression expr = m_engine.prepareExpression(p.query);
            QName[] declared = expr.getAllExternalVariables();
            for (int i = 0; i < p.entries.size(); i++) {
                Entry e = p.entries.get(i);
                if (!params.containsKey(i + 1))
                    throw new SQLException("Missing value for parameter " + (i + 1), "07001");
                Object value = params.get(i + 1);
                QName var = e.name.equals(".") ? XQConstants.CONTEXT_ITEM : variable(declared, e.name);
                List<XQItem> items = new ArrayList<XQItem>();
                if (e.castType != null)
                    items.add(atomic(lexical(value, e.castType), e.castType));
                else if (value instanceof XMLType)
                    readXMLType((XMLType) value, items);
                else
                    throw new SQLException("Parameter " + (i + 1) + " is not an XML value", "22023");
                if (items.size() == 1)
                    expr.bindItem(var, items.get(0));
                else
                    expr.bindSequence(var, m_engine.createSequence(items.iterator()));
            }
            XQResultSequence result = expr.executeQuery();
            List<XMLType> rows = new ArrayList<XMLType>();
            while (result.next())
                rows.add(row(result.getItem()));
            expr.close();
            return (ResultSet) Proxy.newProxyInstance(InProcessDatabase.class.getClassLoader(),
                new Class<?>[] { ResultSet.class }, new Rows(rows));
        } catch (XQException e) {
            throw error(e);
        }
    }

    private static SQLException error(XQException e) {
        int number = 0;
        if (e instanceof XQQueryException && ((XQQueryException) e).getErrorCode() != null) {
            String code = ((XQQueryException) e).getErrorCode().getLocalPart();
            for (int i = 0; i < ERROR_CATEGORIES.length && code.length() == 8; i++)
                if (code.startsWith(ERROR_CATEGORIES[i])) {
                    try {
                        number = (i + 1) * 10000 + Integer.parseInt(code.substring(4));
                    } catch (NumberFormatException nfe) {
                        number = 0;
                    }
                }
        }
        return new SQLException(e.getMessage(), "HY000", number, e);
    }

    /** the declared external variable of that lexical name */
    private static QName variable(QName[] declared, String name) throws SQLException {
        int colon = name.indexOf(':');
        String prefix = colon < 0 ? "" : name.substring(0, colon), local = name.substring(colon + 1);
        for (QName q : declared)
            if (q.getLocalPart().equals(local) && (colon < 0 ? q.getNamespaceURI().length() == 0
                                                             : prefix.equals(q.getPrefix())))
                return q;
        throw new SQLException("The query declares no external variable " + name, "42000");
    }

    private XQItem atomic(String lexical, String typeName) throws XQException, SQLException {
        OXMLSequenceType t = OXMLSequenceType.getBuiltInType(new QName(OXMLSequenceType.XS, typeName));
        if (t == null || t.getXQJBaseType() == 0)
            throw new SQLException("Unknown type xs:" + typeName, "42000");
        return m_engine.createItemFromAtomicValue(lexical, m_engine.createAtomicType(t.getXQJBaseType()));
    }

    /** the lexical form of a statement parameter as a value of the schema type */
    private static String lexical(Object v, String type) throws SQLException {
        if (v instanceof String)
            return (String) v;
        if (v instanceof BigDecimal)
            return ((BigDecimal) v).toPlainString();
        if (v instanceof Float || v instanceof Double) {
            double d = ((Number) v).doubleValue();
            return Double.isInfinite(d) ? (d > 0 ? "INF" : "-INF") : v.toString();
        }
        if (v instanceof Number || v instanceof Boolean)
            return v.toString();
        if (v instanceof TIMESTAMPTZ)
            return calendar(((TIMESTAMPTZ) v).toCalendar(), type);
        if (v instanceof INTERVALYM)
            return yearMonth(((INTERVALYM) v).getMonths());
        if (v instanceof INTERVALDS)
            return dayTime(((INTERVALDS) v).getSeconds());
        throw new SQLException("Unsupported parameter value " + v, "22023");
    }

    private static String calendar(GregorianCalendar c, String type) {
        int off = c.getTimeZone().getOffset(c.getTimeInMillis()) / 60000;
        String zone = (off < 0 ? "-" : "+") + two(Math.abs(off) / 60) + ":" + two(Math.abs(off) % 60);
        int y = c.get(Calendar.YEAR);
        String year = c.get(Calendar.ERA) == GregorianCalendar.BC ? "-" + four(y - 1) : four(y);
        String date = year + "-" + two(c.get(Calendar.MONTH) + 1) + "-" + two(c.get(Calendar.DAY_OF_MONTH));
        String time = two(c.get(Calendar.HOUR_OF_DAY)) + ":" + two(c.get(Calendar.MINUTE)) + ":"
            + two(c.get(Calendar.SECOND)) + "." + String.format("%03d", c.get(Calendar.MILLISECOND));
        if (type.equals("dateTime"))
            return date + "T" + time + zone;
        if (type.equals("date"))
            return date + zone;
        if (type.equals("time"))
            return time + zone;
        if (type.equals("gYearMonth"))
            return date.substring(0, date.length() - 3) + zone;
        if (type.equals("gYear"))
            return year + zone;
        if (type.equals("gMonthDay"))
            return "--" + date.substring(date.length() - 5) + zone;
        if (type.equals("gMonth"))
            return "--" + two(c.get(Calendar.MONTH) + 1) + zone;
        return "---" + two(c.get(Calendar.DAY_OF_MONTH)) + zone;
    }

    private static String two(int v) {
        return v < 10 ? "0" + v : Integer.toString(v);
    }

    private static String four(int v) {
        return String.format("%04d", v);
    }

    private static String yearMonth(int months) {
        return (months < 0 ? "-" : "") + "P" + Math.abs(months) / 12 + "Y" + Math.abs(months) % 12 + "M";
    }

    private static String dayTime(BigDecimal seconds) {
        return (seconds.signum() < 0 ? "-" : "") + "PT" + seconds.abs().toPlainString() + "S";
    }

    // ------------------------------------------------------------ XML values

    /** the items of a bound XML value */
    private void readXMLType(XMLType x, List<XQItem> items) throws XQException, SQLException {
        if (x.getNode() != null) {
            Node n = x.getNode();
            String text = x.getStringVal();
            if (n.getNodeType() == Node.DOCUMENT_NODE)
                items.add(m_engine.createItemFromDocument(text, null, null));
            else
                fragment(text, items);
            return;
        }
        byte[] img = x.getImage();
        CharacterSet cs = CharacterSet.make(CharacterSet.UTF8_CHARSET);
        int pos = XMLType.PREAMBLE_LENGTH;
        while (pos < img.length) {
            int flags = ((img[pos] & 0xFF) << 8) | (img[pos + 1] & 0xFF);
            pos += 2;
            if ((flags & 0x04) != 0) { // node: length, RS flag, flag word, markup
                int len = int4(img, pos);
                int word = int4(img, pos + 5);
                String text = cs.toString(img, pos + 9, len - 5);
                pos += 4 + len;
                if ((word & 0x20) == 0)
                    items.add(m_engine.createItemFromDocument(text, null, null));
                else
                    fragment(text, items);
            } else if ((flags & 0x08) != 0) { // attribute: type, RS flag, value, namespace, local, prefix
                pos += 2;
                String[] s = new String[4];
                for (int i = 0; i < 4; i++) {
                    int len = int4(img, pos);
                    s[i] = cs.toString(img, pos + 4, len);
                    pos += 4 + len;
                }
                Document doc = newDocument();
                Attr a = doc.createAttributeNS(s[1].length() == 0 ? null : s[1],
                                               s[3].length() == 0 ? s[2] : s[3] + ":" + s[2]);
                a.setValue(s[0]);
                items.add(m_engine.createItemFromNode(a, null));
            } else { // atomic: type, subtype, length, data
                int type = img[pos] & 0xFF, sub = img[pos + 1] & 0xFF;
                int len = int4(img, pos + 2);
                pos += 6;
                if (type == 19) { // QName: namespace, local part, prefix
                    String[] s = new String[3];
                    int p = pos;
                    for (int i = 0; i < 3; i++) {
                        int l = int4(img, p);
                        s[i] = cs.toString(img, p + 4, l);
                        p += 4 + l;
                    }
                    items.add(m_engine.createItemFromObject(new QName(s[0], s[1], s[2]), null));
                } else {
                    byte[] data = new byte[len];
                    System.arraycopy(img, pos, data, 0, len);
                    String typeName = type < IMAGE_TYPES.length ? IMAGE_TYPES[type] : null;
                    if (typeName == null)
                        throw new SQLException("Unknown type " + type + " in XML value", "22023");
                    items.add(atomic(imageValue(data, type, sub, cs, typeName), typeName));
                }
                pos += len;
            }
        }
    }

    private static String imageValue(byte[] d, int type, int sub, CharacterSet cs, String typeName)
        throws SQLException {
        switch (sub) {
        case 1:
            return cs.toString(d, 0, d.length);
        case 2:
            return new NUMBER(d).bigDecimalValue().toPlainString();
        case 100:
            return lexical(Float.valueOf(Float.parseFloat(new BINARY_FLOAT(d).stringValue())), typeName);
        case 101:
            return lexical(Double.valueOf(new BINARY_DOUBLE(d).stringValue()), typeName);
        case 23:
            if (type == 3)
                return d[0] == 1 ? "true" : "false";
            StringBuilder hex = new StringBuilder();
            for (byte b : d)
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            return type == 17 ? javax.xml.bind.DatatypeConverter.printBase64Binary(d) : hex.toString().toUpperCase();
        case 181:
            return calendar(new TIMESTAMPTZ(d).toCalendar(), typeName);
        case 189:
            return yearMonth(int4Reverse(d, 0) * 12 + d[4]);
        case 190:
            BigDecimal secs = BigDecimal.valueOf((long) int4Reverse(d, 0) * 86400 + (long) int4Reverse(d, 4) * 3600
                                                 + (long) int4Reverse(d, 8) * 60 + int4Reverse(d, 12))
                .add(BigDecimal.valueOf(int4Reverse(d, 16), 9));
            return dayTime(secs);
        default:
            throw new SQLException("Unknown data type " + sub + " in XML value", "22023");
        }
    }

    /** the nodes of markup that is not a document; text that is not markup is one text node */
    private void fragment(String text, List<XQItem> items) throws XQException {
        Document doc;
        try {
            doc = parseDocument("<w>" + text + "</w>");
        } catch (Exception e) {
            Document d = newDocument();
            items.add(m_engine.createItemFromNode(d.createTextNode(text), null));
            return;
        }
        for (Node c = doc.getDocumentElement().getFirstChild(); c != null; c = c.getNextSibling())
            items.add(m_engine.createItemFromNode(c, null));
    }

    private static Document newDocument() {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            return f.newDocumentBuilder().newDocument();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Document parseDocument(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    private XMLType row(XQItem item) throws XQException, SQLException {
        int kind = item.getItemType().getItemKind();
        switch (kind) {
        case XQItemType.XQITEMKIND_ATOMIC:
            byte[] image = atomicImage(item);
            if (image != null)
                return new XMLType(m_proxy, image);
            return new XMLType(m_proxy, escape(item.getAtomicValue()), FRAGMENT_ITEM);
        case XQItemType.XQITEMKIND_ATTRIBUTE:
        case XQItemType.XQITEMKIND_SCHEMA_ATTRIBUTE: // type 2, RS flag 1, value, namespace, local, prefix
            Node a = item.getNode();
            String local = a.getLocalName() != null ? a.getLocalName() : a.getNodeName();
            return new XMLType(m_proxy, image(0x08, 2, 1, strings(a.getNodeValue(), a.getNamespaceURI(), local,
                                                                   a.getPrefix())));
        case XQItemType.XQITEMKIND_DOCUMENT:
        case XQItemType.XQITEMKIND_DOCUMENT_ELEMENT:
        case XQItemType.XQITEMKIND_DOCUMENT_SCHEMA_ELEMENT:
            return new XMLType(m_proxy, item.getItemAsString(null), DOCUMENT);
        default:
            return new XMLType(m_proxy, item.getItemAsString(null), FRAGMENT_ITEM);
        }
    }

    /**
     * The image of an atomic value, laid out as the client writes a bound value: type byte,
     * subtype, length, data. Null for xs:duration and xs:NOTATION, which the client reads as text.
     */
    private byte[] atomicImage(XQItem item) throws XQException, SQLException {
        int type = Arrays.asList(IMAGE_TYPES).indexOf(item.getItemType().getTypeName().getLocalPart());
        String lex = item.getAtomicValue();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int sub;
        if (type == 19) { // QName: sub 1, total length, then namespace, local part, prefix
            QName q = (QName) item.getObject();
            return image(0x02, 19, 1, withLength(strings(q.getNamespaceURI(), q.getLocalPart(), q.getPrefix())));
        } else if (type == 3) {
            sub = 23;
            data.write(item.getBoolean() ? 1 : 0);
        } else if (type == 16 || type == 17) {
            sub = 23;
            byte[] b = (byte[]) item.getObject();
            data.write(b, 0, b.length);
        } else if (type == 4 || (type >= 33 && type <= 45)) {
            sub = 2;
            byte[] b = NUMBER.toBytes(new BigDecimal(lex));
            data.write(b, 0, b.length);
        } else if (type == 5 || type == 6) {
            sub = type == 5 ? 100 : 101;
            byte[] b = type == 5 ? new BINARY_FLOAT(item.getFloat()).getBytes()
                                 : new BINARY_DOUBLE(item.getDouble()).getBytes();
            data.write(b, 0, b.length);
        } else if (type >= 8 && type <= 15) { // a value without a zone is taken in the default zone
            sub = 181;
            XMLGregorianCalendar x = (XMLGregorianCalendar) item.getObject();
            GregorianCalendar c = new GregorianCalendar(x.getTimeZone(DatatypeConstants.FIELD_UNDEFINED));
            c.clear();
            int y = x.getYear() == DatatypeConstants.FIELD_UNDEFINED ? 2000 : x.getYear(); // 2000 keeps --02-29
            c.set(Calendar.ERA, y > 0 ? GregorianCalendar.AD : GregorianCalendar.BC); // year 0 is 1 BC
            c.set(y > 0 ? y : 1 - y, Math.max(x.getMonth(), 1) - 1, Math.max(x.getDay(), 1), Math.max(x.getHour(), 0),
                  Math.max(x.getMinute(), 0), Math.max(x.getSecond(), 0));
            c.set(Calendar.MILLISECOND, Math.max(x.getMillisecond(), 0));
            byte[] b = new TIMESTAMPTZ(m_proxy, new Timestamp(c.getTimeInMillis()), c).toBytes();
            data.write(b, 0, b.length);
        } else if (type == 51) { // days, hours, minutes, seconds, nanoseconds, each with the sign
            sub = 190;
            Duration d = (Duration) item.getObject();
            BigDecimal secs = d.getField(DatatypeConstants.SECONDS) == null ? BigDecimal.ZERO
                : (BigDecimal) d.getField(DatatypeConstants.SECONDS);
            int[] fields = { d.getDays(), d.getHours(), d.getMinutes(), secs.intValue(),
                secs.remainder(BigDecimal.ONE).movePointRight(9).intValue() };
            for (int f : fields)
                int4Reverse(data, d.getSign() * f);
        } else if (type == 52) { // years, then one month byte, each with the sign
            sub = 189;
            Duration d = (Duration) item.getObject();
            int4Reverse(data, d.getSign() * d.getYears());
            data.write(d.getSign() * d.getMonths());
        } else if (type == 2 || type == 18 || (type >= 21 && type <= 32) || type == 50) {
            sub = 1;
            byte[] b = CharacterSet.make(CharacterSet.UTF8_CHARSET).convert(lex);
            data.write(b, 0, b.length);
        } else
            return null;
        return image(0x02, type, sub, withLength(data.toByteArray()));
    }

    /** the preamble (version 1, format mask 0x180004, four null flags) and one item record */
    private static byte[] image(int flags, int type, int sub, byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] { 1, 0, 0x18, 0, 4, 0, 0, 0, 0, (byte) (flags >> 8), (byte) flags, (byte) type,
            (byte) sub }, 0, 13);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    /** the texts, each as a 4-byte length and its bytes; null as length 0 */
    private static byte[] strings(String... texts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String t : texts) {
            byte[] b = withLength(CharacterSet.make(CharacterSet.UTF8_CHARSET).convert(t == null ? "" : t));
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }

    private static byte[] withLength(byte[] data) {
        byte[] out = new byte[4 + data.length];
        out[0] = (byte) (data.length >>> 24);
        out[1] = (byte) (data.length >>> 16);
        out[2] = (byte) (data.length >>> 8);
        out[3] = (byte) data.length;
        System.arraycopy(data, 0, out, 4, data.length);
        return out;
    }

    private static void int4Reverse(ByteArrayOutputStream out, int v) {
        out.write(new byte[] { (byte) v, (byte) (v >>> 8), (byte) (v >>> 16), (byte) (v >>> 24) }, 0, 4);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static int int4(byte[] b, int pos) {
        return ((b[pos] & 0xFF) << 24) | ((b[pos + 1] & 0xFF) << 16) | ((b[pos + 2] & 0xFF) << 8) | (b[pos + 3] & 0xFF);
    }

    private static int int4Reverse(byte[] b, int pos) {
        return ((b[pos + 3] & 0xFF) << 24) | ((b[pos + 2] & 0xFF) << 16) | ((b[pos + 1] & 0xFF) << 8) | (b[pos] & 0xFF);
    }

    /** the rows of a result: one XML value in column 1 */
    private static final class Rows implements InvocationHandler {
        private final List<XMLType> m_rows;
        private int m_pos = -1;
        private boolean m_rsClosed;

        Rows(List<XMLType> rows) {
            m_rows = rows;
        }

        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            String name = m.getName();
            if (name.equals("close")) {
                m_rsClosed = true;
                return null;
            }
            if (name.equals("isClosed"))
                return m_rsClosed;
            if (name.equals("hashCode"))
                return System.identityHashCode(proxy);
            if (name.equals("equals"))
                return proxy == args[0];
            if (name.equals("toString"))
                return "result of " + m_rows.size() + " rows";
            if (m_rsClosed)
                throw new SQLException("Closed result set", "HY010");
            if (name.equals("next"))
                return ++m_pos < m_rows.size();
            // Only getObject(1) is served. getObject with a column label, getString, getMetaData,
            // wasNull and every other reader throw SQLFeatureNotSupportedException, unlike a JDBC
            // result set.
            if (name.equals("getObject") && args.length == 1 && Integer.valueOf(1).equals(args[0])) {
                if (m_pos < 0 || m_pos >= m_rows.size())
                    throw new SQLException("No current row", "24000");
                return m_rows.get(m_pos);
            }
            throw new SQLFeatureNotSupportedException(name);
        }
    }
}
