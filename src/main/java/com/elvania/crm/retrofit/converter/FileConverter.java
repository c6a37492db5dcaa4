/*
 * Streams an HTTP response body into a fixed destination file for Retrofit, reports cumulative
 * progress while copying, and wraps the file in a Result marked with the success status code. In
 * the other direction it sends a File as a raw octet-stream request body. Each fromBody call
 * rewrites destFile, so one instance serves one download location.
 */
package com.elvania.crm.retrofit.converter;

import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.ProgressListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class FileConverter implements Converter {

    private File destFile;

    /**
     * May be null, in which case fromBody copies without reporting progress.
     */
    private ProgressListener progressListener;

    public FileConverter(File destFile) {
        this(destFile, null);
    }
    
    public FileConverter(File destFile, ProgressListener progressListener) {
        this.destFile = destFile;
        this.progressListener = progressListener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Result<File> fromBody(TypedInput body, Type type) throws ConversionException {
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        // Copies in chunks of up to 4096 bytes; a 10000-byte body read in full chunks reports
        // 4096, 8192, then 10000 as the transferred count, each paired with body.length().
        byte[] buffer = new byte[4096];
        int len = 0;
        try {
            fos = new FileOutputStream(destFile);
            bis = new BufferedInputStream(body.in());
            long cur = 0;
            // An empty body ends the loop at once: the file is left empty and the listener is
            // never called.
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                cur += len;
                if (progressListener != null) {
                    progressListener.transferred(cur, body.length());
                }
            }
            fos.flush();
            Result<File> result = new Result<File>();
            result.setData(destFile);
            result.setResultCode(Common.HttpStatusCode.SUCCESS_OK.getValue());
            return result;
        } catch (FileNotFoundException e) {
            throw new ConversionException(e);
        } catch (IOException e) {
            throw new ConversionException(e);
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            }
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        // The object must be a File; any other type fails the cast with ClassCastException.
        return new TypedFile("application/octet-stream", (File) object);
    }

}
