package com.fs.dev.post;

import com.fs.bean.AbandonException;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.BeanFormat;
import com.fs.bean.util.GlobalBean;
import com.fs.bean.util.GlobalVariable;
import com.fs.bean.util.Timing;
import com.fs.dev.template.ProcessTemplate;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

/**
 * <p>
 * Description: This is base class of all modules.
 * </p>
 * 
 */
public class SubPostTemplate extends ProcessTemplate {

    /**
     * The log method compares these level names case-insensitively; any other type is treated as
     * info.
     */
    public static String ERROR = "error";

    public static String WARNING = "warning";

    public static String DEBUG = "debug";

    private Date dodate = null;

    private Date beginning = null;

    private String begindate = null;

    private String dateable = null;

    private String[] arguments = null;

    protected BeanFormat formater = new BeanFormat();

    private KnSQL knsql = null;

    private StringBuffer msg = new StringBuffer();

    private ProcessTemplate parent = null;

    private boolean batchstatement = false;

    /**
     * This is the default number of statements per batch. It is only a setting here, and obtain
     * copies it from a parent.
     */
    private int batchcount = 1000;

    private GlobalBean global = null;

    private String alias = null;

    private boolean executed = false;

    public SubPostTemplate() {
        super();
    }

    public SubPostTemplate(ProcessTemplate parent) {
        this.setParentProcess(parent);
    }

    public SubPostTemplate(String name) {
        super(name);
    }

    public SubPostTemplate(String name, ProcessTemplate parent) {
        super(name);
        this.setParentProcess(parent);
    }

    public SubPostTemplate(ThreadGroup group, String name) {
        super(group, name);
    }

    public SubPostTemplate(ThreadGroup group, String name, ProcessTemplate parent) {
        super(group, name);
        this.setParentProcess(parent);
    }

    /**
     * Get current user from operation system.
     * 
     * @return current user
     */
    public static String getCurrentUser() {
        return System.getProperty("user.name");
    }

    public static void showMessage(String msg) {
        System.out.println(msg);
    }

    /**
     * if isCancel throw CancelException else nothing.
     * 
     * @throws CancelException if isCancel
     */
    protected void checkCancelation() throws Exception {
        if (this.isCancel()) {
            // The exception carries the short class name, so "com.fs.X" is reported as "X".
            throw new CancelException(this.getClassName());
        }
    }

    @Override
    protected void finalize() throws Throwable {
        dodate = null;
        beginning = null;
        begindate = null;
        dateable = null;
        arguments = null;
        formater = null;
        knsql = null;
        msg = null;
        parent = null;
        global = null;
        alias = null;
        // Fields are cleared before the superclass finalizer runs.
        super.finalize();
    }

    /**
     * Returns the class name of this process without its package.
     * 
     * @return short class name
     */
    protected String getClassName() {
        String filename = this.getClass().getName();
        int idx = filename.lastIndexOf(".");
        // The check is idx > 0 rather than >= 0, so a class in the default package keeps its whole
        // name.
        if (idx > 0) {
            filename = filename.substring(idx + 1);
        }
        return filename;
    }

    protected GlobalBean getGlobal() {
        // A new bean is built on every call. It is stamped with this class name and the OS user,
        // and wraps the stored global bean when one is set.
        GlobalBean fsGlobalBean = new GlobalBean(this);
        fsGlobalBean.setFsProg(getClassName());
        fsGlobalBean.setFsVar("fsUser", getCurrentUser());
        if (global != null) {
            fsGlobalBean.wrap(global);
        }
        return fsGlobalBean;
    }

    /**
     * Get parent Process pass into this class.
     * 
     * @return parent Process
     */
    protected ProcessTemplate getParentProcess() {
        return this.parent;
    }

    /**
     * Prepare data for processing.
     * 
     * @param privateConnection Connection
     * @param centerConnection Connection
     * @param globalConnection Connection
     * @param transientVar variable will be keep for within transaction
     * @throws Exception if any error
     */
    protected void prepare(Connection privateConnection, Connection centerConnection, Connection globalConnection,
            Map transientVar) throws Exception {
    }

    /**
     * Set parent Process pass into this library.
     * 
     * @param parent the parent of this library
     */
    protected void setParentProcess(ProcessTemplate parent) {
        this.parent = parent;
    }

