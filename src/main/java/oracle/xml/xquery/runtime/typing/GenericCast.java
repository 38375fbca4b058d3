/*
 * Casts one value to a target type for a "cast as" expression. On the first fetchNext, the input
 * is wrapped in a Data atomizer, which is built once and kept until close. The atomizer must yield
 * exactly one item, or none when the type carries '?'. That item is materialized and passed to
 * cast. cast first rejects source types that the static token type mapper says cannot be cast to
 * the target. It then delegates to a per-type Cast that getCastFor builds and m_cast caches.
 * setTargetType and setTokenFactory drop that cache, so the next cast rebuilds it. The nested
 * casts convert matching token kinds by value and parse every other kind from its serialized
 * lexical form.
 */
package oracle.xml.xquery.runtime.typing;

import java.math.BigDecimal;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.datetime.Date;
import oracle.xml.xquery.datetime.DateTime;
import oracle.xml.xquery.datetime.DayTimeDuration;
import oracle.xml.xquery.datetime.Duration;
import oracle.xml.xquery.datetime.GDay;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.node.Data;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.UnopenableTokenIterator;
import oracle.xml.xquery.schema.SimpleXMLValidator;
import oracle.xml.xquery.schema.XMLSchemaType;
import oracle.xml.xquery.schema.XMLValidatorUtil;
import oracle.xml.xquery.schema.xmlbeans.XMLBeansUtil;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.Base64Token;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.DateTimeToken;
import oracle.xml.xquery.tokens.DateToken;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.tokens.common.BEA_QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * "cast as": atomizes its input, which must give one item (or none, when the target type allows
 * the empty sequence with '?'), and casts it to the target type. The cast for each target type is
 * chosen by getCastFor, which other iterators use as well; used without an input, the iterator
 * serves as a cast whose target type can be changed (setTargetType) between calls of cast.
 */
public class GenericCast extends GenericIterator implements Cast {

    /**
     * The quantifier of this type decides whether empty input is allowed, and its prime type
     * chooses the cast.
     */
    protected XQueryType m_targetType;
    /**
     * This may be null when the object is only used through cast(Token); open and close then skip
     * it.
     */
    protected TokenIterator m_input;
    /**
     * Limits delivery to one result per open, because a cast yields at most one item; open resets
     * it.
     */
    protected boolean m_done;

    /**
     * Created on the first fetchNext and closed and set to null by close, so a reopened iterator
     * atomizes afresh.
     */
    private TokenIterator m_atomizer;
    /**
     * A null value means the cast must be rebuilt by getCastFor on the next call of cast.
     */
    private Cast m_cast;

    public GenericCast(Context context, Context staticContext, XQueryType targetType,
                       TokenIterator input) {
        super(context, staticContext);
        m_targetType = targetType;
        m_input = input;
    }

    public XQueryType getTargetType() {
        return m_targetType;
    }

    public void setTargetType(XQueryType targetType) {
        // The test is by reference: a different type object clears the cache even if it denotes
        // the same type, while the same object keeps it.
        if (m_targetType != targetType)
            m_cast = null;
        m_targetType = targetType;
    }

    public void setTokenFactory(TokenFactory tf) {
        super.setTokenFactory(tf);
        // getCastFor hands the factory to the cast it builds, so a cached cast would keep creating
        // tokens with the old factory.
        m_cast = null;
    }

    public void open() throws XQueryException {
        super.open();
        // Resetting this lets a reopened iterator deliver its result again.
        m_done = false;
        if (m_input != null)
            m_input.open();
    }

    public void close() throws XQueryException {
        // The atomizer reads from the input, so it is closed first.
        try {
            if (m_atomizer != null)
                m_atomizer.close();
            if (m_input != null)
                m_input.close();
        } finally {
            // Clearing this in finally makes the next fetchNext build a new atomizer even when one
            // of the closes threw.
            m_atomizer = null;
            super.close();
        }
    }

