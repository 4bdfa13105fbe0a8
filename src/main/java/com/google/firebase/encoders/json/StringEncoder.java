/*
 * Keeps one shared, stateless instance, reached through getInstance, whose encode passes each
 * String and its context straight to JsonDataEncoderBuilder.encodeString, so all string output
 * follows that method.
 */
package com.google.firebase.encoders.json;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

/**
 * Value encoder for strings that hands every value on to {@link JsonDataEncoderBuilder}.
 */
final class StringEncoder implements ValueEncoder<String> {
  private static final StringEncoder INSTANCE = new StringEncoder();

  /**
   * Private, so INSTANCE is the only object of this class.
   */
  private StringEncoder() {
  }

  public static ValueEncoder<String> getInstance() {
    return INSTANCE;
  }

  @Override
  public void encode(String obj, ValueEncoderContext valueEncoderContext) throws IOException {
    JsonDataEncoderBuilder.encodeString(obj, valueEncoderContext);
  }
}
