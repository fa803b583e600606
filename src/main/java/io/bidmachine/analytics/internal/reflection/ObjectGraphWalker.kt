/*
 * Walks an object graph breadth-first from a root and returns each reached object that passes a
 * predicate, paired with the field path that led to it. Children are map values, iterable or array
 * elements, or the instance fields that ReflectionCache lists. Identity tracking stops cycles, and
 * the depth, result and per-container child limits bound the work. Paths are kept only along
 * chains of plain fields, so anything reached through a container gets a null path, as does
 * everything below it.
 */
package io.bidmachine.analytics.internal.reflection

import java.util.IdentityHashMap

internal class ObjectGraphWalker(
    private val cache: ReflectionCache = ReflectionCache(),
    private val maxDepth: Int = 10,
    private val maxResults: Int = 1_000,
    private val maxChildren: Int = 32,
) {

    // Objects from java.lang and the Kotlin stdlib are not traversed.
    private fun Any.isPlatformObject(): Boolean = when {
        javaClass.name.startsWith("java.lang.") -> true
        javaClass.name.startsWith("kotlin.") -> true
        else -> false
    }

    fun collectReachable(
        root: Any?,
        separator: String,
        predicate: (Any) -> Boolean,
    ): List<Pair<Any, String?>> = when (root) {
        null -> emptyList()
        else -> {
            // Identity, not equals, decides whether an object was seen, so two equal but distinct
            // objects are both walked, while a reference back to an already seen instance is not
            // enqueued again.
            val visited = IdentityHashMap<Any, Boolean>()
            val results = mutableListOf<Pair<Any, String?>>()
            val queue = ArrayDeque<Triple<Any, Int, String?>>()

            // Enqueue root
            queue.add(Triple(root, 0, ""))
            // The root is marked before the loop so a field pointing back at it is not enqueued
            // again; the root is never tested as a platform object.
            visited[root] = true

            // The cap is checked before each dequeue, so the result list never grows past
            // maxResults, though queued objects may remain unvisited.
            while (queue.isNotEmpty() && results.size < maxResults) {
                // An exception from the predicate or from reading children abandons only the
                // current object, which was already dequeued, and the walk goes on.
                runCatching {
                    val (obj, depth, path) = queue.removeFirst()

                    // Check predicate
                    if (predicate(obj)) results += obj to path

                    // Traverse children
                    when {
                        // Objects at maxDepth are still tested but not expanded; with maxDepth 10,
                        // the deepest tested objects sit ten links below the root.
                        depth >= maxDepth -> Unit
                        // take runs before filterNotNull, so null entries count against
                        // maxChildren; with 32, only the first 32 values are looked at.
                        obj is Map<*, *> -> obj.values.asSequence()
                            .take(maxChildren).filterNotNull().toList()
                            .filter { !it.isPlatformObject() }
                            .forEach { child ->
                                if (visited.put(child, true) == null) {
                                    queue.add(Triple(child, depth + 1, null))
                                }
                            }

                        obj is Iterable<*> -> obj.asSequence()
                            .take(maxChildren).filterNotNull().toList()
                            .filter { !it.isPlatformObject() }
                            .forEach { child ->
                                if (visited.put(child, true) == null) {
                                    queue.add(Triple(child, depth + 1, null))
                                }
                            }

                        obj is Array<*> -> obj.asSequence()
                            .take(maxChildren).filterNotNull().toList()
                            .filter { !it.isPlatformObject() }
                            .forEach { child ->
                                if (visited.put(child, true) == null) {
                                    queue.add(Triple(child, depth + 1, null))
                                }
                            }

                        else -> cache.getAccessibleFields(obj::class.java)
                            .forEach { field ->
                                val child = runCatching { field.get(obj) }.getOrNull()
                                when {
                                    // Skip nulls and platform objects
                                    child == null || child.isPlatformObject() -> Unit
                                    visited.put(child, true) == null -> {
                                        // With separator ".", root path "" and field a give "a",
                                        // then field b gives "a.b"; a null parent path stays null.
                                        val childPath = when {
                                            path == null -> null
                                            path == "" -> field.name
                                            else -> "$path$separator${field.name}"
                                        }
                                        queue.add(Triple(child, depth + 1, childPath))
                                    }
                                }
                            }
                    }
                }
            }

            results
        }
    }
}