    protected Token fetchNext() throws XQueryException {
        if (m_done)
            return null;
        m_done = true;

        if (m_atomizer == null) {
            // The input was already opened by open; it reaches the atomizer only through the
            // wrapper, not directly.
            Data d = new Data(m_context, m_staticContext, new TokenIterator[] {
                UnopenableTokenIterator.wrap(m_input) });
            // The atomizer creates its tokens with the same factory as the cast.
            d.setTokenFactory(m_tokenFactory);
            m_atomizer = d;
            m_atomizer.open();
        }

        Token token = m_atomizer.next();
        if (token == null) {
            // For example, casting () to xs:integer? gives the empty sequence, while casting () to
            // xs:integer raises the empty-sequence error.
            if (m_targetType.quantifier() == XQueryType.QUANT_QUES)
                return null;
            throw XQueryTypeException.EMPTY_SEQ_IN_TYPE_MATCH.create(m_sourceLoc, m_targetType);
        }
        token = token.materialize();
        // A second item is a type error; for example, casting (1, 2) to xs:integer fails here,
        // after the first item has already been read.
        if (m_atomizer.hasNext())
            throw XQueryTypeException.BAD_TYPE.create(m_sourceLoc, m_targetType);
        return cast(token);
    }

    /**
     * Casts one atomic token to the target type; a token whose type cannot be cast to it at all
     * (e.g. xs:boolean to xs:date) raises XPTY0004, a bad value FORG0001.
     */
    public Token cast(Token token) throws XQueryException {
        // This check only applies when a token type mapper exists and knows the token's type.
        // Otherwise the per-type cast alone decides, and it may fail later with a value error
        // instead.
        if (m_staticContext != null && m_staticContext.getTokenTypeMapper() != null) {
            XQueryType tokenType = m_staticContext.getTokenTypeMapper().getXQueryType(token);
            if (tokenType != null && !tokenType.isCastableTo(m_targetType, false))
                throw XQueryTypeException.BAD_TYPE.create(m_sourceLoc, m_targetType);
        }
        // The cast is built lazily. When no factory was set on this iterator, the context's
        // factory is used.
        if (m_cast == null)
            m_cast = getCastFor(m_context, m_staticContext,
                                (m_tokenFactory != null) ? m_tokenFactory : m_context.getTokenFactory(),
                                m_targetType);
        return m_cast.cast(token);
    }

    public TokenIterator clone(CloningContext cc) throws CloneNotSupportedException {
        // The input is cloned through the cloning context only when there is one, so a standalone
        // cast clones without an input.
        GenericCast clone = new GenericCast(cc.getContext(), m_staticContext, m_targetType,
                                            (m_input != null) ? cc.getCloneFor(m_input) : null);
        clone.setTokenFactory(cc.getCloneFor(m_tokenFactory));
        clone.setFrom(this);
        return clone;
    }

