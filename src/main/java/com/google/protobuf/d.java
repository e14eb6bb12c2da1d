/*
 * Returns a mutable copy of a DoubleList sized to the given capacity.
 */
package com.google.protobuf;

public final class d {
  public static Internal.ProtobufList<Double> do__2(Internal.DoubleList doubleList, int capacity) {
    return doubleList.mutableCopyWithCapacity(capacity);
  }
}
