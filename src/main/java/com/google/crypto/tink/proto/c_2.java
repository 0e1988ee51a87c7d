/*
 * Holds a message with an int at field 1, an e_2 value at field 2 and a byte string at field 3,
 * and converts it to and from the wire format. A caller fills it through the nested b_2 builder,
 * whose setters forward to the private Q, P and O, or parses it with parseFrom. f and g then skip
 * any field at 0, null or empty. The o method dispatches instance and builder creation, merging,
 * stream parsing and lazy parser creation.
 */
package com.google.crypto.tink.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.util.Objects;

public final class c_2 extends
    GeneratedMessageLite<c_2, c_2.b_2> implements
    com.google.protobuf.m_2 {
  private c_2() {
  }
  // Field 1.
  private int x;
  /**
   * Returns 0 whether field 1 was unset or set to 0; neither case is written.
   */
  public int L() {
    return x;
  }
  private void Q(int value) {
    
    x = value;
  }

  // Field 2.
  private com.google.crypto.tink.proto.e_2 y;
  /**
   * Null marks field 2 as absent. Callers get e_2.H() instead, so a returned value does not prove
   * the field was set.
   */
  public com.google.crypto.tink.proto.e_2 K() {
    return y == null ? com.google.crypto.tink.proto.e_2.H() : y;
  }
  /**
   * Throws NullPointerException on null, leaving y unchanged; O below does the same for z.
   */
  private void P(com.google.crypto.tink.proto.e_2 value) {
    Objects.requireNonNull(value);
  
    this.y = value;
  }

  // Field 3.
  private ByteString z = ByteString.EMPTY;
  public ByteString J() {
    return z;
  }
  private void O(ByteString value) {
    Objects.requireNonNull(value);
  
    z = value;
  }

  public static c_2.b_2 newBuilder() {
    return DEFAULT_INSTANCE.e();
  }

  public static c_2 parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    // Parses against DEFAULT_INSTANCE; malformed data ends in the declared
    // InvalidProtocolBufferException.
    return GeneratedMessageLite.x(DEFAULT_INSTANCE, data);
  }

  /**
   * Each setter calls p() before writing into the message held in v and returns this for chaining.
   * v(0) stores 0, which f then omits.
   */
  public static final class b_2 extends
      GeneratedMessageLite.b_2<
        c_2, c_2.b_2> implements
      com.google.protobuf.m_2 {
    private b_2() {
      super(DEFAULT_INSTANCE);
    }


    public c_2.b_2 v(int value) {
      p();
      ((c_2) v).Q(value);
      return this;
    }
    public c_2.b_2 u(com.google.crypto.tink.proto.e_2 value) {
      p();
      ((c_2) v).P(value);
      return this;
    }

    public c_2.b_2 t(ByteString value) {
      p();
      ((c_2) v).O(value);
      return this;
    }
  }

  /**
   * Writes fields 1 to 3 in order, each only when not at its default; an all-default message
   * writes nothing.
   */
  @java.lang.Override
  public void f(CodedOutputStream output) throws IOException {
    if (x != 0) {
      output.D(1, x);
    }
    if (y != null) {
      output.B(2, K());
    }
    if (!z.isEmpty()) {
      output.y(3, z);
    }
  }

  // Computes the serialized size once and caches it.
  @java.lang.Override
  public int g() {
    // w is -1 until the first call; the stored sum is reused afterwards. The tests match f so the
    // size fits the output.
    int size = w;
    if (size != -1) {
      return size;
    }
    size = 0;
    if (x != 0) {
      size += CodedOutputStream.r(1, x);
    }
    if (y != null) {
      size += CodedOutputStream.m(2, K());
    }
    if (!z.isEmpty()) {
      size += CodedOutputStream.g(3, z);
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
        return new c_2();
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
        c_2 other = (c_2) arg1;
        // Presence flags for the visitor: nonzero for the int, and a reference other than
        // ByteString.EMPTY for the bytes. The e_2 field passes none because null means absent.
        x = visitor.c(x != 0, x,
            other.x != 0, other.x);
        y = visitor.a(
            y, other.y);
        z = visitor.h(z != ByteString.EMPTY,
            z, other.z != ByteString.EMPTY, other.z);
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
              // Tag 8 is (1 << 3) | 0, a varint read by t().
              case 8: {

                x = input.t();
                break;
              }
              // Tag 18 is (2 << 3) | 2. An e_2 already in y seeds a builder that takes the newly
              // read value, so a repeated field 2 is combined with the earlier one rather than
              // replacing it.
              case 18: {
                com.google.crypto.tink.proto.e_2.b_2 subBuilder = null;
                if (y != null) {
                  subBuilder = y.e();
                }
                y = input.l(
                  com.google.crypto.tink.proto.e_2.L(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.s(y);
                  y = subBuilder.n();
                }

                break;
              }
              // Tag 26 is (3 << 3) | 2, a length-delimited byte string.
              case 26: {

                z = input.j();
                break;
              }
              default: {
                // Tags not listed go to w(tag); a false result ends the loop like tag 0.
                if (!input.w(tag)) {
                  done = true;
                }
                break;
              }
            }
          }
        } catch (InvalidProtocolBufferException e) {
          // Errors are rethrown unchecked with this partial message attached; an IOException is
          // wrapped as InvalidProtocolBufferException first, keeping its message.
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (IOException e) {
          throw new RuntimeException(
              new InvalidProtocolBufferException(
                  e.getMessage()).setUnfinishedMessage(this));
        }
      }
      // Reached by falling through from the stream case after its loop, as well as directly.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // The volatile PARSER is checked again under the class lock so concurrent first calls
        // create a single parser.
        if (PARSER == null) {    synchronized (c_2.class) {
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
   * Starting point for newBuilder and parseFrom; u() is applied to it once at class load.
   */
  private static final c_2 DEFAULT_INSTANCE = new c_2();
  static {
    DEFAULT_INSTANCE.u();
  }

  private static volatile com.google.protobuf.o_2<c_2> PARSER;
}
