/*
 * Returns a mutable copy of an IntList sized to the given capacity.
 */
package com.google.protobuf;

public final class f {
  public static Internal.ProtobufList<Integer> do__2(Internal.IntList intList, int capacity) {
    return intList.mutableCopyWithCapacity(capacity);
  }
}
