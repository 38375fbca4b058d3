package oracle.xml.xquery.runtime.typing;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * A PromoteSequence iterator casts each item of the wrapped sequence to the target type, iff the item's type is
 * promotable to it. Other items are passed through unchanged.
 */
public class PromoteSequence extends GenericIterator {
    private final TokenIterator m_sequence;
    private final XQueryType m_targetType;
    private Cast m_cast;
    private boolean m_done;

    /**
     * Creates an iterator, which promotes all tokens in the sequence to m_targetType.
     *
     * @param context Runtime context. <br>
     * @param staticContext Static context. <br>
     * @param sequence Wrapped token iterator.<br>
     * @param targetType The targetType to promote to.
     */

    public PromoteSequence(Context context, Context staticContext, TokenIterator sequence, XQueryType targetType) {
        super(context, staticContext);
        m_sequence= sequence;
        m_targetType= targetType;
    }

    /**
     * The cast can only be built once the token factory is known. If the target type is not a
     * promotion target, m_cast stays null and every item passes through unchanged.
     */
    public void setTokenFactory(TokenFactory tokenFactory) {
        super.setTokenFactory(tokenFactory);
        if (CompilerTools.isPromotionTargetType(m_targetType)) {
            m_cast= GenericCast.getCastFor(m_context, m_staticContext, m_tokenFactory, m_targetType);
        }
    }

    public TokenIterator clone(CloningContext ctx) throws CloneNotSupportedException {
        TokenIterator s= ctx.getCloneFor(m_sequence);
        PromoteSequence it= new PromoteSequence(ctx.getContext(), m_staticContext, s, m_targetType);
        // Setting the token factory again on the clone also rebuilds its cast, because the
        // constructor alone leaves m_cast null.
        it.setTokenFactory(ctx.getCloneFor(m_tokenFactory));
        it.setFrom(this);
        return it;
    }

    public void draw(Grapher grapher) {
        super.draw(grapher);
        grapher.attribute(getName(), "type", m_targetType.toString());
        grapher.edge(getName(), m_sequence.getName(), "sequence", "");
        ((Drawable) m_sequence).draw(grapher);
    }

    public void open() throws XQueryException {
        super.open();
        m_done= false;
        m_sequence.open();
    }

    public void close() throws XQueryException {
        m_sequence.close();
        m_done= true;
        super.close();
    }

    protected final Token fetchNext() throws XQueryException {
        // Once the end has been seen or the iterator closed, the wrapped sequence is not pulled
        // again.
        if (m_done)
            return null;
        Token token= m_sequence.next();
        if (token == null) {
            m_done= true;
            return null;
        }

        if (m_cast != null) {
            XQueryType t= m_staticContext.getTokenTypeMapper().getXQueryType(token);
            // Reports an error if the token's type cannot be mapped. If reporting returns instead
            // of throwing, a null type is passed to isPromotable below.
            if (t == null) {
                // report the unknown token type
                reportUserError(XQueryTypeException.BAD_TYPE, token.getTypeQName().canonicalString());
            }
            // Only items whose type is promotable to the target are cast. All other items are
            // returned unchanged.
            if (CompilerTools.isPromotable(t, m_targetType, false))
                return m_cast.cast(token);
        }
        return token;
    }

}
