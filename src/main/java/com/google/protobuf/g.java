/*
 * Returns a mutable copy of a LongList sized to the given capacity.
 */
package com.google.protobuf;

public final class g {
  public static Internal.ProtobufList<Long> do__2(Internal.LongList longList, int capacity) {
    return longList.mutableCopyWithCapacity(capacity);
  }
}
