// Stand-in for Firebase Realtime Database's DataSnapshot and MutableData: a key and an immutable
// value of the in-process tree, mapped back into the app's classes by Mapper.
package com.google.firebase.database

class DataSnapshot internal constructor(val key: String?, val value: Any?) {
    fun <T> getValue(valueType: Class<T>): T? = Mapper.fromStore(value, valueType)

    fun child(path: String): DataSnapshot {
        var node = value
        val keys = path.split('/').filter { it.isNotEmpty() }
        for (k in keys) node = (node as? Map<*, *>)?.get(k)
        return DataSnapshot(keys.lastOrNull() ?: key, node)
    }

    fun hasChild(path: String): Boolean = child(path).value != null

    fun getChildrenCount(): Long = (value as? Map<*, *>)?.size?.toLong() ?: 0L
}

class MutableData internal constructor(var value: Any?) {
    fun <T> getValue(valueType: Class<T>): T? = Mapper.fromStore(Mapper.toStore(value), valueType)
}
