/*
 * Reads the infoset and DOM options for one conversion from a Context once, at construction;
 * infoset options may be scoped to a context item. It also stores an explicit document URI. After
 * construction only useFullNodeTokens can be changed.
 */
package oracle.xml.xquery.adapter.dom;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.xdbc.Context;

/**
 * Encapsulates the configuration of the DOM conversion services, initialized from the given context.
 */
public class DomConversionConfig
{
    private boolean preserveNamespaces;
    private boolean preserveSignificantWhitespace;
    private boolean preserveInsignificantWhitespace;
    private boolean preserveComments;
    private boolean useFullNodeTokens;
    private boolean passThrough;
    private boolean enableUpdates;
    private String documentURI;

    public DomConversionConfig(Context ctx) throws XQueryException
    {
        // Passes null for both the context item and the document URI, so getDocumentURI returns
        // null for configs built this way.
        this(ctx, null, null);
    }

    public DomConversionConfig(Context ctx, OXQEntity contextItem, String documentURI) throws XQueryException
    {
        preserveNamespaces=ctx.getInfosetNamespaces(contextItem);
        preserveSignificantWhitespace=ctx.getInfosetSignificantWhitespace(contextItem);
        preserveInsignificantWhitespace=ctx.getInfosetInsignificantWhitespace(contextItem);
        // Keeping insignificant whitespace while dropping significant whitespace is rejected. For
        // example, significant=false with insignificant=true throws BAD_WHITESPACE_CONFIGURATION
        // before comments and the DOM options are read.
        if (!preserveSignificantWhitespace && preserveInsignificantWhitespace) {
            throw XQuerySystemException.BAD_WHITESPACE_CONFIGURATION.create();
        }
        preserveComments=ctx.getInfosetComments(contextItem);
        // Unlike the infoset options above, these three settings are read from the Context without
        // the context item.
        useFullNodeTokens=ctx.getDomUseFNT();
        passThrough=ctx.getDomPassthrough();
        enableUpdates=ctx.getEnableNonXDMUpdates();
        // Stored as given; DomBeginDocumentToken uses it ahead of the Document node's own URI.
        this.documentURI=documentURI;
    }

    public final boolean preserveNamespaces() {
        return preserveNamespaces;
    }

    public final boolean useFullNodeTokens() {
        return useFullNodeTokens;
    }

    public final boolean passThrough() {
        return passThrough;
    }

    public final boolean preserveSignificantWhitespace() {
        return preserveSignificantWhitespace;
    }

    public final boolean preserveInsignificantWhitespace() {
        return preserveInsignificantWhitespace;
    }
    
    public final boolean preserveComments() {
        return preserveComments;
    }

    /**
     * This is the only setter, so it is the only option that can differ from what the Context
     * supplied.
     */
    public final void setUseFullNodeTokens(boolean useFullNodeTokens) {
        this.useFullNodeTokens = useFullNodeTokens;
    }

    public final boolean enableUpdates() {
        return enableUpdates;
    }

    public final String getDocumentURI() {
        return documentURI;
    }
}
