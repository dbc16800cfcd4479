/*
 * Template that prepares once and then repeatedly runs the four-argument execute with its private,
 * center and global connections until cancelled, sleeping getInterval() between passes. An
 * exception from one pass is logged and the loop continues, so a single failing pass does not stop
 * the feed.
 */
package com.fs.dev.post;

import com.fs.dev.template.ProcessTemplate;

import java.util.Map;

public class JFeed extends JPostTemplate {
    public JFeed(){
        super("JFeed");
    }
    public JFeed(ProcessTemplate parent){
        super(parent);
    }
    public JFeed(String programid){
        super(programid);
    }
    public JFeed(String programid,ProcessTemplate parent){
        super(programid,parent);
    }
    public JFeed(ThreadGroup group,String programid){
        super(group,programid);
    }
    public JFeed(ThreadGroup group,String programid,ProcessTemplate parent){
        super(group,programid,parent);
    }
    public void execute(Map transient_) throws Throwable{
        long st1 = System.currentTimeMillis();
        log("private-section="+getSection()+", center-section="+getCenterSection()+", global-section="+getGlobalSection());
	prepare(transient_);

        for(;;){
            if (this.isCancel()) break;
            try{
                execute(transient_,getConnection(),getCenterConnection(),getGlobalConnection());
            } catch(Exception ex){
                getLogger().error(this.getClass().getName(),ex);
            }
            // The sleep also follows a failed pass, and an interrupt here is swallowed, so only
            // cancellation ends the loop.
            try{Thread.sleep(getInterval());}catch(Exception ex){}
        }
	showTimer(st1,getProgramid()+" executed,");
    }

}
