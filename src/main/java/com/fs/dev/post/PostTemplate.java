package com.fs.dev.post;

import com.fs.bean.util.GlobalVariable;
import com.fs.dev.template.ProcessTemplate;

import java.sql.Connection;
import java.util.Locale;
import java.util.Map;

/**
 * The PostTemplate
 * 1. handle application argument
 * 2. the application lifecycle manager: start , stop , thread
 * 3. handle database connection
 * 4. enhancement application from Post to JMultiPost: add multi thread suff
 * <p>Title:  PostTemplate</p>
 */
public class PostTemplate extends PostingTemplate {

	private int interval = 100;

	private String centerSection = null;

	private String globalSection = null;

	private Connection connection = null;

	private Connection centerConnection = null;

	private Connection globalConnection = null;

	private int centerIsolation = Connection.TRANSACTION_READ_COMMITTED;

	private int globalIsolation = Connection.TRANSACTION_READ_COMMITTED;

	private boolean validateRunning = true;

	private ThreadGroup postgroup = null;

	private boolean privateTransaction = false;

	private String cacheSection = null;

	private int cacheIsolation = Connection.TRANSACTION_READ_COMMITTED;

	private Connection cacheConnection = null;

	/**
	 * Initial PostTemplate Construction
	 */
	public PostTemplate() {
		// The default alias is "PostTemplate".
		this("PostTemplate");
	}

	/**
	 * Initial PostTemplate Constructor by other ProcessTemplate
	 * @param parent ProcessTemplate (returnPool)
	 */
	public PostTemplate(ProcessTemplate parent) {
		super( parent );
	}

	/**
	 * Initial PostTemplate Constructor by other Alias
	 * @param str Alias (maybe ProgramId)
	 */
	public PostTemplate(String str) {
		super(str);
	}

	/**
	 * Initial PostTemplate Constructor by other PogramId & ProcessTemplate instance
	 * @param str Alias
	 * @param parent ProcessTemplate
	 */
	public PostTemplate(String str, ProcessTemplate parent) {
		super(str, parent );
	}

	/**
	 * Initial PostTemplate Construction by other ThreadGroup & Alias
	 * @param group ThreadGroup
	 * @param name Alias
	 */
	public PostTemplate(ThreadGroup group, String name) {
		super(group, name );
	}

	/**
	 * Initial PostTemplate Construction by other ThreadGroup & Alias & ReturnProcess
	 * @param group ThreadGroup
	 * @param name Alias
	 * @param parent ProcessTemplate
	 */
	public PostTemplate(ThreadGroup group, String name, ProcessTemplate parent) {
		super(group, name, parent );
	}

	/**
	 * The System Global Locale change
	 */
	public static void defaultLocale() {
		// DB_LOCALE is matched against the country code of the available locales, not the
		// language. The first locale with that country becomes the JVM-wide default.
		String locale = ( String ) GlobalVariable.getVariable( "DB_LOCALE") ;

	  // An unset or blank value leaves the default locale unchanged. A value that matches no
	  // country also leaves it unchanged, because setDefault is only called on a match.
	  if( (locale != null ) && (locale.trim().equals("") == false) ) {
	  	Locale[] locs = Locale.getAvailableLocales() ;
	  	for( int idx = 0 ; idx < locs.length ; idx++ ) {
	  		// The match is exact and case-sensitive on the untrimmed value. For example, "TW"
	  		// matches but "tw" does not.
	  		if( locale.equals( locs[idx].getCountry() ) ) {
	  			Locale.setDefault( locs[idx] ) ;
	  			break ;
	  		}
	  	}
	  }
	  System.out.println( "Default locale is " + Locale.getDefault() ) ;
	}

