package oracle.xml.xquery.runtime.navigation;

import oracle.xml.xquery.compiler.NodeTest;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Navigates to attributes of  an element or a sequence of elements
 * e.g. can be used for $test/@*  query
 *  The iterator requires TF for Attribute Identifiers
 */
public class AttributesMap extends FirstOrderIterator implements NodeTestInterface
{
     /**
     * Reference to the inner AttributesSingle iterator
     * one instance of the single iterator is reused for all elements
     */
    AttributesSingle m_attrs;
    /**
     * Reference to a glue iterator used to represent the current element item
     */
    ItemIterator m_itemIter;

    /**
     * No node test means every attribute of each element is returned.
     */
    public AttributesMap(Context sCntx, Context cntx, TokenIterator[] subIters)
    {
        this(sCntx,cntx,subIters,(NodeTest)null);
    }

    public AttributesMap(Context sCntx, Context cntx, TokenIterator[] subIters, NodeTest test)
    {
        this(sCntx, cntx, subIters, new AttributesSingle(sCntx, cntx, null, test));
    }

    /**
     * The inner single-element iterator is built with no sub-iterators; it reserves a producer
     * slot that fetchNext fills with the glue iterator.
     */
    private AttributesMap(Context sCntx, Context cntx, TokenIterator[] subIters, AttributesSingle attrs)
    {
        super(sCntx, cntx, subIters);
        m_attrs = attrs;
        m_itemIter = new ItemIterator();
    }

    /**
     * The inner iterator creates attribute tokens too, so it must share the same token factory.
     */
    public void setTokenFactory(TokenFactory tkf)
    {
        super.setTokenFactory(tkf);
        m_attrs.setTokenFactory(tkf);
    }

    /**
     * Clone an inner AttributeSingle iterator so that the outer iterator
     *  can be cloned
     */
    public TokenIterator clone(CloningContext cc)
                throws CloneNotSupportedException
    {
        // The inner iterator is cloned as well, because one instance is reused for every element
        // and cannot be shared between clones.
        AttributesMap it =
            new AttributesMap(cc.getContext(),
                                  m_staticContext,
                                  cc.getCloneFor(m_subIters),
                                  (AttributesSingle)m_attrs.clone(cc));
        it.setTokenFactory(cc.getCloneFor(m_tokenFactory));
        it.setFrom(this);
        return it;
    }

    public void setNodeTest(NodeTest test)
    {
        m_attrs.setNodeTest(test);
    }

    /*--------------------------------------------------------------------------
     * State machine.
     *--------------------------------------------------------------------------
     */

    /**
     * State: iterator is done or closed.
     */
    static final byte ST_DONE = 0;

    /**
     * State: iterator is opened, the attribute iterator needs
     * to be initialized on the first element in the sequence
     */
    static final byte ST_FIRST = 1;

    /**
     * State: delivering tokens from the inner iterator .
     */
    static final byte ST_IN_NODE = 2;

    byte m_state;

    /*--------------------------------------------------------------------------
     * Iterator implementation
     *--------------------------------------------------------------------------
     */

    protected void init() throws XQueryException
    {
        if (XQRL.DEBUG_RUNTIME) assertArity(1, 1);

        m_state = ST_FIRST;
    }

    /**
     * Free the iterator state.
     */
    protected void deinit() throws XQueryException
    {
        // The inner iterator is open only in ST_IN_NODE; in other states it is either not yet
        // opened or already closed.
        if (m_state == ST_IN_NODE)
        {
            m_attrs.close();
        }
        m_state = ST_DONE;
    }

    /**
     * Binds each input item in turn to the glue iterator, reopens the inner iterator on it, and
     * streams that item's attributes. Items with no attributes are skipped until the input runs
     * out.
     */
    protected Token fetchNext() throws XQueryException
    {
        while (true) {
            switch (m_state) {
                case ST_IN_NODE:
                    break;

                case ST_FIRST:
                    if (m_subIters[0].hasNext())
                    {
                        // The glue iterator exposes only the current item, so the inner iterator
                        // cannot read on into the next element.
                        m_itemIter.bind(m_subIters[0]);
                        m_attrs.setProducer(m_itemIter);
                        m_attrs.open();
                        m_state = ST_IN_NODE;
                        if (m_attrs.hasNext())
                            return m_attrs.next();
                        else
                            break;
                    }
                    else
                    {
                        m_state = ST_DONE;
                        return null;
                    }

                case ST_DONE:
                    return null;

                default:
                    throw new IllegalStateException();
            }

            // Reached from ST_IN_NODE, or from ST_FIRST when the first item had no attributes.
            while (true)
            {
                while (!m_attrs.hasNext())
                {
                    // The rest of the current item is consumed before the input advances, so the
                    // next hasNext starts at a fresh item.
                    m_itemIter.exhaust();
                    m_attrs.close();
                    if (m_subIters[0].hasNext())
                    {
                        m_itemIter.bind(m_subIters[0]);
                        m_attrs.setProducer(m_itemIter);
                        m_attrs.open();
                    }
                    else
                    {
                        m_state = ST_DONE;
                        return null;
                    }
                }
                return m_attrs.next();
            }
        }
    }

    public void draw(Grapher g)
    {
        super.draw(g);
        if (m_attrs.getNodeTest() != null)
        {
            g.attribute(getName(), "nodeTest", m_attrs.getNodeTest().toString());
        }
    }
}
