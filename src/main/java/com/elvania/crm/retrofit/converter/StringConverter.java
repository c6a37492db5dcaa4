/*
 * Decodes a response body into text and wraps it in a Result marked with the success status code,
 * and sends a String as a text request body. The charset comes from the body's MIME type when one
 * is present, otherwise from the constructor value, UTF-8 by default.
 */
package com.elvania.crm.retrofit.converter;

import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;
import retrofit.mime.TypedString;

public class StringConverter implements Converter {

    private String charset;
    
    public StringConverter() {
        this("UTF-8");
    }

    public StringConverter(String charset) {
        this.charset = charset;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Result<String> fromBody(TypedInput body, Type type) throws ConversionException {
        // A local copy keeps a per-response charset from changing the instance default; a body
        // typed "text/plain; charset=GBK" decodes with GBK.
        String charset = this.charset;
        if (body.mimeType() != null) {
            charset = MimeUtil.parseCharset(body.mimeType(), charset);
        }
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(body.in(), charset);
            StringBuffer sb = new StringBuffer();
            BufferedReader br = new BufferedReader(isr);
            String temp;
            // readLine drops line terminators and the lines are appended with nothing between
            // them, so a body "a\nb" yields "ab".
            while ((temp = br.readLine()) != null) {
                sb.append(temp);
            }
            Result<String> result = new Result<String>();
            result.setData(sb.toString());
            result.setResultCode(Common.HttpStatusCode.SUCCESS_OK.getValue());
            return result;
        } catch (IOException e) {
            throw new ConversionException(e);
        } finally {
            try {
                // Closing the InputStreamReader also closes the body stream beneath it; close
                // errors are ignored.
                if (isr != null) {
                    isr.close();
                }
            } catch (IOException ignored) {
            }

        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        // Any argument that is not a String fails the cast.
        return new TypedString((String) object);
    }

}
