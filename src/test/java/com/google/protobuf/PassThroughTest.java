/*
 * Checks protobuf helper classes, which sit in protobuf's own package, against descriptor messages
 * that protobuf-java ships. The tests cover default instances, mutable copies of primitive lists,
 * builder creation, build against buildPartial, clone and clear, and merging from a byte slice.
 * Each test builds its own messages, so no state passes between tests.
 */
package com.google.protobuf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileOptions;
import com.google.protobuf.DescriptorProtos.UninterpretedOption.NamePart;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/**
 * The protobuf helpers over messages that protobuf-java ships.
 */
public class PassThroughTest {

    @Test
    public void defaultInstancesOfAMessageAndOfAnExtendableOne() {
        // A built message with a name set must still yield the default singleton, checked by
        // identity.
        assertSame(FileDescriptorProto.getDefaultInstance(), MessageDefaults.getDefaultInstanceForType(FileDescriptorProto.newBuilder().setName("a.proto").build()));
        assertSame(FileOptions.getDefaultInstance(), ExtendableMessageDefaults.getDefaultInstanceForType(FileOptions.newBuilder().setJavaPackage("p")));
    }

    @Test
    public void primitiveListsAreCopiedWithNewCapacityAndStayApart() {
        // Each source list is an empty list copied to capacity 1 and given one element, so the
        // copies below, asked for capacity 8, must keep that one value.
        Internal.BooleanList booleans = BooleanArrayList.emptyList().mutableCopyWithCapacity(1);
        booleans.addBoolean(true);
        Internal.DoubleList doubles = DoubleArrayList.emptyList().mutableCopyWithCapacity(1);
        doubles.addDouble(1.5);
        Internal.FloatList floats = FloatArrayList.emptyList().mutableCopyWithCapacity(1);
        floats.addFloat(2.5f);
        Internal.IntList ints = IntArrayList.emptyList().mutableCopyWithCapacity(1);
        ints.addInt(3);
        Internal.LongList longs = LongArrayList.emptyList().mutableCopyWithCapacity(1);
        longs.addLong(4L);

        List<Internal.ProtobufList<?>> copies = Arrays.asList(BooleanListCopies.mutableCopyWithCapacity(booleans, 8), DoubleListCopies.mutableCopyWithCapacity(doubles, 8),
                FloatListCopies.mutableCopyWithCapacity(floats, 8), IntListCopies.mutableCopyWithCapacity(ints, 8), LongListCopies.mutableCopyWithCapacity(longs, 8));
        // The outer list's toString joins each copy's own toString, one element per type.
        assertEquals("[[true], [1.5], [2.5], [3], [4]]", copies.toString());
        // Adding to fresh copies must leave the sources at one element; List.equals compares
        // element by element, so [true] and [3] mean the false and 9 never reached them.
        BooleanListCopies.mutableCopyWithCapacity(booleans, 8).add(false);
        IntListCopies.mutableCopyWithCapacity(ints, 8).add(9);
        assertEquals(Arrays.asList(true), booleans);
        assertEquals(Arrays.asList(3), ints);
    }

    @Test
    public void toBuilderKeepsFieldsWhileNewBuilderForTypeStartsEmpty() {
        FileDescriptorProto file = FileDescriptorProto.newBuilder().setName("a.proto").build();
        assertEquals("a.proto", ((FileDescriptorProto.Builder) MessageBuilders.toBuilder(file)).getName());
        assertFalse(((FileDescriptorProto.Builder) MessageBuilders.newBuilderForType(file)).hasName());
    }

    @Test
    public void buildRequiresRequiredFieldsWhileBuildPartialDoesNot() {
        // NamePart declares name_part and is_extension as required and only name_part is set, so
        // build throws while buildPartial returns the partial message.
        NamePart.Builder builder = NamePart.newBuilder().setNamePart("x");
        assertThrows(UninitializedMessageException.class, () -> MessageBuilderCalls.build(builder));
        assertEquals("x", ((NamePart) MessageBuilderCalls.buildPartial(builder)).getNamePart());
    }

    @Test
    public void cloneLeavesTheOriginalAlone() {
        // Renaming the clone to b.proto must not touch the original; clear then drops the name the
        // original kept.
        FileDescriptorProto.Builder original = FileDescriptorProto.newBuilder().setName("a.proto");
        ((FileDescriptorProto.Builder) MessageBuilderCalls.clone(original)).setName("b.proto");
        assertEquals("a.proto", original.getName());
        MessageBuilderCalls.clear(original);
        assertFalse(original.hasName());
    }

    @Test
    public void mergeFromReadsOnlyTheByteSlice() throws Exception {
        byte[] message = FileDescriptorProto.newBuilder().setName("a.proto").build().toByteArray();
        // The message goes at offset 4 of an array 6 bytes longer, leaving 4 bytes of 0xFF before
        // it and 2 after.
        byte[] padded = new byte[message.length + 6];
        Arrays.fill(padded, (byte) 0xFF);
        System.arraycopy(message, 0, padded, 4, message.length);
        FileDescriptorProto.Builder builder = FileDescriptorProto.newBuilder().setPackage("p");
        MessageBuilderCalls.mergeFrom(builder, padded, 4, message.length);
        assertEquals("a.proto", builder.getName());
        assertEquals("p", builder.getPackage());
        // The tag read from the leading 0xFF bytes has wire type 7, which protobuf does not
        // define, so parsing the whole array must fail.
        assertThrows(InvalidProtocolBufferException.class, () -> MessageBuilderCalls.mergeFrom(FileDescriptorProto.newBuilder(), padded));
    }
}
