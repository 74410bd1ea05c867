package barcode.encoder;

/**
 * Base class for exceptions that do not capture stack traces.
 */
@SuppressWarnings("serial")
public abstract class WriterException extends Exception {

  /**
   * Read once at class load; it decides whether NotFoundException hands out fresh or shared
   * instances.
   */
  protected static final boolean runningInTestClassPath = 
      System.getProperty("surefire.test.class.path") != null;
  
  protected static final StackTraceElement[] EMPTY_STACK_TRACE = new StackTraceElement[0];

  WriterException() {
  }

  // Prevent stack traces from being taken
  @Override
  public final synchronized Throwable fillInStackTrace() {
    return null;
  }
  
}
