// Part of the Firebase Realtime Database stand-in: turns the app's values (beans with public
// fields or getters, Kotlin data classes, maps, lists, numbers) into the tree's plain maps, and
// maps them back into a class through its no-argument constructor, public fields and setters.
package com.google.firebase.database

import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Writes objects as nested maps of their public fields and get/is getters, dropping nulls and
 * empties, and reads them back through a no-argument constructor, then a field or else a setter
 * per key.
 */
internal object Mapper {
    /**
     * Non-string map keys are stringified here; the real mapper throws on them.
     */
    fun toStore(value: Any?): Any? = when (value) {
        null, is String, is Boolean -> value
        is Float, is Double -> (value as Number).toDouble().let { if (it % 1.0 == 0.0) it.toLong() else it }
        is Number -> value.toLong()
        is Enum<*> -> value.name
        is Map<*, *> -> value.entries.mapNotNull { (k, v) -> toStore(v)?.let { k.toString() to it } }
            .toMap(LinkedHashMap()).takeIf { it.isNotEmpty() }
        is Collection<*> -> value.map { toStore(it) }.takeIf { it.isNotEmpty() }
        else -> toStore(properties(value))
    }

    private fun properties(bean: Any): Map<String, Any?> {
        val map = LinkedHashMap<String, Any?>()
        for (field in bean.javaClass.fields) {
            if (!Modifier.isStatic(field.modifiers)) map[field.name] = field.get(bean)
        }
        for (method in bean.javaClass.methods) {
            val name = method.name
            if (method.parameterCount != 0 || Modifier.isStatic(method.modifiers) || name == "getClass") continue
            val prefix = listOf("get", "is").firstOrNull { name.startsWith(it) && name.length > it.length } ?: continue
            map[name.substring(prefix.length).replaceFirstChar { it.lowercase() }] = method.invoke(bean)
        }
        return map
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> fromStore(value: Any?, type: Class<T>): T? = if (value == null) null else convert(value, type, type) as T

    private fun convert(value: Any?, type: Class<*>, generic: Type): Any? {
        if (value == null) return null
        val boxed = type.kotlin.javaObjectType
        return when {
            boxed == Any::class.java -> value
            boxed == String::class.java -> value.toString()
            boxed == Boolean::class.javaObjectType -> value as Boolean
            boxed == Int::class.javaObjectType -> (value as Number).toInt()
            boxed == Long::class.javaObjectType -> (value as Number).toLong()
            boxed == Double::class.javaObjectType -> (value as Number).toDouble()
            boxed == Float::class.javaObjectType -> (value as Number).toFloat()
            type.isEnum -> type.enumConstants.first { (it as Enum<*>).name == value }
            Map::class.java.isAssignableFrom(type) -> {
                val valueType = (generic as? ParameterizedType)?.actualTypeArguments?.get(1)
                HashMap<String, Any?>().apply {
                    (value as Map<*, *>).forEach { (k, v) -> put(k.toString(), typed(v, valueType)) }
                }
            }
            List::class.java.isAssignableFrom(type) -> {
                val itemType = (generic as? ParameterizedType)?.actualTypeArguments?.get(0)
                // A map read into a List field gives its values here; the real mapper rejects
                // anything that is not already a list.
                val items = if (value is Map<*, *>) value.values else value as Collection<*>
                ArrayList(items.map { typed(it, itemType) })
            }
            else -> toBean(value as Map<*, *>, type)
        }
    }

    private fun typed(value: Any?, type: Type?): Any? = when (type) {
        is Class<*> -> convert(value, type, type)
        is ParameterizedType -> convert(value, type.rawType as Class<*>, type)
        else -> value
    }

    private fun toBean(map: Map<*, *>, type: Class<*>): Any {
        val bean = type.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        for ((k, v) in map) {
            val name = k.toString()
            val field = type.fields.firstOrNull { it.name == name && !Modifier.isStatic(it.modifiers) }
            if (field != null) {
                field.set(bean, convert(v, field.type, field.genericType))
                continue
            }
            val setter = type.methods.firstOrNull {
                it.name == "set" + name.replaceFirstChar { c -> c.uppercase() } && it.parameterCount == 1
            } ?: continue
            setter.invoke(bean, convert(v, setter.parameterTypes[0], setter.genericParameterTypes[0]))
        }
        return bean
    }
}
