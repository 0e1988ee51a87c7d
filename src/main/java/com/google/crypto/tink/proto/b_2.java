package com.google.crypto.tink.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.util.Objects;

public final class b_2 extends
    GeneratedMessageLite<b_2, b_2.b_3> implements
    com.google.protobuf.m_2 {
  private b_2() {
  }
  // Field 1.
  private com.google.crypto.tink.proto.g_2 x;
  /**
   * Null means field 1 is absent. Callers get g_2.I() instead, so presence cannot be judged from
   * the returned value.
   */
  public com.google.crypto.tink.proto.g_2 I() {
    return x == null ? com.google.crypto.tink.proto.g_2.I() : x;
  }
  /**
   * Throws NullPointerException on null before storing. M and N are reached only through the
   * builder.
   */
  private void M(com.google.crypto.tink.proto.g_2 value) {
    Objects.requireNonNull(value);
  
      this.x = value;
  }

  // Field 2.
  private h0_2 y;
  public h0_2 J() {
    return y == null ? h0_2.I() : y;
  }
  private void N(h0_2 value) {
    Objects.requireNonNull(value);
  
      this.y = value;
  }

  public static b_3 newBuilder() {
    return DEFAULT_INSTANCE.e();
  }

  public static b_2 parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    // Parses against DEFAULT_INSTANCE; malformed bytes end in the declared
    // InvalidProtocolBufferException.
    return GeneratedMessageLite.x(DEFAULT_INSTANCE, data);
  }

  /**
   * Each setter calls p() before writing into the message held in v and returns this for chaining.
   * Both setters reject null through M and N.
   */
  public static final class b_3 extends
      GeneratedMessageLite.b_2<
        b_2, b_3> implements
      com.google.protobuf.m_2 {
    private b_3() {
      super(DEFAULT_INSTANCE);
    }


    public b_3 t(com.google.crypto.tink.proto.g_2 value) {
      p();
      ((b_2) v).M(value);
      return this;
    }

    public b_3 u(h0_2 value) {
      p();
      ((b_2) v).N(value);
      return this;
    }
  }

  /**
   * Field 1 is written before field 2, and only fields that are non-null; with neither set,
   * nothing is written.
   */
  @java.lang.Override
  public void f(CodedOutputStream output) throws IOException {
    if (x != null) {
      output.B(1, I());
    }
    if (y != null) {
      output.B(2, J());
    }
  }

  // Computes the serialized size once and caches it.
  @java.lang.Override
  public int g() {
    // w holds -1 until computed once; later calls return the stored value.
    int size = w;
    if (size != -1) {
      return size;
    }
    size = 0;
    if (x != null) {
      size += CodedOutputStream.m(1, I());
    }
    if (y != null) {
      size += CodedOutputStream.m(2, J());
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
        return new b_2();
      }
      case NEW_BUILDER: {
        return new b_3();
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
        b_2 other = (b_2) arg1;
        // Both fields are messages, so the visitor judges presence from null alone and takes no
        // flags.
        this.x = visitor.a(
            this.x, other.x);
        this.y = visitor.a(
            this.y, other.y);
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
              // Tag 10 is field 1 with wire type 2: (1 << 3) | 2. A value already in x seeds a g_2
              // builder that takes the newly read value, so a repeated field 1 is combined with
              // the earlier one.
              case 10: {
                com.google.crypto.tink.proto.g_2.b_2 subBuilder = null;
                if (x != null) {
                  subBuilder = x.e();
                }
                x = input.l(
                  com.google.crypto.tink.proto.g_2.N(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.s(x);
                  x = subBuilder.n();
                }

                break;
              }
              // Tag 18 is (2 << 3) | 2; an earlier h0_2 value is combined with the new one the
              // same way.
              case 18: {
                h0_2.b_2 subBuilder = null;
                if (y != null) {
                  subBuilder = y.e();
                }
                y = input.l(
                  h0_2.N(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.s(y);
                  y = subBuilder.n();
                }

                break;
              }
              default: {
                // An unlisted tag goes to w(tag); a false result ends the loop as tag 0 does.
                if (!input.w(tag)) {
                  done = true;
                }
                break;
              }
            }
          }
        } catch (InvalidProtocolBufferException e) {
          // Parse errors are rethrown unchecked with this partial message attached. An IOException
          // is first converted to InvalidProtocolBufferException, keeping its message.
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (IOException e) {
          throw new RuntimeException(
              new InvalidProtocolBufferException(
                  e.getMessage()).setUnfinishedMessage(this));
        }
      }
      // The stream case falls through to here after its loop, returning DEFAULT_INSTANCE.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // The volatile PARSER is checked again under the class lock, so only one parser is ever
        // created.
        if (PARSER == null) {    synchronized (b_2.class) {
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
   * Starting point for builders and parseFrom; u() is applied to it once at class load.
   */
  private static final b_2 DEFAULT_INSTANCE = new b_2();
  static {
    DEFAULT_INSTANCE.u();
  }

  private static volatile com.google.protobuf.o_2<b_2> PARSER;
}
