package oracle.xml.xquery.runtime.sequences;

import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.BeginDocumentToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.URIToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Matches the document-uri of all document nodes found on the first
 * level of a sequence of items against another URI.
 * The items are passed through unchanged; a document node whose URI
 * is set and differs from the target URI is reported as an error.
 */
public final class DocURIMatching extends GenericIterator {
	private final TokenIterator m_sequence;
	private final URIToken      m_targetURI;

	/**
	 * Constructs the matching iterator.
	 * @param aTargetURI the URI the document nodes must have.
	 * @param aSequence the input sequence iterator.
	 */
	public DocURIMatching(
			Context ctx, Context aCtx,
			URIToken   aTargetURI,
			TokenIterator aSequence)
	{
		super(ctx, aCtx);
		m_sequence = aSequence;
		m_targetURI = aTargetURI;
	}

	/**
	 * Makes a clone.
	 */
	public TokenIterator clone(CloningContext cc)
		throws CloneNotSupportedException
	{
		final TokenIterator clone = cc.getCloneFor(this.m_sequence);
		final DocURIMatching out =
			new DocURIMatching    (cc.getContext(), m_staticContext, this.m_targetURI, clone);
		out.setTokenFactory(cc.getCloneFor(this.m_tokenFactory));
		out.setFrom(this);
		return out;
	}

	/**
	 * Opens the iterator.
	 */
	public void open()
		throws XQueryException
	{
		super.open();
		m_sequence.open();
	}

	/**
	 * Closes the iterator.
	 */
	public void close()
		throws XQueryException
	{
		m_sequence.close();
		super.close();
	}

	/**
	 * Returns the next input item.
	 * @return the next item or null if the input is at end.
	 */
	protected Token fetchNext()
		throws XQueryException
	{
		// Every input token is returned as it is; the URI check runs only as a side effect, so a
		// mismatch stops the stream before the offending token is handed on.
		Token tok=m_sequence.next();
		if(tok!=null)
			execute(tok);
		return tok;
	}

	private void execute(Token tok)
		throws XQueryException
	{
		switch(tok.getKind())
		{
			// full node token
			case Token.Kind.FULL_NODE:
				FullNodeToken fullTok=(FullNodeToken)tok;
				// begin of a document
				if(fullTok.getBeginKind()==Token.Kind.BEGIN_DOCUMENT)
				{
					// A full node holds a whole document in one token, so its first sub-token, the
					// begin-document token, is pulled out to reach the document URI.
					TokenIterator subToks=fullTok.getSource(false);
					subToks.open();
					// Only the first sub-token is inspected; the rest of the document is never
					// read, so nested documents deeper down are not checked.
					execute(subToks.next());
					subToks.close();
				};
				break;
			// begin of a document
			case Token.Kind.BEGIN_DOCUMENT:
				matchDocumentURI(((BeginDocumentToken)tok).getDocumentURI());
				break;
		}
	}

	private void matchDocumentURI(URIToken uriToken)
		throws XQueryException
	{
		boolean success;
		// A document without a URI passes; only a URI that is set and differs from the target
		// fails.
		if(uriToken==null||m_targetURI.equals(uriToken))
			success=true;
		else
			success=false;
		if(!success)
			reportUserError(XQueryDynamicException.CONTEXT_BAD_DOCUMENT_URI, uriToken.getURIValue());
	}
}
