package com.pelvinex.logiscope;

import com.pelvinex.logiscope.tcl.LogiscopeInterp;
import com.pelvinex.logiscope.ui.PreferenceNode;
import com.pelvinex.logiscope.utilities.LogiscopeUtils;

import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class LogiscopePlugin extends AbstractUIPlugin implements IStartup {
  
  public static String P_PATH = "pathPreference";  //$NON-NLS-1$
  
  public static MessageConsole console = null;
  public static MessageConsoleStream stream = null;

  //The shared instance.
  private static LogiscopePlugin plugin;
  
  //Resource bundle.
  private ResourceBundle resourceBundle;
  
  private static boolean tclLoaded = false;
  
  public String[] languages;

  /**
   * The constructor.
   */
  public LogiscopePlugin() {
    super();
    plugin = this;
    // The key is rebuilt per instance, so the stored directory is kept separately for each OS; the
    // static field read before construction still holds the plain default.
    P_PATH = Platform.getOS()+"::LogiscopeDirectory";  //$NON-NLS-1$
    try {
      resourceBundle = ResourceBundle.getBundle(
          "com.pelvinex.logiscope.LogiscopePluginResources"); //$NON-NLS-1$
    } catch (MissingResourceException x) {
      resourceBundle = null;
    }
    // Stays empty when Tcl never loads or the language query fails, so the preference page loop
    // does nothing.
    languages = new String[0];
  }

  public void earlyStartup() {
    tclLoaded();
  }
  
  /**
   * init Tcl and language specific preference pages
   */
  protected void initTcl() {
    LogiscopeInterp interp = new LogiscopeInterp();
    try {
      // Any failure from here to the language list is only reported on the console; the
      // interpreter is still disposed below, and languages may keep its earlier value.
      interp.init(null);
      
      // Init Tcl
      IPath path = new Path(LogiscopePlugin.getResourcePath("scripts/init.tcl")); //$NON-NLS-1$
      interp.evalFile(path.toString());
      languages = interp.getStringList(interp.execCmd("eclog::getLanguages")); //$NON-NLS-1$
    } catch(Exception e) {
      output(e.toString());
    }
    // The interpreter is only needed to read the language list and is released before the
    // preference tree is touched.
    interp.dispose();
    // add preference pages
    // must be done there because languages are installation dependent
    List preferenceNodes = 
      PlatformUI.getWorkbench().getPreferenceManager().getElements(PreferenceManager.PRE_ORDER);
    IPreferenceNode logiscopeRCHKNode = null;
    IPreferenceNode logiscopeANAnode = null;
    // Only the last node matching each id is kept; when a parent page is absent its language
    // children are skipped.
    for(
        Iterator iterator = preferenceNodes.iterator(); 
        iterator.hasNext();
    ) {
      IPreferenceNode node = (IPreferenceNode) iterator.next();
      if (node.getId().equals("com.pelvinex.logiscope.preferences.GeneralRchk")) { //$NON-NLS-1$
        logiscopeRCHKNode = node;
      }
      if (node.getId().equals("com.pelvinex.logiscope.preferences.GeneralAnalysis")) { //$NON-NLS-1$
        logiscopeANAnode = node;
      }
    }
    // Each language gets one child under each parent page, with an id built from the normalized
    // language name, so two names that normalize alike give duplicate ids.
    for(int index = 0; index<languages.length; index++) {
      String language = languages[index];
      if (logiscopeRCHKNode != null) {
        IPreferenceNode lgNode = new PreferenceNode("com.pelvinex.logiscope.preferences.rchk." + LogiscopeUtils.normalizeLanguage(language), //$NON-NLS-1$
            language, null,
            "com.pelvinex.logiscope.preferences.RuleCheckerPreferencePage", //$NON-NLS-1$
            LogiscopeUtils.getIntLanguage(language));
        logiscopeRCHKNode.add(lgNode);
      }
      if (logiscopeANAnode != null) {
        IPreferenceNode lgNode = new PreferenceNode("com.pelvinex.logiscope.preferences.analysis." + LogiscopeUtils.normalizeLanguage(language), //$NON-NLS-1$
            language, null,
            "com.pelvinex.logiscope.preferences."+LogiscopeUtils.normalizeLanguageToIdent(language)+"AnalysisPreferencePage", //$NON-NLS-1$
            LogiscopeUtils.getIntLanguage(language));
        logiscopeANAnode.add(lgNode);
      }
    }
  }
  
  /**
   * Load the native Tcl libraries for the current OS
   */
  protected boolean installEnvironment(String path) throws Throwable {
    String libName;
    
    // For "/opt/x" this gives "/opt/x/bin/", then the OS folder is appended, e.g.
    // "/opt/x/bin/linux/".
    path += '/' + "bin" + '/'; //$NON-NLS-1$
    
    String osName = Platform.getOS();
    
    if (osName.equalsIgnoreCase(Platform.OS_LINUX)) {
      libName = "tcl8.4"; //$NON-NLS-1$
      path += "linux/"; //$NON-NLS-1$
      // Setting the property only changes what Java code reads back; the native loader has already
      // fixed its search path at startup.
      System.setProperty("LD_LIBRARY_PATH", //$NON-NLS-1$
          path + ':' + System.getProperty("LD_LIBRARY_PATH")); //$NON-NLS-1$ //$NON-NLS-2$
    } else if (osName.equalsIgnoreCase(Platform.OS_SOLARIS)) {
      path += "sun4os5/"; //$NON-NLS-1$
      System.setProperty("LD_LIBRARY_PATH", //$NON-NLS-1$
          path + ':' + System.getProperty("LD_LIBRARY_PATH")); //$NON-NLS-1$ //$NON-NLS-2$
      libName = "tcl8.4";  //$NON-NLS-1$
    } else if (osName.equalsIgnoreCase(Platform.OS_WIN32)) {
      // On Windows the library is loaded straight from the bin folder with no OS subfolder.
      libName = "tcl84"; //$NON-NLS-1$
    } else {
      // Unsupported OS: nothing is loaded and Tcl counts as not loaded.
      return false;
    }
    
    // The Tcl library is loaded by full path first, while tclblend is then found only on the
    // library path.
    System.load(path + System.mapLibraryName(libName));
    System.loadLibrary("tclblend"); //$NON-NLS-1$
    return true;
  }
  
  /**
   * Load Tcl in the Java way
   * @throws Throwable 
   */
  public boolean loadTcl() throws Throwable { 
    if (tclLoaded) {
      return true;
    }
    // A failed attempt leaves the flag false, so every later call tries the load again.
    tclLoaded = installEnvironment(getPreferenceStore().getString(LogiscopePlugin.P_PATH));
    if (tclLoaded) {
      initTcl();
    }
    return tclLoaded;
  }
  
  /**
   * Load tcl only if needed
   */  
  public boolean tclLoaded() {
    if (tclLoaded) {
      return true;
    }
    boolean ret = false;
    try {
      // Any load failure, including a missing native library, is swallowed and reported as false.
      ret = loadTcl();
    } catch(Throwable t) {
      // not loaded
    }
    return ret;
  }
  
  /**
   * Returns the path for a resource in the plugin folder.
   */
  public static String getResourcePath(String tail) {
    URL fullPathURL = LogiscopePlugin.getResourceURL(tail);
    try { 
      fullPathURL = Platform.asLocalURL(fullPathURL);
    } catch (IOException ioe) {  /* nothing we can do */ }
    // If conversion fails the bundle URL is used unchanged, so the path may not be a file system
    // path; an absent entry gives a null URL here.
    return fullPathURL.getPath();
  }
  
  /**
   * Returns the URL for a resource in the plugin folder.
   */
  public static URL getResourceURL(String tail) {
    return LogiscopePlugin.getDefault().getBundle().getEntry(tail);
  }

  public static void output(String message) {
    // Empty messages are dropped so the console is not created and shown for nothing.
    if (message.length() == 0) {
      return;
    }
    // The console and its stream are made on first output and reused for all later messages.
    if (console == null) {
      ConsolePlugin consolePlugin = ConsolePlugin.getDefault();
      console = new MessageConsole(Messages.ConsoleTitle, null);
      consolePlugin.getConsoleManager().addConsoles(new IConsole[]{console});
      consolePlugin.getConsoleManager().showConsoleView(console);
      stream = console.newMessageStream();
    }
    stream.println(message);
  }
  
  /**
   *This method is called upon plug-in activation
   */
  public void start(BundleContext context) {
    try {
      super.start(context);
    } catch (Exception e) {
      // ignored
    }
  }

  /**
   * This method is called when the plug-in is stopped
   */
  public void stop(BundleContext context) throws Exception {
    super.stop(context);
  }

  /**
   * Returns the shared instance.
   */
  public static LogiscopePlugin getDefault() {
    return plugin;
  }

  /**
   * Returns the string from the plugin's resource bundle,
   * or 'key' if not found.
   */
  public static String getResourceString(String key) {
    ResourceBundle bundle = LogiscopePlugin.getDefault().getResourceBundle();
    try {
      // A missing bundle or key yields the key itself, never null.
      return (bundle != null) ? bundle.getString(key) : key;
    } catch (MissingResourceException e) {
      return key;
    }
  }

  /**
   * Returns the plugin's resource bundle,
   */
  public ResourceBundle getResourceBundle() {
    return resourceBundle;
  }
}
