/*
 * Objects go through Java serialization into an in-memory byte array, which is then carried as
 * single-line Base64 text. Deserialize reverses those steps in the opposite order. Both sides must
 * use the same NO_WRAP flag, and reading needs the same classes present, or readObject throws
 * ClassNotFoundException.
 */
package com.weldaza.fma.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns serializable objects into strings that preferences can keep, and back.
 */
public class ObjectSerializer {

    public static String serialize(Serializable obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(obj);
        // Closing flushes the object stream's buffered bytes into the array, so it must come
        // before toByteArray or the encoded text can come out cut short.
        out.close();
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    public static Object deserialize(String str) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
        try {
            return in.readObject();
        } finally {
            // The stream is closed even when readObject throws, and that exception still reaches
            // the caller.
            in.close();
        }
    }
}
