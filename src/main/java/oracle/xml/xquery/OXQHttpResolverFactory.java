package oracle.xml.xquery;

import java.net.URI;

/**
 * Makes a resolver for http: locations, except the excluded URIs.
 */
public interface OXQHttpResolverFactory extends OXQEntityResolverFactory {
    void addExcludedURI(URI uri);

    boolean removeExcludedURI(URI uri);

    URI[] getExcludedURIs();

    boolean getContentTypeFromResponseHeader();

    /**
     * True takes each document's media type from the response Content-Type header.
     */
    void setContentTypeFromResponseHeader(boolean contentTypeFromResponseHeader);
}
