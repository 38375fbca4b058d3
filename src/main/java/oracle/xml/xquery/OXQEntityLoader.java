package oracle.xml.xquery;

import java.util.Set;

import javax.xml.xquery.XQException;

/**
 * Loads, unloads and lists the schemas and library modules shared by a connection.
 */
public interface OXQEntityLoader {
    /**
     * One namespace can be loaded from several locations.
     */
    void load(OXQEntityKind entityKind, String namespaceURI, String... locationURIs) throws XQException;

    /**
     * Unloads by namespace alone; no locations are needed.
     */
    void unload(OXQEntityKind entityKind, String namespaceURI) throws XQException;

    Set<String> list(OXQEntityKind entityKind) throws XQException;
}
