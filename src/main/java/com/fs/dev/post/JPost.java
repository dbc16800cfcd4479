/*
 * Runs a batch posting program by feeding one or more sub posters through obtain, prepare and post
 * in turn. Posters come from a single poster or processor, or else from a list filled by
 * addPoster, setPoster or repeated -cls arguments. The main execute wraps the poster loop in a
 * transaction on the private connection. It commits or rolls back according to the commit-work
 * setting, may journal the run with flag C or E on the global connection, and closes the given
 * connections in a finally block. The journal insert, checkCanRun and the TPRE/JCPS lookups go to
 * the journal interface when one is set, otherwise to PostLibrary.
 */
package com.fs.dev.post;

import com.fs.bean.util.BeanUtility;
import com.fs.dev.template.ProcessTemplate;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class JPost extends JPostTemplate
{
    /** sub poster list */
    protected List subpostlist =null;
    /** journal post */
    private PostJournalInterface postJournal = new PostJournal(this);
    /** constructor */
    public JPost(){
    	super("JPost");
    }
    
    /** constructor with parent */
    public JPost(ProcessTemplate parent){
    	super(parent);
    }
    
    /** constructor */
    public JPost(String name){
    	super(name);
    }
    
    /** constructor with parent */
    public JPost(String name, ProcessTemplate parent){
    	super(name, parent);
    }
    
    /** constructor */
    public JPost(ThreadGroup group, String name){
    	super(group, name);    	
    }
    
    /** constructor with parent */
    public JPost(ThreadGroup group, String name, ProcessTemplate parent){
    	super(group, name, parent);
    }
    
    /** entry point of program */
    public static void main(String[] args){
    	
    	// Any argument starts a run with validate running and connection pooling turned off before
    	// mainpost; no arguments only prints usage and exits 0.
    	try {
			if(args.length>0){
				JPost post = new JPost();
				post.setValidateRunning(false);
				post.setConnectionPool(false);
				post.mainpost(args);
			}else usage();
		} catch(SQLException ex){
            ex.printStackTrace(System.err);
			System.err.println("ERROR CODE : " + ex.getErrorCode());
			System.exit(1);
		}catch(Throwable ex){
			ex.printStackTrace(System.err);
			System.exit(1);
		}      
        // Exits with status 1 after an error, 0 otherwise.
        System.exit(0);	
    }
    
    /** show usage */
    public static void usage(){
    	usage(JPost.class);
    }
            
    /** override usage with class */
    public static void usage(Class clazz){
		// Of these options, only -cls is read in this class (readArguments below); the rest are
		// left to the superclass.
		System.out.println("USAGE: " + clazz);
		System.out.println("\t-c\tcommit work when program error [ 0=rollblack ,1=comit]");
		System.out.println("\t-date\tdate (now=current,systemdate=tcomp.systemdate,yyyy-MM-dd)");
        System.out.println("\t-ms\tmain section or private section");
        System.out.println("\t-cs\tcenter section");
        System.out.println("\t-gs\tglobal section");
        System.out.println("\t-cls\tsub post class");
        System.out.println("\t-run\tvalidate running (true/false)");
		System.out.println("\t-skip\tskip date");
		System.out.println("\t-begin\tbeginning date (now=current,systemdate=tcomp.systemdate,yyyy-MM-dd)");
		System.out.println("\t-shift\tshift begin date");
		System.out.println("\t-explain\tset explain on (true/false)");
		System.out.println("\t-bs\tusing batch statement (true/false)");
		System.out.println("\t-bc \tbatch count (number of transaction within batch process)");
		System.out.println("\t-tc \tnumber of threads (thread count)");
        System.out.println("\t-hs   heap or cache section");
    }
        
	/** execute program with the current private, center, global connections */
	protected void execute(Map transientVar, SubPostTemplate poster)throws Throwable {
		// Uses the connections already held by this object; the log shows the configured section
		// names.
		log( this + ",private-section="+getSection()+", center-section="+getCenterSection()+", global-section="+getGlobalSection() );
		execute(transientVar, poster, getConnection(), getCenterConnection(), getGlobalConnection());
	}
	
	/** execute program with the given private, center, global connections */
	protected void execute(Map transientVar, SubPostTemplate poster, Connection privateConnection, Connection centerConnection, Connection globalConnection)throws Throwable {
		// A null poster returns at once, so no timer, journal or connection close happens.
		if(poster==null) return;
		execute(transientVar, new SubPostTemplate[]{poster}, privateConnection, centerConnection, globalConnection);
	}
    
	/** execute program by provide a new connection as private, center, global connections */
	protected void execute(Map transientVar, SubPostTemplate poster, String privateSection, String centerSection, String globalSection)throws Throwable {
		if(poster==null) return;
		log( this + ",private-section="+getSection()+", center-section="+getCenterSection()+", global-section="+getGlobalSection() );
        // Each non-null section name opens a new connection (pooled per isConnectionPool); a null
        // name passes a null connection, which the array execute skips for autocommit, commit,
        // rollback and close.
        Connection privateConnection = (privateSection==null) ? null : getNewConnection(privateSection, isConnectionPool());
        Connection centerConnection = (centerSection==null) ? null: getNewConnection(centerSection, isConnectionPool());
        Connection globalConnection = (globalSection==null) ? null: getNewConnection(globalSection, isConnectionPool());
		execute(transientVar, poster, privateConnection, centerConnection, globalConnection);
	}
	
	/** finalize object value to null */
	@Override
	protected void finalize() throws Throwable{
        // Drops the poster list and journal reference so they are not held after collection.
        if(subpostlist!=null)
            subpostlist.clear();
        subpostlist = null;
        postJournal = null;
        super.finalize();
	}
	
	/** validate input parameter */
	@Override
	protected void validateParameters()throws Exception{
		// Commit work is mandatory: without it the usage text is printed and the run is refused
		// before execution.
		if(getCommitwork() == null){
			usage();
			throw new Exception("Please specified commitwork parameter");
		}		
	}
    
    /** add sub post by class name */
    public void addPoster(String posterClass)throws Exception{
        if(posterClass==null) return;
        // Needs a no-argument constructor; a loaded class that is not a SubPostTemplate is created
        // and then ignored without error.
        Class clazz = Class.forName(posterClass);
        Object object =clazz.newInstance();
        if(object instanceof SubPostTemplate)
        	addPoster((SubPostTemplate)object);
    }
    
    /** add poster */
    public void addPoster(SubPostTemplate poster){
        if(poster==null) return;
        if(subpostlist==null)
            subpostlist = new Vector();
        // Adding the same poster twice keeps a single entry, so it runs only once per execute.
        if(subpostlist.contains(poster))
            return;
        subpostlist.add(poster);
    }

	/** check program can run return message string */
	@Override
	public String checkCanRun(Connection connection)throws Exception{
		return checkCanRun(connection, getProgramid());
	}
    
	/** check program can run return message string */
	public String checkCanRun(Connection connection, String programid)throws Exception{
		
		// Returns an empty string when the program may run, otherwise a reason message; with the
		// default journal this whole decision is delegated.
		log(this.getClass().getName()+".checkCanRun with "+ getPostJournalInterface());
		if(getPostJournalInterface()!=null){
			return getPostJournalInterface().checkCanRun(connection, getDoDate(), programid);
		}

		// Fallback used only when the journal interface is null: reads the program's TPRE row,
		// then the JCPS rows for the do date.
		boolean repeat=false;
		boolean canrun=true;
		String preprog=null;
		String msg="";
		String progrun="";
		String temprepeat="";
		ResultSet rs = retrieveTPRE(connection, programid);
		// Only the first TPRE row is read; with no row, repeated stays empty and preprog null,
		// meaning not repeatable and no prerequisites.
		if(rs!=null && rs.next()){
			temprepeat = rs.getString("repeated");
			preprog = rs.getString("preprog");
		}
		if( temprepeat!=null && temprepeat.equals("1") ){
			repeat = true;
		}else{
			repeat = false;
		}
		if(preprog == null) preprog ="";
		// A repeatable program with no prerequisites is allowed without looking at JCPS.
		if(repeat && preprog.equals("")){
			canrun = true;
			close(rs);
			return msg;
		}
		
		if(preprog!=null && preprog.trim().length()>0){
			close(rs);
			// Builds a quoted SQL list of prerequisites plus the program itself, e.g. preprog
			// "A,B" and program P give 'A','B','P'.
			rs = retrieveJCPS(connection, "'" + BeanUtility.replace( preprog ,"," ,"','" ) + "','" + programid + "'" );
		}else{
			close(rs);
			rs = retrieveJCPS(connection, "'".concat(programid).concat("'") );
		}

		// Rows for other programs are collected as "A , B , "; a row for this program blocks the
		// run unless it is repeatable.
		while(rs!=null && rs.next()){
			if(!programid.equals(rs.getString("progrun"))){
				progrun = progrun + rs.getString("progrun") + " , ";
			}else{
				if(!repeat){
					canrun = false;
					msg = "program cannot run   # repeat";
					break;
				}
			}
		}
		close(rs);
		
		if(canrun){
			// Each prerequisite must appear whole in the collected list, e.g. " , A , B , "
			// contains " , B , " but not " , C , ", so a missing C blocks the run.
			String[] arrayPreprog = BeanUtility.split(preprog, ",");
			showMessage( arrayPreprog.length + "");
			for(int i = 0 ; i < arrayPreprog.length ; i++){
				// Prerequisites are matched by whole name against the collected string; an empty
				// name needs nothing.
				if( arrayPreprog[i].length() > 0 && (" , " + progrun).indexOf(" , " + arrayPreprog[i] + " , ") <= -1 )	{ 
					canrun = false;
					msg = "program cannot run   # pre program not complete";
					break;
				}
			}
		}
		return msg;
	}
	
	/** execute program by provide poster in processor wrapper */
	@Override
	public void execute(Map transientVar)throws Throwable {
		// With no poster found, the four-argument execute of the superclass runs instead.
		log( this + ",private-section="+getSection()+", center-section="+getCenterSection()+", global-section="+getGlobalSection() );
		SubPostTemplate[] posters = getPosters();
		if(posters!=null)
			execute(transientVar, posters, getConnection(), getCenterConnection(), getGlobalConnection());
		else execute(transientVar, getConnection(), getCenterConnection(), getGlobalConnection());
	}
	
	/** execute program by provide poster in processor wrapper */
	public void execute(Map transientVar, SubPostTemplate[] posters)throws Throwable {
		log( this + ",private-section="+getSection()+", center-section="+getCenterSection()+", global-section="+getGlobalSection() );
		execute(transientVar, posters, getConnection(), getCenterConnection(), getGlobalConnection());
	}
    
	/** execute program with the given private, center, global connections */
	public void execute(Map transientVar, SubPostTemplate[] posters, Connection privateConnection, Connection centerConnection, Connection globalConnection)throws Throwable {
		// A null array returns before the timer starts and without closing the given connections.
		if(posters==null) return;
		String progid =getProgramid();
		long st1 = System.currentTimeMillis();
		String completeflag ="";
		/* /////////////////////// start timer ////////////////////////// */		
		startTimer(progid);
		log(DEBUG,"@S: Begin Execute Program "+ progid);
		try{
			initialize(transientVar);
			validate(transientVar, privateConnection, centerConnection, globalConnection);
			/* ///////////////// explain /////////////////////// */
			explain(transientVar, privateConnection, centerConnection, globalConnection);		
			log(DEBUG,"begin @" + getBeginning() + " - "+getDoDate()+", commit work = "+getCommitwork());
			// Only "1" or any case of "true" counts as commit; any other value rolls back even a
			// successful run and writes no journal.
			boolean iscommit =  "1".equals(getCommitwork()) || "true".equalsIgnoreCase(getCommitwork());
			// When isPrivateTransaction is true, this method never touches the private
			// transaction: no autocommit change, commit or rollback.
			if(privateConnection!=null && !isPrivateTransaction())
				privateConnection.setAutoCommit(false);
			try{
                /* ////////////////// prepare ////////////////////// */
				prepare(transientVar);
				log(" << "+ progid +", commitwork="+ iscommit  +" >>");
				// Setting the post.testing system property to any value skips every poster, yet
				// the run still ends with flag C and may commit and journal.
				boolean testing = System.getProperty("post.testing")!=null;
				if( !testing ) {
					for(int i =0 ; i < posters.length; i++){
						// Cancel is checked only between posters; the CancelException takes the
						// error path, so work already done is rolled back.
						if( isCancel() ) throw new CancelException(getClassName());
						SubPostTemplate poster = posters[i];
						log(" << obtain to  "+poster.getProgramid()+" >>");
						// The connections are reassigned to this object before every poster, so
						// each poster's obtain sees the same three connections.
						assignTo(transientVar, privateConnection, centerConnection, globalConnection);
						poster.obtain(this);
						/* ///////////////////// prepare ////////////////////////////////////*/
						/* ///////////////////// retrieve data ////////////////////////////// */
						/* prepare interface must override to perform this role */
						poster.prepare(transientVar);
						/* ///////////////////// process data ///////////////////////////////*/
						/* ///////////////////// update data /////////////////////////////// */
						/* post interface must override to perform post object to database */
						poster.post(privateConnection, centerConnection, globalConnection, transientVar);
					}
				} else {
					log("Test posting of "+progid);
				}
				log(" <<  "+ progid +" execute finish >>");
				completeflag="C";
            }catch (Throwable ex) {
				// A failure in prepare or any poster marks E and rolls back the private
				// connection; a rollback failure is only logged, and the original exception is
				// rethrown.
				completeflag="E";
                log(ERROR,"Exception in "+progid+" : "+ex.getMessage());
				getLogger().error(this.getClass().getName(), ex);
				/* /////////////////// when cannot do transaction then roll back ////////  */		
				if(ex instanceof SQLException)
					log(ERROR , progid + " ERROR CODE = "+ ((SQLException)ex).getErrorCode());
				log(WARNING,"<< Rollback >>");
				if(privateConnection!=null && !isPrivateTransaction()){
					try{
                        privateConnection.rollback();
                    }catch(Exception exc){
                        getLogger().error(this.getClass().getName(), exc);
                    }
					log(WARNING,"rollback connection : "+privateConnection);
                }
				throw ex;
            } finally{
				// The end time is set before the journal insert so the journal row carries it.
				setAfterDoTime(BeanUtility.getCurrentTimestamp());
				// The flag is C on success and E on an exception or error. It is
				// stored before the finalize hooks run so they can read it.
				transientVar.put("completeflag", completeflag);
				if(iscommit){
					if(!"E".equals(completeflag)){
						log(WARNING,"<< Commit Work >>");
						if(privateConnection!=null && !isPrivateTransaction())
							privateConnection.commit();
					}
					// The journal row is written only when commit work is on, validate running is
					// set and a global connection exists. It is written for both C and E, and
					// after the private commit, so a failed commit journals nothing.
					if(isValidateRunning() && globalConnection!=null){					
						/* /////////////////////// insert journal /////////////////// */
						insertJournal(globalConnection, completeflag);
                    }
				}else if(!"E".equals(completeflag)){
					// Commit work is off, so a successful run is rolled back.
					log(WARNING,"<< Rollback Work >>");
					if(privateConnection!=null && !isPrivateTransaction())
						privateConnection.rollback();
				}
            }
            log(DEBUG,"<< Exit "+ this.getClass().getName() +" >>");
		}catch(Exception ex){
            // Logs and rethrows Exceptions from initialize, validate, explain and prepare, plus
            // those rethrown by the inner catch; other Throwables pass through unlogged, but the
            // finally block still runs.
            log(DEBUG,"Error in "+ getProgramid() +" : "+ex.getMessage());
			getLogger().error(this.getClass().getName(), ex);
			if(ex instanceof SQLException){
				log(ERROR , progid + " ERROR CODE = "+ ((SQLException)ex).getErrorCode());
			}
			log(DEBUG, "<< Abort "+ this.getClass().getName() +" >>");	
			throw ex;
		}finally{
			// The finalize hook runs while the connections are still open; then each connection is
			// closed with close errors ignored, and the held connections are cleared.
			finalize(privateConnection, centerConnection, globalConnection, transientVar);
            if(privateConnection!=null){try{privateConnection.close();}catch(Exception ex){}}
            if(centerConnection!=null){try{centerConnection.close();}catch(Exception ex){}}
            if(globalConnection!=null){try{globalConnection.close();}catch(Exception ex){}}
			setConnection(null);
			setCenterConnection(null);
			setGlobalConnection(null);
			showTimer(st1, getProgramid()+" execute,");
			/* ////////// finalize all variable /////////////////// */
			finalize(transientVar);
        }
	}
    
	/** execute program by provide a new connection as private, center, global connections */
	public void execute(Map transientVar, SubPostTemplate[] posters, String privateSection, String centerSection, String globalSection)throws Throwable {
		if(posters==null) return;
		log( this + ",private-section="+getSection()+", center-section="+getCenterSection()+", global-section="+getGlobalSection() );
        Connection privateConnection = (privateSection==null) ? null : getNewConnection(privateSection, isConnectionPool());
        Connection centerConnection = (centerSection==null) ? null: getNewConnection(centerSection, isConnectionPool());
        Connection globalConnection = (globalSection==null) ? null: getNewConnection(globalSection, isConnectionPool());
		execute(transientVar, posters, privateConnection, centerConnection, globalConnection);
	}
    
    /** fetch version information including versioning this */
    @Override
    public String fetchVersion(){
        // Appends this class's revision line to the superclass version text.
        return  super.fetchVersion() +
            JPost.class + "=" +"$Revision$\n";
    } 
    
    /** retrieve posters: the single poster or processor, otherwise the sub poster list */
    public SubPostTemplate[] getPosters(){
    	// A single poster, or failing that a processor, takes precedence and the list is ignored.
    	SubPostTemplate subpost = getPoster();
    	if(subpost==null) subpost = getProcessor();
    	if(subpost!=null){
    		return new SubPostTemplate[] {
    			subpost	
    		};
    	}
        // An empty but non-null list yields an empty array, so execute runs with no posters and
        // still commits and journals as a success.
        if(subpostlist==null) return null;
        SubPostTemplate posters[] = new SubPostTemplate[subpostlist.size()];
        subpostlist.toArray(posters);
        return posters;
    }
    
    /** get interface to journal post */
    public PostJournalInterface getPostJournalInterface(){
    	return this.postJournal;
    }
    
	/** insert into journal */
	@Override
	public int insertJournal(Connection connection, String completeflag)throws Exception{

		// With the journal interface set, it writes the row; otherwise PostLibrary inserts it
		// using getKnSQL.
		if(getPostJournalInterface()!=null){
			return getPostJournalInterface().insertJCPS(connection, getDoDate(), getBeginDoTime(), getAfterDoTime(), getProgramid(), completeflag);
		}
		return PostLibrary.insertJCPS(connection, getKnSQL(), getDoDate(), getBeginDoTime(), getAfterDoTime(), getProgramid(), completeflag);         
	}
    
    /** read application arguments */
    @Override
    public void readArguments(String[] args)throws Exception{
        // Every -cls whose next argument is non-empty and does not start with '-' adds that class
        // as a poster, so several can be given; all arguments are then passed to the superclass.
        if(args==null) return;
        if(args.length > 0){
            int sz = args.length;
            for(int i=0;i<sz;i++){
                String para = args[i];
                if(para.equalsIgnoreCase("-cls")){
                    if(args.length>i+1)
                        if(!args[i+1].isEmpty() && args[i+1].charAt(0)!='-')
                            addPoster(args[i+1]);
                }
            }
        }
        super.readArguments(args);
    }
    
	/** remove poster */
	public void removePoster(SubPostTemplate poster){
        if(subpostlist == null) return;
		// Removes by equals; a poster not in the list is ignored.
		subpostlist.remove(poster);
	}
    
	/** remove posters */
	public void removePosters(){
        if(subpostlist == null) return;
		subpostlist.clear();
	}
	
	/** retreive JCPS  */
	public ResultSet retrieveJCPS(Connection connection, String preprog) throws Exception{

		if(getPostJournalInterface()!=null){
			return getPostJournalInterface().retrieveJCPS(connection, getDoDate(), preprog);
		}
		return PostLibrary.retrieveJCPS(connection, getKnSQL(), getDoDate(), preprog);        
	}

	/** retrive TPRE */
	public ResultSet retrieveTPRE(Connection connection)throws Exception{
		return retrieveTPRE(connection, getProgramid());
	}
	
	/** retrive TPRE */
	public ResultSet retrieveTPRE(Connection connection, String programid)throws Exception{
		if(getPostJournalInterface()!=null){
			return getPostJournalInterface().retrieveTPRE(connection, programid);
		}        		
		return PostLibrary.retrieveTPRE(connection, getKnSQL(), programid);            	
	}
    
    /** set cancel : teminate running post */
    @Override
    public void setCancel(boolean cancel){
    	// Cancel is passed on only to listed posters, not to one returned by getPoster or
    	// getProcessor.
    	super.setCancel(cancel);
        if(subpostlist == null) return;
        int isz = subpostlist.size();
        for(int i=0; i<isz;i++){
            ((SubPostTemplate)subpostlist.get(i)).setCancel(cancel);
        }                    
    }
    
    /** set sub poster */
    @Override
    public void setPoster(SubPostTemplate poster){
    	// Appends to the poster list instead of replacing, ignoring null and duplicates.
    	addPoster(poster);
    }
    
    /** set interface to journal post */
    public void setPostJournalInterface(PostJournalInterface journal){
    	postJournal = journal;
    }
    
	/** update JCPS */
	public int updateJCPS(Connection connection, String completeflag) throws Exception{

		// Same delegation as insertJournal, but the PostLibrary fallback here is called without
		// getKnSQL.
		if(getPostJournalInterface()!=null){
			return getPostJournalInterface().updateJCPS(connection, getDoDate(), getBeginDoTime(), getAfterDoTime(), getProgramid(), completeflag);
		}        		
		return PostLibrary.updateJCPS(connection, getDoDate(), getBeginDoTime(), getAfterDoTime(), getProgramid(), completeflag);        		
	}
}
