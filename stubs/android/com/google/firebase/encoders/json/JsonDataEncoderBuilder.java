/*
 * Stand-in for Firebase's JsonDataEncoderBuilder (the served firebase-encoders-json has no such
 * members): only the three static methods the default fallback, string and boolean encoders call.
 * Strings and booleans are added to the given context; any other object has no encoder registered.
 */
package com.google.firebase.encoders.json;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

public final class JsonDataEncoderBuilder {

    private JsonDataEncoderBuilder() {
    }

    static void encodeWithFallback(Object obj, ObjectEncoderContext context) throws IOException {
        throw new EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
    }

    static void encodeString(String value, ValueEncoderContext context) throws IOException {
        context.add(value);
    }

    static void encodeBoolean(Boolean value, ValueEncoderContext context) throws IOException {
        context.add(value);
    }
}
