/*
 * Carries an int (x) as field 1 and a byte string (y) as field 3 of the protobuf wire format; no
 * field 2 is read or written. Instances are built through newBuilder(), whose setters u and t
 * forward to the private N and M, or are produced by parseFrom through the MERGE_FROM_STREAM
 * branch of dynamicMethod. Writing and sizing skip any field still at its default, zero or empty
 * bytes. The lazily created parser and the single default instance are shared statics.
 */
package com.google.crypto.tink.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.util.Objects;

public final class o_2 extends GeneratedMessageLite<o_2, o_2.b_2> implements com.google.protobuf.m_2 {
    private static final o_2 z;
    private static volatile com.google.protobuf.o_2<o_2> A;
    /**
     * Starts as ByteString.EMPTY, which writeTo and getSerializedSize treat as unset.
     */
    private ByteString y = ByteString.EMPTY;
    private int x;

    static {
        o_2 message = new o_2();
        z = message;
        message.u();
    }

    private o_2() {
    }

    public static o_2.b_2 newBuilder() {
        return (o_2.b_2) z.e();
    }

    public static o_2 parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (o_2) GeneratedMessageLite.x(z, data);
    }

    private void M(ByteString value) {
        // A null value is rejected with NullPointerException before assignment. An empty
        // ByteString is accepted but is not written.
        Objects.requireNonNull(value);
        this.y = value;
    }

    /**
     * Any int is accepted, but 0 cannot be told apart from unset because writeTo omits it.
     */
    private void N(int value) {
        this.x = value;
    }

    public ByteString I() {
        return this.y;
    }

    public int J() {
        return this.x;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new o_2();
            case IS_INITIALIZED:
                return z;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new o_2.b_2();
            case VISIT: {
                GeneratedMessageLite.h_2 visitor = (GeneratedMessageLite.h_2) arg0;
                o_2 other = (o_2) arg1;
                int mine = this.x;
                // Ints count as present when non-zero. The bytes are tested for identity with
                // ByteString.EMPTY rather than with isEmpty(), so only that shared constant counts
                // as absent in this branch.
                boolean hasMine = mine != 0;
                int theirs = other.x;
                this.x = visitor.c(hasMine, mine, theirs != 0, theirs);
                ByteString mineBytes = this.y;
                ByteString empty = ByteString.EMPTY;
                boolean hasMineBytes = mineBytes != empty;
                ByteString theirBytes = other.y;
                boolean hasTheirBytes = true;
                if (theirBytes == empty) {
                    hasTheirBytes = false;
                }
                this.y = visitor.h(hasMineBytes, mineBytes, hasTheirBytes, theirBytes);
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
                            // 8 is field 1 as a varint (1 << 3 | 0), and 26 is field 3
                            // length-delimited (3 << 3 | 2). A later occurrence of either tag
                            // overwrites the earlier value.
                            int tag = input.s();
                            if (tag != 0) {
                                if (tag == 8) {
                                    this.x = input.t();
                                    continue;
                                }
                                if (tag == 26) {
                                    this.y = input.j();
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
                return z;
            }
            case GET_DEFAULT_INSTANCE:
                return z;
            case GET_PARSER:
                if (A == null) {
                    synchronized (o_2.class) {
                        if (A == null) {
                            A = new GeneratedMessageLite.c_2<>(z);
                        }
                    }
                }
                return A;
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        int value = this.x;
        // Example: with x = 0 and y empty nothing is written, and getSerializedSize returns 0 for
        // the same state.
        if (value != 0) {
            output.D(1, value);
        }
        if (!this.y.isEmpty()) {
            output.y(3, this.y);
        }
    }

    @Override
    public int getSerializedSize() {
        int i = this.w;
        if (i != -1) {
            return i;
        }
        int value = this.x;
        // Sizing mirrors writeTo field by field. If a field is added to one method but not the
        // other, the cached size and the written bytes will disagree.
        int size = value != 0 ? 0 + CodedOutputStream.r(1, value) : 0;
        if (!this.y.isEmpty()) {
            size += CodedOutputStream.g(3, this.y);
        }
        this.w = size;
        return size;
    }

    /**
     * Builder starting from the default instance. Each setter calls copyOnWrite() before reaching
     * instance and returns the builder, so calls can be chained.
     */
    public static final class b_2 extends GeneratedMessageLite.b_2<o_2, o_2.b_2> implements com.google.protobuf.m_2 {
        private b_2() {
            super(o_2.z);
        }

        public o_2.b_2 t(ByteString value) {
            copyOnWrite();
            ((o_2) this.instance).M(value);
            return this;
        }

        public o_2.b_2 u(int value) {
            copyOnWrite();
            ((o_2) this.instance).N(value);
            return this;
        }
    }
}
