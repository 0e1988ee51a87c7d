/*
 * Holds a byte string as field 2 and a nested m0_2 message as field 3, and supplies the hooks the
 * lite protobuf runtime calls back into. f writes the fields that are not at their defaults, g
 * sums their encoded size once and keeps it in w, and o dispatches on MethodToInvoke to build
 * instances and builders, merge, read from a stream, and hand out the shared default instance z
 * and a lazily built parser A. The setters are private, so outside code changes fields only
 * through the nested b_2 builder.
 */
package com.google.crypto.tink.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Objects;

/**
 * Protobuf message with a bytes field (2) and an {@link m0_2} message field (3).
 */
public final class f0_2 extends
    GeneratedMessageLite<
        f0_2, f0_2.b_2> implements
    com.google.protobuf.m_2 {
  private f0_2() {
    x = ByteString.EMPTY;
  }
  // bytes, field 2
  private ByteString x;
  public ByteString I() {
    return x;
  }
  private void M(ByteString value) {
    // A null value fails here with NullPointerException, so x is never null and the isEmpty()
    // checks in f and g cannot throw.
    Objects.requireNonNull(value);
    x = value;
  }

  // message, field 3
  private m0_2 y;
  /**
   * Returns the message field, or the default {@link m0_2} when unset.
   */
  public m0_2 J() {
    return y == null ? m0_2.K() : y;
  }
  private void N(m0_2 value) {
    Objects.requireNonNull(value);
    y = value;
  }

  public static f0_2 L(
          byte[] data)
          throws InvalidProtocolBufferException {
    return GeneratedMessageLite.z(z, data);
  }

  public static f0_2.b_2 K() {
    return z.e();
  }

  @java.lang.Override
  public void f(CodedOutputStream output) throws java.io.IOException {
    {
      // Default values are left out: with x empty and y unset, f writes nothing at all.
      if (!x.isEmpty()) {
        output.y(2, x);
      }
      if (y != null) {
        output.B(3, J());
      }
    }
  }
  @java.lang.Override
  public int g() {
    // w holds the memoized serialized size, -1 when not yet computed
    int size = w;
    // Once w holds a value other than -1 it is returned unchanged, so the size reflects the fields
    // as they were on the first call.
    if (size != -1) return size;
    size = 0;
    {
      if (!x.isEmpty()) {
        size += CodedOutputStream
          .g(2, x);
      }
      if (y != null) {
        size += CodedOutputStream
          .m(3, J());
      }
    }
    w = size;
    return size;
  }

  public static final class b_2 extends
          GeneratedMessageLite.b_2<
                  f0_2, f0_2.b_2> implements
          com.google.protobuf.m_2 {
    private b_2() {
      super(f0_2.z);
    }


    /**
     * Each builder setter passes its value to the matching private setter on v and returns this,
     * so calls can be chained.
     */
    public f0_2.b_2 t(ByteString value) {
      p();
      v.M(value);
      return this;
    }

    public f0_2.b_2 u(m0_2 value) {
      p();
      v.N(value);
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
        return new f0_2();
      }
      case NEW_BUILDER: {
        return new f0_2.b_2();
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
        f0_2 other = (f0_2) arg1;
        // Presence on each side is judged by reference comparison with ByteString.EMPTY, not by
        // isEmpty(), and the visitor's result becomes the new x.
        x = visitor.h(
            x != ByteString.EMPTY,
            x, other.x != ByteString.EMPTY, other.x);
          y = visitor.a(y, other.y);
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
            // A tag packs field number and wire type as number << 3 | type, so 18 is field 2 and
            // 26 is field 3, both with type 2 (length-delimited); a tag of 0 ends the loop.
            int tag = input.s();
            switch (tag) {
              case 0:
                done = true;
                break;
              // Although listed first, default runs only for tags matching no case below; the loop
              // stops when input.w returns false for such a tag.
              default: {
                  if (!input.w(tag)) {
                    done = true;
                  }
                break;
              }
              case 18: {

                // Each field 2 read replaces x, so if the field occurs twice only the last value
                // is kept.
                x = input.j();

                break;
              }
              case 26: {
                // merge into an existing message instead of replacing it
                m0_2.b_2 subBuilder = null;
                // On the first field 3, y is null and the parsed message is kept as is; on a later
                // one, the earlier value goes into subBuilder so both are combined instead of the
                // newer replacing the older.
                if (y != null) {
                  subBuilder = y.e();
                }
                y = input.l(m0_2.M(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.s(y);
                  y = subBuilder.n();
                }

                break;
              }
            }
          }
        } catch (InvalidProtocolBufferException e) {
          // The partly read message is attached before wrapping, so a caller unwrapping the
          // RuntimeException can see what was read before the failure.
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (java.io.IOException e) {
          throw new RuntimeException(
              new InvalidProtocolBufferException(
                  e.getMessage()).setUnfinishedMessage(this));
        }
      }
      // MERGE_FROM_STREAM has no return of its own, so after its loop it falls through to here and
      // returns z.
      case GET_DEFAULT_INSTANCE: {
        return z;
      }
      case GET_PARSER: {
        // A is read once into a local and checked again under the class lock, so at most one
        // parser is built even when several threads ask at once.
        com.google.protobuf.o_2<f0_2> parser = A;
          if (parser == null) {
            synchronized (f0_2.class) {
              parser = A;
              if (parser == null) {
                parser =
                    new GeneratedMessageLite.c_2<f0_2>(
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


  private static final f0_2 z;
  static {
    z = new f0_2();
    z.u();
  }

  private static volatile com.google.protobuf.o_2<f0_2> A;


}
