/*
 * Stand-in for Retrofit 1 (the fork the app was built with): a small working replacement that sends
 * requests through OkHttp 2 and parses answers with Gson. Only the members the app calls.
 */
package retrofit.mime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A multipart/form-data body. */
public class MultipartTypedOutput implements TypedOutput {

    private final List<String> names = new ArrayList<String>();
    private final List<TypedOutput> parts = new ArrayList<TypedOutput>();
    private final String boundary;

    public MultipartTypedOutput() {
        this(UUID.randomUUID().toString());
    }

    public MultipartTypedOutput(String boundary) {
        this.boundary = boundary;
    }

    public void addPart(String name, TypedOutput body) {
        names.add(name);
        parts.add(body);
    }

    public int getPartCount() {
        return parts.size();
    }

    /** The name of the part at this index. */
    protected String getPartName(int index) {
        return names.get(index);
    }

    @Override
    public String fileName() {
        return null;
    }

    @Override
    public String mimeType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    private byte[] head(int index) {
        TypedOutput part = parts.get(index);
        StringBuilder sb = new StringBuilder();
        sb.append("--").append(boundary).append("\r\n");
        sb.append("Content-Disposition: form-data; name=\"").append(names.get(index)).append('"');
        if (part.fileName() != null) {
            sb.append("; filename=\"").append(part.fileName()).append('"');
        }
        sb.append("\r\nContent-Type: ").append(part.mimeType());
        if (part.length() >= 0) {
            sb.append("\r\nContent-Length: ").append(part.length());
        }
        // Each part's head ends here with no Content-Transfer-Encoding line, unlike Retrofit 1,
        // whose part heads carry one (binary by default).
        sb.append("\r\n\r\n");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private byte[] tail() {
        return ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public long length() {
        long length = tail().length;
        for (int i = 0; i < parts.size(); i++) {
            long partLength = parts.get(i).length();
            if (partLength < 0) {
                return -1;
            }
            length += head(i).length + partLength + 2;
        }
        return length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        for (int i = 0; i < parts.size(); i++) {
            out.write(head(i));
            writePart(i, parts.get(i), out);
            out.write(new byte[] {'\r', '\n'});
        }
        out.write(tail());
    }

    /** Writes one part's bytes; a subclass may watch them. */
    protected void writePart(int index, TypedOutput part, OutputStream out) throws IOException {
        part.writeTo(out);
    }
}
