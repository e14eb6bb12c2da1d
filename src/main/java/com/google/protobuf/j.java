package com.google.protobuf;

public final class j {
  public static MessageLite do__2(MessageOrBuilder messageOrBuilder) {
    return messageOrBuilder.getDefaultInstanceForType();
  }
}
