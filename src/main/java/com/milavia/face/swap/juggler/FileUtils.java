/*
 * Copies a raw resource byte for byte into the file at targetPath, overwriting any existing file,
 * in reads of up to 4092 bytes. Failures are printed and swallowed, so callers get no signal that
 * the copy failed.
 */
package com.milavia.face.swap.juggler;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.RawRes;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    @NonNull
    public static final void copyFileFromRawToOthers(@NonNull final Context context, @RawRes final int id, @NonNull final String targetPath) {
        InputStream in = context.getResources().openRawResource(id);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(targetPath);
            byte[] buff = new byte[4092];
            int read;
            in = new BufferedInputStream(in);
            // read returns -1 at end of stream; each chunk writes only the count actually read, so
            // a short final read adds no stale bytes.
            while ((read = in.read(buff)) != -1) {
                out.write(buff, 0, read);
                out.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
