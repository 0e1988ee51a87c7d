/*
 * Converts each outgoing value into an OkHttp RequestBody by handing the content type, the
 * serialization strategy chosen by the factory and the value to the shared Serializer.
 */
package retrofit.serialization

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerializationStrategy
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Converter

@OptIn(ExperimentalSerializationApi::class)
internal class RequestBodyConverter<T>(
    private val contentType: MediaType,
    private val saver: SerializationStrategy<T>,
    private val serializer: Serializer,
) : Converter<T, RequestBody> {
    override fun convert(value: T) = serializer.serialize(contentType, saver, value)
}
