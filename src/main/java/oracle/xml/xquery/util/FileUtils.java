/*
 * Reads whole files, classpath resources, streams and readers into Strings. Byte sources go
 * through slurpInputStream, which copies in 4096-byte chunks and decodes at the end with the named
 * charset, or the platform default when none is given. slurpFile instead sizes one buffer from the
 * file length and fills it with readAll. The XQuery variants let SniffedXQueryInputStream choose
 * the charset, and slurpAndEscapeFile also wraps long lines and escapes < and &.
 */
package oracle.xml.xquery.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

import oracle.xml.xquery.xdbc.util.SniffedXQueryInputStream;

public class FileUtils {
    
    public static String slurpResourceFile(String fileName) throws IOException {
        ClassLoader cl = FileUtils.class.getClassLoader();
        // The lookup uses this class's own loader, so the name is a path from the classpath root
        // with no leading slash.
        InputStream in = cl.getResourceAsStream(fileName);
        if (in != null) {
            return slurpInputStream(in, null);
        }

        throw new IOException("Resource file " + fileName + " does not exist");
    }

    public static String escapeString(String str) {
        if (str.length() == 0)
            return str;
        StringBuilder sb = new StringBuilder();
        // Returning the delimiters as tokens lets each < and & be replaced while other text passes
        // through unchanged; > and quotes are left alone, so "a<b&c" becomes "a&lt;b&amp;c".
        StringTokenizer st = new StringTokenizer(str, "<&", true);

        while (st.hasMoreTokens()) {
            String nextToken = st.nextToken();
            if (nextToken.equals("<")) {
                sb.append("&lt;");
            } else if (nextToken.equals("&")) {
                sb.append("&amp;");
            } else {
                sb.append(nextToken);
            }
        }
        return sb.toString();

    }

    public static String slurpFile(File file) throws IOException {
        String ret = null;
        try {
            ret = slurpFile(file, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // ignore, utf-8 is always supported
        }
        return ret;
    }

    public static String slurpFile(File file, String encoding) throws IOException, UnsupportedEncodingException {
        // A missing file throws FileNotFoundException, which names the file.
        FileInputStream fis = new FileInputStream(file);
        // The buffer takes its size from file.length() at this moment, and readAll fills it until
        // it is full or the stream ends.
        byte[] chars = new byte[(int) file.length()];
        readAll(fis, chars);
        fis.close();
        return encoding == null ? new String(chars) : new String(chars, encoding);
    }

    public static String slurpFile(String fileName) throws IOException {
        return slurpFile(new File(fileName));
    }

    public static String slurpFile(String fileName, String encoding) throws IOException, UnsupportedEncodingException {
        return slurpFile(new File(fileName), encoding);
    }

    public static String slurpXqFile(File f, String encoding) throws IOException {
        // A missing file yields an empty string rather than an exception, unlike slurpFile.
        if (!f.exists()) {
            return "";
        }
        InputStream is = new BufferedInputStream(new FileInputStream(f));
        SniffedXQueryInputStream sis = new SniffedXQueryInputStream(is, encoding);
        // The encoding argument goes to the sniffing stream, and the text is decoded with whatever
        // charset that stream then reports from getEncoding().
        return slurpInputStream(sis, sis.getEncoding());
    }

    public static String slurpXqFile(String fileName, String encoding) throws IOException {
        return slurpXqFile(new File(fileName), encoding);
    }

    public static String slurpXqFile(String fileName) throws IOException {
        return slurpXqFile(new File(fileName));
    }

    public static String slurpXqFile(File f) throws IOException {
        return slurpXqFile(f, "UTF-8");
    }

    public static String slurpAndEscapeFile(String fileName) throws IOException {
        File file = new File(fileName);
        if (!file.exists()) {
            return "";
        }
        FileInputStream fis = new FileInputStream(file);
        // Lines are decoded as UTF-8; readLine strips each line terminator, and a newline is added
        // back after every piece.
        BufferedReader br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
        String eachLine = null;
        StringBuilder sb = new StringBuilder();
        while ((eachLine = br.readLine()) != null) {
            do {
                String line = eachLine;
                // Long lines are cut into pieces of at most 80 characters, each ending in a
                // newline. The cut happens before escaping, so an entity such as &amp; is never
                // split.
                if (eachLine.length() > 80) {
                    // A 200-character line yields pieces of 80, 80 and 40 characters.
                    line = eachLine.substring(0, 80);
                    eachLine = eachLine.substring(80);
                } else {
                    // Clearing eachLine ends the do-while after this last piece; an empty line
                    // still produces one lone newline.
                    eachLine = null;
                }
                sb.append(escapeString(line));
                sb.append("\n");
            } while (eachLine != null);
        }
        fis.close();
        return sb.toString();
    }

    public static String slurpInputStream(InputStream inputStream, String encoding) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            int n;
            while ((n = inputStream.read(buf)) != -1) {
                output.write(buf, 0, n);
            }
        } finally {
            // The stream is closed even when a read fails, and any failure on close is swallowed.
            IOTools.closeQuietly(inputStream);
        }
        return encoding == null ? output.toString() : output.toString(encoding);
    }
    
    public static String slurpReader(Reader reader) throws IOException {
        StringWriter writer = new StringWriter();
        char[] buf = new char[4096];
        try {
            int n;
            while ((n = reader.read(buf)) != -1) {
                writer.write(buf, 0, n);
            }
        } finally {
            IOTools.closeQuietly(reader);
        }
        return writer.toString();
    }
    
    
    /**
     * Reads bytes from {@code stream} into {@code dest} until {@code dest} is
     * full or a read returns EOF.
     */
    public static int readAll(InputStream stream, byte[] dest) throws IOException {
        int bytesRead;
        int len = dest.length;
        // Each read fills from offset dest.length - len; for a 10-byte dest that gets reads of 4
        // and then 6 bytes, len goes 10, 6, 0 and the loop stops without another read.
        while (len > 0 && (bytesRead = stream.read(dest, dest.length - len, len)) != -1) {
            len -= bytesRead;
        }
        // The count actually read, less than dest.length only when the stream ended first.
        return dest.length - len;
    }
}
