/*
 * Runs as its own thread, taking post data from a large in-memory blocking queue and handing each
 * item to firedPost until a stop item, a cancel or an error ends the loop. Producers fill the
 * queue through the constructor's initial collection and later add or addAll calls, and that queue
 * is the only state they share with run. Queuing an item whose key equals STOP_SIGNAL is how a
 * producer ends the thread. Whichever way run exits, it marks the thread finished and logs the
 * elapsed time.
 */
package com.fs.dev.post;

import com.fs.bean.misc.Trace;

import java.sql.SQLException;
import java.util.Collection;
import java.util.concurrent.ArrayBlockingQueue;

public class ProcessThread extends PostThread {

    public static final String STOP_SIGNAL = "@STOP";

    /**
     * Holds up to 1,000,000 items; put blocks when full, so producers wait instead of losing data.
     */
    private ArrayBlockingQueue<PostDataInterface> queue = new ArrayBlockingQueue<PostDataInterface>(1000000);

    public ProcessThread(JMultiPost poster, PostTemplate processor, int instance,
            Collection<PostDataInterface> collections) {
        super(poster, processor, instance, collections);
        this.setName("ProcessThread-".concat(String.valueOf(instance)));
        // The initial collection must fit within the queue capacity, since nothing drains the
        // queue until run starts; a null collection is skipped.
        this.addAll(collections);
    }

    @Override
    public void add(PostDataInterface data) {
        try {
            // Blocks while the queue is full; if interrupted, the item is not queued and the
            // exception is only printed.
            queue.put(data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void addAll(Collection<PostDataInterface> collections) {
        if (collections == null) {
            return;
        }
        for (PostDataInterface data : collections) {
            this.add(data);
        }
    }

    @Override
    public void run() {
        // Clears the finished and error flags so a thread object that runs again starts clean.
        this.setFinished(false);
        this.setError(false);
        long startTime = System.currentTimeMillis();
        String progid = this.processor.getProgramid();
        try {
            PostDataInterface data = null;
            do {
                data = queue.take();
                if (data != null) {
                    // An item whose key equals the stop marker ends the loop without being posted,
                    // and any items behind it stay in the queue.
                    if (STOP_SIGNAL.equals(data.getKeyable())) {
                        break;
                    }
                    // The cancel and error checks in the loop condition run only after take
                    // returns, so a cancel waits until another item arrives.
                    this.firedPost(data);
                }
            } while (!this.isCancel() && !this.processor.isCancel() && !this.isError());
        } catch (InterruptedException ex) {
            // interrupted while waiting: stop processing quietly
        } catch (Exception ex) {
            this.setThrowable(ex);
            this.setCaused(true);
            // For SQL failures the vendor error code is also logged through the processor at ERROR
            // level.
            if (ex instanceof SQLException) {
                processor.log(SubPostTemplate.ERROR,
                        progid + " ERROR CODE = " + ((SQLException) ex).getErrorCode());
            }
            Trace.error(this, ex);
        } finally {
            // Set in finally so anything polling isFinished sees completion after normal,
            // interrupted or failed exits.
            this.setFinished(true);
            this.processor.showTimer(startTime, progid + " " + this.getName() + " execute,");
        }
    }
}
