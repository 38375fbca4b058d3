/*
 * Function iterator that resolves a relative URI string. It reads the first argument, validates
 * it, and returns it unchanged when it is absolute. Otherwise it resolves it against the second
 * argument, or against the static context's base URI when there is only one argument. The resolved
 * URI comes back as a URI token. The ForCollection and ForDoc subclasses differ only in the error
 * reported for a bad argument. An empty first argument yields null.
 */
package oracle.xml.xquery.runtime.uri;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.URIToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class ResolveURI extends FunctionIterator 
{
	public static class ForCollection extends ResolveURI 
	{
		public ForCollection(final Context staticCtx, final Context dynamicCtx, final TokenIterator[] args) {
			super(staticCtx, dynamicCtx, args);
			m_badUri = XQueryDynamicException.FN_COLLECTION_BAD_ARG; // See FN spec of fn:collection() 
		}		
	}
	
	public static class ForDoc extends ResolveURI 
	{
		public ForDoc(final Context staticCtx, final Context dynamicCtx, final TokenIterator[] args) {
			super(staticCtx, dynamicCtx, args);
			m_badUri = XQueryDynamicException.FN_DOC_BAD_ARG; // See FN spec of fn:doc() 
		}		
	}
	
	/**
	 * Error used for invalid arguments. The base constructor sets it first, and subclass
	 * constructors overwrite it after super returns.
	 */
	XQueryException m_badUri;
	
	public ResolveURI(final Context staticCtx, final Context dynamicCtx, final TokenIterator[] args) {
		super(staticCtx, dynamicCtx, args);
		m_badUri = XQueryDynamicException.FN_RESOLVE_URI_BAD_ARG;
	}
	
	@Override
	protected final void init() throws XQueryException 
	{
		super.init();
		if (XQRL.DEBUG_RUNTIME) {
			// The one-or-two-argument rule is checked only when runtime debugging is on.
			assertArity(1,2);
		}
	}

	@Override
	protected final Token execute() throws XQueryException 
	{
		// Only the first item of the argument is read.
		StringToken relativeUriToken = (StringToken) m_subIters[0].next();
		if (relativeUriToken == null) {
			return null;
		}
		
		URIToken uriToken = null;
		try {
			uriToken = m_tokenFactory.createURI(AnyURI.validate(relativeUriToken.getStringValue()));
		}
		catch (XQueryException ex) {
			reportUserError(m_badUri, relativeUriToken.getStringValue());
		}
		
		// Absoluteness is judged from the split parts, i.e. whether a scheme was found.
		final AnyURI _uri = new AnyURI(uriToken);
		if (_uri.isAbsolute()) {
			return uriToken; // no need to resolve absolute uri 
		}
		
		// uri is not absolute -> needs resolving
		AnyURI _base = null;
		
		if (m_subIters.length == 2) {
			// With two arguments the base comes from the second argument's string value, and parse
			// failures are reported with m_badUri and that value.
			String baseUriValue = ((StringToken) m_subIters[1].next()).getStringValue();
			try {
				_base = new AnyURI(baseUriValue);
			}
			catch (XQueryException ex) {
				reportUserError(m_badUri, baseUriValue);
			}
		}
		else {
			// With one argument the base is the static context's base URI, and its absence is
			// reported as BASE_URI_UNDEF.
			_base = m_staticContext.getBaseURI();
			if (_base == null) {
				reportUserError(XQueryDynamicException.BASE_URI_UNDEF);
			}
		}
		
		try {
			// resolveAgainstBaseURI requires an absolute, hierarchical base. Its failures,
			// including ".." past the root, are reported with the relative string, and an
			// IllegalArgumentException is reported with the base's string.
			final AnyURI resolved = _uri.resolveAgainstBaseURI(_base);
			return resolved.createURIToken();
		}
		catch (XQueryException ex) {
			reportUserError(m_badUri, relativeUriToken.getStringValue());
		}
		catch (IllegalArgumentException ex) {
			reportUserError(m_badUri, _base.serialize());
		}
		
		// Reached only when reportUserError returns instead of throwing.
		return null;
	}

}
