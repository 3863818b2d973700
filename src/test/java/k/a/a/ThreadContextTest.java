/*
 * Checks, with two ThreadLocal values, how a coroutine context's thread-context elements fare when
 * passed through a.b, a.c and a.a in that order: each test keeps the object a.c returns, hands it
 * to a.a, and reads the ThreadLocals after each step. The elements come from kotlinx's
 * asContextElement, which pairs a ThreadLocal with the value a coroutine should see.
 */
package k.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.ThreadContextElementKt;

public class ThreadContextTest {
    /**
     * Each ThreadLocal starts with a main value, so a job value still set after a.a shows as a
     * failed equality.
     */
    private final ThreadLocal<String> first = ThreadLocal.withInitial(() -> "first-main");
    private final ThreadLocal<String> second = ThreadLocal.withInitial(() -> "second-main");

    @Test
    public void contextWithoutElementsChangesNothing() {
        CoroutineContext context = EmptyCoroutineContext.INSTANCE.plus(Dispatchers.getUnconfined());

        assertEquals(0, a.b(context));
        Object state = a.c(context, null);
        assertSame(a.a_4, state);
        a.a(context, state);
        assertEquals("first-main", first.get());
    }

    @Test
    public void oneElementIsUpdatedAndRestored() {
        CoroutineContext context = ThreadContextElementKt.asContextElement(first, "first-job");

        Object state = a.c(context, a.b(context));
        assertEquals("first-job", first.get());
        a.a(context, state);
        assertEquals("first-main", first.get());
    }

    @Test
    public void severalElementsAreUpdatedAndRestoredInOrder() {
        CoroutineContext context = ThreadContextElementKt.asContextElement(first, "first-job")
                .plus(ThreadContextElementKt.asContextElement(second, "second-job"));
        assertEquals(2, a.b(context));

        Object state = a.c(context, null);
        assertEquals("first-job", first.get());
        assertEquals("second-job", second.get());
        a.a(context, state);
        assertEquals("first-main", first.get());
        assertEquals("second-main", second.get());
    }
}
