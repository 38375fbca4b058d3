/*
 * Holds a URI reference split by a regular expression into scheme, authority, path, query and
 * fragment, and resolves relative references against a base URI. Instances are built from a string
 * (validated first), a URI token or a java.net.URI. The split parts array is the state that the
 * absoluteness, hierarchy and resolution checks and the getters read. Resolution copies the parts
 * array, rewrites the copy, and wraps it in a new instance whose string is joined lazily on the
 * first serialize call. Static helpers percent-encode characters that java.net.URI rejects and
 * test strings against java.net.URI and URL.
 */
package oracle.xml.xquery.runtime.uri;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.xml.xquery.adapter.beabinxml.util.UnsyncStack;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryStaticException;
import oracle.xml.xquery.schema.xmlbeans.XMLBeansUtil;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.URIToken;
import oracle.xml.xquery.util.CollectionTools;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;

public final class AnyURI
{
	private static final Pattern PATTERN = Pattern.compile(
		"^(([^:/?#]+):)?(//([^/?#]*))?([^?#]*)(\\?([^#]*))?(#(.*))?"			//$NON-NLS-1$
	);
	
	/**
	 * Capture-group numbers of the inner groups; the outer groups 1, 3, 6 and 8 include the
	 * delimiters ':', '//', '?' and '#' and are not used.
	 */
	private static final int GRP_RE_SCHEME = 2;
	private static final int GRP_RE_AUTHORITY = 4;
	private static final int GRP_RE_PATH = 5;
	private static final int GRP_RE_QUERY = 7;
	private static final int GRP_RE_FRAGMENT = 9;
	
	/**
	 * Slots in m_parts. resolve fills the first two slots from the base by index, so scheme and
	 * authority must stay at 0 and 1.
	 */
	private static final int IDX_URI_SCHEME = 0;
	private static final int IDX_URI_AUTHORITY = 1;
	private static final int IDX_URI_PATH = 2;
	private static final int IDX_URI_QUERY = 3;
	private static final int IDX_URI_FRAGMENT = 4;
	
	private static final String PARENT_PATH = ".."; 					//$NON-NLS-1$
	private static final String CURRENT_PATH = "."; 					//$NON-NLS-1$
	public static final char PATH_SEPARATOR_CHAR = '/'; 				//$NON-NLS-1$
	public static final String PATH_SEPARATOR = String.valueOf(PATH_SEPARATOR_CHAR);
	private static final String AUTHORITY_PREFIX = PATH_SEPARATOR + PATH_SEPARATOR;
	private static final char QUERY_PREFIX = '?';						
	private static final char FRAGMENT_PREFIX = '#';					
	
	/**
	 * Five components; null means the component is absent. The path is non-null when the parts
	 * come from split, which resolve and join rely on.
	 */
	private final String[] m_parts;
	/**
	 * Null for instances built from parts; serialize fills it on first use.
	 */
	private String m_canonicalValue;
	/**
	 * Cached token for createURIToken; set at construction only when built from a URIToken.
	 */
	private URIToken m_canonicalValueToken;
	
	public AnyURI(final URIToken uri) throws XQueryException {
		// The token's value is used as it is, without calling validate.
		m_canonicalValue = uri.getURIValue();
		m_canonicalValueToken = (URIToken)uri.materialize();
		m_parts = split(m_canonicalValue);
	}
	
	public AnyURI(final URI uri) throws XQueryException {
		m_canonicalValue = uri.toString();
		m_parts = split(m_canonicalValue);
	}
	
	// @throws XQueryStaticException.BAD_URI
	public AnyURI(final String uri) throws XQueryException {
		// The canonical string is the validator's output, while the parts are split from the
		// original text passed in.
		m_canonicalValue = validate(uri);
		m_parts = split(uri);
	}
	
	/**
	 * Used for resolved and fragment-stripped URIs. It does no validation, and string and token
	 * are computed on demand.
	 */
	private AnyURI(final String[] parts) {
		m_parts = parts;
	}
	
	public static String validate(final String uri) throws XQueryException {
		try {
			// Every XQueryException from validation is rethrown as BAD_URI carrying the input
			// string.
			return XMLBeansUtil.validateAnyURI(uri);
		} 
		catch (XQueryException ex) {
			throw XQueryStaticException.BAD_URI.create(uri);
		}
	}
	
	public boolean isAbsolute() {
		// True whenever the pattern found any non-empty run before a ':' in the first segment.
		return m_parts[IDX_URI_SCHEME] != null;
	}

	public static boolean isAbsolute(final String uri) {
		// A colon marks a scheme only in the first segment, so "a/b:c" is relative.
		return uri != null && uri.matches("(?s)[A-Za-z][A-Za-z0-9+.-]*:.*");
	}

