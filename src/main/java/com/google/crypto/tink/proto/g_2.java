/*
 * Holds a nested h_2 message as field 1 and an int32 as field 2, and implements the callbacks the
 * lite protobuf runtime makes. f and g both handle field 1 before field 2 and skip fields left at
 * their defaults, and g keeps its result in w. o is the dispatcher through which the runtime makes
 * new instances and builders, merges, reads from a stream, and gets the shared default instance z
 * or the parser A, created on first use. Fields are set from outside only through the nested b_2
 * builder, which forwards to the private setters O and P.
 */
package com.google.crypto.tink.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Objects;

/**
 * Protobuf message with an {@link com.google.crypto.tink.proto.h_2} message field (1)
 * and an int32 field (2).
 */
public final class g_2 extends
    GeneratedMessageLite<
        g_2, g_2.b_2> implements
    com.google.protobuf.m_2 {
  /**
   * Nothing to initialise: y starts at 0 and x at null, which K maps to the default h_2.
   */
  private g_2() {
  }
  // int32, field 2
  private int y;
  public int J() {
    return y;
  }
  private void O(int value) {

    // Every int is accepted without a check; 0 is treated as unset by f, g and the VISIT case.
    y = value;
  }

  // message, field 1
  private com.google.crypto.tink.proto.h_2 x;
  /**
   * Returns the message field, or the default {@link com.google.crypto.tink.proto.h_2} when unset.
   */
  public com.google.crypto.tink.proto.h_2 K() {
    return x == null ? com.google.crypto.tink.proto.h_2.H() : x;
  }
  private void P(com.google.crypto.tink.proto.h_2 value) {
    Objects.requireNonNull(value);
    // Refusing null here means x is non-null only once a value is set, so the null checks in f, g
    // and the stream case tell a set field from an unset one.
    x = value;
  }

  // the body uses the qualified name because GeneratedMessageLite has a nested g_2
  public static com.google.crypto.tink.proto.g_2 I() {
    return z;
  }

  public static com.google.crypto.tink.proto.g_2 M(
          ByteString data)
          throws InvalidProtocolBufferException {
    return GeneratedMessageLite.x(
            z, data);
  }

  public static com.google.protobuf.o_2<com.google.crypto.tink.proto.g_2> N() {
    return z.i();
  }

  public static b_2 L() {
    return z.e();
  }

  @java.lang.Override
  public void f(CodedOutputStream output) throws java.io.IOException {
    {
      // Output follows field numbers, 1 then 2, even though y is declared first; only a set x and
      // a non-zero y are written.
      if (x != null) {
        output.B(1, K());
      }
      if (y != 0) {
        output.D(2, y);
      }
    }
  }
  @java.lang.Override
  public int g() {
    // w holds the memoized serialized size, -1 when not yet computed
    int size = w;
    // A stored size other than -1 is returned without re-reading x or y.
    if (size != -1) return size;
    size = 0;
    {
      if (x != null) {
        size += CodedOutputStream
          .m(1, K());
      }
      if (y != 0) {
        size += CodedOutputStream
          .r(2, y);
      }
    }
    w = size;
    return size;
  }

  public static final class b_2 extends
          GeneratedMessageLite.b_2<
                  com.google.crypto.tink.proto.g_2, b_2> implements
          com.google.protobuf.m_2 {
    private b_2() {
      super(com.google.crypto.tink.proto.g_2.z);
    }


    /**
     * Both builder methods forward the value to a private setter on v and return this, so calls
     * chain.
     */
    public b_2 t(int value) {
      p();
      v.O(value);
      return this;
    }

    public b_2 u(com.google.crypto.tink.proto.h_2 value) {
      p();
      v.P(value);
      return this;
    }
  }
  @SuppressWarnings({"unchecked", "fallthrough"})
  @java.lang.Override
  protected final Object o(
      GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new com.google.crypto.tink.proto.g_2();
      }
      case NEW_BUILDER: {
        return new b_2();
      }
      case IS_INITIALIZED: {
        return z;
      }
      case MAKE_IMMUTABLE: {
        return null;
      }
      case VISIT: {
        GeneratedMessageLite.h_2 visitor =
            (GeneratedMessageLite.h_2) arg0;
        com.google.crypto.tink.proto.g_2 other = (com.google.crypto.tink.proto.g_2) arg1;
        // The message fields are handed to the visitor as they are, while the int field at 874
        // comes with non-zero flags for each side.
        x = visitor.a(x, other.x);
        y = visitor.c(
            y != 0,
            y, other.y != 0, other.y);
        if (visitor == GeneratedMessageLite.g_2.a) {
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        com.google.protobuf.e_2 input =
                (com.google.protobuf.e_2) arg0;
        com.google.protobuf.g_2 extensionRegistry =
                (com.google.protobuf.g_2) arg1;
        try {
          boolean done = false;
          while (!done) {
            // Tag 10 is field 1 with wire type 2 (1 << 3 | 2, length-delimited) and 16 is field 2
            // with wire type 0 (2 << 3 | 0, varint); tag 0 ends the loop.
            int tag = input.s();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                  // Any tag without its own case goes here, and reading stops when input.w returns
                  // false for it.
                  if (!input.w(tag)) {
                    done = true;
                  }
                break;
              }
              case 10: {
                // merge into an existing message instead of replacing it
                com.google.crypto.tink.proto.h_2.b_2 subBuilder = null;
                // When field 1 appears more than once, the earlier message is put into subBuilder
                // and combined with the new one; the first occurrence skips this and keeps the
                // parsed message directly.
                if (x != null) {
                  subBuilder = x.e();
                }
                x = input.l(com.google.crypto.tink.proto.h_2.K(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.s(x);
                  x = subBuilder.n();
                }

                break;
              }
              case 16: {

                // Each field 2 read overwrites y, so the last occurrence wins.
                y = input.t();

                break;
              }
            }
          }
        } catch (InvalidProtocolBufferException e) {
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (java.io.IOException e) {
          // I/O errors are recast as an InvalidProtocolBufferException with the same message and
          // this attached, then wrapped the same way as parse errors.
          throw new RuntimeException(
              new InvalidProtocolBufferException(
                  e.getMessage()).setUnfinishedMessage(this));
        }
      }
      // MERGE_FROM_STREAM falls through to here after its loop and returns z.
      case GET_DEFAULT_INSTANCE: {
        return z;
      }
      case GET_PARSER: {
        // A is read once into a local, and the class lock is taken only while it is null, with a
        // second check inside so a single parser is built and then shared.
        com.google.protobuf.o_2<com.google.crypto.tink.proto.g_2> parser = A;
          if (parser == null) {
            synchronized (com.google.crypto.tink.proto.g_2.class) {
              parser = A;
              if (parser == null) {
                parser =
                    new GeneratedMessageLite.c_2<com.google.crypto.tink.proto.g_2>(
                        z);
                A = parser;
              }
            }
          }
          return parser;
      }
    }
    throw new UnsupportedOperationException();
  }


  private static final com.google.crypto.tink.proto.g_2 z;
  static {
    // z is created once at class load and used by I, M, N, L, the builder constructor and the
    // IS_INITIALIZED and GET_DEFAULT_INSTANCE cases.
    z = new com.google.crypto.tink.proto.g_2();
    z.u();
  }

  private static volatile com.google.protobuf.o_2<com.google.crypto.tink.proto.g_2> A;


}
