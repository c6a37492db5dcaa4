/*
 * Tests three Retrofit response paths: FileConverter streams a body into a given file while
 * reporting progress, StringConverter decodes a text body in the charset its MIME type names, and
 * HttpResult decides success from its code. Each converter test wraps a byte array in a TypedInput
 * with the body helper and calls fromBody directly, so no network or HTTP client is involved.
 */
package com.elvania.crm.retrofit.converter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.ProgressListener;
import com.elvania.crm.retrofit2.HttpResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import retrofit.converter.ConversionException;
import retrofit.mime.TypedInput;

/** How answers are read: a downloaded file, a plain-text body, and the Retrofit 2 envelope's success. */
public class ResponseConvertersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a TypedInput over a fixed byte array; in() returns a fresh stream on every call, so a
     * converter always reads from the start, and length() reports the array size, which the
     * download test expects as the progress total.
     */
    private static TypedInput body(final byte[] bytes, final String mimeType) {
        return new TypedInput() {
            @Override
            public String mimeType() {
                return mimeType;
            }

            @Override
            public long length() {
                return bytes.length;
            }

            @Override
            public InputStream in() {
                return new ByteArrayInputStream(bytes);
            }
        };
    }

    @Test
    public void downloadWritesTheWholeBodyToTheFileAndReportsProgressUpToItsLength() throws Exception {
        byte[] bytes = new byte[10000];
        // Each byte holds the low eight bits of its index, so the values run 0 to 255 and repeat;
        // a truncated, shifted or reordered write fails the array comparison below.
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        File dest = folder.newFile("attachment.bin");
        final List<Long> progress = new ArrayList<Long>();
        Result<File> result = new FileConverter(dest, new ProgressListener() {
            @Override
            public void transferred(long transferred, long total) {
                // Every progress callback must see the full body length as its total, which here
                // is 10000 from length().
                assertEquals(10000, total);
                progress.add(transferred);
            }
        }).fromBody(body(bytes, "application/octet-stream"), File.class);

        assertEquals(200, result.getResultCode());
        assertSame(dest, result.getData());
        assertArrayEquals(bytes, Files.readAllBytes(dest.toPath()));
        // Only the last reported value is checked, and it must equal the whole length; how many
        // callbacks came and their intermediate counts are not asserted.
        assertEquals(Long.valueOf(10000), progress.get(progress.size() - 1));
    }

    @Test
    public void downloadToAnUnwritablePlaceIsAConversionError() throws IOException {
        // An existing directory cannot be opened as a file for writing, so the write fails; the
        // test expects that failure as ConversionException rather than IOException.
        File dir = folder.newFolder("dir");
        try {
            new FileConverter(dir).fromBody(body(new byte[] {1}, null), File.class);
            fail();
        } catch (ConversionException expected) {
        }
    }

    @Test
    public void textBodyIsReadInTheCharsetItsTypeNamesAndJoinedWithoutLineBreaks() throws Exception {
        // The GBK bytes decode to these characters only if the charset parameter is honoured, and
        // the embedded newline checks that lines are joined with no separator.
        byte[] gbk = "邮件\n正文".getBytes("GBK");
        Result<String> result = new StringConverter().fromBody(body(gbk, "text/html; charset=GBK"), String.class);
        assertEquals("邮件正文", result.getData());
        assertEquals(200, result.getResultCode());

        byte[] utf8 = "正文".getBytes("UTF-8");
        // With no charset parameter, UTF-8 bytes are expected to decode correctly.
        assertEquals("正文", new StringConverter().fromBody(body(utf8, "text/html"), String.class).getData());
    }

    @Test
    public void retrofit2EnvelopeSucceedsOnlyOnCode200() {
        // Success follows the code alone: 200 with null data succeeds, 500 with data does not.
        assertEquals(true, new HttpResult<String>(200, null, "x").isSuccess());
        assertEquals(false, new HttpResult<String>(500, "data", null).isSuccess());
    }
}
