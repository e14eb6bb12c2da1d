/*
 * Returns a mutable copy of a LongList sized to the given capacity.
 */
package com.google.protobuf;

public final class LongListCopies {
  public static Internal.ProtobufList<Long> mutableCopyWithCapacity(Internal.LongList longList, int capacity) {
    return longList.mutableCopyWithCapacity(capacity);
  }
}
