/*
 * Turns a Retrofit response body into a T by passing it, with the deserialization strategy chosen
 * by the factory, to the shared Serializer.
 */
package retrofit.serialization

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import okhttp3.ResponseBody
import retrofit2.Converter

@OptIn(ExperimentalSerializationApi::class)
internal class ResponseBodyConverter<T>(
    private val loader: DeserializationStrategy<T>,
    private val serializer: Serializer,
) : Converter<ResponseBody, T> {
    override fun convert(value: ResponseBody) = serializer.deserialize(loader, value)
}
