package com.google.firebase.encoders.json;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

/**
 * Object encoder that hands every value on to {@link JsonDataEncoderBuilder}.
 */
final class a implements ObjectEncoder {
  /**
   * One shared instance serves every caller, since the encoder holds no state.
   */
  private static final a a = new a();

  private a() {
  }

  public static ObjectEncoder a() {
    return a;
  }

  @Override
  public void encode(Object obj, Object objectEncoderContext) throws IOException {
    // The context argument is cast on every call, so a context of any other type fails with
    // ClassCastException.
    JsonDataEncoderBuilder.access$1100(obj, (ObjectEncoderContext) objectEncoderContext);
  }
}
