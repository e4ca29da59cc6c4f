package common.exception;

/**
 * Base exception class that overrides {@link #fillInStackTrace()} to avoid populating the stack
 * trace.
 */
public abstract class BaseStacklessException extends Exception {
  /** Flag to determine whether we are running in a testing environment. */
  protected static final boolean runningInTest =
      System.getProperty("surefire.test.class.path") != null;

  /** The empty stack trace. */
  protected static final StackTraceElement[] EMPTY_STACK_TRACE = new StackTraceElement[0];

  /**
   * Package-private, so only subclasses in this package can extend it.
   */
  BaseStacklessException() {}

  @Override
  public final synchronized Throwable fillInStackTrace() {
    return null;
  }
}
