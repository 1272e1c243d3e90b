/*
 * Runs the rule checker. When Tcl is loaded, it creates the project description for the rule tool
 * inside a workspace operation, then schedules an Ant job on that project's build file. The
 * operation and the job use the same build scheduling rule, so the job cannot run alongside other
 * work holding that rule.
 */
package com.pelvinex.logiscope.actions;

import com.pelvinex.logiscope.LogiscopePlugin;
import com.pelvinex.logiscope.Messages;
import com.pelvinex.logiscope.utilities.LogiscopeAntJob;
import com.pelvinex.logiscope.utilities.LogiscopeProject;
import com.pelvinex.logiscope.utilities.LogiscopeUtils;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.action.IAction;

public class RchkAction extends ProjectAction {

    public RchkAction() {
        super(Messages.CheckAction);
    }
    
    public void run(IAction action) {
        if (!LogiscopePlugin.getDefault().tclLoaded()) {
            return;
        }

        final LogiscopeProject lProject = new LogiscopeProject(LogiscopeUtils.RULE);
        IWorkspaceRunnable createOp = new IWorkspaceRunnable() {
                public void run(IProgressMonitor monitor) throws CoreException {
                    // A false result is turned into a cancel status, so workspace.run throws, run
                    // returns in the catch below, and no job is scheduled.
                    if (!lProject.createProject()) {
                        throw new CoreException(Status.CANCEL_STATUS);
                    }
                }
            };

        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        ISchedulingRule rule = workspace.getRuleFactory().buildRule();
        try {
            workspace.run(createOp, rule, IWorkspace.AVOID_UPDATE, null);
        } catch (CoreException ex) {
            return;
        }

        // The build file is read only after createProject has succeeded inside the operation
        // above.
        String buildFile = lProject.getBuildFile();
        LogiscopeAntJob job = new LogiscopeAntJob(lProject, buildFile , 0);
        job.setRule(rule);
        job.schedule();
    }
}
