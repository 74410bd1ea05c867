package barcode.encoder;

/**
 * Exception with a shared instance that carries no stack trace.
 */
@SuppressWarnings("serial")
public final class NotFoundException extends WriterException {

  private static final NotFoundException INSTANCE = new NotFoundException();
  static {
    // The shared instance is reused for every throw, so it holds an empty trace instead of one
    // call site.
    INSTANCE.setStackTrace(WriterException.EMPTY_STACK_TRACE);
  }

  private NotFoundException() {
    // do nothing
  }

  // Tests get a fresh instance; otherwise the shared one is reused
  public static NotFoundException getInstance() {
    return runningInTestClassPath ? new NotFoundException() : INSTANCE;
  }

}
