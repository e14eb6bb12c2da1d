/*
 * Returns a mutable copy of a BooleanList sized to the given capacity.
 */
package com.google.protobuf;

public final class c {
  public static Internal.ProtobufList<Boolean> do__2(Internal.BooleanList boolList, int capacity) {
    return boolList.mutableCopyWithCapacity(capacity);
  }
}