	/**
	 * assign connection & transaction to variable map
	 * @param varmap whole application map variable
	 * @param privconn the DB private connection
	 * @param centerconnection the DB Center connection
	 * @param globalConnection the DB Global connection
	 */
	protected void assignTo( Map varmap, Connection privconn, Connection centerconnection, Connection globalConnection ) {
		if( varmap == null ) {
			return ;
		}

		//empty connection
		varmap.remove( "privateconnection" ) ;
		// The old entries are removed first, so a null argument leaves no stale connection from an
		// earlier call in the map.
		varmap.remove( "centerconnection" ) ;
		varmap.remove( "globalconnection" ) ;

		//connection
		if( privconn != null ) {
			varmap.put( "privateconnection", privconn ) ;
		}
		if( centerconnection != null ) {
			varmap.put( "centerconnection", centerconnection ) ;
		}
		if( globalConnection != null ) {
			varmap.put( "globalconnection", globalConnection ) ;
		}
	}

	/**
	 * disposed all resource with this SystemTask
	 * @exception Throwable when finalize fails
	 */
	protected void finalize() throws Throwable {

		// This only drops references; no connection is closed here.
		centerSection = null ;

		globalSection = null ;

		connection = null ;

		centerConnection = null ;

		globalConnection = null ;

		postgroup = null ;

		cacheSection = null ;

		cacheConnection = null ;

		super.finalize();
	} //@finalize

	/**
	 * hook for validating the parameters, does nothing by default
	 * @exception Exception when the parameters are invalid
	 */
	protected void validateParameters() throws Exception {
	} //@validateParameters

	/**
	 * close all connection of PostTemplate
	 */
	public void closeConnections() {
		// Each close failure is swallowed, so one broken connection does not keep the others open.
		super.closeConnections();
		if( connection != null ) {
			try { connection.close(); } catch(Exception ex) { }
		}
		if( centerConnection != null ) {
			try { centerConnection.close(); } catch(Exception ex) { }
		}
		if( globalConnection != null ) {
			try { globalConnection.close(); } catch(Exception ex) { }
		}
		if( cacheConnection != null ) {
			try { cacheConnection.close(); } catch(Exception ex) { }
		}
		connection = null ;
		centerConnection = null ;
		globalConnection = null ;
		cacheConnection = null ;
		setConnection( null ) ;
		setCenterConnection( null ) ;
		setGlobalConnection( null ) ;
	} //@closeConnections

	/**
	 * close all connections and dispose the resource
	 */
	public void destroy() {
		// Connections are closed before dispose() clears the references; in the reverse order they
		// could not be reached to close.
		closeConnections() ;
		dispose() ;
	} //@destroy

	/**
	 * dispose all resource with this SystemTask
	 */
	public void dispose() {
		super.dispose() ;

		// This only clears references. Open connections stay open unless closeConnections() ran
		// first.
		connection = null ;
		centerConnection = null ;
		globalConnection = null ;
	} //@dispose

	/**
	 * 執行 Post
	 * @param varmap the whole application variable map
	 * @exception Throwable when exception
	 */
	public void execute(Map varmap) throws Throwable {
		post( getConnection(), getCenterConnection(), getGlobalConnection(), varmap );
	} //@execute

	/**
	 * hook for explaining, does nothing by default
	 * @param varmap the whole application variable map
	 * @param privconn the DB Local connection
	 * @param centerconnection the DB Center connection
	 * @param globalConnection the DB Global connection
	 * @exception Exception when error cause
	 */
	public void explain(Map varmap, Connection privconn, Connection centerconnection, Connection globalConnection) throws Exception {
	} //@explain

	/**
	 * {@inheritDoc}
	 * @see com.fs.dev.version.VersionAdapter#fetchVersion()
	 */
	public String fetchVersion() {
		return new StringBuilder()
			.append(super.fetchVersion())
			.append(PostTemplate.class)
			.append("=$Revision$\n")
			.toString();
	}

	/**
	 * @return Returns the cacheConnection.
	 * @throws Exception when SQL Exception
	 */
	public Connection getCacheConnection() throws Exception {
		// If isClosed() itself throws, the connection is kept and returned as is.
		if( cacheConnection != null ) { //already prepared check it's alive
			try {
				if( cacheConnection.isClosed() ) { //null for reopen
					cacheConnection = null ;
				}
			} catch( Exception ex ) { }
		}

		if( cacheConnection == null ) {
			cacheConnection = getNewConnection( ( getCacheSection() != null ) ? getCacheSection() : getSection(), isConnectionPool() ) ;
			// The isolation level is only applied when a connection is newly opened, not to a
			// reused one.
			cacheConnection.setTransactionIsolation( getCacheConnectionIsolation() ) ;
		}

		return cacheConnection ;
	} //@getCacheConnection

