package oracle.xml.xquery.runtime.collation;

import java.text.Collator;
import java.util.Locale;

import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.runtime.uri.AnyURI;
import oracle.xml.xquery.xdbc.Context;

/**
 * Finds the collator for a collation URI. Two collations are known: the codepoint collation, and
 * the UCA collation family (http://www.w3.org/2013/collation/UCA) with the parameters "lang" (a
 * language tag, default the root locale) and "strength" (primary, secondary, tertiary or
 * identical, or 1 to 3; default tertiary), which the JDK's locale collators provide; other
 * parameters are ignored. Any other URI is an unsupported collation (FOCH0002). Collators are
 * cached in the context under their resolved URI.
 */
public final class XQueryCollatorFactory {

    public static final String UCA_URI = "http://www.w3.org/2013/collation/UCA";

    private XQueryCollatorFactory() {
    }

    /**
     * The collator for uri, which is resolved against the static base URI when it is relative.
     */
    public static XQueryCollator getCollatorRelative(String uri, Context staticCtx, Context ctx,
                                                     XQuerySourceLocation loc)
        throws XQueryException {
        String resolved = uri;
        // A relative URI is resolved only when the static context has a base URI; otherwise it is
        // used as written.
        if (!AnyURI.isAbsolute(uri) && staticCtx != null && staticCtx.getBaseURI() != null)
            resolved = new AnyURI(uri).resolveAgainstBaseURI(staticCtx.getBaseURI()).toString();

        // The runtime context is preferred for caching; with neither context nothing is cached.
        Context cache = (ctx != null) ? ctx : staticCtx;
        XQueryCollator collator = (cache != null) ? cache.getCachedCollator(resolved) : null;
        if (collator == null) {
            collator = create(resolved);
            if (collator == null)
                throw XQueryDynamicException.COLLATION_UNSUP.create(loc, uri);
            if (cache != null)
                cache.cacheCollator(resolved, collator);
        }
        return collator;
    }

    /** The collator of the static context's default collation. */
    public static XQueryCollator getDefaultCollator(Context staticCtx, Context ctx,
                                                    XQuerySourceLocation loc)
        throws XQueryException {
        Context c = (staticCtx != null) ? staticCtx : ctx;
        // With no context at all the codepoint collation is used.
        String uri = (c != null) ? c.getDefaultCollation() : CodepointCollator.URI;
        return getCollatorRelative(uri, staticCtx, ctx, loc);
    }

    // null when the URI names no known collation
    private static XQueryCollator create(String uri) {
        if (CodepointCollator.URI.equals(uri))
            return CodepointCollator.INSTANCE;

        // The query is everything after the first '?'; for example "...UCA?lang=de;strength=1"
        // gives the query "lang=de;strength=1".
        String base = uri, query = "";
        int q = uri.indexOf('?');
        if (q >= 0) {
            base = uri.substring(0, q);
            query = uri.substring(q + 1);
        }
        if (!UCA_URI.equals(base))
            return null;

        Locale locale = Locale.ROOT;
        int strength = Collator.TERTIARY;
        // An empty query splits into one empty string, which has no '=' and is skipped; a repeated
        // parameter overrides the earlier one.
        for (String param : query.split("[;&]")) {
            int eq = param.indexOf('=');
            if (eq < 0)
                continue;
            String name = param.substring(0, eq), value = param.substring(eq + 1);
            if (name.equals("lang"))
                locale = Locale.forLanguageTag(value);
            else if (name.equals("strength")) {
                // "3", "tertiary" and any unknown value all give TERTIARY; identical has no
                // numeric form here.
                if (value.equals("primary") || value.equals("1"))
                    strength = Collator.PRIMARY;
                else if (value.equals("secondary") || value.equals("2"))
                    strength = Collator.SECONDARY;
                else if (value.equals("identical"))
                    strength = Collator.IDENTICAL;
                else
                    strength = Collator.TERTIARY;
            }
        }
        Collator collator = Collator.getInstance(locale);
        collator.setStrength(strength);
        // The collator keeps the full URI, parameters included.
        return new LocaleCollator(uri, collator);
    }

    /** A collation answered by a JDK collator; copies get their own collator. */
    private static final class LocaleCollator extends XQueryCollator {
        LocaleCollator(String uri, Collator collator) {
            super(uri);
            m_collator = collator;
        }

        public int compare(String s1, String s2) {
            return m_collator.compare(s1, s2);
        }

        public Object key(String s) {
            // Strings that compare equal under the collator get equal collation keys, which is
            // what key must provide.
            return m_collator.getCollationKey(s);
        }

        public XQueryCollator copy() {
            // Each copy gets its own cloned Collator, so two users never share one JDK collator
            // instance.
            return new LocaleCollator(getURI(), (Collator)m_collator.clone());
        }

        private final Collator m_collator;
    }
}