    /**
     * The cast of atomic tokens to the item type of type: the primitive types each have their
     * cast, integer subtypes are cast to xs:integer and checked against the subtype, and the other
     * derived types are cast through their lexical form.
     */
    public static Cast getCastFor(Context ctx, Context staticCtx, TokenFactory tf,
                                  XQueryType type) {
        // The item type is taken without its quantifier, so xs:integer and xs:integer? get the
        // same cast.
        XQueryType t = type.primeType();
        SimpleXMLValidator validator = ctx.getSimpleXMLValidator(staticCtx);
        // QName, NOTATION and lexical casts resolve prefixes in the static context when one is
        // given, and in the dynamic context otherwise.
        Context nsCtx = (staticCtx != null) ? staticCtx : ctx;

        // The tests use equals, so only the exact primitive types match here. A derived type such
        // as xs:long falls through to the subtype test below.
        if (t.equals(XQueryType.UNTYPEDATOMIC))
            return new UntypedAtomicCast(tf);
        if (t.equals(XQueryType.STRING))
            return new StringCast(validator, tf);
        if (t.equals(XQueryType.BOOLEAN))
            return new BooleanCast(validator, tf);
        if (t.equals(XQueryType.DECIMAL))
            return new DecimalCast(validator, tf);
        if (t.equals(XQueryType.INTEGER))
            return new IntegerCast(validator, tf);
        if (t.equals(XQueryType.DOUBLE))
            return new DoubleCast(validator, tf);
        if (t.equals(XQueryType.FLOAT))
            return new FloatCast(validator, tf);
        if (t.equals(XQueryType.DATE))
            return new DateCast(validator, tf);
        if (t.equals(XQueryType.DATETIME))
            return new DateTimeCast(validator, tf);
        if (t.equals(XQueryType.TIME))
            return new TimeCast(validator, tf);
        if (t.equals(XQueryType.GYEAR))
            return new YearCast(validator, tf);
        if (t.equals(XQueryType.GYEARMONTH))
            return new YearMonthCast(validator, tf);
        if (t.equals(XQueryType.GMONTH))
            return new MonthCast(validator, tf);
        if (t.equals(XQueryType.GMONTHDAY))
            return new MonthDayCast(validator, tf);
        if (t.equals(XQueryType.GDAY))
            return new DayCast(validator, tf);
        if (t.equals(XQueryType.YEARMONTHDURATION))
            return new YearMonthDurationCast(validator, tf);
        // One class serves both types; the flag is true for xs:duration, which keeps the whole
        // value.
        if (t.equals(XQueryType.DAYTIMEDURATION) || t.equals(XQueryType.DURATION))
            return new DurationCast(validator, tf, t.equals(XQueryType.DURATION));
        if (t.equals(XQueryType.ANYURI))
            return new AnyURICast(validator, tf);
        if (t.equals(XQueryType.BASE64BINARY))
            return new Base64BinaryCast(validator, tf);
        if (t.equals(XQueryType.HEXBINARY))
            return new HexBinaryCast(validator, tf);
        if (t.equals(XQueryType.QNAME))
            return new QNameCast(validator, tf, nsCtx.getNamespaceContext());
        if (t.equals(XQueryType.NOTATION))
            return new NotationCast(validator, tf, nsCtx.getNamespaceContext());
        // Covers derived integer types such as xs:short or xs:nonNegativeInteger. These are tested
        // after xs:integer itself has been matched exactly.
        if (t.isSubtypeOf(XQueryType.INTEGER))
            return new IntegerSubtypeCast(validator, tf, t);
        // Every remaining type ends here, for example xs:normalizedString or a user-derived string
        // type.
        return new LexicalCast(nsCtx, validator, tf, t);
    }

    /**
     * xs:decimal: numbers convert by value (NaN and the infinities are FOCA0002), booleans give 1
     * or 0, and the other kinds are parsed from their lexical form.
     */
    private static final class DecimalCast extends AbstractCast {
        DecimalCast(SimpleXMLValidator validator, TokenFactory tf) {
            super(validator, tf);
        }

        public Token cast(Token token) throws XQueryException {
            // This check runs only in debug runtimes and rejects node tokens.
            if (XQRL.DEBUG_RUNTIME && !Token.Kind.isSimple(token))
                throw new IllegalArgumentException();

            switch (token.getKind()) {
            case Token.Kind.DECIMAL:
                // Only a token labelled exactly xs:decimal is returned as is. A decimal token
                // carrying another type name is rebuilt from its value, so the result is labelled
                // xs:decimal.
                if (BEA_QNameToken.qualifiedNameEquals(XQueryType.DECIMAL.name(),
                                                       token.getTypeQName()))
                    return token;
                return m_tokenFactory.createDecimal(((DecimalToken)token).getDecimalValue());
            case Token.Kind.INTEGER:
                return m_tokenFactory.createDecimal((IntegerToken)token);
            case Token.Kind.DOUBLE:
                return fromDouble(((DoubleToken)token).getDoubleValue());
            case Token.Kind.FLOAT:
                // The float is widened to double, and fromDouble then reads it back through
                // Double.toString.
                return fromDouble(((FloatToken)token).getFloatValue());
            case Token.Kind.BOOLEAN:
                return m_tokenFactory.createDecimal(((BooleanToken)token).getBooleanValue() ?
                                                    BigDecimal.ONE : BigDecimal.ZERO);
            default:
                // This covers strings, untyped atomic values and other kinds. The serialized text
                // is validated as a decimal literal and mapped to a token with the xs:decimal
                // profile; for example, "1.50" becomes the decimal 1.50.
                return XMLValidatorUtil.mapDecimal(
                    XMLBeansUtil.validateDecimal(((AtomicToken)token).serialize()),
                    XQueryType.DECIMAL.profile(), m_tokenFactory);
            }
        }

