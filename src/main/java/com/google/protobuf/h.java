/*
 * toBuilder starts from the message's fields, while newBuilderForType starts empty.
 */
package com.google.protobuf;

public final class h {
  public static MessageLite.Builder if__2(Message message) {
    return message.toBuilder();
  }

  public static MessageLite.Builder do__2(Message message) {
    return message.newBuilderForType();
  }
}
