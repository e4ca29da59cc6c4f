package common.exception;

/**
 * Exception without a stack trace, shared as a single instance outside of tests.
 */
public final class SharedStacklessException extends BaseStacklessException {
  private static final SharedStacklessException instance = new SharedStacklessException();

  static {
    // Gives the shared instance an explicit empty trace once, at class load.
    instance.setStackTrace(BaseStacklessException.EMPTY_STACK_TRACE);
  }

  private SharedStacklessException() {}

  /**
   * Outside tests every call returns the same object, so callers must not rely on identity or
   * attach per-throw state such as suppressed exceptions.
   */
  public static SharedStacklessException getInstance() {
    // In tests a fresh instance is returned instead of the shared one.
    if (BaseStacklessException.runningInTest) {
      return new SharedStacklessException();
    }
    return instance;
  }
}
