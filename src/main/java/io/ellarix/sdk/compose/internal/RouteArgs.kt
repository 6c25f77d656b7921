/*
 * Turns a serializable route object into a map of names to text. It runs the route's serializer
 * against an encoder that files each primitive value under the element name announced just before
 * it.
 */
package io.ellarix.sdk.compose.internal

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.AbstractEncoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.modules.EmptySerializersModule

/**
 * Maps each top-level property of the type-safe [route] to its value as text (enums by name),
 * leaving out nulls; a nested class or collection property throws.
 */
@PublishedApi
internal fun <T> extractEllarixRouteArgs(serializer: SerializationStrategy<T>, route: T): Map<String, String> =
    RouteArgsEncoder().apply { encodeSerializableValue(serializer, route) }.args

@OptIn(ExperimentalSerializationApi::class)
private class RouteArgsEncoder : AbstractEncoder() {
    /**
     * Filled in encoding order; a repeated name would overwrite the earlier value.
     */
    val args = mutableMapOf<String, String>()
    /**
     * encodeElement sets this before each value. A route that is itself a bare primitive reaches
     * encodeValue with it still null, so checkNotNull throws.
     */
    private var name: String? = null
    private var structures = 0
    override val serializersModule = EmptySerializersModule()

    override fun beginStructure(descriptor: SerialDescriptor): CompositeEncoder {
        // Only the route's own structure may begin. For Filter(Tab.Photos, Details(1)), Filter
        // begins with the count at 0, then Details begins with it at 1 and check throws
        // IllegalStateException.
        check(structures++ == 0) { "${descriptor.serialName} is not a plain route argument" }
        return this
    }

    override fun encodeElement(descriptor: SerialDescriptor, index: Int): Boolean {
        name = descriptor.getElementName(index)
        return true
    }

    override fun encodeValue(value: Any) {
        // AbstractEncoder sends ints and other primitives here, so 7 becomes "7".
        args[checkNotNull(name)] = value.toString()
    }

    override fun encodeEnum(enumDescriptor: SerialDescriptor, index: Int) {
        // Stores the constant's serial name, such as "Photos", rather than its index.
        encodeValue(enumDescriptor.getElementName(index))
    }

    /**
     * Does nothing, so a null property adds no key: Details(7) yields only id.
     */
    override fun encodeNull() {}
}