	/**
	 * @return Returns the cacheIsolation.
	 */
	public int getCacheConnectionIsolation() {
		return cacheIsolation ;
	} //@getCacheConnectionIsolation

	/**
	 * @return Returns the cacheSection.
	 */
	public String getCacheSection() {
		return cacheSection ;
	} //@getCacheSection

	/**
	 * @return Returns the centerConnection.
	 * @throws Exception when SQL Exception
	 */
	public Connection getCenterConnection() throws Exception {
		if( centerConnection != null ) { //already prepared check it's alive
			try {
				if( centerConnection.isClosed() ) { //null for reopen
					centerConnection = null ;
				}
			} catch( Exception ex ) { }
		}

		// When no center section is configured this returns null, and callers must accept a null
		// center connection.
		if( ( centerConnection == null ) && ( getCenterSection() != null ) ) {
			centerConnection = getNewConnection( getCenterSection(), isConnectionPool() ) ;
			centerConnection.setTransactionIsolation( getCenterTransactionIsolation() ) ;
		}

		return centerConnection ;
	} //@getCenterConnection

	/**
	 * @return Returns the centerSection.
	 */
	public String getCenterSection() {
		// The "cs" property overrides the field, so setCenterSection has no effect while that
		// property is present.
		String section = ( String ) getProperties().get( "cs" ) ;
		if( section != null ) {
			return section ;
		}

		return centerSection ;
	} //@getCenterSection

	/**
	 * @return Returns the centerTransactionIsolation.
	 */
	public int getCenterTransactionIsolation() {
		return centerIsolation ;
	} //@getCenterTransactionIsolation

	/**
	 * @return the private data DB Connection
	 * @throws Exception SQL Error cause
	 */
	public Connection getConnection() throws Exception {
		if( connection != null ) { //already prepared check it's alive
			try {
				if( connection.isClosed() ) { //null for reopen
					connection = null ;
				}
			} catch( Exception ex ) { } //ignore
		}

		if( connection == null ) {
			connection = getNewConnection( getSection(), isConnectionPool() ) ;
			connection.setTransactionIsolation( getTransactionIsolation() ) ;
		}

		return connection ;
	} //@getConnection

	/**
	 * return the Global Connection - when not null, reuse
	 * @return Global DB Connection
	 * @throws Exception SQL Error cause
	 */
	public Connection getGlobalConnection() throws Exception {
		if( globalConnection != null ) { //already prepared check it's alive
			try {
				if( globalConnection.isClosed() ) { //null for reopen
					globalConnection = null ;
				}
			} catch( Exception ex ) { }
		}

		// When no global section is configured this returns null, and callers must accept a null
		// global connection.
		if( ( globalConnection == null ) && ( getGlobalSection() != null ) ) {
			globalConnection = getNewConnection( getGlobalSection(), isConnectionPool() ) ;
			globalConnection.setTransactionIsolation( getGlobalTransactionIsolation() ) ;
		}

		return globalConnection ;
	} //@getGlobalConnection

	/**
	 * @return Returns the globalSection.
	 */
	public String getGlobalSection() {
		// The "gs" property overrides the field, so setGlobalSection has no effect while that
		// property is present.
		String section = ( String ) getProperties().get( "gs" ) ;
		if( section != null ) {
			return section ;
		}

		return globalSection ;
	} //@getGlobalSection

	/**
	 * @return Returns the globalTransactionIsolation.
	 */
	public int getGlobalTransactionIsolation() {
		return globalIsolation ;
	} //@getGlobalTransactionIsolation

	/**
	 * @return Returns the interval.
	 */
	public int getInterval() {
		return interval ;
	} //@getInterval

