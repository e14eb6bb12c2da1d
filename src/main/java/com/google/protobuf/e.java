/*
 * Returns a mutable copy of a FloatList sized to the given capacity.
 */
package com.google.protobuf;

public final class e {
  public static Internal.ProtobufList<Float> do__2(Internal.FloatList floatList, int capacity) {
    return floatList.mutableCopyWithCapacity(capacity);
  }
}
