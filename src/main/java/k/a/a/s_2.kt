package k.a.a

import kotlin.coroutines.CoroutineContext

// A named marker object
public class o_2(@JvmField val name: String) {
	override fun toString(): String = name
}

// The values saved for the thread context elements of a context: c is the context, a the n values, b the next index
public class s_2(@JvmField val c: CoroutineContext, n: Int) {
	@JvmField val a = arrayOfNulls<Any?>(n)
	@JvmField var b = 0
}
