/*
 * Static pass-throughs over Message.Builder: each takes the builder as its first argument and
 * returns what the matching builder call returns (build, buildPartial, clone, clear or a mergeFrom
 * overload), typed as MessageLite or MessageLite.Builder. The mergeFrom variants cover
 * CodedInputStream, InputStream, whole or sliced byte arrays and ByteString, each with or without
 * an ExtensionRegistryLite. Nothing is stored here, and the builder passed in is the one that is
 * changed.
 */
package com.google.protobuf;

import java.io.IOException;
import java.io.InputStream;

public final class MessageBuilderCalls {
  /**
   * build throws if required fields are unset, while buildPartial returns the message
   * anyway.
   */
  public static MessageLite build(Message.Builder builder) {
    return builder.build();
  }

  public static MessageLite buildPartial(Message.Builder builder) {
    return builder.buildPartial();
  }

  /**
   * The clone is a separate builder, so merging into it leaves the argument unchanged.
   */
  public static MessageLite.Builder clone(Message.Builder builder) {
    return builder.clone();
  }

  /**
   * The builder is changed in place, and returning it only serves chaining, so callers may drop
   * the result.
   */
  @CanIgnoreReturnValue
  public static MessageLite.Builder mergeFrom(
      Message.Builder builder, CodedInputStream codedInputStream) throws IOException {
    return builder.mergeFrom(codedInputStream);
  }

  /**
   * Extensions in the input are parsed only when they are found in the given registry.
   */
  @CanIgnoreReturnValue
  public static MessageLite.Builder mergeFrom(
      Message.Builder builder, CodedInputStream codedInputStream,
      ExtensionRegistryLite extensionRegistrylite) throws IOException {
    return builder.mergeFrom(codedInputStream, extensionRegistrylite);
  }

  @CanIgnoreReturnValue
  public static MessageLite.Builder mergeFrom(
      Message.Builder builder, InputStream inputStream) throws IOException {
    return builder.mergeFrom(inputStream);
  }

  @CanIgnoreReturnValue
  public static MessageLite.Builder mergeFrom(
      Message.Builder builder, InputStream inputStream,
      ExtensionRegistryLite extensionRegistrylite) throws IOException {
    return builder.mergeFrom(inputStream, extensionRegistrylite);
  }

  @CanIgnoreReturnValue
  public static MessageLite.Builder mergeFrom(
      Message.Builder builder, byte[] bytes) throws InvalidProtocolBufferException {
    return builder.mergeFrom(bytes);
  }

  /**
   * Reads len bytes from start, so start 4 and len 10 parse indexes 4 through 13.
   */
  @CanIgnoreReturnValue
  public static MessageLite.Builder mergeFrom(
      Message.Builder builder, byte[] bytes, int start,
      int len) throws InvalidProtocolBufferException {
    return builder.mergeFrom(bytes, start, len);
  }

  @CanIgnoreReturnValue
  public static MessageLite.Builder mergeFrom(
      Message.Builder builder, byte[] bytes, int start,
      int len, ExtensionRegistryLite extensionRegistrylite)
      throws InvalidProtocolBufferException {
    return builder.mergeFrom(bytes, start, len, extensionRegistrylite);
  }

  @CanIgnoreReturnValue
  public static MessageLite.Builder mergeFrom(
      Message.Builder builder, byte[] bytes,
      ExtensionRegistryLite extensionRegistrylite)
      throws InvalidProtocolBufferException {
    return builder.mergeFrom(bytes, extensionRegistrylite);
  }

  @CanIgnoreReturnValue
  public static MessageLite.Builder mergeFrom(
      Message.Builder builder, ByteString byteStr) throws InvalidProtocolBufferException {
    return builder.mergeFrom(byteStr);
  }

  @CanIgnoreReturnValue
  public static MessageLite.Builder mergeFrom(
      Message.Builder builder, ByteString byteStr,
      ExtensionRegistryLite extensionRegistrylite)
      throws InvalidProtocolBufferException {
    return builder.mergeFrom(byteStr, extensionRegistrylite);
  }

  @CanIgnoreReturnValue
  public static MessageLite.Builder clear(Message.Builder builder) {
    return builder.clear();
  }
}
