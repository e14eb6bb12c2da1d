/*
 * Returns the default instance of the type of a message or builder, typed as MessageLite.
 */
package com.google.protobuf;

public final class MessageDefaults {
  public static MessageLite getDefaultInstanceForType(MessageOrBuilder messageOrBuilder) {
    return messageOrBuilder.getDefaultInstanceForType();
  }
}