	/**
	 * @return Returns the postgroup.
	 */
	public ThreadGroup getPostThreadGroup() {
		// The group is created on first use and then shared by every thread that asks this
		// template for it.
		if( postgroup == null ) { //use default for next
			postgroup = new ThreadGroup( "PostThreadGroup" ) ;
		}
		return postgroup ;
	} //@getPostThreadGroup

	/**
	 * use the "ms" property as Section, else the inherited one
	 * @return Section Value
	 */
	public String getSection() {
		// The "ms" property has priority over any section set on the superclass, including one
		// from the -ms argument.
		String section = ( String ) getProperties().get( "ms" ) ;
		if( section != null ) {
			return section ;
		}

		return super.getSection() ;
	} //@getSection

	/**
	 * @return Returns the privateTransaction.
	 */
	public boolean isPrivateTransaction() {
		return privateTransaction ;
	} //@isPrivateTransaction

	/**
	 * @return Returns the validateRunning.
	 */
	public boolean isValidateRunning() {
		return validateRunning ;
	} //@isValidateRunning

	/**
	 * This is main method for command line when running application
   * 1. read arguments if it must
   * 2. set the arguments to transient map than be accessed by AP development
   * 3. prepare before running the process
   * 4. run implementation main execution
   * 5. callback after finished running
   * 6. Any error occurred will be shown and ended even if the setError set
   * @param args arguments from command line
   * @exception Throwable Any exception when running fails
   */
	public void mainpost(String[] args) throws Throwable {
		firedStart( "START" ) ;
		// The error flag is reset first, so a flag left from an earlier run cannot mark this run
		// as failed.
		setError( false ) ;
		log( DEBUG, "@S: Begin Program " + getProgramid() ) ;
		if( args != null ) {
		  for( int idx = 0 ; idx < args.length ; idx++ ) {
		    log( DEBUG, getProgramid() + " args[" + idx + "] = " + args[idx] ) ;
		  }
		} //@if
		defaultLocale() ;
		// The order matters: arguments are stored, then parsed, and beforeRun only runs after the
		// sections and dates are known.
		try {
			//set arguments
			setArguments(args) ;

			//arguments handling
			readArguments(args) ;

			//prepare - after arguments done
			beforeRun( getTransient() ) ;

			//running
			execute( getTransient() ) ;

			//clearup - before finished
			afterRun( getTransient() ) ;
		} catch( Throwable ex ) {
			setError(true) ;
			setErrorMessage( ( ex.getMessage() == null ) ? ex.getClass().getName() : ex.getMessage() ) ;
			getLogger().error( this.getClass().getName(), ex ) ;

			// Abort Program
			log( DEBUG, "<< Abort Program >>" ) ;
			// The error is rethrown to the caller after it is recorded, so "End Program" is only
			// logged on success.
			throw ex ;
		} finally {
			// The finish event fires on both success and failure.
			firedFinish( "END" ) ;
		}

		log( DEBUG, "@S: End Program " + getProgramid() ) ;
	} //@mainpost

	/**
	 * obtain the template's resource with this instance
	 * @param temp the source template
	 */
	public void obtain( ProcessTemplate temp ) {
		if( temp == null ){
			return ;
		}
		// Obtaining from itself is skipped; otherwise each field would simply be copied onto
		// itself.
		if( temp == this ) {
			return ;
		}
		super.obtain(temp) ;

		if( temp instanceof PostTemplate ) {
			PostTemplate posttemp = ( PostTemplate ) temp ;

			setPrivateTransaction( posttemp.isPrivateTransaction() ) ;
			setValidateRunning( posttemp.isValidateRunning() ) ;
			setInterval( posttemp.getInterval() ) ;
			// The getters return the "cs" and "gs" property values when present, so those values
			// are stored as plain fields here.
			setCenterSection( posttemp.getCenterSection() ) ;
			setCenterTransactionIsolation( posttemp.getCenterTransactionIsolation() ) ;
			setGlobalSection( posttemp.getGlobalSection() ) ;
			setGlobalTransactionIsolation( posttemp.getGlobalTransactionIsolation() ) ;
			setCacheSection( posttemp.getCacheSection() ) ;
			setCacheConnectionIsolation( posttemp.getCacheConnectionIsolation() ) ;

			// The connection objects are shared, not reopened. Closing them on either template
			// closes them for both.
			connection = posttemp.connection ;
			centerConnection = posttemp.centerConnection ;
			globalConnection = posttemp.globalConnection ;
			cacheConnection = posttemp.cacheConnection ;
		} //@if
	} //@obtain

