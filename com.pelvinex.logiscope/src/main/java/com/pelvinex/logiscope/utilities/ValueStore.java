/*
 * Reads and writes the settings of one tool kind, each addressed by a name of the form
 * tool:language:key. A lookup tries a project persistent property first, then the global plugin
 * preference store, then a default computed by the properties.tcl script. That script is loaded
 * into the store's own interpreter, which the instance keeps for its whole life. Writes go to the
 * project when one is set and otherwise to the preference store, while the setTclValue family
 * writes into the script's state instead. Set the language and project before reading or writing,
 * since the language shapes every name and the project decides where values live.
 */
package com.pelvinex.logiscope.utilities;

import com.pelvinex.logiscope.LogiscopePlugin;
import com.pelvinex.logiscope.tcl.LogiscopeInterp;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;

import tcl.lang.TCL;
import tcl.lang.TclBoolean;
import tcl.lang.TclException;
import tcl.lang.TclInteger;
import tcl.lang.TclList;
import tcl.lang.TclObject;
import tcl.lang.TclString;

public class ValueStore {
	
	protected LogiscopeInterp interp;
	protected String language;
	protected IProject project;
	protected int toolKind;
	protected boolean useSpecific;
	/**
	 * Whether the project opts into its own values; getValue consults it only while useSpecific is
	 * true.
	 */
	protected boolean specific;
	
	/**
	 * When set, a project that has no stored value for a key gets the Tcl default at the project
	 * step, so the preference store is skipped.
	 */
	private boolean loadProjectSettings;
	
	public ValueStore(int toolKind) {
		this.interp = new LogiscopeInterp();
		try {
			interp.init(null);
			String fileName = new Path(LogiscopePlugin.getResourcePath("scripts/properties.tcl")).toString(); //$NON-NLS-1$
			interp.evalFile(fileName);
		} catch (TclException e) {
			LogiscopePlugin.output(e.toString());
		}
		this.project = null;
		this.language = "unknown"; //$NON-NLS-1$
		this.toolKind = toolKind;
		useSpecific = false;
		specific = false;
		loadProjectSettings = false;
	}
	
	/**
	 * Releases the interpreter created in the constructor when the store is garbage collected.
	 */
	protected void finalize() throws Throwable {
		interp.dispose();
	}
	
	public LogiscopeInterp getInterp() {
		return interp;
	}
	
	public void setLanguage(int language) {
		// An unrecognised code is stored as "unknown", which then becomes the language segment of
		// every property name. properties::initEnv is called with the chosen language name.
		this.language = LogiscopeUtils.getStringLanguage(language);
		try {
			interp.eval("properties::initEnv " + this.language); //$NON-NLS-1$
		} catch (TclException e) {
			LogiscopePlugin.output(e.toString());
		}
	}
	
	public int getLanguage() {
		return LogiscopeUtils.getIntLanguage(language);
	}
	
	public int getKind() {
		return toolKind;
	}
	
	public void setProject(IProject project) {
		this.project = project;
		setUseSpecific(false);
	}
	
	public void SetProjectLoadSettings(boolean load) {
		loadProjectSettings = load;
	}
	
	public IProject getProject() {
		return project;
	}
	
	public void setUseSpecific(boolean use) {
		// useSpecific must be false while the specific flag itself is read, so that getValue
		// consults the project property whatever the flag's previous state. It is set to true only
		// afterwards.
		useSpecific = false;
		if(use) {
			this.specific = getBooleanValue(LogiscopeUtils.SPECIFIC);
			useSpecific = true;
		}
	}
	
	/**
	 * For example, tool AUDIT, language "java" and key "frame" give audit:java:frame. The name is
	 * returned in Tcl list form so it reaches properties::computeValue as one word.
	 */
	protected String makeName(String key) {
		//create a tcl list object
		TclObject obj = TclList.newInstance();
		try {
			//append the "tool:language:key" element to tcl list
			TclList.append(interp, obj, 
					TclString.newInstance(LogiscopeUtils.getToolName(toolKind) + ":" //$NON-NLS-1$
				            + language + ":" //$NON-NLS-1$
				            + key));
		} catch (TclException e) {
		}
		//return the string representation of the tcl list objet
		return obj.toString();
	}
	
	/*       */
	/* Value */
	/*       */
	
	/**
	 * get the default values
	 * for this language by evaluating the tcl properties script
	 * @return the value of the property
	 */	
	
	public String[] getDefaultStringListValue(String variable) {
		String value = getDefaultValue(variable);
		return interp.getStringList(value);
	}
	
	public boolean getDefaultBooleanValue(String variable) {
		String value = getDefaultValue(variable);
		return interp.getBoolean(value);
	}
	
	public int getDefaultIntValue(String variable) {
		String value = getDefaultValue(variable);
		return interp.getInt(value);
	}
	
	public String getDefaultStringValue(String variable) {
		return getDefaultValue(variable);
	}
	
	protected String getDefaultValue(String key) {
		String value = ""; //$NON-NLS-1$
		String name = makeName(key);	
		//call function with name
		try {
			interp.eval("properties::computeValue " + name); //$NON-NLS-1$
			value = interp.getResult().toString();
		} catch (TclException e) {
			LogiscopePlugin.output(e.toString());
		}
		return value;
	}
	
	/**
	 * get the value for this languageKind
	 * @return the value of the property
	 */	

	public String[] getStringListValue(String variable) {
		String value = getValue(variable);
		return interp.getStringList(value);
	}
	
	public boolean getBooleanValue(String variable) {
		String value = getValue(variable);
		return interp.getBoolean(value);
	}
	
