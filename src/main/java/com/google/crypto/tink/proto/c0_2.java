/*
 * Holds a message with an EllipticCurveType at field 1, a HashType at field 2 and a byte string at
 * field 11, and converts it to and from the wire format. The enum fields are kept as raw numbers
 * and turned into constants only by G and I, so numbers with no matching constant survive parsing
 * and rewriting. The builder here has no setters, so the fields are filled only by stream parsing
 * or by the VISIT merge in o.
 */
package com.google.crypto.tink.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

public final class c0_2 extends
    GeneratedMessageLite<c0_2, c0_2.b_2> implements
    com.google.protobuf.m_2 {
  private c0_2() {
  }
  // Field 1, stored as the enum's number.
  private int x;
  /**
   * forNumber gives null for a number with no constant; UNRECOGNIZED is returned instead, while x
   * keeps the raw number.
   */
  public EllipticCurveType G() {
    EllipticCurveType result = EllipticCurveType.forNumber(x);
    return result == null ? EllipticCurveType.UNRECOGNIZED : result;
  }

  // Field 2, stored as the enum's number.
  private int y;
  /**
   * Same fallback as G: an unmatched number reads as HashType.UNRECOGNIZED.
   */
  public HashType I() {
    HashType result = HashType.forNumber(y);
    return result == null ? HashType.UNRECOGNIZED : result;
  }

  // Field 11.
  private ByteString z = ByteString.EMPTY;
  public ByteString J() {
    return z;
  }

  public static c0_2 getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Obtained from DEFAULT_INSTANCE; its lazy creation is handled in the GET_PARSER case of o.
   */
  public static com.google.protobuf.o_2<c0_2> parser() {
    return DEFAULT_INSTANCE.i();
  }


  public static final class b_2 extends
      GeneratedMessageLite.b_2<
          c0_2, c0_2.b_2> implements
      com.google.protobuf.m_2 {
    private b_2() {
      super(DEFAULT_INSTANCE);
    }
  }

  /**
   * Each enum field is skipped when it equals its UNKNOWN_* constant's number, and field 11 is
   * skipped when empty. Otherwise the raw int is written, so an unrecognized number is written
   * back unchanged.
   */
  @java.lang.Override
  public void f(CodedOutputStream output) throws IOException {
    if (x != EllipticCurveType.UNKNOWN_CURVE.getNumber()) {
      output.z(1, x);
    }
    if (y != HashType.UNKNOWN_HASH.getNumber()) {
      output.z(2, y);
    }
    if (!z.isEmpty()) {
      output.y(11, z);
    }
  }

  // Computes the serialized size once and caches it.
  @java.lang.Override
  public int g() {
    // w holds -1 until the first call and the sum afterwards; the conditions match f so the size
    // fits the bytes written.
    int size = w;
    if (size != -1) {
      return size;
    }
    size = 0;
    if (x != EllipticCurveType.UNKNOWN_CURVE.getNumber()) {
      size += CodedOutputStream.i(1, x);
    }
    if (y != HashType.UNKNOWN_HASH.getNumber()) {
      size += CodedOutputStream.i(2, y);
    }
    if (!z.isEmpty()) {
      size += CodedOutputStream.g(11, z);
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
        return new c0_2();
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
        c0_2 other = (c0_2) arg1;
        // VISIT treats 0 as absent for both enum fields. For field 11, any reference other than
        // ByteString.EMPTY counts as present.
        x = visitor.c(x != 0, x,
            other.x != 0, other.x);
        y = visitor.c(y != 0, y,
            other.y != 0, other.y);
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
              // Tag 8 is (1 << 3) | 0 and tag 16 is (2 << 3) | 0. The number read by k() is stored
              // without checking it against the enum's constants.
              case 8: {
                int rawValue = input.k();

                x = rawValue;
                break;
              }
              case 16: {
                int rawValue = input.k();

                y = rawValue;
                break;
              }
              // Tag 90 is field 11 with wire type 2: (11 << 3) | 2 = 88 + 2.
              case 90: {

                z = input.j();
                break;
              }
              default: {
                // An unlisted tag goes to w(tag); a false result stops the loop as tag 0 does.
                if (!input.w(tag)) {
                  done = true;
                }
                break;
              }
            }
          }
        } catch (InvalidProtocolBufferException e) {
          // Errors are rethrown unchecked with this partial message attached; an IOException
          // becomes an InvalidProtocolBufferException first.
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (IOException e) {
          throw new RuntimeException(
              new InvalidProtocolBufferException(
                  e.getMessage()).setUnfinishedMessage(this));
        }
      }
      // The stream case has no return and falls through to here once parsing ends.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // The volatile PARSER is checked again under the class lock so that only one parser is
        // created.
        if (PARSER == null) {    synchronized (c0_2.class) {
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
   * Backs getDefaultInstance, parser() and new builders; u() is called on it once at class load.
   */
  private static final c0_2 DEFAULT_INSTANCE = new c0_2();
  static {
    DEFAULT_INSTANCE.u();
  }

  private static volatile com.google.protobuf.o_2<c0_2> PARSER;
}
