/*
 * Java serialization helpers that share one reading path. writeObject turns an object into bytes
 * with getByteArrayFromObject and writes them to a private app file named by the key, replacing
 * what was there. readObject and getObjectFromByteArray both hand their stream to readFrom, which
 * reads a single object and closes the stream even when reading fails. A key that was never
 * written makes openFileInput throw when it is read.
 */
package com.cytetor.displayfusionremote.common.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization helpers: one object per key in the app's private files, and objects to and
 * from byte arrays.
 */
public class ObjectUtils {

    public static void writeObject(Context context, String key, Object object) throws IOException {
        FileOutputStream fos = context.openFileOutput(key, Context.MODE_PRIVATE);
        try {
            // Serializing fully in memory first means a serialization error is thrown before
            // anything is written.
            fos.write(getByteArrayFromObject(object));
        } finally {
            fos.close();
        }
    }

    public static Object readObject(Context context, String key) throws IOException, ClassNotFoundException {
        return readFrom(context.openFileInput(key));
    }

    public static byte[] getByteArrayFromObject(Object object) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(object);
        // Closing flushes the object stream's buffered bytes into bos; without it the array could
        // come back incomplete.
        oos.close();
        return bos.toByteArray();
    }

    public static Object getObjectFromByteArray(byte[] bytes) throws IOException, ClassNotFoundException {
        return readFrom(new ByteArrayInputStream(bytes));
    }

    /**
     * Reads exactly one object; the caller casts it to the type it expects.
     */
    private static Object readFrom(InputStream stream) throws IOException, ClassNotFoundException {
        ObjectInputStream ois = new ObjectInputStream(stream);
        try {
            return ois.readObject();
        } finally {
            ois.close();
        }
    }
}
