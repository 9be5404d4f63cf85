/*
 * Runs a task on a new thread. start does nothing while a thread is held, and cancel interrupts
 * and forgets it, so a later start runs the task again.
 */
package me.altedor.tools;

public class Async {
    private Runnable task;
    private Thread thread;

    public Async(Runnable task) {
        this.task = task;
    }

    public static final void run(Runnable task) {
        new Async(task).start();
    }

    public void start() {
        synchronized (this) {
            if (thread == null) {
                thread = new Thread(this.task);
                thread.start();
            }
        }
    }

    public void cancel() {
        synchronized (this) {
            if (thread != null) {
                thread.interrupt();
            }

            thread = null;
        }
    }
}
