/*
 * Removes rule checker output. When Tcl is loaded, it prepares the rule tool project and then
 * cleans it, both inside one workspace operation run under the build scheduling rule.
 */
package com.pelvinex.logiscope.actions;

import com.pelvinex.logiscope.LogiscopePlugin;
import com.pelvinex.logiscope.Messages;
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

public class RemoveAction extends ProjectAction {
    public RemoveAction() {
        super(Messages.RemoveAction);
    }
    
    public void run(IAction action) {
        if (!LogiscopePlugin.getDefault().tclLoaded()) {
            return;
        }
        
        final LogiscopeProject lProject = new LogiscopeProject(LogiscopeUtils.RULE);
        IWorkspaceRunnable createOp = new IWorkspaceRunnable() {
                public void run(IProgressMonitor monitor) throws CoreException {
                    if (!lProject.createProject()) {
                        throw new CoreException(Status.CANCEL_STATUS);
                    }
                    // clean is reached only after createProject succeeds; a failure throws a
                    // cancel status that the empty catch below swallows, so the action ends
                    // without any message.
                    lProject.clean();
                }
            };

        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        ISchedulingRule rule = workspace.getRuleFactory().buildRule();
        try {
            workspace.run(createOp, rule, IWorkspace.AVOID_UPDATE, null);
        } catch (CoreException ex) {
        }
        
    }
}
