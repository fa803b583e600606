/*
 * Resolves classes, fields and methods by name through reflection and memoizes each lookup,
 * failures included, in concurrent maps keyed by class, name and signature. A miss is stored as
 * the private Sentinel and turned back into null on read, so an absent member is not searched for
 * again once cached. The read and invoke helpers go through these cached lookups and return null
 * when the member is missing or the access or call throws, so a genuine null result looks the same
 * as a failure.
 */
package io.bidmachine.analytics.internal.reflection

import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.util.concurrent.ConcurrentHashMap

internal class ReflectionCache {

    private val classCache = ConcurrentHashMap<String, Any>()
    private val methodCache = ConcurrentHashMap<MethodKey, Any>()
    private val fieldArrayCache = ConcurrentHashMap<Class<*>, Any>()
    private val fieldCache = ConcurrentHashMap<FieldKey, Any>()
    private val hierarchyCache = ConcurrentHashMap<Class<*>, Any>()

    // Cache keys
    private data class MethodKey(
        val owner: Class<*>,
        val name: String,
        val parameterTypes: List<Class<*>>,
    )

    private data class FieldKey(
        val owner: Class<*>,
        val name: String,
        val isStatic: Boolean,
    )

    // Internal sentinel for negative caching
    private object Sentinel

    // ===== Internal helpers for reflection =====

    // All interfaces implemented directly or inherited through other interfaces.
    private fun Class<*>.allInterfaces(): Sequence<Class<*>> =
        interfaces.asSequence().flatMap { sequenceOf(it) + it.allInterfaces() }

    /**
     * Walks from clazz up through superclasses, stopping before Object, and returns the first
     * declared field with this name whose static modifier matches; a same-named field of the other
     * kind is passed over and the search continues upward. The field is made accessible where the
     * runtime allows it.
     */
    private fun findField(clazz: Class<*>?, name: String, isStatic: Boolean): Field? {
        var current = clazz
        while (current != null && current != Any::class.java) {
            val field = runCatching { current.getDeclaredField(name) }.getOrNull()
                ?.takeIf { Modifier.isStatic(it.modifiers) == isStatic }
            if (field != null) return field.apply { runCatching { isAccessible = true } }
            current = current.superclass
        }
        return null
    }

    /**
     * getMethod matches public methods, inherited ones included, by exact parameter types; if that
     * fails, declared methods of any visibility are tried on each class below Object.
     */
    private fun findMethod(clazz: Class<*>, name: String, params: List<Class<*>>): Method? {
        // Fast path: public API
        runCatching { clazz.getMethod(name, *params.toTypedArray()) }
            .getOrNull()?.let { return it }
        // Slow path: declared methods up the class hierarchy
        var current: Class<*>? = clazz
        while (current != null && current != Any::class.java) {
            val m = runCatching { current.getDeclaredMethod(name, *params.toTypedArray()) }.getOrNull()
            if (m != null) return m.apply { runCatching { isAccessible = true } }
            current = current.superclass
        }
        return null
    }

    /**
     * A class that fails to load is cached as Sentinel, so later calls return null without calling
     * Class.forName again.
     */
    @Suppress("TooGenericExceptionCaught")
    fun loadClass(name: String): Class<*>? =
        classCache.getOrPut(name) { runCatching { Class.forName(name) }.getOrNull() ?: Sentinel }
            .let { it.takeIf { k -> k != Sentinel } as? Class<*> }

    @Suppress("TooGenericExceptionCaught")
    fun readField(clazz: Class<*>, instance: Any?, name: String, isStatic: Boolean): Any? {
        // An instance field cannot be read without a receiver, so this returns null before any
        // lookup or caching happens.
        if (!isStatic && instance == null) return null
        val field = lookupField(clazz, name, isStatic) ?: return null
        return runCatching { if (isStatic) field.get(null) else field.get(instance) }.getOrNull()
    }

    @Suppress("TooGenericExceptionCaught")
    fun invokeStatic(
        clazz: Class<*>,
        name: String,
        args: List<Pair<Class<*>, Any?>> = emptyList(),
    ): Any? {
        // Each pair gives the parameter type used to find the method and the value passed.
        // Matching needs the exact declared types, so giving ArrayList for a List parameter finds
        // nothing. Exceptions thrown by the call yield null.
        val paramTypes = args.map { it.first }
        val values = args.map { it.second }.toTypedArray()
        val method = lookupMethod(clazz, name, paramTypes) ?: return null
        return runCatching { method.invoke(null, *values) }.getOrNull()
    }

    @Suppress("TooGenericExceptionCaught")
    fun invokeMethod(target: Any, name: String, args: List<Pair<Class<*>, Any?>> = emptyList()): Any? {
        val clazz = target.javaClass
        val paramTypes = args.map { it.first }
        val values = args.map { it.second }.toTypedArray()
        val method = lookupMethod(clazz, name, paramTypes) ?: return null
        return runCatching { method.invoke(target, *values) }.getOrNull()
    }

    // ===== Public cached API (may return null if not present) =====

    fun lookupField(clazz: Class<*>, name: String, isStatic: Boolean): Field? =
        fieldCache.getOrPut(
            FieldKey(clazz, name, isStatic)
        ) { findField(clazz, name, isStatic) ?: Sentinel }
            .takeIf { it !== Sentinel } as? Field

    fun lookupMethod(clazz: Class<*>, name: String, params: List<Class<*>>): Method? =
        methodCache.getOrPut(
            MethodKey(clazz, name, params)
        ) { findMethod(clazz, name, params) ?: Sentinel }
            .takeIf { it !== Sentinel } as? Method

    /**
     * Lists the non-static, non-synthetic fields declared on clazz and on each superclass below
     * Object, subclass fields first; any reflection failure caches an empty array for that class.
     */
    fun getAccessibleFields(clazz: Class<*>): Array<Field> =
        fieldArrayCache.getOrPut(clazz) {
            runCatching {
                generateSequence(clazz) { it.superclass }
                    .takeWhile { it != Any::class.java }
                    .flatMap { it.declaredFields.asSequence() }
                    .filter { !it.isSynthetic }
                    .filter { !Modifier.isStatic(it.modifiers) }
                    .onEach { f -> runCatching { f.isAccessible = true } }
                    .toList()
                    .toTypedArray()
            }.getOrDefault(emptyArray())
        } as Array<Field>

    /**
     * Collects the interfaces of clazz and of each superclass below Object, including the
     * interfaces those extend. The classes themselves are not in the set, and a class that
     * directly extends Object and implements nothing yields an empty set.
     */
    fun getHierarchy(clazz: Class<*>): Set<Class<*>> =
        hierarchyCache.getOrPut(clazz) {
            runCatching {
                generateSequence(clazz) { it.superclass }
                    .takeWhile { it != Any::class.java }
                    .flatMap { it.allInterfaces() }
                    .toSet()
            }.getOrDefault(emptySet())
        } as Set<Class<*>>

}
