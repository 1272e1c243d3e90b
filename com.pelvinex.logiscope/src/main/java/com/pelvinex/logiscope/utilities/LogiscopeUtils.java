/*
 * Shared constants and conversions: key names for property lookups, integer codes for languages
 * and tool kinds, and functions that translate those codes to and from the lowercase names used in
 * script commands, build file names and property keys. getProjectLanguage asks the Tcl side for a
 * project's language. getInstallDirectory reads the install path from the plugin preferences.
 */
package com.pelvinex.logiscope.utilities;

import com.pelvinex.logiscope.LogiscopePlugin;
import com.pelvinex.logiscope.tcl.LogiscopeInterp;

import org.eclipse.core.resources.IProject;

import tcl.lang.ReflectObject;
import tcl.lang.TclException;

public class LogiscopeUtils {
    /** Keys names */
	public static String MNEMONIC = "MNEMONIC"; //$NON-NLS-1$
	public static String LANGUAGE = "LANGUAGE"; //$NON-NLS-1$
	public static String DIRECTORY_NAME = "directory"; //$NON-NLS-1$
	public static String RELAX = "relaxation"; //$NON-NLS-1$
	public static String FRAME = "frame"; //$NON-NLS-1$
	public static String LINKED = "linked"; //$NON-NLS-1$
	public static String DIALECTS = "dialects"; //$NON-NLS-1$
	public static String DIALECT = "dialect"; //$NON-NLS-1$
	public static String DIALECT_GUI = "dialect_gui:"; //$NON-NLS-1$
	public static String DIALECT_OPT = "dialect_opt:"; //$NON-NLS-1$
	public static String IGNORE = "ignore"; //$NON-NLS-1$
	public static String DEFINITION = "definition"; //$NON-NLS-1$
	public static String DEFINC = "definc"; //$NON-NLS-1$
	public static String DEFMAC = "defmac"; //$NON-NLS-1$
	public static String CURRENT_RULES = "current_rules"; //$NON-NLS-1$
	public static String CURRENT_RULESETS = "current_rulesets"; //$NON-NLS-1$
	public static String RULESETS = "rulesets"; //$NON-NLS-1$
	public static String RULE_DESCRIPTION = "rule_description:"; //$NON-NLS-1$
	public static String RULE_NAME = "rule_name:"; //$NON-NLS-1$
	public static String RULE_STATE = "rule_state:"; //$NON-NLS-1$
	
	/**
	 * Language
	 */
	public final static int ALL = 0;
	public final static int CPP = 1;
	public final static int C = 2;
	public final static int JAVA = 3;
	public final static int ADA = 4;
	
	/**
	 * ToolKind
	 */
	public final static int AUDIT = 1;
	public final static int RULE = 2;
	public final static int REVIEW = 3;
	public final static int TEST = 4;
	
	/**
	 * Key of the flag that ValueStore.setUseSpecific reads to decide whether project-level values
	 * apply.
	 */
	public static String SPECIFIC = "specific";
	
	public static String getStringLanguage(int language) {
		// Any code outside ALL to ADA, including the -1 from getIntLanguage, maps to "unknown".
		String result = "unknown";
		switch (language) {
		  case ALL:
			  result = "all";
			  break;
		  case JAVA:
			  result = "java";
			  break;
		  case C:
			  result = "c";
			  break;
		  case ADA:
			  result = "ada";
			  break;
		  case CPP:
			  result = "cpp";
			  break;
		}
		return result;
	}
	
	public static int getIntLanguage(String language) {
		// Matching ignores case and accepts "c++" as a synonym for cpp; any other name yields -1.
		int result = -1;
		if(language.equalsIgnoreCase("all")) {
			result = ALL;
		} else if(language.equalsIgnoreCase("java")) {
			result = JAVA;
		} else if(language.equalsIgnoreCase("c")) {
			result = C;
		} else if(language.equalsIgnoreCase("ada")) {
			result = ADA;
		} else if(language.equalsIgnoreCase("cpp") ||
				  language.equalsIgnoreCase("c++")) {
			result = CPP;
		}
		return result;
	}
	
	public static String normalizeLanguage(String language) {
		// Round-trips through the integer code, so "C++" becomes "cpp" and an unrecognised name
		// becomes "unknown".
		return getStringLanguage(getIntLanguage(language));
	}
	
	public static String normalizeLanguageToIdent(String language) {
		String l = getStringLanguage(getIntLanguage(language));
		// Capitalises the first letter of the normalised name, so "c++" gives "Cpp" and an
		// unrecognised name gives "Unknown".
		return l.substring(0, 1).toUpperCase() +
		            l.substring(1, l.length());
	}
	
	/**
	 * Wraps the IProject as a Tcl reflect object and calls eclog::getLanguage with its handle. If
	 * that fails, the language stays "unknown" and the method returns -1.
	 */
	public static int getProjectLanguage(IProject project) {
		LogiscopeInterp interp = new LogiscopeInterp();
		//unknown by default
		String language = "unknown";
		try {
			//create a TclObject for the IProject object and its class to
			//send it to the tcl function
			String id = ReflectObject.newInstance(interp, IProject.class, project).toString();
			//initialize interp
			interp.init(null);
			//call script to ask the language
			interp.eval("eclog::getLanguage " + id);
			language = interp.getResult().toString();
		} catch (TclException e) {
			LogiscopePlugin.output(e.toString());
		}
		interp.dispose();
		return getIntLanguage(language);
	}
	
	/**
	  * Method to switch on ToolKind
	  */
	public static String getToolName(int toolkind) {
		// An unknown kind leaves the name empty, and that empty name then appears as an empty
		// first segment in property names and build file names.
		String toolname = "";
		switch (toolkind) {
		case AUDIT: 
				toolname = "audit";
				break;
		case RULE:
				toolname = "rule";
				break;
		case REVIEW:
				toolname = "review";
				break;
		case TEST:
				toolname = "test";
				break;
		}
		return toolname;
	}
	
	/**
	 * Get the install position for KM Logiscope
	 */
	public static String getInstallDirectory() {
		return LogiscopePlugin.getDefault().getPreferenceStore().getString(LogiscopePlugin.P_PATH);
	}
}
