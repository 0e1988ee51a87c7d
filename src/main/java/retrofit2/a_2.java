/*
 * Supplies Retrofit converters for built-in types, each as a shared singleton instance. On the
 * request side, a RequestBody passes through unchanged. On the response side, a ResponseBody is
 * passed through when the jg.w_2 annotation is present and fully buffered otherwise, while Void
 * and kotlin.Unit bodies are closed and discarded. Returning null from either method lets Retrofit
 * try other factories.
 */
package retrofit2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.annotation.Nullable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/** A {@linkplain Converter.Factory converter} which uses direct conversion to built-in types. */
final class a_2 extends Converter.Factory {
  private boolean a = true;

  @Override
  @Nullable
  public Converter<?, RequestBody> requestBodyConverter(
      Type type,
      Annotation[] parameterAnnotations,
      Annotation[] methodAnnotations,
      Retrofit retrofit) {
    // Checks assignability on the raw type, so any RequestBody subtype matches.
    if (RequestBody.class.isAssignableFrom(Utils.getRawType(type))) {
      return b_2.a;
    }
    return null;
  }

  @Override
  @Nullable
  public Converter<ResponseBody, ?> responseBodyConverter(
      Type type, Annotation[] annotations, Retrofit retrofit) {
    if (type == ResponseBody.class) {
      return Utils.isAnnotationPresent(annotations, jg.w_2.class)
          ? c_2.a
          : a_3.a;
    }
    if (type == Void.class) {
      return f_2.a;
    }
    // The field a starts true and turns false the first time kotlin.Unit cannot be loaded, so
    // later calls skip the Kotlin check instead of failing again.
    if (a) {
      try {
        if (type == kotlin.Unit.class) {
          return e_2.a;
        }
      } catch (NoClassDefFoundError ignored) {
        a = false;
      }
    }
    return null;
  }

  static final class f_2 implements Converter<ResponseBody, Void> {
    static final f_2 a = new f_2();

    @Override
    public Void convert(ResponseBody value) {
      // Closes the body since the caller gets no value from which to read it.
      value.close();
      return null;
    }
  }

  static final class e_2 implements Converter<ResponseBody, kotlin.Unit> {
    static final e_2 a = new e_2();

    @Override
    public kotlin.Unit convert(ResponseBody value) {
      value.close();
      return kotlin.Unit.INSTANCE;
    }
  }

  static final class b_2 implements Converter<RequestBody, RequestBody> {
    static final b_2 a = new b_2();

    @Override
    public RequestBody convert(RequestBody value) {
      return value;
    }
  }

  static final class c_2
      implements Converter<ResponseBody, ResponseBody> {
    static final c_2 a = new c_2();

    @Override
    public ResponseBody convert(ResponseBody value) {
      return value;
    }
  }

  static final class a_3
      implements Converter<ResponseBody, ResponseBody> {
    static final a_3 a = new a_3();

    @Override
    public ResponseBody convert(ResponseBody value) throws IOException {
      // Copies the whole body before closing the original, so the returned copy stays readable
      // after the original is closed.
      try {
        // Buffer the entire body to avoid future I/O.
        return Utils.buffer(value);
      } finally {
        value.close();
      }
    }
  }

  static final class d_2 implements Converter<Object, String> {
    static final d_2 a = new d_2();

    @Override
    public String convert(Object value) {
      return value.toString();
    }
  }
}
