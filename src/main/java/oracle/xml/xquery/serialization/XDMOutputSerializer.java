/*
 * Streams tokens from an iterator to an output stream in a binary token format, one token per next
 * call, with the document URI set on the writer first.
 */
package oracle.xml.xquery.serialization;

import java.io.IOException;
import java.io.OutputStream;

import oracle.xml.xquery.adapter.beabinxml.TokenByteWriter;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.runtime.uri.AnyURI;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
		
	internal serializer to beabin+xml format.
	
	
*/

public final class XDMOutputSerializer implements Serializer.MethodSerializer {

    TokenIterator input;
    TokenByteWriter writer;

    XDMOutputSerializer(TokenIterator input, OutputStream outputStream, String systemId) throws IOException, XQueryException {
        // A non-empty system id must validate and be absolute; null or empty is passed to the
        // writer as it is.
        if (systemId != null && !systemId.isEmpty()) {
            systemId = AnyURI.validate(systemId);
            if (!AnyURI.isAbsolute(systemId)) {
                throw XQuerySystemException.UNEXPECTED_RELATIVE_URI.create(systemId);
            }
        }

        // The input is opened here, so next can read at once and close only has to close it.
        input.open();
        this.input = input;
        writer = TokenByteWriter.createStreamWriter(outputStream);
        writer.setDocumentURI(systemId);
    }

    @Override
    public boolean next() throws XQueryException, IOException {
        if (!input.hasNext())
            return false;

        writer.writeToken(input.next());

        return true;
    }

    @Override
    public void close() throws XQueryException {
        input.close();
    }

    @Override
    public void all() throws XQueryException, IOException {
        // Drains every remaining token, but does not call close itself.
        while (next()) {
        }
    }
}
