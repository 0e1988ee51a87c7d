/*
 * Holds a message with four numbered fields (an int, a z_2 value and two byte strings) and moves
 * it to and from the protocol buffer wire format. Callers read it through the getters, build it
 * through the nested b_2, whose setters forward to the private setters, and parse it with
 * parseFrom or parser(). f writes the fields and g sums their sizes; both test the same default
 * conditions, so the size matches the bytes written and fields holding 0, null or empty are left
 * out of both. The o method dispatches the other steps: new instances, builders, merging, stream
 * parsing and the shared parser.
 */
package com.google.crypto.tink.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.util.Objects;

public final class b0_2 extends
    GeneratedMessageLite<b0_2, b0_2.b_2> implements
    com.google.protobuf.m_2 {
  private b0_2() {
  }
  // Field 1.
  private int x;
  /**
   * Returns 0 both when field 1 was never set and when it was set to 0; f writes neither case.
   */
  public int M() {
    return x;
  }
  private void T(int value) {
    
    x = value;
  }
  // Field 2.
  private z_2 y;
  /**
   * Null marks field 2 as absent for f, g and VISIT. Callers get z_2.G() in its place, so a
   * non-null result does not show that the field is present.
   */
  public z_2 L() {
    return y == null ? z_2.G() : y;
  }
  /**
   * Throws NullPointerException on null before anything is stored, leaving y unchanged.
   */
  private void S(z_2 value) {
    Objects.requireNonNull(value);
  
    this.y = value;
  }

  // Field 3.
  private ByteString z = ByteString.EMPTY;
  public ByteString N() {
    return z;
  }
  private void U(ByteString value) {
    Objects.requireNonNull(value);
  
    z = value;
  }

  // Field 4.
  private ByteString A = ByteString.EMPTY;
  public ByteString O() {
    return A;
  }
  private void V(ByteString value) {
    Objects.requireNonNull(value);
  
    A = value;
  }

  public static b0_2 parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    // Parses against DEFAULT_INSTANCE; malformed input ends in the declared
    // InvalidProtocolBufferException.
    return GeneratedMessageLite.x(DEFAULT_INSTANCE, data);
  }

  public static com.google.protobuf.o_2<b0_2> parser() {
    return DEFAULT_INSTANCE.i();
  }

  /**
   * Each setter calls p() before writing into the message held in v, then returns this so calls
   * can be chained.
   */
  public static final class b_2 extends
      GeneratedMessageLite.b_2<
          b0_2, b0_2.b_2> implements
      com.google.protobuf.m_2 {
    private b_2() {
      super(DEFAULT_INSTANCE);
    }


    public b0_2.b_2 u(int value) {
      p();
      ((b0_2) v).T(value);
      return this;
    }
    public b0_2.b_2 t(z_2 value) {
      p();
      ((b0_2) v).S(value);
      return this;
    }

    public b0_2.b_2 v(ByteString value) {
      p();
      ((b0_2) v).U(value);
      return this;
    }
    public b0_2.b_2 w(ByteString value) {
      p();
      ((b0_2) v).V(value);
      return this;
    }
  }

  /**
   * Fields go out in ascending number order, each only when not at its default, so an all-default
   * message writes zero bytes.
   */
  @java.lang.Override
  public void f(CodedOutputStream output) throws IOException {
    if (x != 0) {
      output.D(1, x);
    }
    if (y != null) {
      output.B(2, L());
    }
    if (!z.isEmpty()) {
      output.y(3, z);
    }
    if (!A.isEmpty()) {
      output.y(4, A);
    }
  }

  // Computes the serialized size once and caches it.
  @java.lang.Override
  public int g() {
    // w holds -1 until the first call; after that the stored sum is returned without walking the
    // fields again.
    int size = w;
    if (size != -1) {
      return size;
    }
    size = 0;
    if (x != 0) {
      size += CodedOutputStream.r(1, x);
    }
    if (y != null) {
      size += CodedOutputStream.m(2, L());
    }
    if (!z.isEmpty()) {
      size += CodedOutputStream.g(3, z);
    }
    if (!A.isEmpty()) {
      size += CodedOutputStream.g(4, A);
    }
    w = size;
    return size;
  }
  
  @java.lang.Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object o(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new b0_2();
      }
      case NEW_BUILDER: {
        return new b_2();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        return null;
      }
      case VISIT: {
        GeneratedMessageLite.h_2 visitor = 
            (GeneratedMessageLite.h_2) arg0;
        b0_2 other = (b0_2) arg1;
        // Int and byte-string fields pass presence flags to the visitor: nonzero for ints, and a
        // reference other than ByteString.EMPTY for byte strings, so a separately created
        // zero-length ByteString counts as set. Message fields pass no flag because null already
        // means absent.
        x = visitor.c(x != 0, x,
            other.x != 0, other.x);
        y = visitor.a(
            y, other.y);
        z = visitor.h(z != ByteString.EMPTY,
            z, other.z != ByteString.EMPTY, other.z);
        A = visitor.h(A != ByteString.EMPTY,
            A, other.A != ByteString.EMPTY, other.A);
        GeneratedMessageLite.g_2 mergeFromInfo = 
            GeneratedMessageLite.g_2.a;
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
            // Tag is (field number << 3) | wire type; 0 marks the end.
            int tag = input.s();
            switch (tag) {
              case 0:
                done = true;
                break;
              // Tag 8 is field 1 with wire type 0: (1 << 3) | 0.
              case 8: {

                x = input.t();
                break;
              }
              // Tag 18 is (2 << 3) | 2. If y already holds a value, that value seeds a builder,
              // the newly read value is passed to s, and the builder's result replaces y. Repeated
              // occurrences are therefore combined instead of the last one alone being kept.
              case 18: {
                z_2.b_2 subBuilder = null;
                if (y != null) {
                  subBuilder = y.e();
                }
                y = input.l(
                  z_2.K(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.s(y);
                  y = subBuilder.n();
                }

                break;
              }
              // Tag 26 is (3 << 3) | 2 and tag 34 below is (4 << 3) | 2; each reads a
              // length-delimited byte string.
              case 26: {

                z = input.j();
                break;
              }
              case 34: {

                A = input.j();
                break;
              }
              default: {
                // Any other tag goes to w(tag). A false result stops the loop the same way tag 0
                // does.
                if (!input.w(tag)) {
                  done = true;
                }
                break;
              }
            }
          }
        } catch (InvalidProtocolBufferException e) {
          // Errors are rethrown unchecked with this partly filled message attached. An IOException
          // is first wrapped in InvalidProtocolBufferException, keeping its message.
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (IOException e) {
          throw new RuntimeException(
              new InvalidProtocolBufferException(
                  e.getMessage()).setUnfinishedMessage(this));
        }
      }
      // MERGE_FROM_STREAM has no return, so after its loop it falls through to here and returns
      // DEFAULT_INSTANCE.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // The volatile PARSER is checked again under the class lock, so concurrent first calls
        // create only one parser.
        if (PARSER == null) {    synchronized (b0_2.class) {
            if (PARSER == null) {
              PARSER = new GeneratedMessageLite.c_2<>(
                  DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }


  /**
   * Shared instance that starts builders, backs parseFrom and parser(), and is returned by
   * getDefaultInstance; u() is called on it once at class load.
   */
  private static final b0_2 DEFAULT_INSTANCE = new b0_2();
  static {
    DEFAULT_INSTANCE.u();
  }

  public static b0_2 getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static b0_2.b_2 newBuilder() {
    return DEFAULT_INSTANCE.e();
  }

  private static volatile com.google.protobuf.o_2<b0_2> PARSER;
}