	/**
	 * prepaerd whole resource before running the task
	 * @param varmap the variable map which will keep during the running process
	 * @exception Exception when fails
	 */
	public void prepare(Map varmap) throws Exception {
		// Preparation runs at most once per instance, guarded by the executed flag.
		if( isExecuted() ) { //once prepare
			return ;
		}
		setExecuted(true) ;
		// This opens the private connection eagerly. The center and global connections may be null
		// when their sections are unset.
		prepare( getConnection(), getCenterConnection(), getGlobalConnection(), varmap ) ;
	} //@prepare

	/**
	 * read arguments from outside: date, begin date, commit work and the sections, then recall super's readArguments()
	 * @param args the arguments from command
	 * @exception Exception when readArguments fails
	 */
	public void readArguments(String[] args) throws Exception {
		if( args == null ) {
			return ;
		}

		if( args.length > 0 ) {
			String para = null ;
			for( int idx = 0, sz = args.length ; idx < sz ; idx++ ) {
				para = args[idx] ;
				if( para.equalsIgnoreCase( "-date" ) ) {
					// An option only takes the next argument when it exists, is not empty and does
					// not start with '-'. Otherwise the option is ignored. Options are matched
					// case-insensitively.
					if( ( args.length > ( idx + 1 ) ) && !args[idx + 1].isEmpty() && ( args[idx + 1].charAt(0) != '-' ) ) {
						setDateable( args[idx + 1] );
					}
				} else if( para.equalsIgnoreCase( "-begin" ) ) {
					if( ( args.length > ( idx + 1 ) ) && !args[idx + 1].isEmpty() && ( args[idx + 1].charAt(0) != '-' ) ) {
						setBegindateable( args[idx + 1] );
					}
				} else if( para.equalsIgnoreCase( "-c" ) ) {
					if( ( args.length > ( idx + 1 ) ) && !args[idx + 1].isEmpty() && ( args[idx+1].charAt(0) != '-' ) ) {
						setCommitwork( args[idx + 1] );
					}
				} else if( para.equalsIgnoreCase( "-ms" ) ) {
					if( ( args.length > ( idx + 1 ) ) && !args[idx + 1].isEmpty() && ( args[idx + 1].charAt(0) != '-' ) ) {
						setSection( args[idx + 1] ) ;
					}
				} else if( para.equalsIgnoreCase( "-cs" ) ) {
					if( ( args.length > ( idx + 1 ) ) && !args[idx + 1].isEmpty() && ( args[idx + 1].charAt(0) != '-' ) ) {
						setCenterSection( args[idx + 1] ) ;
					}
				} else if( para.equalsIgnoreCase( "-gs" ) ) {
					if( ( args.length > ( idx + 1 ) ) && !args[idx + 1].isEmpty() && ( args[idx + 1].charAt(0) != '-' ) ) {
						setGlobalSection( args[idx + 1] ) ;
					}
				} else if( para.equalsIgnoreCase( "-hs" ) ) {
					if( ( args.length > ( idx +1 ) ) && !args[idx + 1].isEmpty() && ( args[idx + 1].charAt(0) != '-' ) ) {
						setCacheSection( args[idx + 1] ) ;
					}
				}
			}//@For id<Array SIZE and lookup para end
		}//@if length>0

	  // The superclass parses the same array afterwards. This also happens when the array is
	  // empty, but not when it is null.
	  super.readArguments( args ) ;
	} //@readArguments

