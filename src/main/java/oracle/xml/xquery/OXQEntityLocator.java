package oracle.xml.xquery;

import java.net.URI;

/**
 * Where an entity is asked for: its namespace, its system id (location), the base URI the
 * system id was given against, and for an external function its {@link OXQFunctionMetaData}.
 */
public interface OXQEntityLocator {
    String getNamespace();

    URI getNamespaceAsURI();

    String getSystemId();

    URI getSystemIdAsURI();

    String getBaseURI();

    /**
     * For an external function this is its OXQFunctionMetaData; cast before use.
     */
    Object getExtension();
}
