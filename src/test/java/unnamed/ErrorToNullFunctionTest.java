/*
 * Checks that both ErrorToNullFunction instances give null for an exception or an error, and that
 * a non-throwable argument to INSTANCE_ZERO fails the cast.
 */
package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ErrorToNullFunctionTest {

    @Test
    public void anyErrorMapsToNull() {
        assertNull(ErrorToNullFunction.INSTANCE_ZERO.invoke(new IllegalStateException("x")));
        assertNull(ErrorToNullFunction.INSTANCE_ONE.invoke(new OutOfMemoryError()));
    }

    @Test
    public void aValueThatIsNotAnErrorFailsTheCast() {
        assertThrows(ClassCastException.class, () -> ErrorToNullFunction.INSTANCE_ZERO.invoke("text"));
    }
}
