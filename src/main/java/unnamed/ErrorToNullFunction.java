package unnamed;

/**
 * Every input maps to null, and ids 0 and 1 behave the same. Any other id is accepted here and
 * throws NullPointerException only when invoke runs.
 */
public final class ErrorToNullFunction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final ErrorToNullFunction INSTANCE_ZERO;
    public static final ErrorToNullFunction INSTANCE_ONE;
    public final int id;

    public ErrorToNullFunction(int size) {
        super(1);

        this.id = size;
    }

    /**
     * A value that is not a Throwable fails the cast. A null value passes the cast and also yields
     * null.
     */
    @Override public final java.lang.Object invoke(java.lang.Object value) {
        int id = this.id;
        if (id != 0) {
            if (id != 1) {
                throw null;
            }
            {
                Throwable error = (Throwable) value;
                return null;
            }
        } else {
            {
                Throwable error = (Throwable) value;
                return null;
            }
        }
    }

    static {
        INSTANCE_ZERO = new ErrorToNullFunction(0);
        INSTANCE_ONE = new ErrorToNullFunction(1);
    }
}
