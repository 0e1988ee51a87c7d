/*
 * Holds an int32 as field 1, a nested i0_2 message as field 2 and a byte string as field 3, and
 * provides the methods the lite protobuf runtime calls on it. Writing in f and size counting in g
 * follow the same field order and the same default checks, with g caching its sum in w. o is the
 * switch the runtime goes through to create instances and builders, merge, read from a stream, and
 * get the shared default instance A or the parser B, which is built on first request. The only way
 * to set fields from outside is the nested b_2 builder, whose methods forward to the private
 * setters S, R and Q.
 */
package com.google.crypto.tink.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Objects;

/**
 * Protobuf message with an int32 field (1), an {@link i0_2} message field (2)
 * and a bytes field (3).
 */
public final class g0_2 extends
    GeneratedMessageLite<
        g0_2, g0_2.b_2> implements
    com.google.protobuf.m_2 {
  private g0_2() {
    // Only the bytes field needs an explicit start value; x already starts at 0 and y at null,
    // which L maps to the default i0_2.
    z = ByteString.EMPTY;
  }
  // int32, field 1
  private int x;
  public int M() {
    return x;
  }
  private void S(int value) {

    // No range check: every int value is stored, and 0 doubles as the unset value that f and g
    // skip.
    x = value;
  }

  // message, field 2
  private i0_2 y;
  /**
   * Returns the message field, or the default {@link i0_2} when unset.
   */
  public i0_2 L() {
    return y == null ? i0_2.I() : y;
  }
  private void R(i0_2 value) {
    Objects.requireNonNull(value);
    y = value;
  }

  // bytes, field 3
  private ByteString z;
  public ByteString K() {
    return z;
  }
  private void Q(ByteString value) {
    // A null value throws NullPointerException here, so z stays non-null for the isEmpty() calls
    // in f and g.
    Objects.requireNonNull(value);
    z = value;
  }

  public static g0_2 J() {
    return A;
  }

  public static g0_2 O(
          ByteString data)
          throws InvalidProtocolBufferException {
    return GeneratedMessageLite.x(
            A, data);
  }

  public static com.google.protobuf.o_2<g0_2> P() {
    return A.i();
  }

  public static g0_2.b_2 N() {
    return A.e();
  }

  @java.lang.Override
  public void f(CodedOutputStream output) throws java.io.IOException {
    {
      // Each field is written only when it differs from its default (0, null or empty), so a
      // message with all three at default produces no output.
      if (x != 0) {
        output.D(1, x);
      }
      if (y != null) {
        output.B(2, L());
      }
      if (!z.isEmpty()) {
        output.y(3, z);
      }
    }
  }
  @java.lang.Override
  public int g() {
    // w holds the memoized serialized size, -1 when not yet computed
    int size = w;
    // A cached size is reused as is; w starts at -1, so the first call walks the fields.
    if (size != -1) return size;
    size = 0;
    {
      if (x != 0) {
        size += CodedOutputStream
          .r(1, x);
      }
      if (y != null) {
        size += CodedOutputStream
          .m(2, L());
      }
      if (!z.isEmpty()) {
        size += CodedOutputStream
          .g(3, z);
      }
    }
    w = size;
    return size;
  }

  public static final class b_2 extends
          GeneratedMessageLite.b_2<
                  g0_2, g0_2.b_2> implements
          com.google.protobuf.m_2 {
    private b_2() {
      super(g0_2.A);
    }


    /**
     * Each builder method forwards its value to a private setter on v and returns this so setters
     * can be chained.
     */
    public g0_2.b_2 v(int value) {
      p();
      v.S(value);
      return this;
    }

    public g0_2.b_2 u(i0_2 value) {
      p();
      v.R(value);
      return this;
    }

    public g0_2.b_2 t(ByteString value) {
      p();
      v.Q(value);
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
        return new g0_2();
      }
      case NEW_BUILDER: {
        return new g0_2.b_2();
      }
      case IS_INITIALIZED: {
        return A;
      }
      case MAKE_IMMUTABLE: {
        return null;
      }
      case VISIT: {
        GeneratedMessageLite.h_2 visitor =
            (GeneratedMessageLite.h_2) arg0;
        g0_2 other = (g0_2) arg1;
        // Presence is passed as a flag per side: non-zero for the int, and not the same object as
        // ByteString.EMPTY for the bytes field at 641.
        x = visitor.c(
            x != 0,
            x, other.x != 0, other.x);
          y = visitor.a(y, other.y);
        z = visitor.h(
            z != ByteString.EMPTY,
            z, other.z != ByteString.EMPTY, other.z);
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
            // Tags are field number << 3 | wire type: 8 is field 1 as a varint (type 0), 18 is
            // field 2 and 26 is field 3, both length-delimited (type 2).
            int tag = input.s();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                  // The default branch handles tags with no case of their own and stops the loop
                  // when input.w returns false.
                  if (!input.w(tag)) {
                    done = true;
                  }
                break;
              }
              case 8: {

                x = input.t();

                break;
              }
              case 18: {
                // merge into an existing message instead of replacing it
                i0_2.b_2 subBuilder = null;
                // If field 2 was already read, subBuilder takes the earlier value so the newly
                // parsed i0_2 is combined with it instead of replacing it.
                if (y != null) {
                  subBuilder = y.e();
                }
                y = input.l(i0_2.M(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.s(y);
                  y = subBuilder.n();
                }

                break;
              }
              case 26: {

                // A repeated field 3 keeps only its last value, since each read assigns z
                // outright.
                z = input.j();

                break;
              }
            }
          }
        } catch (InvalidProtocolBufferException e) {
          // this is attached as the unfinished message so the caller can see the fields read
          // before the error.
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (java.io.IOException e) {
          throw new RuntimeException(
              new InvalidProtocolBufferException(
                  e.getMessage()).setUnfinishedMessage(this));
        }
      }
      // Reached also by fall-through from MERGE_FROM_STREAM, which returns A rather than this.
      case GET_DEFAULT_INSTANCE: {
        return A;
      }
      case GET_PARSER: {
        // Double-checked creation: the lock is taken only while B is still null, and B is checked
        // again inside it so one parser ends up shared by all callers.
        com.google.protobuf.o_2<g0_2> parser = B;
          if (parser == null) {
            synchronized (g0_2.class) {
              parser = B;
              if (parser == null) {
                parser =
                    new GeneratedMessageLite.c_2<g0_2>(
                        A);
                B = parser;
              }
            }
          }
          return parser;
      }
    }
    throw new UnsupportedOperationException();
  }


  private static final g0_2 A;
  static {
    // The shared default instance is created once at class load; the builder constructor and the
    // static J, O, P and N all start from it.
    A = new g0_2();
    A.u();
  }

  private static volatile com.google.protobuf.o_2<g0_2> B;


}
