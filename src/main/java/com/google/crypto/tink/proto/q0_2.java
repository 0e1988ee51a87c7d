package com.google.crypto.tink.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

public final class q0_2 extends GeneratedMessageLite<q0_2, q0_2.b_2> implements com.google.protobuf.m_2 {
    private static final q0_2 z;
    private static volatile com.google.protobuf.o_2<q0_2> A;
    /**
     * Null means the sub-message was neither set nor parsed. writeTo and getSerializedSize skip
     * field 2 in that case.
     */
    private j0_2 y;
    private String x = "";

    static {
        q0_2 message = new q0_2();
        z = message;
        message.u();
    }

    private q0_2() {
    }

    public static q0_2 getDefaultInstance() {
        return z;
    }

    public static q0_2 parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (q0_2) GeneratedMessageLite.x(z, data);
    }

    public static com.google.protobuf.o_2<q0_2> parser() {
        // p0_2's parse loop uses this to read its field 2.
        return z.i();
    }

    public j0_2 H() {
        j0_2 value = this.y;
        // writeTo and getSerializedSize call this only after their own null check, so there it
        // returns y itself.
        return value == null ? j0_2.J() : value;
    }

    public String I() {
        return this.x;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new q0_2();
            case IS_INITIALIZED:
                return z;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new q0_2.b_2();
            case VISIT: {
                GeneratedMessageLite.h_2 visitor = (GeneratedMessageLite.h_2) arg0;
                q0_2 other = (q0_2) arg1;
                // The string counts as present when non-empty. The sub-message goes to the
                // visitor's message form rather than a has-flag test.
                this.x = visitor.e(!this.x.isEmpty(), this.x, !other.x.isEmpty(), other.x);
                this.y = (j0_2) visitor.a(this.y, other.y);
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
                                // 10 is field 1 length-delimited (1 << 3 | 2), and 18 is field 2
                                // length-delimited (2 << 3 | 2). A repeated field 1 overwrites the
                                // earlier string.
                                if (tag == 10) {
                                    this.x = input.r();
                                    continue;
                                }
                                if (tag == 18) {
                                    // Merges into an already present message instead of replacing it
                                    GeneratedMessageLite.b_2 builder = null;
                                    GeneratedMessageLite current = this.y;
                                    // Example: on a second field 2, the stored j0_2 supplies a
                                    // builder, the newly parsed value is fed into it, and the
                                    // built result replaces y. On the first occurrence, parsed is
                                    // stored directly.
                                    if (current != null) {
                                        builder = (j0_2.b_2) current.e();
                                    }
                                    // The nested bytes are read with the parser returned by
                                    // j0_2.O(), using the same extension registry.
                                    j0_2 parsed = (j0_2) input.l(j0_2.O(), extensionRegistry);
                                    this.y = parsed;
                                    if (builder != null) {
                                        builder.s(parsed);
                                        this.y = (j0_2) builder.n();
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
                    synchronized (q0_2.class) {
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
        // Example: with x empty and y null nothing is written and the size below is 0, which is
        // the default instance's state.
        if (!this.x.isEmpty()) {
            output.C(1, I());
        }
        if (this.y != null) {
            output.B(2, H());
        }
    }

    @Override
    public int getSerializedSize() {
        // A stored value other than -1 is reused. Otherwise the size is computed once, in step
        // with writeTo, and stored.
        int i = this.w;
        if (i != -1) {
            return i;
        }
        int size = !this.x.isEmpty() ? 0 + CodedOutputStream.o(1, I()) : 0;
        if (this.y != null) {
            size += CodedOutputStream.m(2, H());
        }
        this.w = size;
        return size;
    }

    /**
     * Builder seeded with the default instance. It adds no field setters of its own.
     */
    public static final class b_2 extends GeneratedMessageLite.b_2<q0_2, q0_2.b_2> implements com.google.protobuf.m_2 {
        private b_2() {
            super(q0_2.z);
        }
    }
}
