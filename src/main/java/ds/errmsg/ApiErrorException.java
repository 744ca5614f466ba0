/*
 * Carries the header, error, call and message of a failed API exchange as a checked exception.
 * Each printStackTrace overload writes the same block of labelled fields before the standard
 * trace: the error summary and text, the current time, the message's class name, the call's name
 * and function, and the header's version, sequence and more flag. The no-argument form writes the
 * block to System.out, and the others write it to the stream or writer they are given.
 */
package ds.errmsg;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiError;
import ds.api.abstractapi.ApiHeader;
import ds.api.abstractapi.ApiMessage;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Date;

public final class ApiErrorException extends Exception {

  private ApiHeader header;

  private ApiError error;

  private ApiCall operation;

  private ApiMessage message;

  public ApiErrorException(ApiHeader header, ApiError error, ApiCall operation, ApiMessage message) {
    // No detail message is passed to Exception, so getMessage returns null and the details live
    // only in these fields.
    super();

    // All four objects are dereferenced while printing, so a null argument here makes every
    // printStackTrace call throw NullPointerException.
    this.header = header;
    this.error = error;
    this.operation = operation;
    this.message = message;
  }

  @Override
  public final void printStackTrace() {
    // The fields go to System.out, while super.printStackTrace(System.err) writes the trace to System.err,
    // so the two parts may end up in different streams.
    System.out.println(new StringBuilder().append("Api Error Message: ").append(error.summary)
        .toString());
    // The time shown is when printing happens, not when the exception was created.
    System.out.println(new StringBuilder().append("  Time:").append(new Date().toString())
        .toString());
    System.out.println(new StringBuilder().append("  Message Name: ")
        .append(message.getClass().getName()).toString());
    System.out.println(new StringBuilder().append("  Message:  ").append(error.text).toString());
    System.out
        .println(new StringBuilder().append("  Operation: ").append(operation.name).toString());
    System.out.println(new StringBuilder().append("  Function: ").append(operation.function)
        .toString());
    System.out.println(new StringBuilder().append("  Version:  ").append(header.version).toString());
    System.out
        .println(new StringBuilder().append("  Sequence: ").append(header.sequence).toString());
    System.out.println(new StringBuilder().append("  More:    ").append(header.more).toString());
    super.printStackTrace(System.err);
  }

  @Override
  public final void printStackTrace(PrintStream s) {
    s.println(new StringBuilder().append("Api Error Message: ").append(error.summary).toString());
    s.println(new StringBuilder().append("  Time:").append(new Date().toString()).toString());
    s.println(new StringBuilder().append("  Message Name: ").append(message.getClass().getName())
        .toString());
    s.println(new StringBuilder().append("  Message:  ").append(error.text).toString());
    s.println(new StringBuilder().append("  Operation: ").append(operation.name).toString());
    s.println(new StringBuilder().append("  Function: ").append(operation.function).toString());
    s.println(new StringBuilder().append("  Version:  ").append(header.version).toString());
    s.println(new StringBuilder().append("  Sequence: ").append(header.sequence).toString());
    s.println(new StringBuilder().append("  More:    ").append(header.more).toString());
    // Using the same stream keeps the field block and the trace together, unlike the no-argument
    // form.
    super.printStackTrace(s);
  }

  @Override
  public final void printStackTrace(PrintWriter w) {
    w.println(new StringBuilder().append("Api Error Message: ").append(error.summary).toString());
    w.println(new StringBuilder().append("  Time:").append(new Date().toString()).toString());
    w.println(new StringBuilder().append("  Message Name: ").append(message.getClass().getName())
        .toString());
    w.println(new StringBuilder().append("  Message:  ").append(error.text).toString());
    w.println(new StringBuilder().append("  Operation: ").append(operation.name).toString());
    w.println(new StringBuilder().append("  Function: ").append(operation.function).toString());
    w.println(new StringBuilder().append("  Version:  ").append(header.version).toString());
    w.println(new StringBuilder().append("  Sequence: ").append(header.sequence).toString());
    w.println(new StringBuilder().append("  More:    ").append(header.more).toString());
    // The standard trace goes to the same writer right after the field block.
    super.printStackTrace(w);
  }
}
