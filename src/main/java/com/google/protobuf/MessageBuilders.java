/*
 * toBuilder starts from the message's fields, while newBuilderForType starts empty.
 */
package com.google.protobuf;

public final class MessageBuilders {
  public static MessageLite.Builder toBuilder(Message message) {
    return message.toBuilder();
  }

  public static MessageLite.Builder newBuilderForType(Message message) {
    return message.newBuilderForType();
  }
}
