package oracle.xml.xquery.xqjimpl;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQException;

import oracle.xml.xquery.OXQOptions;

/**
 * Immutable view of an {@link OXQOptions} delegate.
 */
public final class OXQCImmutableOptions implements OXQOptions
{
    /**
     * Held, not copied, so options later declared on the delegate become visible through this
     * view.
     */
    private final OXQOptions m_delegate;

    /**
     * Creates a new immutable wrapper delegating to a given {@link OXQOptions}.
     * @param options A non-null {@link OXQOptions} delegate.
     */
    public OXQCImmutableOptions(final OXQOptions options)
    {
        // Only checked when assertions are on; otherwise a null delegate fails on the first read.
        assert options != null;
        m_delegate = options;
    }

    @Override
    public void declareOption(final QName name, final String value) throws XQException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getOptionValue(final QName name)
    {
        return m_delegate.getOptionValue(name);
    }

    @Override
    public QName[] getOptionNames()
    {
        return m_delegate.getOptionNames();
    }
}
