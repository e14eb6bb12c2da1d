/*
 * Returns a mutable copy of an IntList sized to the given capacity.
 */
package com.google.protobuf;

public final class IntListCopies {
  public static Internal.ProtobufList<Integer> mutableCopyWithCapacity(Internal.IntList intList, int capacity) {
    return intList.mutableCopyWithCapacity(capacity);
  }
}