    /**
     * Throws AbandonExeption your need stop process.
     * 
     * @throws AbandonException stop process
     */
    public void abort() throws AbandonException {
        // This always throws; -9000 is the code carried by the AbandonException.
        throw new AbandonException(this.getClassName().concat(" abort"), -9000);
    }

    /**
     * Close the statement and the result set of the <code>java.sql.ResultSet</code>
     * 
     * @param rs an <code>java.sql.ResultSet</code>
     */
    public void close(ResultSet rs) {
        if (rs != null) {
            try {
                // The statement is closed first. If fetching or closing it fails, the result set
                // is still closed and the method returns. All errors are swallowed.
                Statement stm = rs.getStatement();
                if (stm != null) {
                    stm.close();
                }
            } catch (Throwable e) {
                try {
                    rs.close();
                } catch (Throwable e1) {
                }
                return;
            }
            try {
                rs.close();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Concatenate the lower-case alias with tempname.
     * 
     * @param tempname temporary name
     * @return alias <strong>_</strong> tempname, or empty if there is no alias
     */
    public String createAlias(String tempname) {
        // With alias "ABC" and tempname "tmp" this gives "abc_tmp". A null or blank alias gives
        // "", not tempname.
        return (this.getAlias() != null && this.getAlias().trim().length() > 0) ? this.getAlias().toLowerCase()
                .concat("_").concat(tempname) : "";
    }

    /**
     * Dump information for logging the process to DOS prompt and possible ouput file.
     * 
     * @param logging true will log information otherwise won't log
     * @param msg message argument to write to output; if any
     */
    public void dumpLog(boolean logging, String msg) {
        // An empty type means info level: the message is logged when logging is true and is always
        // fired.
        this.log(logging, "", msg);
    }

    /**
     * Dump information for logging the process to DOS prompt and possible ouput file.
     * 
     * @param logging true will log information otherwise won't log
     * @param type type argument is ERROR, WARNING if else is INFO
     * @param msg message argument to write to output; if any
     */
    public void dumpLog(boolean logging, String type, String msg) {
        this.log(logging, type, msg);
    }

    /**
     * Dump information for logging the process to DOS prompt and possible ouput file.
     * 
     * @param msg message argument to write to output; if any
     */
    public void dumpLog(String msg) {
        this.log("", msg);
    }

    /**
     * Dump information for logging the process to DOS prompt and possible ouput file.
     * 
     * @param type type argument is ERROR, WARNING if else is INFO
     * @param msg message argument to write to output; if any
     */
    public void dumpLog(String type, String msg) {
        this.log(true, type, msg);
    }

    /**
     * Return the version definition of this class in order to mark change log of this class.
     * 
     * @return version of this class
     */
    @Override
    public String fetchVersion() {
        return new StringBuilder().append(super.fetchVersion()).append(SubPostTemplate.class).append("=$Revision$\n")
                .toString();
    }

    /**
     * finalize somethings.
     * 
     * @param privateConnection Connection
     * @param centerConnection Connection
     * @param globalConnection Connection
     * @param transientVar variable will be keep for within transaction
     * @throws Exception if any error
     */
    public void finalize(Connection privateConnection, Connection centerConnection, Connection globalConnection,
            Map transientVar) throws Exception {
    }

    /**
     * finalize somethings.
     * 
     * @param transientVar variable will be keep for within transaction
     * @throws Exception if any error
     */
    public void finalize(Map transientVar) throws Exception {
    }

    /**
     * @return the alias
     */
    public String getAlias() {
        return this.alias;
    }

    /**
     * @return the arguments
     */
    public String[] getArguments() {
        return arguments;
    }

    /**
     * @return the batchcount
     */
    public int getBatchcount() {
        return batchcount;
    }

    /**
     * Get number of days begin from this date, default by property begin otherwise using directly parameter.
     * 
     * @return number of days begin from this date or date of begin.
     */
    public String getBegindateable() {
        // The "begin" property takes precedence over the value given to setBegindateable and must
        // be a String.
        return (this.getProperties().get("begin") != null) ? (String) this.getProperties().get("begin") : this.begindate;
    }

    /**
     * @return get Beginning of date
     */
    public Date getBeginning() {
        return beginning;
    }

    /**
     * @return dateable value from properties cradle; or dateable in constructor.
     */
    public String getDateable() {
        // The "date" property takes precedence over setDateable and must be a String.
        return (this.getProperties().get("date") != null) ? (String) this.getProperties().get("date") : this.dateable;
    }

    /**
     * Get Do Date that passing into process.
     * 
     * @return do date
     */
    public Date getDoDate() {
        return dodate;
    }

    /**
     * Return information of this class in order to display.
     * 
     * @return information of this class
     */
    public String getInformation() {
        return this.getClass().getName();
    }

    /**
     * @return valid KnSQL for using in process.
     */
    public KnSQL getKnSQL() {
        if (knsql == null) {
            // Created on the first call and reused by later calls.
            knsql = new KnSQL(this);
        }
        return knsql;
    }

    public String getOnline(String section) {
        String url = (String) GlobalVariable.getVariable(section);
        String temp = url.substring(url.indexOf("/"), url.lastIndexOf(":"));
        return temp.substring(temp.lastIndexOf("/") + 1);
    }

    /**
     * Get programid from className.
     * 
     * @return className or programid of class name .
     */
    public String getProgramid() {
        return this.getClassName();
    }

    /**
     * @param variable the variable that need keep within transaction
     * @throws Exception any error
     */
    public void initialize(Map variable) throws Exception {
    }

    /**
     * @return the batchstatement
     */
    public boolean isBatchstatement() {
        return batchstatement;
    }

    /**
     * Cancels this process, means if parent's process is cancel then return true otherwise return this cancel.
     * 
     * @return true if this or parent is cancel otherwise is false
     */
    @Override
    public boolean isCancel() {
        // Once a parent is set, only the parent's flag counts, and this object's own cancel flag
        // is ignored.
        return (this.getParentProcess() != null) ? this.getParentProcess().isCancel() : super.isCancel();
    }

    public boolean isExecuted() {
        return executed;
    }

    /**
     * Dump information for logging the process to DOS prompt and possible ouput file.
     * 
     * @param logging true will log information otherwise won't log
     * @param msg message argument to write to output; if any
     */
    public void log(boolean logging, String msg) {
        this.log(logging, "", msg);
    }

    /**
     * Dump information for logging the process to DOS prompt and possible ouput file.
     * 
     * @param logging true will log information otherwise won't log
     * @param type type argument is ERROR, WARNING if else is INFO
     * @param msg message argument to write to output; if any
     */
    public void log(boolean logging, String type, String msg) {
        // ERROR, WARNING and the default level fire the message even when logging is false. DEBUG
        // is only written to the logger and never fired.
        if (ERROR.equalsIgnoreCase(type)) {
            if (logging) {
                this.getLogger().error(msg);
            }
            this.fired(msg);
        } else if (WARNING.equalsIgnoreCase(type)) {
            if (logging) {
                this.getLogger().warn(msg);
            }
            this.fired(msg);
        } else if (DEBUG.equalsIgnoreCase(type)) {
            if (logging) {
                this.getLogger().debug(msg);
            }
        } else {
            if (logging) {
                this.getLogger().info(msg);
            }
            this.fired(msg);
        }
    }

    /**
     * Dump information for logging the process to DOS prompt and possible ouput file.
     * 
     * @param msg message argument to write to output; if any
     */
    public void log(String msg) {
        this.log("", msg);
    }

    /**
     * Dump information for logging the process to DOS prompt and possible ouput file.
     * 
     * @param type type argument is ERROR, WARNING if else is INFO
     * @param msg message argument to write to output; if any
     */
    public void log(String type, String msg) {
        this.log(true, type, msg);
    }

    /**
     * Take the given process as parent and copy its settings.
     * 
     * @param process the process to obtain from
     */
    @Override
    public void obtain(ProcessTemplate process) {
        // Null and self are ignored, so a process never becomes its own parent.
        if (process == null) {
            return;
        }
        if (process == this) {
            return;
        }
        super.obtain(process);
        // Setting the parent makes isCancel follow the parent and setCancel propagate to it.
        this.setParentProcess(process);
        if (process instanceof SubPostTemplate) {
            SubPostTemplate subprocess = (SubPostTemplate) process;
            this.setArguments(subprocess.getArguments());
            // The getters return effective values, so a "date" or "begin" property on the source
            // is stored here as a plain field.
            this.setDateable(subprocess.getDateable());
            this.setDoDate(subprocess.getDoDate());
            this.setBegindateable(subprocess.getBegindateable());
            this.setBeginning(subprocess.getBeginning());
            this.setBatchstatement(subprocess.isBatchstatement());
            this.setBatchcount(subprocess.getBatchcount());
            // This stores the source's freshly built bean, which wraps the source's own global
            // bean.
            this.setGlobalBean(subprocess.getGlobal());
            this.setAlias(subprocess.getAlias());
        }
    }

    /**
     * Online post journal to database, this method will be called after process.
     * 
     * @param privateConnection Connection
     * @param centerConnection Connection
     * @param globalConnection Connection
     * @return a message information
     * @throws Exception if any error
     */
    public String post(Connection privateConnection, Connection centerConnection, Connection globalConnection)
            throws Exception {
        // This returns null unless a subclass overrides it. The four-argument overload delegates
        // here.
        return null;
    }

    /**
     * Online post journal to database, this method will be called after process.
     * 
     * @param privateConnection Connection
     * @param centerConnection Connection
     * @param globalConnection Connection
     * @param transientVar variable will be keep for within transaction
     * @return a message information
     * @throws Exception if any error
     */
    public String post(Connection privateConnection, Connection centerConnection, Connection globalConnection,
            Map transientVar) throws Exception {
        return this.post(privateConnection, centerConnection, globalConnection);
    }

    /**
     * Prepare data for processing.
     * 
     * @param transientVar variable will be keep for within transaction
     * @throws Exception if any error
     */
    public void prepare(Map transientVar) throws Exception {
    }

    /**
     * @param alias the alias to set
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * @param arguments the arguments to set
     */
    public void setArguments(String[] arguments) {
        this.arguments = arguments;
    }

    /**
     * @param batchcount the batchcount to set
     */
    public void setBatchcount(int batchcount) {
        this.batchcount = batchcount;
    }

    /**
     * @param batch the batchstatement to set
     */
    public void setBatchstatement(boolean batch) {
        this.batchstatement = batch;
    }

    /**
     * @param dateable the begindate to set
     */
    public void setBegindateable(String dateable) {
        this.begindate = dateable;
    }

    /**
     * @param begindate the beginning of date to set
     */
    public void setBeginning(Date begindate) {
        this.beginning = begindate;
    }

    /*
     * (non-Javadoc)
     * @see com.fs.dev.template.ProcessTemplate#setCancel(boolean)
     */
    @Override
    public void setCancel(boolean cancel) {
        super.setCancel(cancel);
        // The parent is only updated when its state differs. This keeps a chain of parents from
        // being set again when it already matches.
        if (this.getParentProcess() != null && this.getParentProcess().isCancel() != cancel) {
            this.getParentProcess().setCancel(cancel);
        }
    }

    /**
     * @param dateable dateable to set
     */
    public void setDateable(String dateable) {
        this.dateable = dateable;
    }

    /**
     * @param dodate the dodate to set
     */
    public void setDoDate(Date dodate) {
        this.dodate = dodate;
    }

    /*
     * (non-Javadoc)
     * @see com.fs.dev.template.ProcessTemplate#setError(boolean)
     */
    @Override
    public void setError(boolean error) {
        super.setError(error);
    }

    public void setExecuted(boolean executed) {
        this.executed = executed;
    }

    /**
     * @param global the global to set
     */
    public void setGlobalBean(GlobalBean global) {
        this.global = global;
    }

    /**
     * Store log message from any process.
     * 
     * @param msg message log
     */
    public void setMessage(String msg) {
        // Messages are appended without a separator.
        this.msg.append(msg);
    }

    /**
     * Display timer for any process.
     * 
     * @param starttime start time
     * @param msg program id
     */
    public void showTimer(long starttime, String msg) {
        java.util.Date start = new java.util.Date(starttime);
        java.util.Date end = new java.util.Date();
        Timing timing = Timing.differ(start, end);
        String showmsg = msg + " started @" + start + ", end @" + end + ", response " + timing.getHour() + " hrs. "
                + timing.getMinute() + " mins. " + timing.getSecond() + " secs. " + timing.getMillisecond() + " msecs.";
        this.getLogger().info(showmsg);
        // The timing line goes to the logger and to standard error.
        System.err.println(showmsg);
    }

    public void startTimer(String msg) {
        java.util.Date start = new java.util.Date();
        String showmsg = msg + " starting @" + start;
        this.getLogger().info(showmsg);
        System.err.println(showmsg);
    }
}
