/*
 * Returns the default instance for an extendable GeneratedMessage or its builder.
 */
package com.google.protobuf;

public final class a {
  public static MessageLite do__2(
      GeneratedMessage.ExtendableMessageOrBuilder<?> extendableMessage) {
    return extendableMessage.getDefaultInstanceForType();
  }
}