	/**
	 * run this application
	 */
	public void run() {
		setFinished( false ) ;
		// This is the thread entry point, unlike mainpost it does not parse arguments. Arguments
		// must already be read, as startApplication does.
		firedStart( "START" ) ;
		setError( false ) ;
		try {
			//prepare - after arguments done
			beforeRun( getTransient() ) ;
			
			//running
			execute( getTransient() ) ;
			
			//clearup - before finished
			afterRun( getTransient() ) ;
		} catch( Throwable ex ) {
			// Errors are not rethrown from the thread. They are only visible through the error
			// flag and message, plus a printed stack trace.
			setError(true) ;
			setErrorMessage( ( ex.getMessage() == null ) ? ex.getClass().getName() : ex.getMessage() ) ;
			ex.printStackTrace() ;
		} finally {
			firedFinish( "END" ) ;
			// finished is set in finally, so callers waiting on it are released even after a
			// failure.
			setFinished( true ) ;
			try {
				isAlreadyStarted() ;
			} catch( Exception ex ) {
				//ignore
			}
		}
	} //@run

	/**
	 * set this cache connection - store resource connection
	 * @param conn the new cache connection
	 */
	public void setCacheConnection(Connection conn) {
		cacheConnection = conn ;
	} //@setCacheConnection

	/**
	 * @param isolation The cacheIsolation to set.
	 */
	public void setCacheConnectionIsolation(int isolation) {
		cacheIsolation = isolation ;
	} //@setCacheConnectionIsolation

	/**
	 * @param section The cacheSection to set.
	 */
	public void setCacheSection(String section) {
		cacheSection = section ;
	} //@setCacheSection

	/**
	 * @param conn New center connection
	 */
	public void setCenterConnection(Connection conn) {
		centerConnection = conn ;
	} //@setCenterConnection

	/**
	 * @param section The centerSection to set.
	 */
	public void setCenterSection(String section) {
		centerSection = section ;
	} //@setCenterSection

	/**
	 * @param isolation The centerIsolation to set.
	 */
	public void setCenterTransactionIsolation(int isolation) {
		centerIsolation = isolation ;
	} //@setCenterTransactionIsolation

	/**
	 * @param conn new private connection will be assigned
	 */
	public void setConnection(Connection conn) {
		connection = conn ;
	} //@setConnection

	public void setFinished(boolean sts) {
	  super.setFinished(sts) ;
	}

	/**
	 * @param conn New global connection
	 */
	public void setGlobalConnection(Connection conn) {
		globalConnection = conn ;
	} //@setGlobalConnection

	/**
	 * @param section The globalSection to set.
	 */
	public void setGlobalSection(String section) {
		globalSection = section ;
	} //@setGlobalSection

	/**
	 * @param isolation The globalIsolation to set.
	 */
	public void setGlobalTransactionIsolation(int isolation) {
		globalIsolation = isolation ;
	} //@setGlobalTransactionIsolation

	/**
	 * @param interval The interval to set.
	 */
	public void setInterval(int interval) {
		this.interval = interval ;
	} //@setInterval

	/**
	 * @param privateTransaction The privateTransaction to set.
	 */
	public void setPrivateTransaction(boolean privateTransaction) {
		this.privateTransaction = privateTransaction;
	} //@setPrivateTransaction

	/**
	 * @param run The value of validateRunning to set.
	 */
	public void setValidateRunning(boolean run) {
		validateRunning = run;
	} //@setValidateRunning

	/**
	 * 這邊是有 thread 時的 start entry　point
	 * 1. handle all args from batch
	 * 2. default configration at Locale
	 * 3. application should be notified before running on thread
	 * 3. do PostTemplate run
	 * <p>Title:  startApplication</p>
	 * @param args argument from commandline
	 * @exception Throwable when failed
	 */
	public void startApplication(String[] args) throws Throwable {
		log( DEBUG, "@S: Start Application " + getProgramid() ) ;
		if( args != null ) {
		  for( int idx = 0 ; idx < args.length ; idx++ ) {
		    log( DEBUG, getProgramid() + " args[" + idx + "] = " + args[idx] ) ;
		  }
		} //@if
		// The locale and arguments are set up on the calling thread, before the worker thread
		// starts.
		defaultLocale() ;
		
		//set arguments
		setArguments(args) ;
		
		//arguments handling
		readArguments(args) ;
		
		//running
		start() ;
	} //@startApplication
} //@
