/*
 * Stand-in for Retrofit 1 (the fork the app was built with): a small working replacement that sends
 * requests through OkHttp 2 and parses answers with Gson. Only the members the app calls.
 */
package retrofit.converter;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import retrofit.mime.MimeUtil;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;
import retrofit.mime.TypedString;

/**
 * JSON through Gson. Given a type, it reads every answer as that type, whatever the interface
 * method declares (the fork's three-argument form).
 */
public class GsonConverter implements Converter {

    private final Gson gson;
    private final String charset;
    private final Type type;

    public GsonConverter(Gson gson) {
        this(gson, "UTF-8");
    }

    public GsonConverter(Gson gson, String charset) {
        this(gson, charset, null);
    }

    public GsonConverter(Gson gson, String charset, Type type) {
        this.gson = gson;
        this.charset = charset;
        this.type = type;
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        String charset = this.charset;
        if (body.mimeType() != null) {
            charset = MimeUtil.parseCharset(body.mimeType(), charset);
        }
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(body.in(), charset);
            return gson.fromJson(reader, this.type != null ? this.type : type);
        } catch (IOException e) {
            throw new ConversionException(e);
        } catch (JsonParseException e) {
            throw new ConversionException(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        return new TypedString(gson.toJson(object));
    }
}
