package ds.errmsg;

/**
 * Writes caught exceptions to the error stream. The three names are one thing.
 */
public final class ErrorLogger {

  private ErrorLogger() {
  }

  public static void log(Throwable e) {
    e.printStackTrace();
  }

  public static void logError(Throwable e) {
    log(e);
  }

  public static void logException(Throwable e) {
    log(e);
  }
}
