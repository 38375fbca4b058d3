/*
 * Gives one processing-instruction token per open. The first fetchNext reads the target's first
 * item and checks it through readTarget, then opens and drains the content iterator through
 * concatStrings. It removes leading white space, checks the text through checkContent and creates
 * the PI token. Later calls return null until the iterator is opened again. The three static
 * helpers use only their arguments, so other code can call them without an instance.
 */
package oracle.xml.xquery.runtime.constructor;

import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

import org.apache.xmlbeans.impl.common.XMLChar;

/**
 * Constructs one processing instruction from its target (an xs:QName or a name string, which
 * must be an NCName, XQDY0041, other than "xml", XQDY0064) and its content (string values
 * joined by spaces, leading white space removed, without "?>", XQDY0026).
 */
public class PIConstructor extends GenericIterator {

    private final TokenIterator m_target;
    private final TokenIterator m_content;
    /**
     * Set by the first fetchNext so each run gives at most one token; open clears it for the next
     * run.
     */
    private boolean m_done;

    public PIConstructor(Context context, Context staticContext, TokenIterator target, TokenIterator content) {
        super(context, staticContext);
        m_target = target;
        m_content = content;
    }

    /** The string values of the items of stuff (an open iterator of atomic values), joined by spaces. */
    public static StringToken concatStrings(TokenFactory factory, TokenIterator stuff) throws XQueryException {
        StringBuilder sb = new StringBuilder();
        Token t;
        boolean first = true;
        // stuff must already be open. A null from next ends the loop, so an empty input gives the
        // empty string.
        while ((t = stuff.next()) != null) {
            // A space goes before every item except the first: the items "a" and 1 give "a 1".
            if (!first) {
                sb.append(' ');
            }
            first = false;
            // A string token gives its value directly; any other token is cast to AtomicToken and
            // serialized.
            sb.append(t instanceof StringToken ? ((StringToken) t).getStringValue() : ((AtomicToken) t).serialize());
        }
        return factory.createString(sb.toString());
    }

    public void open() throws XQueryException {
        super.open();
        m_done = false;
    }

    protected Token fetchNext() throws XQueryException {
        if (m_done) {
            return null;
        }
        m_done = true;
        // The target is read and checked before the content, so a bad target is reported even when
        // the content is bad too.
        QNameToken target = readTarget(readFirst(m_target), m_tokenFactory, getSourceLocation());
        // With no content iterator the content is the empty string, which passes the checks below.
        String value = "";
        if (m_content != null) {
            m_content.open();
            try {
                value = concatStrings(m_tokenFactory, m_content).getStringValue();
            } finally {
                m_content.close();
            }
        }
        int i = 0;
        // Only leading space, tab, carriage return and line feed are removed; trailing white space
        // stays, so "  a b " becomes "a b ".
        while (i < value.length() && " \t\r\n".indexOf(value.charAt(i)) >= 0) {
            i++;
        }
        value = value.substring(i);
        // The check runs on the stripped text, the text the PI will hold.
        checkContent(value, getSourceLocation());
        return m_tokenFactory.createPI(target, m_tokenFactory.createString(value));
    }

    /** The content of a processing instruction must not hold "?>" (XQDY0026). */
    public static void checkContent(String value, XQuerySourceLocation loc) throws XQueryException {
        if (value.indexOf("?>") >= 0) {
            throw XQueryDynamicException.COMP_PI_BAD_STRING.create(loc);
        }
    }

    /** The target t of a processing instruction, checked as described above; loc locates the errors. */
    public static QNameToken readTarget(Token t, TokenFactory factory, XQuerySourceLocation loc)
            throws XQueryException {
        String name;
        if (t instanceof QNameToken) {
            QNameToken q = (QNameToken) t;
            // A prefixed xs:QName is not an NCName, so it fails as a cast to NCName would.
            if (q.getPrefix() != null && q.getPrefix().length() > 0) {
                throw XQueryDynamicException.NOT_CASTABLE_TO_NCNAME.create(loc);
            }
            name = q.getName();
        } else if (t instanceof AtomicToken) {
            // Any other atomic value is serialized and trimmed, so " foo " gives the target "foo".
            name = ((AtomicToken) t).serialize().trim();
        } else {
            // A token that is neither a QName nor atomic is rejected here; a null t also ends
            // here, since instanceof is false for null.
            throw XQueryDynamicException.NAME_NOT_QNAME.create(loc);
        }
        if (!XMLChar.isValidNCName(name)) {
            throw XQueryDynamicException.NOT_CASTABLE_TO_NCNAME.create(loc);
        }
        // The comparison ignores case, so "XML" and "Xml" are rejected too.
        if (name.equalsIgnoreCase("xml")) {
            throw XQueryDynamicException.BAD_PI_NAME_XML.create(loc);
        }
        // The target becomes a QName with no namespace URI and no prefix.
        return factory.createQName(new javax.xml.namespace.QName(name));
    }

    public TokenIterator clone(CloningContext cc) throws CloneNotSupportedException {
        // The content is cloned only when it exists, since a PI may have none.
        PIConstructor clone = new PIConstructor(cc.getContext(), m_staticContext, cc.getCloneFor(m_target),
                m_content == null ? null : cc.getCloneFor(m_content));
        clone.setTokenFactory(cc.getCloneFor(m_tokenFactory));
        clone.setFrom(this);
        return clone;
    }

    public void draw(Grapher g) {
        super.draw(g);
        g.edge(getName(), m_target.getName(), "target", "");
        ((Drawable) m_target).draw(g);
        // The content edge is drawn only when there is content.
        if (m_content != null) {
            g.edge(getName(), m_content.getName(), "content", "");
            ((Drawable) m_content).draw(g);
        }
    }
}
