package com.pelvinex.logiscope.ant;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.Project;
import org.eclipse.core.runtime.Platform;

/**
 * Ant build listener named by LogiscopeAntJob. Ant's class loader loads it from the bundle's ant_bin/
 * folder, so it reaches the "Logiscope" console through the plug-in's bundle.
 */
public class LogiscopeListener implements BuildListener {

	/**
	 * LogiscopePlugin is looked up by name through its bundle, so this class does not link to it
	 * directly. Any failure, e.g. no running platform, sends the message to standard error
	 * instead.
	 */
	protected void output(String message) {
		try {
			Platform.getBundle("com.pelvinex.logiscope") //$NON-NLS-1$
				.loadClass("com.pelvinex.logiscope.LogiscopePlugin") //$NON-NLS-1$
				.getMethod("output", String.class).invoke(null, message); //$NON-NLS-1$
		} catch (Exception e) {
			System.err.println(message);
		}
	}

	public void buildStarted(BuildEvent event) {
	}

	public void buildFinished(BuildEvent event) {
		if (event.getException() != null) {
			output("BUILD FAILED: " + event.getException().getMessage()); //$NON-NLS-1$
		} else {
			output("BUILD SUCCESSFUL"); //$NON-NLS-1$
		}
	}

	public void targetStarted(BuildEvent event) {
		output(event.getTarget().getName() + ":"); //$NON-NLS-1$
	}

	public void targetFinished(BuildEvent event) {
	}

	public void taskStarted(BuildEvent event) {
	}

	public void taskFinished(BuildEvent event) {
	}

	public void messageLogged(BuildEvent event) {
		// Lower numbers are more important: errors, warnings and info pass, while verbose and
		// debug are dropped.
		if (event.getPriority() <= Project.MSG_INFO) {
			// Messages from a task get its name as a prefix, e.g. "[exec] ".
			String task = event.getTask() == null ? "" : "[" + event.getTask().getTaskName() + "] "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			output(task + event.getMessage());
		}
	}
}
