@file:JvmName("a")
package k.a.a

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

// Marker for a context that holds no thread context elements
@JvmField
public val a_4: Symbol = Symbol("ZERO")

// Yields 0 when there is no thread context element, the element itself when there is exactly one, else their count
public fun b(context: CoroutineContext): Any = context.fold<Any?>(0) { count, element ->
	if (element !is ThreadContextElement<*>) return@fold count
	// A non-Int accumulator is the single element found so far, so it counts as one and the next
	// element makes two.
	val intCount = count as? Int ?: 1
	when(intCount)
	{
		0-> element
		else->intCount + 1
	}
}!!

public fun c(context: CoroutineContext, oldState: Any?): Any? {
	val state = oldState ?: b(context)
	when(state) {
		// No thread context elements: return the marker so that a returns at once.
		0 -> return a_4
		is Int-> return context.fold(ThreadState(context, (state))) { threadState, element ->
			if (element is ThreadContextElement<*>) {
				val value = (element as ThreadContextElement<Any?>).updateThreadContext(threadState.context)
				// Values are stored in fold order, which a walks again in the same order to
				// restore them.
				threadState.values[threadState.index++] = value
			}
			threadState
		}
		else->return (state as ThreadContextElement<Any?>).updateThreadContext(context)
	}
}

// Restores the thread state saved by c
@Suppress("UNCHECKED_CAST")
public fun a(context: CoroutineContext, oldState: Any?): Unit
{
	if (oldState === a_4) return
	if (oldState is ThreadState)
	{
		// Reset the index so restoring reads the values back in the order c saved them.
		oldState.index = 0
		context.fold(oldState) { threadState, element ->
			if (element is ThreadContextElement<*>) {
				(element as ThreadContextElement<Any?>).restoreThreadContext(threadState.context, threadState.values[threadState.index++])
			}
			threadState
		}
	}
	else
	{
		// Single-element case: oldState is the value that element returned, so find the first
		// thread context element and restore it.
		val element = context.fold<ThreadContextElement<*>?>(null) { found, contextElement ->
			found ?: contextElement as? ThreadContextElement<*>
		} as ThreadContextElement<Any?>
		element.restoreThreadContext(context, oldState)
	}
}
