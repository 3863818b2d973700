/*
 * Two plain holders: a marker that prints as its name, and a CoroutineContext paired with a
 * null-filled array of n slots and a cursor that starts at 0.
 */
package k.a.a

import kotlin.coroutines.CoroutineContext

// A named marker object
public class Symbol(@JvmField val name: String) {
	override fun toString(): String = name
}

// The values saved for the thread context elements of a context: the context, its n values and the next index
public class ThreadState(@JvmField val context: CoroutineContext, n: Int) {
	@JvmField val values = arrayOfNulls<Any?>(n)
	@JvmField var index = 0
}