	public boolean isHierarchical() {
		final String authority = m_parts[IDX_URI_AUTHORITY];
		final String path = m_parts[IDX_URI_PATH];
		return (authority != null && authority.length() > 0)
			|| (path != null && path.length() > 0 && path.charAt(0) == PATH_SEPARATOR_CHAR);
	}
	
	
	public void checkIfValidBaseURI() throws XQueryException {
		if (!isAbsolute()) {
			throw XQueryStaticException.BAD_URI.create("base-uri is not absolute: '" + serialize() + "'"); 	//$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	/**
	 * Takes the base from the given context. Unlike the AnyURI overload, it does not call
	 * checkIfValidBaseURI, so only the hierarchy check in resolveAgainstBaseURIImpl applies to the
	 * base.
	 */
	public AnyURI resolveAgainstBaseURI(final Context ctx) throws XQueryException {
		if (isAbsolute()) {
			return this;
		}
		final AnyURI baseUri = ctx.getBaseURI();
		if (baseUri == null) {
			throw XQueryStaticException.STATIC_CTX_VAL_UNDEF.create("'base-uri'"); //$NON-NLS-1$
		}
		return resolveAgainstBaseURIImpl(baseUri);
	}

	public AnyURI resolveAgainstBaseURI(final AnyURI baseUri) throws XQueryException {
		if (isAbsolute()) {
			return this;
		}
		if (baseUri == null) {
			throw XQueryStaticException.BAD_URI.create("no 'base-uri'"); //$NON-NLS-1$
		}
		baseUri.checkIfValidBaseURI();
		return resolveAgainstBaseURIImpl(baseUri);
	}

	
	/**
	 * Works on a clone of this URI's parts, so neither this instance nor the base changes. A
	 * MalformedURLException from too many ".." segments ends in BAD_URI naming this reference.
	 */
	private AnyURI resolveAgainstBaseURIImpl(final AnyURI baseUri) throws XQueryException {
		if (!baseUri.isHierarchical()) {
			throw XQueryStaticException.BAD_URI.create("base-uri is not hierarchical: '" + baseUri.serialize() + "'"); 	//$NON-NLS-1$ //$NON-NLS-2$
		}
		try {
			final String[] base = baseUri.m_parts;
			final String[] resolved = m_parts.clone();
			
			resolve(base, resolved); // this modifies the content of resolved. 
			
			return new AnyURI(resolved);
		} 
		catch (MalformedURLException e) {}
		
		throw XQueryStaticException.BAD_URI.create(this.serialize());
	}

	
	
	/**
	 * Rewrites resolved in place. An empty path with no authority takes the base path (and query).
	 * A relative path with no authority is merged with the base directory. An authority or an
	 * absolute path keeps the path as given. Finally, a missing scheme or authority is copied from
	 * the base.
	 */
	private static void resolve(final String[] base, final String[] resolved) throws MalformedURLException {
		// An empty relative path without an authority takes the base path, and the base query
		// when it has none of its own. The fragment of the relative URI is kept as it is.
		if (resolved[IDX_URI_PATH].isEmpty() && resolved[IDX_URI_AUTHORITY] == null) {
			resolved[IDX_URI_PATH] = base[IDX_URI_PATH];
			if (resolved[IDX_URI_QUERY] == null)
				resolved[IDX_URI_QUERY] = base[IDX_URI_QUERY];
		}
		else if (resolved[IDX_URI_AUTHORITY] == null && !resolved[IDX_URI_PATH].startsWith(PATH_SEPARATOR)) {
			// no authority and URI does not start with / -> URL is relative
			// A base with an authority and an empty path merges as "/" followed by the relative path.
			final String basePath = base[IDX_URI_AUTHORITY] != null && base[IDX_URI_PATH].isEmpty()
				? PATH_SEPARATOR : base[IDX_URI_PATH];
			// With no '/' in the base path, lastsl is -1 and substring(0, 0) is empty, so the
			// relative path is used alone. A base path "/a/b" with "c" gives "/a/c".
			final int lastsl = basePath.lastIndexOf(PATH_SEPARATOR_CHAR);
			String resolvedPath = basePath.substring(0, lastsl + 1).concat(resolved[IDX_URI_PATH]);
			// Any '.' sends the path through the stack, but a name such as "f.txt" comes out
			// unchanged: "/a/f.txt" splits into "", "a", "f.txt" and is rebuilt as "/a/f.txt".
			if (resolvedPath.indexOf('.') < 0) {
				// no "." or ".." in path
				resolved[IDX_URI_PATH] = resolvedPath;
			}
			else {
				// handle "." and ".." with a working stack; a final "." or ".." names a directory,
				// and split keeps trailing empty elements, so a trailing '/' is kept
				if (resolvedPath.endsWith("/.") || resolvedPath.endsWith("/..")) //$NON-NLS-1$ //$NON-NLS-2$
					resolvedPath = resolvedPath.concat(PATH_SEPARATOR);
				// Limit -1 keeps trailing empty strings. "/a/b/.." becomes "/a/b/../", which
				// splits into "", "a", "b", "..", "". That pushes a and b, pops b and pushes "",
				// so the result is "/a/".
				final String[] elems = resolvedPath.split(PATH_SEPARATOR, -1);
				final UnsyncStack<String> queue = new UnsyncStack<String>();
				
				for (int i = 0; i < elems.length; i++) {
					final String el = elems[i];
					if (i == 0 && "".equals(el)) {
						continue; // skip '/' of root
					}
					else if (el.equals(CURRENT_PATH)) {
						continue; // skip '.'
					}
					else if (el.equals(PARENT_PATH)) {
						if (queue.empty()) {
							// A ".." with nothing left to remove, as in "/../x", cannot be
							// resolved. The exception is turned into BAD_URI by
							// resolveAgainstBaseURIImpl.
							throw new MalformedURLException();
						}
						queue.pop();
					}
					else {
						queue.push(el);
						continue;
					}
				}

				final StringBuilder sb = new StringBuilder();
				for (int i = 0, size = queue.size(); i < size; i++) {
					// The stack is read from bottom to top, e.g. "/a/b/../c" gives "/a/c". A
					// trailing '/' is kept as a last empty element.
					sb.append(PATH_SEPARATOR_CHAR).append(queue.get(i));
				}
				resolvedPath = sb.toString();	
				resolved[IDX_URI_PATH] = resolvedPath;
			}
		} 
		
		// Fill in missing scheme and authority from the base url
		for (int i = 0; i < 2; i++) { // ignore query and fragment parts
			if (resolved[i] == null) {
				resolved[i] = base[i];
			}
		}
	}			
	
	@Override
	public String toString()
	{
		return serialize();
	}
	
	public String serialize()
	{
		// Joined once and cached. Instances from the private constructor have no string until this
		// point.
		if (m_canonicalValue == null) {
			m_canonicalValue = join(m_parts);
		}
		return m_canonicalValue;
	}
	
	public URIToken createURIToken()
	{
		if (m_canonicalValueToken == null) {
			// Built with the shared BasicTokenFactory instance, not a context factory, and cached
			// for later calls.
			m_canonicalValueToken = BasicTokenFactory.INSTANCE.createURI(serialize());
		}
		return m_canonicalValueToken;
	}
	
	public String getScheme() {
		return m_parts[IDX_URI_SCHEME];
	}
	
	public String getAuthority() {
		return m_parts[IDX_URI_AUTHORITY];
	}
	
	public String getPath() {
		return m_parts[IDX_URI_PATH];
	}
	
	public String getQuery() {
		return m_parts[IDX_URI_QUERY];
	}
	
	public String getFragment() {
		return m_parts[IDX_URI_FRAGMENT];
	}
	
	public static boolean hasFragment(final String uri) {
		// A plain character test on the raw string with no parsing, so any '#' counts.
		return uri.indexOf(FRAGMENT_PREFIX) >= 0;
	}
	
	public static AnyURI removeFragment(final AnyURI uri) {
		final String[] parts = uri.m_parts;
		// Returns the same instance when there is nothing to remove. Otherwise it works on a clone
		// so the original parts stay intact.
		if (parts[IDX_URI_FRAGMENT] == null) return uri;
		final String[] newParts = parts.clone();
		newParts[IDX_URI_FRAGMENT] = null;
		return new AnyURI(newParts);
	}
	
	private static String[] split(final String uri) throws XQueryException 
	{
		final String[] parts = new String[5];
		
		Matcher m = PATTERN.matcher(uri);
		// The whole string must match; a string the pattern cannot cover raises BAD_URI with that
		// string.
		if (m.matches()) {
			parts[IDX_URI_SCHEME] = m.group(GRP_RE_SCHEME);
			parts[IDX_URI_AUTHORITY] = m.group(GRP_RE_AUTHORITY);
			parts[IDX_URI_PATH] = m.group(GRP_RE_PATH);
			parts[IDX_URI_QUERY] = m.group(GRP_RE_QUERY);
			parts[IDX_URI_FRAGMENT] = m.group(GRP_RE_FRAGMENT);
		}
		else {
			throw XQueryStaticException.BAD_URI.create(uri);
		}
		return parts;
	}
	
	/**
	 * 
	 * @param normParts - all parts must be in their normalized state
	 */
	private static String join(final String[] normParts) 
	{ 
		final StringBuilder sb = new StringBuilder(64);
		if (normParts[IDX_URI_SCHEME] != null) {
			sb.append(normParts[IDX_URI_SCHEME]).append(':');
		}
		if (normParts[IDX_URI_AUTHORITY] != null) {
			sb.append(AUTHORITY_PREFIX).append(normParts[IDX_URI_AUTHORITY]);
		}
		
		// path is always non-null (can be empty)
		sb.append(normParts[IDX_URI_PATH]);
		if (normParts[IDX_URI_QUERY] != null) {
			sb.append(QUERY_PREFIX).append(normParts[IDX_URI_QUERY]);
		}
		if (normParts[IDX_URI_FRAGMENT] != null) {
			sb.append(FRAGMENT_PREFIX).append(normParts[IDX_URI_FRAGMENT]);
		}
		return sb.toString();
	}
	
	// *** helper methods ***
	
	public static URI createJavaURI(final String uri) throws URISyntaxException {

		// Percent-encodes each character that isIllegalInJavaURI flags, then parses the result
		// with java.net.URI. The builder is created only at the first such character and receives
		// the untouched prefix, so a string that needs no encoding is passed to URI as it is.
		if (uri == null) {
			return null;
		}

		StringBuilder _sb = null;

		final int len = uri.length();
		
		for (int i = 0; i < len; i++) {
			final char c = uri.charAt(i);
			if (isIllegalInJavaURI(c)) {
				if (_sb == null) {
					// Extra capacity of a fifth of the length leaves room for escapes that are
					// three or more characters long.
					_sb = new StringBuilder(len + len / 5);
					_sb.append(uri, 0, i);

				}
				encodeUTF8(c, _sb); 
			}
			else {
				if (_sb != null) {
					_sb.append(c);
				}
			}
		}

		final String encoded = _sb == null? uri: _sb.toString();
		return new URI(encoded);
	}

	private static boolean isIllegalInJavaURI(final char c) {
		// Flags the listed ASCII characters, ISO control characters and any whitespace, including
		// the space character.
		return isAsciiGraphic(c) || Character.isISOControl(c) || Character.isWhitespace(c);
	}
	
	private static boolean isAsciiGraphic(final char c) {
		// binarySearch needs ASCII_GRAPHIC to be sorted, which its initializer does.
		return Arrays.binarySearch(ASCII_GRAPHIC, c) >= 0;
	}
	
	// sorted for the binary search above
	private static char[] ASCII_GRAPHIC = CollectionTools.sort(new char[] { '<', '>', '"', '{', '}', '|', '\\', '^', '`' });
	
	
	/**
	 * An ASCII character becomes one %XX escape. Any other char is encoded alone as UTF-8 and each
	 * byte is escaped: U+0085 gives "%c2%85" and U+2028 gives "%e2%80%a8". The hex digits are
	 * lowercase.
	 */
	@SuppressWarnings("boxing")
	private static void encodeUTF8(final char c, final StringBuilder sb) 
	{
		// UTF-8 encoding
		if (c <= 0x007F) {
			sb.append('%');
			appendByteAsHex((int)c, sb);
		} 
		else {
			final byte[] bytes = String.valueOf(c).getBytes(StringTools.UTF_8); 
			for (byte b : bytes) {
				sb.append('%');
				// Masking turns the signed byte into 0..255, so 0xC2 prints as "c2" rather than
				// "ffffffc2".
				appendByteAsHex(b & 0xFF, sb);
			}
		}
	}
	
	private static void appendByteAsHex(final int b, final StringBuilder sb) {
		final String hex = Integer.toHexString(b);
		// Pads a single hex digit to two, so a tab (0x09) becomes "%09".
		if ( hex.length() == 1) {
			sb.append('0');
		}
		sb.append(hex);
	}

	/**
	 * True only when java.net.URI accepts the string as it is; null gives false.
	 */
	public static boolean isJavaURI(final String uri) {
		if (uri == null) return false;
		try {
			new URI(uri);
			return true;
		} catch (URISyntaxException ex) {
			return false;
		} 
	}

	/**
	 * The URL constructor needs a known protocol, so relative references and unknown schemes give
	 * false.
	 */
	public static boolean isJavaURL(final String uri) {
		if (uri == null) return false;
		try {
			new URL(uri);
			return true;
		} catch (MalformedURLException ex) {
			return false;
		} 
	}						
}
