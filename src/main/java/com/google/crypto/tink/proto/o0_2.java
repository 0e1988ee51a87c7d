/*
 * Holds one string, stored in x and carried as field 1 of the protobuf wire format, on top of the
 * lite message runtime. A single default instance is built when the class loads, and parseFrom,
 * parser() and the builder all start from it. Parsing goes through the MERGE_FROM_STREAM branch of
 * dynamicMethod. writeTo and getSerializedSize apply the same rule: field 1 is emitted and counted
 * only when the string is non-empty, so an empty string round-trips as an absent field.
 */
package com.google.crypto.tink.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

public final class o0_2 extends GeneratedMessageLite<o0_2, o0_2.b_2> implements com.google.protobuf.m_2 {
    /**
     * Shared default instance. getDefaultInstance and GET_DEFAULT_INSTANCE return it, and it is
     * passed both to the parse helper and to the builder constructor.
     */
    private static final o0_2 y;
    /**
     * Parser created lazily in GET_PARSER. It is volatile so the double-checked lock there hands
     * other threads a fully built object.
     */
    private static volatile com.google.protobuf.o_2<o0_2> z;
    /**
     * Starts as the empty string, which writeTo and getSerializedSize treat as unset.
     */
    private String x = "";

    static {
        o0_2 message = new o0_2();
        y = message;
        message.u();
    }

    private o0_2() {
    }

    public static o0_2 getDefaultInstance() {
        return y;
    }

    public static o0_2 parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (o0_2) GeneratedMessageLite.x(y, data);
    }

    public static com.google.protobuf.o_2<o0_2> parser() {
        return y.i();
    }

    public String H() {
        return this.x;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new o0_2();
            case IS_INITIALIZED:
                return y;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new o0_2.b_2();
            case VISIT: {
                GeneratedMessageLite.h_2 visitor = (GeneratedMessageLite.h_2) arg0;
                o0_2 other = (o0_2) arg1;
                // Presence is judged by non-emptiness, so an empty string on either side counts as
                // not set when the visitor picks the result.
                this.x = visitor.e(!this.x.isEmpty(), this.x, !other.x.isEmpty(), other.x);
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
                            // Tags follow the wire rule field << 3 | wire type, so 10 is field 1
                            // with wire type 2 (length-delimited). A zero tag ends the loop, and a
                            // repeated field 1 overwrites the earlier value.
                            int tag = input.s();
                            if (tag != 0) {
                                if (tag == 10) {
                                    this.x = input.r();
                                    continue;
                                }
                                if (input.w(tag)) {
                                    continue;
                                }
                            }
                            done = true;
                        } catch (InvalidProtocolBufferException e) {
                            // Parse errors are rethrown as RuntimeException carrying this partly
                            // filled message. The IOException path below first converts the error
                            // to InvalidProtocolBufferException and then wraps it the same way.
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
                // The unlocked check keeps later calls cheap, and the second check inside the lock
                // stops two threads from each creating a parser.
                if (z == null) {
                    synchronized (o0_2.class) {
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
        if (!this.x.isEmpty()) {
            output.C(1, H());
        }
    }

    @Override
    public int getSerializedSize() {
        // A stored value other than -1 is returned as is. Otherwise the size is computed once and
        // stored for later calls.
        int i = this.w;
        if (i != -1) {
            return i;
        }
        int size = !this.x.isEmpty() ? 0 + CodedOutputStream.o(1, H()) : 0;
        this.w = size;
        return size;
    }

    /**
     * Builder seeded with the default instance. It adds no field setters of its own.
     */
    public static final class b_2 extends GeneratedMessageLite.b_2<o0_2, o0_2.b_2> implements com.google.protobuf.m_2 {
        private b_2() {
            super(o0_2.y);
        }
    }
}
