package oracle.xml.xquery;

import javax.activation.FileTypeMap;

/**
 * Makes a resolver for file: locations; the content type map, if set, gives each file's media type.
 */
public interface OXQFileResolverFactory extends OXQEntityResolverFactory {
    /**
     * Optional; when set, gives the media type of each resolved file.
     */
    void setContentTypeMap(FileTypeMap contentTypeMap);

    FileTypeMap getContentTypeMap();
}
