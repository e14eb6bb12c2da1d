/*
 * Returns a mutable copy of a FloatList sized to the given capacity.
 */
package com.google.protobuf;

public final class FloatListCopies {
  public static Internal.ProtobufList<Float> mutableCopyWithCapacity(Internal.FloatList floatList, int capacity) {
    return floatList.mutableCopyWithCapacity(capacity);
  }
}
