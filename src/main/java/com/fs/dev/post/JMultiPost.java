/*
 * Runs one processor template over a queue of post data, either in the calling thread or split
 * across several worker threads. Items enter the shared queue through addAll or addPostData. They
 * can also come from an optional feeder template that runs on its own thread and sends post events
 * to a listener. With one thread the processor runs directly, or inside a single worker when
 * auto-forward is on. With several threads, items go to workers by key hash or round robin, or in
 * fetching mode the workers pull from the queue themselves. The mode flags, usually set by
 * readArguments, must be set before execute.
 */
package com.fs.dev.post;

import com.fs.bean.misc.Trace;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JMultiPost extends JPostTemplate implements PostListener{
    /**
     * Failure count up to which a re-entrant FeedPostThread queues an item again. For an item
     * starting at zero failures, that allows four attempts in all.
     */
    public final static int MAX_FAILURE = 3;
    /**
     * Processor template; the first worker uses this object, and later workers get new instances
     * of its class.
     */
    private PostTemplate poster = null;
    private PostTemplate feeder = null;
    /**
     * The feeder actually started, kept so setCancel can reach it.
     */
    private PostTemplate curfeeder = null;
    private boolean autoForward = false; /* by default give collection data to data-interface */
    private boolean reentranced = true;
    private boolean roundrobin = false;
    private boolean useExecutor = true;
    private boolean fetching = false;
    /**
     * Shared queue of pending items. addAll, addPostData and fetchPostData lock the list itself
     * because feeder and worker threads use it at the same time.
     */
    private LinkedList<PostDataInterface> datachunk = new LinkedList();
    /**
     * Logger for items that failed or could not be given a worker slot.
     */
    public Logger elog = LoggerFactory.getLogger("JPOSTERROR");
    public JMultiPost(){
        super("JMultiPost");
    }
    public JMultiPost(Collection collection){
        super("JMultiPost");
        addAll(collection);
    }
    public JMultiPost(String programid){
        super(programid);
    }
    public JMultiPost(ThreadGroup group, String programid){
        super(group,programid);
    }
    /**
     * Command-line entry. With arguments, it runs an instance without the running check or a
     * connection pool. Without arguments, it prints usage. Any error exits with status 1, and a
     * SQLException also prints its error code.
     */
    public static void main(String args[]){
        try{
            if (args.length>0){
                JMultiPost post = new JMultiPost();
                post.setValidateRunning(false);
                post.setConnectionPool(false);
                post.mainpost(args);
            } else {
                JMultiPost.usage();
            }
        } catch(SQLException ex){
            ex.printStackTrace(System.err);
            System.err.println("ERROR CODE : " + ex.getErrorCode());
            System.exit(1);
        } catch(java.lang.Throwable ex){
            ex.printStackTrace(System.err);
            System.exit(1);
        }
    }
    public static void usage(){
        usage(JMultiPost.class);
    }
    public static void usage(Class cls){
        System.out.println("USAGE: " + cls);
        System.out.println("\t-c\tcommit work when program error [ 0=rollblack ,1=comit]");
        System.out.println("\t-date\tdate (now=current,systemdate=tcomp.systemdate,yyyy-MM-dd)");
        System.out.println("\t-ms\tmain section or private section");
        System.out.println("\t-cs\tcenter section");
        System.out.println("\t-gs\tglobal section");
        System.out.println("\t-cls\tpost class");
        System.out.println("\t-run\tvalidate running (true/false)");
        System.out.println("\t-af\tauto forward (true/false)");
        System.out.println("\t-tc\tthread count (number of spliting threads)");
        System.out.println("\t-feed\tfeeder class");
        System.out.println("\t-int\ttime interval");
        System.out.println("\t-re \tre-entrance (true/false)");
        System.out.println("\t-robin\tround robin (true/false)");
        System.out.println("\t-exec \tuse executor from concurrent framework");
        System.out.println("\t-fetch\tuse fetcing data (true/false)");
    }
    /**
     * Hook called for each worker's processor before prepare. Here it only adds the worker index
     * to the alias, so alias "post" becomes "post_2" for worker 2.
     */
    protected void assignTo(PostTemplate posts, int i,java.util.Map transientFromSuper) throws Exception{
        if (posts == null) return;
        posts.setAlias(posts.getAlias()+"_"+i);
    }
    /**
     * Starts maxNumber workers and then loops until cancelled. Each item taken from the shared
     * queue goes to the worker chosen by DivideKeyAdapter, so items with equal keys always reach
     * the same worker.
     */
    protected void autoForward(Map transientFromSuper,int maxNumber) throws Exception{
        if (maxNumber<=0) return;
        PostTemplate curpost = null;

        PostThread pt[] = new PostThread[maxNumber];
        for(int i=0;i<pt.length;i++){
            PostTemplate posts = getProcessor();
            // The processor object itself serves only the first worker. Each later iteration sees
            // it equal to curpost and creates a fresh instance through the no-argument
            // constructor, so workers never share one template.
            if (curpost==posts) posts = (PostTemplate)posts.getClass().newInstance();
            if (curpost==null) curpost = posts;
            posts.obtain(this);
            assignTo(posts,i,transientFromSuper);
            posts.prepare(transientFromSuper);
            // Workers start with no data and receive items only through add below.
            pt[i] = createPostThread(posts,i,null);
            pt[i].start();
        }

        DivideKeyInterface div = new DivideKeyAdapter(this);
        for(;;){
            if (this.isCancel()) break;
            try{
                if (datachunk.size()<=0){
                    Thread.sleep(10);
                } else{
                    // Taken under the queue lock, as the feeder adds to the queue from its own thread.
                    PostDataInterface data = fetchPostData();
                    // Null can come back if another thread emptied the queue after the size check.
                    if (data==null) continue;
                    fired(data.toString());
                    // A negative index means the item's key was null, and such items are logged
                    // instead of sent. With 4 threads, a key hashing to 10 goes to worker 10 % 4 =
                    // 2.
                    int idx = div.divideKey(data,maxNumber);
                    if (idx>=0) pt[idx].add(data);
                    else elog.warn(data.toString());
                }
            } catch(Exception ex){
                Trace.error(this,ex);
            }
        }
    }
    /**
     * Fetching mode gives workers that pull from the shared queue. Otherwise each worker holds its
     * own queue, filled by this class.
     */
    protected PostThread createPostThread(PostTemplate posts,int threadIndex,Collection datas){
        if (isFetching()) return new FetchPostThread(this,posts,threadIndex,datas);
        return new FeedPostThread(this,posts,threadIndex,datas);
    }
    protected void finalize() throws Throwable{
        if (datachunk!=null) datachunk.clear();

        this.poster=null;
        this.feeder=null;
        this.curfeeder=null;
        this.datachunk=null;
        super.finalize();
    }
    /**
     * Used when auto-forward is off and more than one thread is set. It builds maxNumber workers,
     * hands out the items already queued, then runs all workers and blocks until every one ends.
     * With an empty queue it returns at once and creates no workers.
     */
    protected void manualForward(Map transientFromSuper,int maxNumber) throws Exception{
        if (maxNumber<=0) return;
        if (datachunk.isEmpty()) return;
        PostTemplate curpost = null;

        PostThread pt[] = new PostThread[maxNumber];
        for(int i = 0;i<pt.length;i++){
            PostTemplate posts = getProcessor();
            if (curpost==posts) posts = (PostTemplate)posts.getClass().newInstance();
            if (curpost==null) curpost = posts;
            posts.obtain(this);
            assignTo(posts,i,transientFromSuper);
            posts.prepare(transientFromSuper);
            pt[i] = createPostThread(posts,i,null);
        }

        // In fetching mode nothing is handed out here, because the workers drain datachunk
        // themselves.
        if (!isFetching()){
            Iterator it = datachunk.iterator();
            // Round robin cycles through the workers in order, and null items do not use up a
            // slot. With 3 workers, successive items go to 0, 1, 2, 0, 1 and so on.
            if (isRoundRobin()){
                int idx = -1;
                PostDataInterface data = null;
                while(it.hasNext()){
                    data = (PostDataInterface)it.next();
                    if (data==null) continue;
                    idx++;
                    if (idx>=pt.length) idx = 0;
                    fired(data.toString());
                    pt[idx].add(data);
                }
            } else{
                DivideKeyInterface div = new DivideKeyAdapter(this);
                while(it.hasNext()){
                    PostDataInterface data = (PostDataInterface)it.next();
                    if (data==null) continue;
                    fired(data.toString());
                    int idx = div.divideKey(data,maxNumber);
                    if (idx>=0) pt[idx].add(data);
                    else elog.warn(data.toString());
                }
            }
        }
        // With the executor, a fixed pool of maxNumber threads calls each worker's run, so the
        // worker threads are never started themselves. After shutdown the loop spins on
        // isTerminated until all tasks end.
        if (isUseExecutor()){
            ExecutorService executor = Executors.newFixedThreadPool(maxNumber,new ProcessThreadFactory(getClassName()));
            for(int i=0;i<pt.length;i++) executor.execute(pt[i]);
            executor.shutdown();
            while(!executor.isTerminated()){}
        } else {
            // Otherwise the workers start as threads and are checked every 500 ms until each
            // reports finished. An interrupt during the sleep only forces another round.
            for(int i=0;i<pt.length;i++) pt[i].start();
            boolean found = false;
            do{
                found = false;
                for(int j=0;j<pt.length;j++){
                    if (!pt[j].isFinished()) found = true;
                }
                try {
                    Thread.sleep(500);
                } catch(InterruptedException ex){
                    found = true;
                } catch(Exception ex){

                }
            } while(found);
        }
    }
    /**
     * Starts the configured feeder, if any, with the given listener, and keeps it in curfeeder for
     * cancellation.
     */
    protected void startFeeder(PostListener listener){
        curfeeder = getFeeder();
        if (curfeeder!=null){
            curfeeder.addPostListener(listener);
            curfeeder.obtain(this);
            curfeeder.start();
        }
    }
    /**
     * Null is ignored. Unlike addPostData, nothing here checks for duplicates.
     */
    public void addAll(Collection<PostDataInterface> collection){
        if (collection==null) return;
        synchronized(datachunk){
            datachunk.addAll(collection);
        }
    }
    /**
     * Null is ignored, as is an item equal to one still queued, so a feeder that repeats a pending
     * item does not queue it twice.
     */
    public void addPostData(PostDataInterface data){
        if (data==null) return;
        synchronized(datachunk){
            if (!datachunk.contains(data)) datachunk.addLast(data);
        }
    }
    public void assign(Collection<PostDataInterface> collection){
        addAll(collection);
    }
    /**
     * Chooses the run mode. A thread count of 1 or less runs the processor directly, or in one
     * feeder-driven worker under auto-forward. Larger counts go to autoForward or manualForward.
     */
    public void execute(java.util.Map transientFromSuper) throws Throwable{
        String progid = getProgramid();
        long st1 = System.currentTimeMillis();
        startTimer(progid);
        prepare(transientFromSuper);
        validate(transientFromSuper);

        if (getThreadCount()<=1){
            PostTemplate posts = getProcessor();
            if (posts==null) return;
            log(this + ",private-section="+getSection()+", center-section="+getCenterSection()+", global-section="+getGlobalSection()+", auto forward="+isAutoForward());
            posts.obtain(this);
            posts.prepare(transientFromSuper);
            if (isAutoForward()){
                // The worker, not this object, is registered as the feeder's listener, and execute
                // returns right after starting it without waiting.
                PostThread pt = createPostThread(posts,0,null);
		startFeeder(pt);
                pt.start();
            } else {
                // The whole queue is given to the processor in the transient map under its class
                // name, the same key workers use for single items.
                transientFromSuper.put(posts.getClass().getName(),datachunk);
                posts.execute(transientFromSuper);
            }
        } else if (isAutoForward()){
	    // With several threads this object is the listener, so fed items land in datachunk through
	    // notifyPost, where autoForward picks them up.
	    startFeeder(this);
            autoForward(transientFromSuper, getThreadCount());
        } else manualForward(transientFromSuper,getThreadCount());
        showTimer(st1,progid+", executor="+isUseExecutor()+", execute,");
    }
    /**
     * Removes and returns the head of the queue under its lock, or null when it is empty.
     * autoForward and fetching workers both depend on this.
     */
    public PostDataInterface fetchPostData(){
        synchronized(datachunk){
            try{
                if (datachunk.size()<=0) return null;
                return datachunk.removeFirst();
            } catch(Exception ex){
                ex.printStackTrace();
                return null;
            }
        }
    }
    public String fetchVersion(){
        StringBuilder sb = new StringBuilder();
        sb.append(super.fetchVersion());
        sb.append(JMultiPost.class).append("=$Revision$\n");
        return sb.toString();
    }
    public Collection<PostDataInterface> getDataChunk() {
        return datachunk;
    }
    public PostTemplate getFeeder() {
        return feeder;
    }
    public PostTemplate getProcessor() {
        return poster;
    }
    public boolean isAutoForward() {
        return autoForward;
    }
    public boolean isFetching() {
        return fetching;
    }
    public boolean isReentranced() {
        return reentranced;
    }
    public boolean isRoundRobin() {
        return roundrobin;
    }
    public boolean isUseExecutor() {
        return useExecutor;
    }
    public void notifyPost(PostEvent event) throws Exception{
        if (event==null) return;
        addPostData(event.getDataInterface());
    }
    /**
     * Reads this class's flags, then passes all arguments to the parent's reader. A boolean flag
     * turns on when given alone, and takes the next word as its value only if that word does not
     * start with '-'. So "-re false" turns re-entrance off, while "-re -af" leaves it on.
     * Boolean.valueOf turns any word other than "true", such as "yes", into false.
     */
    public void readArguments(String[] arguments) throws Exception{
        if (arguments==null) return;
        if (arguments.length>0){
            String para = null;
            int sz = arguments.length;
            for(int i=0;i<sz;i++){
                para = arguments[i];
                if (para.equalsIgnoreCase("-cls")){
                    // -cls and -feed take the next argument as a class name and create it by
                    // reflection. A class that is not a PostTemplate is ignored, leaving the
                    // earlier template in place.
                    setProcessor(arguments[i+1]);
                } else if (para.equalsIgnoreCase("-af")){
                    setAutoForward(true);
                    if (arguments.length>i+1){
                        if (!arguments[i+1].isEmpty() && arguments[i+1].charAt(0)!='-') setAutoForward(Boolean.valueOf(arguments[i+1]).booleanValue());
                    }
                } else if (para.equalsIgnoreCase("-feed")){
                    setFeeder(arguments[i+1]);
                } else if (para.equalsIgnoreCase("-int")){
                    setInterval(Integer.parseInt(arguments[i+1]));
                } else if (para.equalsIgnoreCase("-re")){
                    setReentranced(true);
                    if (arguments.length>i+1){
                        if (!arguments[i+1].isEmpty() && arguments[i+1].charAt(0)!='-') setReentranced(Boolean.valueOf(arguments[i+1]).booleanValue());
                    }
                } else if (para.equalsIgnoreCase("-robin")){
                    setRoundRobin(true);
                    if (arguments.length>i+1){
                        if (!arguments[i+1].isEmpty() && arguments[i+1].charAt(0)!='-') setRoundRobin(Boolean.valueOf(arguments[i+1]).booleanValue());
                    }
                } else if (para.equalsIgnoreCase("-exec")){
                    setUseExecutor(true);
                    if (arguments.length>i+1){
                        if (!arguments[i+1].isEmpty() && arguments[i+1].charAt(0)!='-') setUseExecutor(Boolean.valueOf(arguments[i+1]).booleanValue());
                    }
                } else if (para.equalsIgnoreCase("-fetch")){
                    setFetching(true);
                    if (arguments.length>i+1){
                        if (!arguments[i+1].isEmpty() && arguments[i+1].charAt(0)!='-') setFetching(Boolean.valueOf(arguments[i+1]).booleanValue());
                    }
                }
            }
        }
        super.readArguments(arguments);
    }
    /**
     * Thread body: fires a start event and runs beforeRun, execute and afterRun on the shared
     * transient map. Any error is recorded by message, or by class name when it has no message.
     * The end event always fires.
     */
    public void run(){
        firedStart("START");
        setError(false);
        try{
            beforeRun(getTransient());
            this.execute(getTransient());
            afterRun(getTransient());
        } catch(java.lang.Throwable ex){
            this.setError(true);
            this.setErrorMessage(ex.getMessage()==null?ex.getClass().getName():ex.getMessage());
            ex.printStackTrace();
        } finally{
            firedFinish("END");
            try{
                // A FeedPostThread in this group that is sleeping on an empty queue leaves its
                // loop when interrupted.
                getPostThreadGroup().interrupt();
                if (!isAlreadyStarted()) return;
            }catch(Exception ex){
            }
        }
    }
    public void setAutoForward(boolean bool) {
        this.autoForward = bool;
    }
    /**
     * Cancellation is passed to both the started feeder and the configured one, so feeding stops
     * along with the workers.
     */
    public void setCancel(boolean cancel){
        super.setCancel(cancel);
        if (this.curfeeder!=null) this.curfeeder.setCancel(cancel);
        if (this.feeder!=null) this.feeder.setCancel(cancel);
    }
    public void setFeeder(PostTemplate feeder) {
        this.feeder = feeder;
    }
    public void setFeeder(String cls) throws Exception{
        if (cls==null) return;
        Class clazz = Class.forName(cls);
        Object postobject = clazz.newInstance();
        if (postobject instanceof PostTemplate)
            setFeeder((PostTemplate)postobject);
    }
    public void setFetching(boolean bool){
        this.fetching = bool;
    }
    public void setProcessor(PostTemplate post) {
        poster = post;
    }
    public void setProcessor(String postclass) throws Exception{
        if (postclass==null) return;
        Class clazz = Class.forName(postclass);
        Object postobject = clazz.newInstance();
        if (postobject instanceof PostTemplate)
            setProcessor((PostTemplate)postobject);
    }
    public void setReentranced(boolean bool) {
        this.reentranced = bool;
    }
    public void setRoundRobin(boolean bool){
        this.roundrobin = bool;
    }
    public void setUseExecutor(boolean bool) {
        useExecutor = bool;
    }
}
