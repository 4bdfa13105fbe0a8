/*
 * Checks two encoders from the Firebase JSON encoders package against a dynamic-proxy context that
 * records the last argument of each add call. The string and boolean encoders must add their value
 * unchanged. The fallback object encoder must throw an EncodingException that names the
 * unsupported class, without adding anything.
 */
package com.google.firebase.encoders.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoderContext;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class JsonEncodersTest {

    private final List<Object> added = new ArrayList<>();

    /** A context of the given type that records every value added to it. */
    private <T> T recordingContext(Class<T> type) {
        // The handler returns the proxy itself so that fluent add calls can chain, and it records
        // only calls named add, keeping their last argument, which is the value.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getName().equals("add")) {
                added.add(args[args.length - 1]);
            }
            return proxy;
        }));
    }

    @Test
    public void stringAndBooleanEncodersAddTheValueToTheGivenContext() throws Exception {
        StringEncoder.getInstance().encode("hello", recordingContext(ValueEncoderContext.class));
        BooleanEncoder.getInstance().encode(Boolean.TRUE, recordingContext(ValueEncoderContext.class));

        // The order matters here: the string comes first because its encoder ran first.
        assertEquals(List.of("hello", true), added);
    }

    @Test
    public void objectEncoderReportsTheTypeItHasNoEncoderFor() throws Exception {
        try {
            DefaultFallbackEncoder.getInstance().encode(new StringBuilder("x"), recordingContext(ObjectEncoderContext.class));
            fail("expected EncodingException");
        } catch (EncodingException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("java.lang.StringBuilder"));
        }
        assertTrue(added.isEmpty());
    }
}
