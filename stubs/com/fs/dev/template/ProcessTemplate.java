// Small working replacement of the framework class ProcessTemplate, written from its callers.
package com.fs.dev.template;

import com.fs.bean.misc.DBConnection;
import com.fs.bean.util.BeanUtility;
import com.fs.interfaces.RelatableInterface;
import com.fs.interfaces.VersionInterface;

import java.sql.Connection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The base of every program, a thread with a database section, run state flags that are seen across
 * threads, process messages on standard output and one transient map shared by the process's
 * threads.
 */
public class ProcessTemplate extends Thread implements RelatableInterface, VersionInterface {
	protected BeanUtility util = new BeanUtility();
	private String section = null;
	private boolean connectionPool = true;
	private int transactionIsolation = Connection.TRANSACTION_READ_COMMITTED;
	private volatile boolean finished = false;
	private volatile boolean error = false;
	private volatile boolean cancel = false;
	private volatile String errorMessage = null;
	private volatile Throwable throwable = null;
	private volatile RelatableInterface relatable = null;
	private Map transientVar = Collections.synchronizedMap(new HashMap());

	public ProcessTemplate() {
		super();
	}

	public ProcessTemplate(String name) {
		super(name);
	}

	public ProcessTemplate(ThreadGroup group, String name) {
		super(group, name);
	}

	/** The JVM's system properties, so that -Dname=value options reach the program. */
	public Properties getProperties() {
		return System.getProperties();
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public boolean isConnectionPool() {
		return connectionPool;
	}

	public void setConnectionPool(boolean pool) {
		this.connectionPool = pool;
	}

	public int getTransactionIsolation() {
		return transactionIsolation;
	}

	/** A new connection of the section; there is no pool here, so each call opens one. */
	public Connection getNewConnection(String section, boolean pool) throws Exception {
		return DBConnection.getConnection(section);
	}

	/** Hook for the program's own arguments; the base reads none. */
	public void readArguments(String[] args) throws Exception {
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public void setErrorMessage(String message) {
		this.errorMessage = message;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public void setThrowable(Throwable throwable) {
		this.throwable = throwable;
	}

	public void fired(String message) {
		System.out.println(message);
	}

	public void firedStart(String message) {
		fired(getClass().getName() + " " + message);
	}

	public void firedFinish(String message) {
		fired(getClass().getName() + " " + message + (error ? " (error: " + errorMessage + ")" : ""));
	}

	public void beforeRun(Map transientVar) throws Exception {
	}

	public void afterRun(Map transientVar) throws Exception {
	}

	public Map getTransient() {
		return transientVar;
	}

	public Logger getLogger() {
		return LoggerFactory.getLogger(getClass());
	}

	public boolean isAlreadyStarted() {
		return getState() != State.NEW;
	}

	/** Takes section, pool and isolation from the given process. */
	public void obtain(ProcessTemplate process) {
		if (process == null || process == this) return;
		setSection(process.getSection());
		setConnectionPool(process.isConnectionPool());
		this.transactionIsolation = process.getTransactionIsolation();
	}

	public void dispose() {
		transientVar.clear();
		relatable = null;
		throwable = null;
	}

	/** The base holds no connection of its own. */
	public void closeConnections() {
	}

	public void setRelatable(RelatableInterface relatable) {
		this.relatable = relatable;
	}

	public java.sql.Date getDate() {
		return new java.sql.Date(System.currentTimeMillis());
	}

	public String fetchVersion() {
		return ProcessTemplate.class + "=$Revision$\n";
	}
}
