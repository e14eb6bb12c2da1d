/*
 * Returns the default instance for an extendable GeneratedMessageV3 or its builder.
 */
package com.google.protobuf;

public final class b {
  public static MessageLite do__2(
      GeneratedMessageV3.ExtendableMessageOrBuilder<?> extendableMessage) {
    return extendableMessage.getDefaultInstanceForType();
  }
}