	public int getIntValue(String variable) {
		String value = getValue(variable);
		return interp.getInt(value);
	}
	
	public String getStringValue(String variable) {
		return getValue(variable);
	}
	
	/**
	 * Resolution order: first the project's persistent property under qualifier Logiscope, when a
	 * project is set and specific values are either not gated or enabled; then the preference key
	 * "Logiscope:" plus the name; then the Tcl default. A CoreException from the project is
	 * ignored and falls through to the global lookup, and the result is never null.
	 */
	protected String getValue(String key) {
		String value = null;
		String name = makeName(key);	
		try {
			//get property user
			if(project != null && (!useSpecific || specific)) {
				value = project.getPersistentProperty (new QualifiedName("Logiscope", name)); //$NON-NLS-1$
				if(value == null && loadProjectSettings) {
					value = getDefaultValue(key);
				}
			}
		} catch (CoreException e) {}
		//get global property
		if(value == null) {
			//get Logiscope preference store
			//global language properties
			if(LogiscopePlugin.getDefault().getPreferenceStore().contains("Logiscope:" + name)) {
				value = LogiscopePlugin.getDefault().getPreferenceStore().getString("Logiscope:" + name);
			} else {
				//get default value
				value = getDefaultValue(key);
			}
		}
		if(value == null) 
			value = ""; //$NON-NLS-1$
		return value;
	}
	
	/* Get the value computed by the tcl properties script */
	
	public String[] getTclStringListValue(String variable) {
		String value = getTclValue(variable);
		return interp.getStringList(value);
	}
	
	public boolean getTclBooleanValue(String variable) {
		String value = getTclValue(variable);
		return interp.getBoolean(value);
	}
	
	public int getTclIntValue(String variable) {
		String value = getTclValue(variable);
		return interp.getInt(value);
	}
	
	public String getTclStringValue(String variable) {
		return getTclValue(variable);
	}
	
	/**
	 * Performs the same evaluation as getDefaultValue and bypasses the project and preference
	 * lookups. It returns an empty string if the script fails.
	 */
	protected String getTclValue(String key) {
		String value = ""; //$NON-NLS-1$
		String name = makeName(key);	
		//call function with name
		try {
			interp.eval("properties::computeValue " + name); //$NON-NLS-1$
			value = interp.getResult().toString();
		} catch (TclException e) {
			LogiscopePlugin.output(e.toString());
		}
		return value;
	}
	
	
	/**
	 * set the value of this property
	 */	
	
	public void setStringListValue(String variable, String[] values) {
		TclObject list = TclList.newInstance();
		try {
			for(int i = 0; i < values.length; i++)
				TclList.append(interp, list, TclString.newInstance(values[i]));
		} catch (TclException e3) {}
		// An empty array is stored explicitly as the Tcl empty list {}.
		if(values.length == 0)
			setValue(variable, "{}"); //$NON-NLS-1$
		else
			setValue(variable, list.toString());
	}
	
	public void setStringValue(String variable, String value) {
		setValue(variable, value);
	}
	
	public void setBooleanValue(String variable, boolean value) {
		setValue(variable, TclBoolean.newInstance(value).toString());
	}
	
	public void setIntValue(String variable, int value) {
		setValue(variable, TclInteger.newInstance(value).toString());
	}
	
	protected void setValue(String key, String value) {
		String name = makeName(key);
		try {
			if(project != null) {
				project.setPersistentProperty (new QualifiedName("Logiscope", name), value);
			} else {
				LogiscopePlugin.getDefault().getPreferenceStore().setValue("Logiscope:" + name, value);
			}
		} catch (CoreException e) {
			LogiscopePlugin.output(e.toString());
		}
		
		//a value set for all languages is also stored for each language
		if(getLanguage() == LogiscopeUtils.ALL) {
		    language = LogiscopeUtils.getStringLanguage(LogiscopeUtils.ADA);
		    setValue(key, value);
		    language = LogiscopeUtils.getStringLanguage(LogiscopeUtils.C);
		    setValue(key, value);
		    language = LogiscopeUtils.getStringLanguage(LogiscopeUtils.CPP);
		    setValue(key, value);
		    language = LogiscopeUtils.getStringLanguage(LogiscopeUtils.JAVA);
		    setValue(key, value);
		    language = LogiscopeUtils.getStringLanguage(LogiscopeUtils.ALL);
		}
	}

	/**
	 * set the value of this property
	 */	
	
	public void setTclValue(String variable, String[] values) {
		TclObject list = TclList.newInstance();
		try {
			for(int i = 0; i < values.length; i++)
				TclList.append(interp, list, TclString.newInstance(values[i]));
		} catch (TclException e3) {}
		setTclValue(variable, list.toString());
	}
	
	/**
	 * The command is built as a Tcl list so that a value containing spaces or braces reaches
	 * properties::setValue as a single argument. It runs at global level, and nothing is written
	 * to the project or preference store here.
	 */
	public void setTclValue(String variable, String value) {
		String name = makeName(variable);
		TclObject cmd = TclList.newInstance();
		try {
			TclList.append(interp, cmd, TclString.newInstance("properties::setValue"));
			TclList.append(interp, cmd, TclString.newInstance(name));
			TclList.append(interp, cmd, TclString.newInstance(value));
			interp.eval(cmd,TCL.EVAL_GLOBAL);
		} catch (TclException e) {
			LogiscopePlugin.output(e.toString());
		}
	}
	
	public void setTclValue(String variable, boolean value) {
		setTclValue(variable, TclBoolean.newInstance(value).toString());
	}
	
	public void setTclValue(String variable, int value) {
		setTclValue(variable, TclInteger.newInstance(value).toString());
	}

}
