/*
 * Writes the string value of a whole token stream as plain text in one step, and create returns it
 * only when a Unicode normalization form is set; otherwise it returns the streaming variant. next
 * opens the iterator, reads its full string value and closes it. It then either sends the text
 * through the character map, or normalizes it, checks that the output encoding can hold it and
 * appends it to the writer. The more flag makes every later next call return false, and all is
 * just next followed by close.
 */
package oracle.xml.xquery.serialization;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.Normalizer;
import java.util.Map;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySerializationException;
import oracle.xml.xquery.runtime.strings.StringValue;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xqjimpl.OXQCSerializationParameters;

/**
 * Serializes an XDM stream to a text output stream.
 */

class TextOutputSerializer implements Serializer.MethodSerializer {

    TokenIterator normalizedDocument;
    OXQCSerializationParameters params;
    Appendable writer;
    boolean more;

    /**
     * Only stores the references; the iterator is opened later, inside next.
     */
    public TextOutputSerializer(TokenIterator normalizedDocument, Appendable writer, OXQCSerializationParameters params) throws XQueryException, IOException {
        this.params = params;
        this.writer = writer;
        this.normalizedDocument = normalizedDocument;
        this.more = true;
    }

    static Serializer.MethodSerializer create(TokenIterator normalizedDocument, Appendable writer, OXQCSerializationParameters params) throws XQueryException, IOException {

        if (params.getNormalizationForm() != null) {
            return
                    new TextOutputSerializer(normalizedDocument, writer, params);
        } else {
            return
                    new StreamingTextOutputSerializer(normalizedDocument, writer, params);
        }
    }


    @Override
    public void close() throws XQueryException {
    }

    @Override
    public boolean next() throws XQueryException, IOException {


        // The first call emits the whole document, so any later call writes nothing.
        if (!more) {
            return false;
        }

        normalizedDocument.open();

        String res =
                StringValue.getStringValue(
                        BasicTokenFactory.INSTANCE,
                        normalizedDocument).getStringValue();

        normalizedDocument.close();


        // With a character map, normalization and the encoding check are applied to each unmapped
        // run in writeCharacterMapped rather than to the whole string.
        if (params.getUseCharacterMaps() != null) {

            writeCharacterMapped(res);

        } else {
            if (params.getNormalizationForm() != null) {
                res = Normalizer.normalize(res, params.getNormalizationForm());
            }

            assertCanEncode(params, res);

            writer.append(res);

        }

        this.more = false;

        // An empty string value still ends the stream but reports false, as if nothing had been
        // produced.
        return !("".equals(res));

    }

    private void writeCharacterMapped(String res) throws XQueryException, IOException {

        Map<Integer, String> cm = params.getUseCharacterMaps();

        StringBuilder temp = new StringBuilder();

        int position = 0;

        // Steps by code point so that a supplementary character is looked up as one key. For
        // example, with '<' mapped to "&lt;", the input a<b flushes "a", writes "&lt;" as given,
        // and leaves "b" for the final flush.
        while (position < res.length()) {

            int cp = res.codePointAt(position);
            position += Character.charCount(cp);

            if (!cm.containsKey(cp)) {
                temp.appendCodePoint(cp);
            } else {
                String replacement = cm.get(cp);
                flushBuilder(temp);
                writer.append(replacement);
            }

        }
        flushBuilder(temp);


    }

    private void flushBuilder(StringBuilder temp) throws XQueryException, IOException {

        if (temp.length() > 0) {

            String res = temp.toString();

            if (params.getNormalizationForm() != null) {
                res = Normalizer.normalize(res, params.getNormalizationForm());
            }

            assertCanEncode(params, res);

            writer.append(res);
            temp.delete(0, temp.length());
        }

    }


    private void assertCanEncode(OXQCSerializationParameters params, CharSequence res) throws XQueryException {
        Charset charSet = params.getEncoding();

        // Unicode encodings skip the check; for any other encoding the whole sequence must be
        // encodable or an error is thrown.
        if (!params.encodingIsUnicode()) {
            if (!(charSet.newEncoder().canEncode(res))) {
                throw createEncodingError(params, res);
            }
        }
    }

    public static XQueryException createEncodingError(OXQCSerializationParameters params, CharSequence sequence) {

        // The message shows at most 20 chars: a 25-char sequence becomes its first 20 followed by
        // "...", while one of 20 or fewer is shown whole.
        String seq = sequence.toString().substring(0, Math.min(20, sequence.length()));

        if (seq.length() < sequence.length()) {
            seq = seq + "...";
        }

        return XQuerySerializationException.CAN_NOT_ENCODE.create(params.getEncoding(), seq);
    }

    @Override
    public void all() throws XQueryException, IOException {
        next();
        close();
    }
}
