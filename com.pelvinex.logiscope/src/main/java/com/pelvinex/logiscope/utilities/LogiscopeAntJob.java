/*
 * Runs an Ant build file as an Eclipse workspace job for a LogiscopeProject. The constructor fully
 * configures an AntRunner with the build file, a classpath, the project's user properties and a
 * listener. runInWorkspace then runs the build under the job's progress monitor. It calls the
 * project's postBuild step only when the build returns OK and was not cancelled.
 */
package com.pelvinex.logiscope.utilities;

import com.pelvinex.logiscope.LogiscopePlugin;
import com.pelvinex.logiscope.Messages;

import java.net.URL;

import org.eclipse.ant.core.AntCorePlugin;
import org.eclipse.ant.core.AntRunner;
import org.eclipse.ant.core.IAntClasspathEntry;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class LogiscopeAntJob extends WorkspaceJob {
	
	AntRunner runner;
    int ticks;
    LogiscopeProject project;

	public LogiscopeAntJob(LogiscopeProject project, String file,
			             int ticks) {
		super(Messages.LogiscopeAntBuildLabel);
		this.project = project;
		this.ticks = ticks;
		//Create the ant runner
		runner = new AntRunner();
		runner.setBuildFileLocation(file);
		//Set the classpath
		IAntClasspathEntry[] ce = AntCorePlugin.getPlugin().getPreferences().getAntHomeClasspathEntries();
		// Sized one slot larger than the Ant home entries so the plugin's ant_bin/ resource URL
		// can go last, after the standard Ant classpath.
		URL arrayURL[] = new URL[ce.length + 1];
		for(int i = 0; i < ce.length; i++) {
			arrayURL[i] = ce[i].getEntryURL();
		}
		arrayURL[ce.length] = LogiscopePlugin.getResourceURL("ant_bin/");
		runner.setCustomClasspath(arrayURL);
		//Put the properties in ant
		runner.addUserProperties(this.project.hashTable);
		//Add the logiscope builder listener
    	runner.addBuildListener("com.pelvinex.logiscope.ant.LogiscopeListener"); //$NON-NLS-1$
	}

	public IStatus runInWorkspace(IProgressMonitor monitor) {
		monitor.beginTask(Messages.LogiscopeAntBuildingLabel, ticks);
		IStatus status = Build(monitor);
		// Identity comparison works because Build returns the Status.OK_STATUS constant itself. A
		// CoreException from Ant yields CANCEL_STATUS, which skips postBuild.
		if(status == Status.OK_STATUS && !monitor.isCanceled()) {
			project.postBuild();
		}
		monitor.done();
		return status;
	}

	protected IStatus Build(IProgressMonitor monitor) {
		try {
			runner.run(monitor);
		} catch (CoreException e) {
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}
}