        private Token fromDouble(double d) throws XQueryException {
            // The string form of the value is passed as the bad lexical value.
            if (Double.isNaN(d) || Double.isInfinite(d))
                throw XQueryDynamicException.BAD_LEX_VAL.create(String.valueOf(d));
            // the shortest decimal that reads back as the same double, e.g. 0.1 and not
            // 0.1000000000000000055511151231257827
            return m_tokenFactory.createDecimal(new BigDecimal(Double.toString(d)));
        }
    }

    /**
     * xs:duration and xs:dayTimeDuration: a duration token keeps what the target holds (the
     * day-time part for xs:dayTimeDuration), the other kinds are parsed from their lexical form.
     */
    private static final class DurationCast extends AbstractCast {
        DurationCast(SimpleXMLValidator validator, TokenFactory tf, boolean full) {
            super(validator, tf);
            m_full = full;
        }

        public Token cast(Token token) throws XQueryException {
            if (XQRL.DEBUG_RUNTIME && !Token.Kind.isSimple(token))
                throw new IllegalArgumentException();

            // A non-duration token is serialized and validated against the target's lexical rules.
            // For example, "PT1H" passes for both targets, while "P1Y" passes only for
            // xs:duration.
            if (token.getKind() != Token.Kind.DURATION) {
                token = m_validator.validate(((AtomicToken)token).serialize(),
                                             m_full ? XMLSchemaType.DURATION :
                                             XMLSchemaType.DAYTIMEDURATION, m_tokenFactory);
            }
            Duration d = ((DurationToken)token).getDurationValue();
            // xs:duration keeps every component of the value.
            if (m_full)
                return m_tokenFactory.createDuration(d);
            // The year and month components are dropped; for example, P1Y2DT3H gives P2DT3H.
            DayTimeDuration dt = d.getDayTime();
            return m_tokenFactory.createDayTimeDuration(dt);
        }

        /**
         * This is true when the target is xs:duration and false for xs:dayTimeDuration.
         */
        private final boolean m_full;
    }

    /**
     * xs:gDay: date and dateTime keep the day and timezone, the other kinds are parsed from their
     * lexical form.
     */
    private static final class DayCast extends AbstractCast {
        DayCast(SimpleXMLValidator validator, TokenFactory tf) {
            super(validator, tf);
        }

        public Token cast(Token token) throws XQueryException {
            switch (token.getKind()) {
            case Token.Kind.DATE: {
                Date d = ((DateToken)token).getDateValue();
                // The day of the month and the timezone carry over, while the year and month are
                // dropped.
                return m_tokenFactory.createDay(new GDay(d.getDay(), d.getTimezone()));
            }
            case Token.Kind.DATETIME: {
                DateTime dt = ((DateTimeToken)token).getDateTimeValue();
                return m_tokenFactory.createDay(new GDay(dt.getDay(), dt.getTimezone()));
            }
            default:
                // Any other kind, including a gDay token itself, is serialized and validated as a
                // gDay literal such as "---05".
                return m_validator.validate(((AtomicToken)token).serialize(), XMLSchemaType.GDAY, m_tokenFactory);
            }
        }
    }

    /**
     * xs:hexBinary: a base64Binary value keeps its bytes, the other kinds are parsed from their
     * lexical form.
     */
    private static final class HexBinaryCast extends AbstractCast {
        HexBinaryCast(SimpleXMLValidator validator, TokenFactory tf) {
            super(validator, tf);
        }

        public Token cast(Token token) throws XQueryException {
            // The same bytes are wrapped as hexBinary; only the way they are written changes.
            if (token.getKind() == Token.Kind.BASE64BINARY)
                return m_tokenFactory.createHexBinary(((Base64Token)token).getBase64Value());
            // Every other kind, including hexBinary, goes through its serialized text validated as
            // a hexBinary literal.
            return m_validator.validate(((AtomicToken)token).serialize(), XMLSchemaType.HEXBINARY, m_tokenFactory);
        }
    }
}
