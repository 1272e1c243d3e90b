/*
 * Enables or disables a workbench or context-menu action by asking a Tcl interpreter about the
 * current selection, leaving run empty for subclasses to fill in. The interpreter is created
 * lazily on the first getInterp call once Tcl is loaded, evaluates the selection script, and is
 * kept until dispose. On each selection change the first selected element is wrapped as a Tcl
 * reflect object, and the command string, that object and the rule tool name are evaluated
 * together; the boolean result becomes the action's enabled state.
 */
package com.pelvinex.logiscope.actions;

import com.pelvinex.logiscope.LogiscopePlugin;
import com.pelvinex.logiscope.tcl.LogiscopeInterp;
import com.pelvinex.logiscope.utilities.LogiscopeUtils;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

import tcl.lang.ReflectObject;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public class ProjectAction
    implements IWorkbenchWindowActionDelegate, IObjectActionDelegate {
    public IWorkbenchWindow window;
    protected LogiscopeInterp interp = null;
    protected String command;
    
    public ProjectAction(String c) {
        command = c;
    }
    
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        window = targetPart.getSite().getWorkbenchWindow();
    }
    
    protected LogiscopeInterp getInterp() {
        // A new interpreter is built only when Tcl is loaded and none exists yet; otherwise the
        // existing one is returned, or null while Tcl is not loaded. A failing init or script
        // evaluation is reported, but the interpreter is still kept, so later calls do not retry.
        if (LogiscopePlugin.getDefault().tclLoaded() && interp == null) {
            interp = new LogiscopeInterp();
            try {
                interp.init(null);
                String selection=new Path(LogiscopePlugin.getResourcePath("scripts/selection.tcl")).toString();
                interp.evalFile(selection);
            } catch (TclException e) {
                LogiscopePlugin.output(e.toString());
            }
        } 
        return interp;
    }

    public void dispose() {
        if (interp != null) {
            interp.dispose();
        }
        // Clearing the field lets a later getInterp call build a fresh interpreter.
        interp = null;
    }
    
    public void init(IWorkbenchWindow window) {
        this.window = window;
    }
    

    /**
     * Does nothing here; the subclasses supply the actual work.
     */
    public void run(IAction action) {
    }
    
    public void selectionChanged(IAction action, ISelection selection) {
        if (getInterp() != null && selection != null && !selection.isEmpty() && selection instanceof IStructuredSelection) {
            IStructuredSelection ssel = (IStructuredSelection) selection;
            try {
                TclObject obj = ReflectObject.newInstance(getInterp(),
                        ssel.getFirstElement().getClass(),
                        ssel.getFirstElement());
            	getInterp().eval(command + " " + obj.toString() + " " + LogiscopeUtils.getToolName(LogiscopeUtils.RULE));
            	// The result text is converted with Tcl's boolean rules; any evaluation or
            	// conversion error lands in the catch and disables the action.
            	action.setEnabled(getInterp().getBoolean(getInterp().getResult().toString()));
            } catch (TclException e) {
            	action.setEnabled(false);
            }
        } else {
			action.setEnabled(false);
		}
    }
}
