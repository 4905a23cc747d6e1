// Stand-in for the BugSense crash-reporting SDK (ping task), which is not served: queues a ping with PingSender instead of posting it.
package unnamed;

public final class PingTask implements Runnable {

    private final String tag;

    public PingTask(String tag) {
        this.tag = tag;
    }

    @Override
    public void run() {
        PingSender.getInstance().add(PingSender.getPing() + " " + tag + " " + System.currentTimeMillis());
    }
}
