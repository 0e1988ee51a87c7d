/*
 * Holds a single int (x) carried as field 2 of the protobuf wire format; no field 1 is read or
 * written. newBuilder().t sets it through the private K, parseFrom fills it through the
 * MERGE_FROM_STREAM branch of dynamicMethod, and H reads it back. Zero is the default and is never
 * written, so a message built with t(0) serializes to no bytes and parses back with H() == 0.
 */
package com.google.crypto.tink.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

public final class p_2 extends GeneratedMessageLite<p_2, p_2.b_2> implements com.google.protobuf.m_2 {
    private static final p_2 y;
    private static volatile com.google.protobuf.o_2<p_2> z;
    /**
     * Zero doubles as unset in writeTo, getSerializedSize and the visit merge.
     */
    private int x;

    static {
        p_2 message = new p_2();
        y = message;
        message.u();
    }

    private p_2() {
    }

    public static p_2.b_2 newBuilder() {
        return (p_2.b_2) y.e();
    }

    public static p_2 parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (p_2) GeneratedMessageLite.x(y, data);
    }

    private void K(int value) {
        this.x = value;
    }

    public int H() {
        return this.x;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new p_2();
            case IS_INITIALIZED:
                return y;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new p_2.b_2();
            case VISIT: {
                GeneratedMessageLite.h_2 visitor = (GeneratedMessageLite.h_2) arg0;
                p_2 other = (p_2) arg1;
                int mine = this.x;
                boolean hasTheirs = true;
                // Presence means non-zero. Example: this.x = 0 and other.x = 5 give hasMine false
                // and hasTheirs true.
                boolean hasMine = mine != 0;
                int theirs = other.x;
                if (theirs == 0) {
                    hasTheirs = false;
                }
                this.x = visitor.c(hasMine, mine, hasTheirs, theirs);
                GeneratedMessageLite.g_2 mergeVisitor = GeneratedMessageLite.g_2.a;
                return this;
            }
            case MERGE_FROM_STREAM: {
                com.google.protobuf.e_2 input = (com.google.protobuf.e_2) arg0;
                com.google.protobuf.g_2 extensionRegistry = (com.google.protobuf.g_2) arg1;
                boolean done = false;
                // Reads fields until the end of input or a tag that cannot be skipped
                while (!done) {
                    try {
                        try {
                            // 16 is field 2 as a varint (2 << 3 | 0). A tag 8 for field 1 is not
                            // matched here and goes to w(tag) like any other unlisted tag.
                            int tag = input.s();
                            if (tag != 0) {
                                if (tag == 16) {
                                    this.x = input.t();
                                    continue;
                                }
                                if (input.w(tag)) {
                                    continue;
                                }
                            }
                            done = true;
                        } catch (InvalidProtocolBufferException e) {
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        }
                    } catch (IOException e2) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                return y;
            }
            case GET_DEFAULT_INSTANCE:
                return y;
            case GET_PARSER:
                if (z == null) {
                    synchronized (p_2.class) {
                        if (z == null) {
                            z = new GeneratedMessageLite.c_2<>(y);
                        }
                    }
                }
                return z;
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        int value = this.x;
        if (value != 0) {
            // Field number 2 here must match the tag 16 accepted by the parse loop. Changing one
            // without the other breaks round trips.
            output.D(2, value);
        }
    }

    @Override
    public int getSerializedSize() {
        // A stored value other than -1 is reused. Otherwise the size is computed once and stored
        // for later calls.
        int i = this.w;
        if (i != -1) {
            return i;
        }
        int value = this.x;
        int size = value != 0 ? 0 + CodedOutputStream.r(2, value) : 0;
        this.w = size;
        return size;
    }

    /**
     * Builder seeded with the default instance. Its single setter t writes x through K and returns
     * the builder.
     */
    public static final class b_2 extends GeneratedMessageLite.b_2<p_2, p_2.b_2> implements com.google.protobuf.m_2 {
        private b_2() {
            super(p_2.y);
        }

        public p_2.b_2 t(int value) {
            copyOnWrite();
            ((p_2) this.instance).K(value);
            return this;
        }
    }
}
