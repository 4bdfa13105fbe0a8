/*
 * Keeps one shared, stateless instance, reached through getInstance, whose encode passes the value
 * and its context straight to JsonDataEncoderBuilder.encodeWithFallback; it is typed for Object,
 * so it accepts a value of any class.
 */
package com.google.firebase.encoders.json;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

/**
 * Object encoder that hands every value on to {@link JsonDataEncoderBuilder}.
 */
final class DefaultFallbackEncoder implements ObjectEncoder<Object> {
  private static final DefaultFallbackEncoder INSTANCE = new DefaultFallbackEncoder();

  /**
   * Private, so INSTANCE is the only object of this class.
   */
  private DefaultFallbackEncoder() {
  }

  public static ObjectEncoder<Object> getInstance() {
    return INSTANCE;
  }

  @Override
  public void encode(Object obj, ObjectEncoderContext objectEncoderContext) throws IOException {
    JsonDataEncoderBuilder.encodeWithFallback(obj, objectEncoderContext);
  }
}
