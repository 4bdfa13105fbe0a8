package com.google.firebase.encoders.json;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

/**
 * Value encoder for strings that hands every value on to {@link JsonDataEncoderBuilder}.
 */
final class b implements ValueEncoder {
  /**
   * One shared instance serves every caller, since the encoder holds no state.
   */
  private static final b a = new b();

  private b() {
  }

  public static ValueEncoder a() {
    return a;
  }

  @Override
  public void encode(Object obj, Object valueEncoderContext) throws IOException {
    // Both arguments are cast, so a non-String value or a foreign context fails with
    // ClassCastException.
    JsonDataEncoderBuilder.access$1200((String) obj, (ValueEncoderContext) valueEncoderContext);
  }
}
