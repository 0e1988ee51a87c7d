package com.google.crypto.tink.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.util.Objects;

public final class p0_2 extends GeneratedMessageLite<p0_2, p0_2.b_2> implements com.google.protobuf.m_2 {
    private static final p0_2 z;
    private static volatile com.google.protobuf.o_2<p0_2> A;
    private int x;
    /**
     * Null means the sub-message was neither set nor parsed. I() and writeTo treat that state
     * differently.
     */
    private q0_2 y;

    static {
        p0_2 message = new p0_2();
        z = message;
        message.u();
    }

    private p0_2() {
    }

    public static p0_2.b_2 newBuilder() {
        return (p0_2.b_2) z.e();
    }

    public static p0_2 parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (p0_2) GeneratedMessageLite.x(z, data);
    }

    private void M(q0_2 value) {
        // Null is rejected with NullPointerException, so this setter cannot clear the field back
        // to unset.
        Objects.requireNonNull(value);
        this.y = value;
    }

    private void N(int value) {
        this.x = value;
    }

    public q0_2 I() {
        q0_2 value = this.y;
        // Never returns null, so callers can read fields without checking. Use this.y directly
        // when presence matters.
        return value == null ? q0_2.getDefaultInstance() : value;
    }

    public int J() {
        return this.x;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new p0_2();
            case IS_INITIALIZED:
                return z;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new p0_2.b_2();
            case VISIT: {
                GeneratedMessageLite.h_2 visitor = (GeneratedMessageLite.h_2) arg0;
                p0_2 other = (p0_2) arg1;
                int mine = this.x;
                boolean hasTheirs = false;
                boolean hasMine = mine != 0;
                int theirs = other.x;
                if (theirs != 0) {
                    hasTheirs = true;
                }
                // The int uses the has-flag form with non-zero as present. The sub-message below
                // is passed to the visitor's message form instead.
                this.x = visitor.c(hasMine, mine, hasTheirs, theirs);
                this.y = (q0_2) visitor.a(this.y, other.y);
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
                            int tag = input.s();
                            if (tag != 0) {
                                // 8 is field 1 as a varint, and 18 is field 2 length-delimited (2
                                // << 3 | 2).
                                if (tag == 8) {
                                    this.x = input.t();
                                    continue;
                                }
                                if (tag == 18) {
                                    // Merges into an already present message instead of replacing it
                                    GeneratedMessageLite.b_2 builder = null;
                                    GeneratedMessageLite current = this.y;
                                    // Example: when field 2 appears twice, the first read finds y
                                    // null and stores parsed as is. The second read takes a
                                    // builder from the stored value, feeds the new one into it and
                                    // stores the built result.
                                    if (current != null) {
                                        builder = (q0_2.b_2) current.e();
                                    }
                                    // The nested bytes are read with q0_2's own parser, using the
                                    // same extension registry.
                                    q0_2 parsed = (q0_2) input.l(q0_2.parser(), extensionRegistry);
                                    this.y = parsed;
                                    if (builder != null) {
                                        builder.s(parsed);
                                        this.y = (q0_2) builder.n();
                                    }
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
                    synchronized (p0_2.class) {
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
        if (value != 0) {
            output.D(1, value);
        }
        // Tests the raw field rather than I(). A set q0_2 whose string is empty and whose
        // sub-message is null is still emitted, and its own size works out to 0.
        if (this.y != null) {
            output.B(2, I());
        }
    }

    @Override
    public int getSerializedSize() {
        int i = this.w;
        if (i != -1) {
            return i;
        }
        int value = this.x;
        int size = value != 0 ? 0 + CodedOutputStream.r(1, value) : 0;
        if (this.y != null) {
            // Must stay in step with writeTo, which uses the same null test and the same I()
            // value.
            size += CodedOutputStream.m(2, I());
        }
        this.w = size;
        return size;
    }

    /**
     * Builder starting from the default instance. t sets the sub-message and u sets the int, each
     * returning the builder for chaining.
     */
    public static final class b_2 extends GeneratedMessageLite.b_2<p0_2, p0_2.b_2> implements com.google.protobuf.m_2 {
        private b_2() {
            super(p0_2.z);
        }

        public p0_2.b_2 t(q0_2 value) {
            copyOnWrite();
            ((p0_2) this.instance).M(value);
            return this;
        }

        public p0_2.b_2 u(int value) {
            copyOnWrite();
            ((p0_2) this.instance).N(value);
            return this;
        }
    }
}
