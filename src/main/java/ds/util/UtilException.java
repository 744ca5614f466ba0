package ds.util;

/**
 * Checked exception without message or cause; only its type carries information.
 */
@SuppressWarnings("serial")
public final class UtilException extends Exception{

  /**
   * Konstruktor für eine <code>UtilException</code>.
   *
   */
  public UtilException(){

  }

}
