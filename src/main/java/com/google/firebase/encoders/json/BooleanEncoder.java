/*
 * Keeps one shared, stateless instance, reached through getInstance, whose encode passes each
 * Boolean and its context straight to JsonDataEncoderBuilder.encodeBoolean, so all boolean output
 * follows that method.
 */
package com.google.firebase.encoders.json;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

/**
 * Value encoder for booleans that hands every value on to {@link JsonDataEncoderBuilder}.
 */
final class BooleanEncoder implements ValueEncoder<Boolean> {
  private static final BooleanEncoder INSTANCE = new BooleanEncoder();

  /**
   * Private, so INSTANCE is the only object of this class.
   */
  private BooleanEncoder() {
  }

  public static ValueEncoder<Boolean> getInstance() {
    return INSTANCE;
  }

  @Override
  public void encode(Boolean obj, ValueEncoderContext valueEncoderContext) throws IOException {
    JsonDataEncoderBuilder.encodeBoolean(obj, valueEncoderContext);
  }
}
