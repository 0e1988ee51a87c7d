/*
 * Turns the receiver, wrapped in Serializer.Format, into a Retrofit converter factory that uses
 * contentType for request bodies.
 */
package retrofit.serialization

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.k_2
import okhttp3.MediaType
import retrofit2.Converter

@OptIn(ExperimentalSerializationApi::class)
fun k_2.asConverterFactory(contentType: MediaType): Converter.Factory =
    SerializationConverterFactory(contentType, Serializer.Format(this))
