/*
 * Returns the default instance for an extendable GeneratedMessage or its builder.
 */
package com.google.protobuf;

public final class ExtendableMessageDefaults {
  public static MessageLite getDefaultInstanceForType(
      GeneratedMessage.ExtendableMessageOrBuilder<?> extendableMessage) {
    return extendableMessage.getDefaultInstanceForType();
  }
}
