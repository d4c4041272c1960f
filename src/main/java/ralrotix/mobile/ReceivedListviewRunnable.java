/*
 * Runnable whose constructor and run method do nothing.
 */
package ralrotix.mobile;

class ReceivedListviewRunnable implements Runnable {
    ReceivedListviewRunnable() {
    }

    public void run() {
    }
}
