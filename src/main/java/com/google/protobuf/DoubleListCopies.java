/*
 * Returns a mutable copy of a DoubleList sized to the given capacity.
 */
package com.google.protobuf;

public final class DoubleListCopies {
  public static Internal.ProtobufList<Double> mutableCopyWithCapacity(Internal.DoubleList doubleList, int capacity) {
    return doubleList.mutableCopyWithCapacity(capacity);
  }
}
