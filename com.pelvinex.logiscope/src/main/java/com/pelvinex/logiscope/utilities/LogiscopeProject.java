/*
 * Holds the state of one Logiscope analysis: a ValueStore fixed to a tool kind, the workspace
 * files added to it, and a table of user properties handed to Ant. The tool name and language,
 * both read through the ValueStore, select the Ant build file and the arguments passed to the
 * clean, post and create Tcl scripts. Each script step makes its own LogiscopeInterp, initialises
 * it with this object, loads the script, calls its procedure and then disposes of it. Errors are
 * reported through plugin output instead of being thrown.
 */
package com.pelvinex.logiscope.utilities;

import com.pelvinex.logiscope.LogiscopePlugin;
import com.pelvinex.logiscope.tcl.LogiscopeInterp;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import tcl.lang.ReflectObject;
import tcl.lang.TclException;

public class LogiscopeProject {
	ValueStore valueStore;
	List files = new ArrayList();
	/**
	 * LogiscopeAntJob passes this whole table to AntRunner.addUserProperties, so every entry put
	 * by addProperty becomes an Ant user property.
	 */
	public Hashtable hashTable = new Hashtable();
	
	// cache of files already found, keyed by location
	private Hashtable hashFile = new Hashtable();
	
	public LogiscopeProject(int kind) {
		valueStore = new ValueStore(kind);
	}

	/**
	 * Calls the clean procedure of scripts/clean.tcl with the tool name and language; for example,
	 * kind AUDIT and language JAVA give the command "clean audit java". Any exception is only
	 * written to plugin output, and the interpreter is disposed of either way.
	 */
	public void clean() {
		LogiscopeInterp interp = new LogiscopeInterp();
		try {
			//build script file
			String file = new Path(LogiscopePlugin.getResourcePath("scripts/clean.tcl")).toString(); //$NON-NLS-1$
			//initialize interp
			interp.init(this);
			//loads script file
			interp.evalFile(file);
			//call script
			interp.eval("clean " + LogiscopeUtils.getToolName(getKind()) + " " //$NON-NLS-1$ //$NON-NLS-2$
					            + LogiscopeUtils.getStringLanguage(getLanguage()));
			LogiscopePlugin.output(interp.getResult().toString());
		} catch (Exception e) {
			LogiscopePlugin.output(e.toString());
		}
		interp.dispose();
	}
	
	/**
	 * Follows the same sequence as clean but uses scripts/post.tcl and the post procedure.
	 * LogiscopeAntJob calls it after a successful, uncancelled build.
	 */
	public void postBuild() {
		LogiscopeInterp interp = new LogiscopeInterp();
		try {
			//build script file
			String file = new Path(LogiscopePlugin.getResourcePath("scripts/post.tcl")).toString(); //$NON-NLS-1$
			//initialize interp
			interp.init(this);
			//loads script file
			interp.evalFile(file);
			//call script
			interp.eval("post " + LogiscopeUtils.getToolName(getKind()) + " " //$NON-NLS-1$ //$NON-NLS-2$
					            + LogiscopeUtils.getStringLanguage(getLanguage()));
			LogiscopePlugin.output(interp.getResult().toString());
		} catch (Exception e) {
			LogiscopePlugin.output(e.toString());
		}
		interp.dispose();
	}
	
	public void addProperty(String key, String value) {
		hashTable.put(key, value);
	}
	
	/**
	 * The order matters. The language is set first, which runs properties::initEnv, and only then
	 * is setUseSpecific(true) called, because that call reads the specific flag under the new
	 * project and language.
	 */
	public void setProject(IProject project) {
		valueStore.setProject(project);
		valueStore.setLanguage(LogiscopeUtils.getProjectLanguage(project));
		valueStore.setUseSpecific(true);
	}

	public IProject getProject() {
		return valueStore.getProject();
	}
	
	public int getLanguage() {
		return valueStore.getLanguage();
	}
	
	public ValueStore getValueStore() {
		return valueStore;
	}

	public int getKind() {
		return valueStore.getKind();
	}

	public String getDirectory() {
		return getProject().getLocation().toString();
	}
	
	public void addFile(IFile file) {
		files.add(file);
	}
	
	public List getFiles() {
		return files;
	}
	
	public IFile getFile(String name) {
		return getFile(new Path(name));
	}
	
	/**
	 * Searches the added files linearly by their absolute location string. Hits are cached in
	 * hashFile under that string so repeated lookups skip the scan; misses are not cached and
	 * return null.
	 */
	public IFile getFile(Path path) {
		IFile result = (IFile) hashFile.get(path.toString());
		if(result != null)
			return result;
		for (Iterator iter = getFiles().iterator(); iter.hasNext();) {
			IFile element = (IFile) iter.next();
			String filename = path.toString();
			if(element.getLocation().toString().compareTo(filename) == 0) {
				hashFile.put(filename, element);
				return element;
			}
		}
		return null;
	}
	
	public String getBuildFile() {
		//build the ant build file name
		String myLanguage = LogiscopeUtils.getStringLanguage(getLanguage());
		// For example, tool AUDIT with language JAVA resolves to builder/audit_java_build.xml.
		return LogiscopePlugin.getResourcePath("builder/" //$NON-NLS-1$
				            + LogiscopeUtils.getToolName(getKind()) + "_" //$NON-NLS-1$
				            + myLanguage + "_build.xml"); //$NON-NLS-1$
	}
	
	public boolean createProject() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null)
			return false;
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if (window == null)
			return false;
		//search selection
		ISelection selection = window.getSelectionService().getSelection();
		if (selection == null || selection.isEmpty() || !(selection instanceof IStructuredSelection))
			return false;
		IStructuredSelection sselection = (IStructuredSelection) selection;
		LogiscopeInterp interp = new LogiscopeInterp();
		try {
			//create a TclObject for the selection and its class to
			//send it to the tcl function
			String id = ReflectObject.newInstance(interp, sselection.getFirstElement().getClass(), 
					sselection.getFirstElement()).toString();
			//build the tcl script file
			String file = new Path(LogiscopePlugin.getResourcePath("scripts/create.tcl")).toString(); //$NON-NLS-1$
			//initialize interp
			interp.init(this);
			//load script
			interp.evalFile(file);
			//call script
			interp.eval("create " + id + " " +
					LogiscopeUtils.getToolName(getKind()));
		} catch (TclException e) {
			LogiscopePlugin.output(e.toString());
		}
		interp.dispose();
		// Success is judged only by whether a project has been set once the create script has run.
		// A TclException is reported and still leads here.
		return getProject() != null;
	}
}
