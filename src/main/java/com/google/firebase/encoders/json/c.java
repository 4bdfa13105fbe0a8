package com.google.firebase.encoders.json;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

/**
 * Value encoder for booleans that hands every value on to {@link JsonDataEncoderBuilder}.
 */
final class c implements ValueEncoder {
  /**
   * One shared instance serves every caller, since the encoder holds no state.
   */
  private static final c a = new c();

  private c() {
  }

  public static ValueEncoder a() {
    return a;
  }

  @Override
  public void encode(Object obj, Object valueEncoderContext) throws IOException {
    // Both arguments are cast, so a non-Boolean value or a foreign context fails with
    // ClassCastException.
    JsonDataEncoderBuilder.access$1300((Boolean) obj, (ValueEncoderContext) valueEncoderContext);
  }
}
