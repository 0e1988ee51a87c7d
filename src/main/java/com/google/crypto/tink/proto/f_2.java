/*
 * Holds an int32 as field 1, a nested h_2 message as field 2 and a byte string as field 3, and
 * implements the callbacks the lite protobuf runtime uses. f and g both walk the fields in number
 * order, skipping defaults, and g keeps its total in w. o is the single entry point through which
 * the runtime creates instances and builders, merges values, reads the wire format, and obtains
 * the shared default instance A or the lazily created parser B. Fields are set only by the private
 * setters Q, R and S, which outside code reaches through the nested b_2 builder.
 */
package com.google.crypto.tink.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Objects;

/**
 * Protobuf message with an int32 field (1), an {@link com.google.crypto.tink.proto.h_2}
 * message field (2) and a bytes field (3).
 */
public final class f_2 extends
    GeneratedMessageLite<
        f_2, f_2.b_2> implements
    com.google.protobuf.m_2 {
  private f_2() {
    z = ByteString.EMPTY;
  }
  // bytes, field 3
  private ByteString z;
  public ByteString K() {
    return z;
  }
  private void Q(ByteString value) {
    // Rejecting null keeps z non-null, which f and g depend on when they call isEmpty().
    Objects.requireNonNull(value);
    z = value;
  }

  // int32, field 1
  private int x;
  public int M() {
    return x;
  }
  /**
   * Any int is accepted, negative ones included, but 0 is also the default, so a stored 0 is
   * neither written by f nor counted by g.
   */
  private void S(int value) {

    x = value;
  }

  // message, field 2
  private com.google.crypto.tink.proto.h_2 y;
  /**
   * Returns the message field, or the default {@link com.google.crypto.tink.proto.h_2} when unset.
   */
  public com.google.crypto.tink.proto.h_2 L() {
    return y == null ? com.google.crypto.tink.proto.h_2.H() : y;
  }
  private void R(com.google.crypto.tink.proto.h_2 value) {
    Objects.requireNonNull(value);
    y = value;
  }

  public static f_2 O(
          ByteString data)
          throws InvalidProtocolBufferException {
    return GeneratedMessageLite.x(
            A, data);
  }

  public static f_2 J() {
    return A;
  }

  public static com.google.protobuf.o_2<f_2> P() {
    return A.i();
  }

  public static f_2.b_2 N() {
    return A.e();
  }

  @java.lang.Override
  public void f(CodedOutputStream output) throws java.io.IOException {
    {
      // Fields go out in number order 1, 2, 3, matching the order g adds up their sizes.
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
    // After the first call the cached value in w is returned without looking at the fields again.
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
                  f_2, f_2.b_2> implements
          com.google.protobuf.m_2 {
    private b_2() {
      super(f_2.A);
    }


    public f_2.b_2 t(ByteString value) {
      p();
      v.Q(value);
      return this;
    }

    public f_2.b_2 u(com.google.crypto.tink.proto.h_2 value) {
      p();
      v.R(value);
      return this;
    }

    /**
     * Like t and u, this hands the value to a private setter on v and returns this for chaining.
     */
    public f_2.b_2 v(int value) {
      p();
      v.S(value);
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
        return new f_2();
      }
      case NEW_BUILDER: {
        return new f_2.b_2();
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
        f_2 other = (f_2) arg1;
        // The int side counts as present only when non-zero, so an explicit 0 cannot be told apart
        // from an unset field.
        x = visitor.c(
            x != 0,
            x, other.x != 0, other.x);
          y = visitor.a(y, other.y);
        // Bytes presence compares by reference with ByteString.EMPTY rather than by content
        // length.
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
            // For the cases below, 8 is field 1 with wire type 0 (1 << 3 | 0) and 18 and 26 are
            // fields 2 and 3 with wire type 2; 0 ends the loop.
            int tag = input.s();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                  // For an unmatched tag the loop ends only when input.w returns false, otherwise
                  // reading goes on with the next tag.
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
                com.google.crypto.tink.proto.h_2.b_2 subBuilder = null;
                // A second field 2 in the same input is combined with the first through
                // subBuilder; on the first occurrence subBuilder stays null and the parsed message
                // is kept directly.
                if (y != null) {
                  subBuilder = y.e();
                }
                y = input.l(com.google.crypto.tink.proto.h_2.K(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.s(y);
                  y = subBuilder.n();
                }

                break;
              }
              case 26: {

                // Later occurrences of field 3 overwrite earlier ones.
                z = input.j();

                break;
              }
            }
          }
        } catch (InvalidProtocolBufferException e) {
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (java.io.IOException e) {
          // I/O failures are turned into an InvalidProtocolBufferException with the same message
          // text and this message attached, then wrapped like the parse failures above.
          throw new RuntimeException(
              new InvalidProtocolBufferException(
                  e.getMessage()).setUnfinishedMessage(this));
        }
      }
      // The stream case reaches here by falling through after its loop, so it too returns A; the
      // "fallthrough" suppression covers this.
      case GET_DEFAULT_INSTANCE: {
        return A;
      }
      case GET_PARSER: {
        // The volatile field B is read once into a local; only when it is null is the class lock
        // taken and B checked again, so two threads cannot both install a parser.
        com.google.protobuf.o_2<f_2> parser = B;
          if (parser == null) {
            synchronized (f_2.class) {
              parser = B;
              if (parser == null) {
                parser =
                    new GeneratedMessageLite.c_2<f_2>(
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


  private static final f_2 A;
  static {
    // A is created once at class load and shared by J, O, P, N, the builder constructor and
    // several cases of o.
    A = new f_2();
    A.u();
  }

  private static volatile com.google.protobuf.o_2<f_2> B;


}
