package ds.operator;

import ds.errmsg.ErrorLogger;

/**
 * Runs one console command on its own thread; afterwards the enabled commands are checked again.
 */
public final class CommandRunner extends Thread {

    private final OperatorContext.SelectionHandler handler;

    private final Runnable task;

    public CommandRunner(OperatorContext.SelectionHandler handler, Runnable task) {
        super("command");
        this.handler = handler;
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (RuntimeException ex) {
            ErrorLogger.log(ex);
        } finally {
            handler.onSelection(null);
        }
    }
}
