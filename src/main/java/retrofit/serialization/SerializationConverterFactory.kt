/*
 * Retrofit converter factory that, for each requested type, looks up a strategy through
 * Serializer.serializerFor and wraps it in a request or response converter sharing this factory's
 * Serializer. Annotations and the Retrofit instance are ignored and a converter is always
 * returned, so Retrofit never falls through to a later factory for any type.
 */
package retrofit.serialization

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
internal class SerializationConverterFactory(
    private val contentType: MediaType,
    private val serializer: Serializer,
) : Converter.Factory() {

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody> = RequestBodyConverter(contentType, serializer.serializerFor(type), serializer)

    /**
     * The type argument is Any because the concrete result type is only known at runtime from
     * type; no content type is passed on the response side.
     */
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> = ResponseBodyConverter<Any>(serializer.serializerFor(type), serializer)

}
