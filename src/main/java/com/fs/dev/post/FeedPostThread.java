/*
 * Worker thread that drains its own queue of items and passes each one to its processor template
 * until the parent multi-post is cancelled. When the queue is empty, the thread stops, or in
 * auto-forward mode it waits for items the parent adds later. Each item is wrapped by
 * createCollections and stored in the thread's transient map under the processor's class name, and
 * then the processor's execute runs. A failing item has its failure count raised. Depending on the
 * parent's re-entrance setting, it is then queued again or the thread ends.
 */
package com.fs.dev.post;

import com.fs.bean.misc.Trace;
import com.fs.interfaces.ResettleRelatableInterface;

import java.util.Collection;
import java.util.Map;

public class FeedPostThread extends PostThread{
    public FeedPostThread(JMultiPost parent,PostTemplate cloned,int index,Collection<PostDataInterface> colls){
        super(parent,cloned,index,colls);

        setName("FeedPostThread-".concat(String.valueOf(index)));
        // Links the cloned processor template back to this thread.
        cloned.setRelatable(this);
    }
    public void run(){
        setFinished(false);
        setError(false);
        PostDataInterface data = null;
        try{
            // Each thread works on its own copy of the multi-post's transient map, so the items it
            // hands to its processor are not overwritten by another thread's.
            Map tsf = new java.util.HashMap(multiposter.getTransient());
            // The map exposes this thread to the processor under the key "Poster".
            tsf.put("Poster",this);
            while (!multiposter.isCancel()){
                try{
                    // An empty queue ends the thread unless auto-forward is on. In that case it
                    // sleeps 10 ms and checks again, so items added later are still taken.
                    if (datalist.size()<=0){
                        if (!multiposter.isAutoForward()){
                            break;
                        } else Thread.sleep(10);
                    } else {
                        // Removal locks the queue because the parent adds to it from its own
                        // thread.
                        synchronized(datalist){ data = datalist.removeFirst(); }
                        Trace.info(this,this + " - " + data);
                        if (data == null) continue;
                        processor.setFinished(false);
                        // Retries nothing by itself: every path leaves by break after success or a
                        // re-queue, or by return when the thread must stop.
                        for(;;){
                            try{
                                // Data that accepts a relatable is pointed at this thread before
                                // processing.
                                if (data instanceof ResettleRelatableInterface) ((ResettleRelatableInterface)data).setRelatable(this);
                                tsf.put(processor.getClass().getName(),createCollections(data));
                                processor.execute(tsf);
                                processor.setFinished(true);
                                break;
                            } catch(java.lang.Throwable ex){
                                Trace.error(this,ex);
                                Trace.info(this,data);
                                multiposter.elog.info(data.toString());
                                data.setFailure(data.getFailure()+1);
                                // If the processor already marked itself finished, the error is
                                // stored on the processor and this thread, and the thread ends.
                                if (processor.isFinished()){
                                    processor.setThrowable(ex);
                                    this.setThrowable(ex);
                                    return;
                                }
                                // With re-entrance, the item goes back through add while its
                                // failure count is MAX_FAILURE or less, and is dropped after that.
                                // Without re-entrance, the thread stops.
                                if (multiposter.isReentranced()){
                                    if (data.getFailure()<=JMultiPost.MAX_FAILURE) add(data);
                                    break;
                                } else {
                                    processor.setThrowable(ex);
                                    setThrowable(ex);
                                    return;
                                }
                            }
                        }
                    }
                } catch(Exception ex){
                    Trace.error(this,ex);
                    // An interrupt ends the loop. Any other error is logged, and the loop moves on
                    // to the next item.
                    if (ex instanceof InterruptedException) break;
                }
            }
        } finally{
            // Set on every exit, including the early returns, so a caller polling isFinished sees
            // the thread as done.
            setFinished(true);
        }
    }
}
