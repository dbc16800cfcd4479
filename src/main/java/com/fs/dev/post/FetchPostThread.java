/*
 * Worker thread that takes items one at a time from the parent multi-post's shared queue through
 * fetchPostData, rather than from a queue of its own, and hands each one to its processor
 * template. The loop stops when the queue returns null or the parent is cancelled. A failing item
 * has its failure count raised and the error stored on the processor and on this thread. The next
 * item is then fetched, and failed items are never queued again.
 */
package com.fs.dev.post;

import com.fs.bean.misc.Trace;
import com.fs.interfaces.ResettleRelatableInterface;

import java.util.Collection;
import java.util.Map;

public class FetchPostThread extends PostThread{
    public FetchPostThread(JMultiPost parent,PostTemplate cloned,int index,Collection<PostDataInterface> data){
        super(parent,cloned,index,data);

        setName("FetchPostThread-".concat(String.valueOf(index)));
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
            tsf.put("Poster",this);
            do{
                data = multiposter.fetchPostData();
                try{
                    Trace.info(this,this + " - " + data);
                    // A null item means the queue was empty. In a do-while, continue jumps to the
                    // condition, which then ends the loop because data is null.
                    if (data == null) continue;
                    processor.setFinished(false);
                    for(;;){
                        try{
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
                            // The last error is kept, but the thread goes on with the next item
                            // instead of stopping.
                            processor.setThrowable(ex);
                            setThrowable(ex);
                            break;
                        }
                    }
                } catch(Exception ex){
                    Trace.error(this,ex);
                    if (ex instanceof InterruptedException) break;
                }
            } while (!multiposter.isCancel() && data != null);
        } finally{
            // Set on every exit so a caller polling isFinished sees the thread as done.
            setFinished(true);
        }
    }
}
