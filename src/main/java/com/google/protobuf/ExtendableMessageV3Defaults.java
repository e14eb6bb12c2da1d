/*
 * Returns the default instance for an extendable GeneratedMessageV3 or its builder.
 */
package com.google.protobuf;

public final class ExtendableMessageV3Defaults {
  public static MessageLite getDefaultInstanceForType(
      GeneratedMessageV3.ExtendableMessageOrBuilder<?> extendableMessage) {
    return extendableMessage.getDefaultInstanceForType();
  }
}
