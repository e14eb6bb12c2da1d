/*
 * Returns a mutable copy of a BooleanList sized to the given capacity.
 */
package com.google.protobuf;

public final class BooleanListCopies {
  public static Internal.ProtobufList<Boolean> mutableCopyWithCapacity(Internal.BooleanList boolList, int capacity) {
    return boolList.mutableCopyWithCapacity(capacity);
  }
}
