// Stand-in for Firebase Realtime Database (com.google.firebase.database): one in-process tree
// shared by the whole app, with push ids, listeners and transactions. No server is reached. The
// tree starts from /firebase-database.json on the class path, the data a server would hold.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson

/**
 * After each write it compares old and new values at every synced registration's path and posts
 * only the changes, as listener calls, to the main looper.
 */
class FirebaseDatabase private constructor() {
    internal var root: Any? = null
    internal val registrations = mutableListOf<Registration>()
    private val main = Handler(Looper.getMainLooper())

    val reference: DatabaseReference get() = DatabaseReference(this, emptyList())

    fun getReference(path: String): DatabaseReference = reference.child(path)

    internal class Registration(val path: List<String>, val listener: Any, val once: Boolean) {
        var active = true
        var synced = false
    }

    internal fun post(action: () -> Unit) {
        main.post(action)
    }

    internal fun valueAt(path: List<String>, from: Any? = root): Any? {
        // .info/connected always reads true here, whereas the real database reports the live
        // connection state.
        if (path.firstOrNull() == ".info") return if (path.size == 2 && path[1] == "connected") true else null
        var node = from
        for (key in path) node = (node as? Map<*, *>)?.get(key) ?: return null
        return node
    }

    private fun setIn(node: Any?, path: List<String>, value: Any?): Any? {
        if (path.isEmpty()) return value
        val children = LinkedHashMap<String, Any?>()
        (node as? Map<*, *>)?.forEach { (k, v) -> children[k.toString()] = v }
        val child = setIn(children[path[0]], path.drop(1), value)
        if (child == null) children.remove(path[0]) else children[path[0]] = child
        return if (children.isEmpty()) null else children
    }

    internal fun write(path: List<String>, value: Any?) {
        val before = root
        root = setIn(root, path, Mapper.toStore(value))
        for (reg in registrations.toList()) {
            if (!reg.synced) continue
            val old = valueAt(reg.path, before)
            val now = valueAt(reg.path)
            if (old == now) continue
            val key = reg.path.lastOrNull()
            when (val l = reg.listener) {
                is ValueEventListener -> dispatch(reg) { l.onDataChange(DataSnapshot(key, now)) }
                is ChildEventListener -> {
                    val oldChildren = old as? Map<*, *> ?: emptyMap<String, Any?>()
                    val newChildren = now as? Map<*, *> ?: emptyMap<String, Any?>()
                    // Keys sort as plain strings and previousChildName is always null; the real
                    // database puts integer-like keys first, numerically, and passes the preceding
                    // sibling's key.
                    for (k in (oldChildren.keys + newChildren.keys).map { it.toString() }.sorted()) {
                        val o = oldChildren[k]
                        val n = newChildren[k]
                        when {
                            o == null && n != null -> dispatch(reg) { l.onChildAdded(DataSnapshot(k, n), null) }
                            o != null && n == null -> dispatch(reg) { l.onChildRemoved(DataSnapshot(k, o)) }
                            o != n -> dispatch(reg) { l.onChildChanged(DataSnapshot(k, n), null) }
                        }
                    }
                }
            }
        }
    }

    private fun dispatch(reg: Registration, event: () -> Unit) {
        post { if (reg.active) event() }
    }

    internal fun register(path: List<String>, listener: Any, once: Boolean) {
        val reg = Registration(path, listener, once)
        if (!once) registrations.add(reg)
        post {
            if (!reg.active) return@post
            reg.synced = true
            val now = valueAt(path)
            when (listener) {
                is ValueEventListener -> listener.onDataChange(DataSnapshot(path.lastOrNull(), now))
                is ChildEventListener -> (now as? Map<*, *>)?.keys?.map { it.toString() }?.sorted()?.forEach { k ->
                    if (reg.active) listener.onChildAdded(DataSnapshot(k, valueAt(path + k)), null)
                }
            }
        }
    }

    internal fun unregister(path: List<String>, listener: Any) {
        registrations.filter { it.path == path && it.listener === listener }.forEach {
            it.active = false
            registrations.remove(it)
        }
    }

    companion object {
        private var instance: FirebaseDatabase? = null

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance ?: FirebaseDatabase().also { db ->
            instance = db
            FirebaseDatabase::class.java.getResourceAsStream("/firebase-database.json")?.reader()?.use {
                db.root = Mapper.toStore(Gson().fromJson(it, Map::class.java))
            }
        }
    }
}
