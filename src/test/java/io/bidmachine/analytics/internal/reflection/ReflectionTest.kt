/*
 * Tests ReflectionCache, ObjectGraphWalker and DispatcherProvider against the small classes
 * declared here. Base holds private members that have to be found through Child. Child links to
 * other objects through next and items, and Leaf holds no links. The cache answers null for
 * anything missing. The walker reports each matching object together with the path it was reached
 * by.
 */
package io.bidmachine.analytics.internal.reflection

import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

open class Base {
    private val hidden = "base"
    private fun secret(x: Int) = x * 2
}

/**
 * The default name lets Child be built with no arguments; next makes links and cycles, and items
 * makes a list of children.
 */
class Child(val name: String = "c") : Base(), Runnable {
    var next: Any? = null
    val items = mutableListOf<Any>()
    override fun run() = Unit

    companion object {
        @JvmStatic
        fun twice(s: String) = s + s
    }
}

class Leaf(val tag: String)

@RunWith(RobolectricTestRunner::class)
class ReflectionTest {

    @Test
    fun lookupsAreCachedIncludingFailures() {
        val cache = ReflectionCache()
        assertSame(Child::class.java, cache.loadClass(Child::class.java.name))
        assertNull(cache.loadClass("no.such.Type"))
        // The second failed load of the same name also gives null.
        assertNull(cache.loadClass("no.such.Type"))

        val hidden = cache.lookupField(Child::class.java, "hidden", isStatic = false)
        assertNotNull(hidden)
        assertSame(hidden, cache.lookupField(Child::class.java, "hidden", isStatic = false))
        // A field found as an instance field is not found when asked for as static.
        assertNull(cache.lookupField(Child::class.java, "hidden", isStatic = true))
        assertEquals("base", cache.readField(Child::class.java, Child(), "hidden", isStatic = false))
        // Reading with a null receiver gives null.
        assertNull(cache.readField(Child::class.java, null, "hidden", isStatic = false))

        val m = cache.lookupMethod(Child::class.java, "secret", listOf(Int::class.javaPrimitiveType!!))
        assertNotNull(m)
        // Parameter types must match exactly: an int parameter finds secret, and a long one does
        // not.
        assertNull(cache.lookupMethod(Child::class.java, "secret", listOf(Long::class.javaPrimitiveType!!)))
        // The hierarchy includes the interfaces as well as the superclasses.
        assertTrue(cache.getHierarchy(Child::class.java).contains(Runnable::class.java))
    }

    @Test
    fun invokesStaticAndInstanceMethods() {
        val cache = ReflectionCache()
        assertEquals("abab", cache.invokeStatic(Child::class.java, "twice", listOf(String::class.java to "ab")))
        // secret(3) = 6 is invoked on a Child although secret is declared private in Base.
        assertEquals(6, cache.invokeMethod(Child(), "secret", listOf(Int::class.javaPrimitiveType!! to 3)))
        assertNull(cache.invokeMethod(Child(), "missing"))
    }

    @Test
    fun walkerBuildsPathsAndEndsCycles() {
        val root = Child("root")
        val middle = Child("middle")
        root.next = middle
        middle.next = root
        middle.items += Leaf("in-list")
        // root gets the empty path, middle gets next, and the Leaf in the list gets a null path.
        // The cycle back to root is not reported again, so there are three results.
        val found = ObjectGraphWalker().collectReachable(root, "/") { it is Child || it is Leaf }
        assertEquals(listOf<Any?>("", "next", null), found.map { it.second })
        assertSame(root, found[0].first)
        assertEquals(3, found.size)
    }

    @Test
    fun walkerHonoursDepthResultAndChildLimits() {
        val a = Child("a"); val b = Child("b"); val c = Child("c")
        a.next = b; b.next = c
        // maxDepth 1 keeps a and b but not c, and maxResults 1 keeps only a.
        assertEquals(2, ObjectGraphWalker(maxDepth = 1).collectReachable(a, ".") { it is Child }.size)
        assertEquals(1, ObjectGraphWalker(maxResults = 1).collectReachable(a, ".") { it is Child }.size)
        val list = List(5) { Leaf("$it") }
        // maxChildren 2 visits only two of the five list entries.
        assertEquals(2, ObjectGraphWalker(maxChildren = 2).collectReachable(list, ".") { it is Leaf }.size)
        assertTrue(ObjectGraphWalker().collectReachable(null, ".") { true }.isEmpty())
    }

    @Test
    fun dispatcherProviderGivesIoAndMain() {
        val provider = DispatcherProvider.getInstance()
        assertSame(Dispatchers.IO, provider.ioDispatcher)
        assertSame(Dispatchers.Main, provider.mainDispatcher)
        // The default dispatcher's getter is private, so it is called by reflection.
        val default = DispatcherProvider::class.java.getDeclaredMethod("getDefaultDispatcher")
            .apply { isAccessible = true }.invoke(provider)
        assertSame(Dispatchers.Default, default)
    }
}
