/*
 * Namespace node token that also exposes prefix and URI through NamespaceBinding.
 */
package oracle.xml.xquery.tokens;

public interface NamespaceToken extends NodeToken, NamespaceBinding {
}
