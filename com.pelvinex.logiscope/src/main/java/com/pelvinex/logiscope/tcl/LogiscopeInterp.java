/*
 * Wraps a Jacl Tcl interpreter for the plugin's scripts. The constructor registers an "output"
 * command that forwards script messages to the plugin output, and points the Tcl auto_path at the
 * install directory's lib folders. init must run before any script that uses the eclog namespace,
 * because it sources eclog.tcl and binds the project to a global variable. execCmd and the get
 * helpers turn script strings into Java values. They report or swallow Tcl errors rather than
 * throw them.
 */
package com.pelvinex.logiscope.tcl;

import com.pelvinex.logiscope.LogiscopePlugin;
import com.pelvinex.logiscope.utilities.LogiscopeProject;
import com.pelvinex.logiscope.utilities.LogiscopeUtils;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.ReflectObject;
import tcl.lang.TCL;
import tcl.lang.TclBoolean;
import tcl.lang.TclException;
import tcl.lang.TclInteger;
import tcl.lang.TclList;
import tcl.lang.TclNumArgsException;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/**
 * Tcl interpreter (Jacl carries its own Tcl library), with an extra "output" command that forwards
 * script messages to the plugin output.
 */
public class LogiscopeInterp extends Interp
{
	public LogiscopeInterp()
	{
		super();
		createCommand("output", new OutputCmd());
		initAutoPath();
	}

	protected void initAutoPath()
	{
		try
		{
			String libPath = LogiscopeUtils.getInstallDirectory() + "/lib";
			String binPath = LogiscopeUtils.getInstallDirectory() + "/bin";

			// auto_path is cleared first, so package lookup searches only the two install lib
			// directories added next.
			eval("set ::auto_path {}");
			eval("lappend ::auto_path {" + libPath + "}");
			eval("lappend ::auto_path {" + libPath + "/tcl8.4}");
			if (!Platform.getOS().equalsIgnoreCase("win32"))
			{
				// If LD_LIBRARY_PATH is unset, reading it raises a Tcl error. The catch below then
				// reports it, and the bin directory is not added.
				eval("set ::env(LD_LIBRARY_PATH) \"$::env(LD_LIBRARY_PATH):" + binPath + "\"");
			}
		}
		catch (Exception e)
		{
			// Errors are only reported, so the constructor still completes with whatever paths
			// were set before the failure.
			LogiscopePlugin.output(e.toString());
		}
	}

	public void init(LogiscopeProject project) throws TclException
	{
		evalFile(new Path(LogiscopePlugin.getResourcePath("scripts/eclog.tcl")).toString());
		if (null != project)
		{
			// ReflectObject wraps the Java project so scripts can reach it through the global
			// eclog::LogProject. With a null project the variable is not set.
			setVar("eclog::LogProject", ReflectObject.newInstance(this, project.getClass(), project), TCL.GLOBAL_ONLY);
		}
	}

	class OutputCmd implements Command
	{
		public OutputCmd()
		{}

		public void cmdProc(Interp interp, TclObject[] argv) throws TclException
		{
			// Exactly one argument is accepted. "output hi" passes, while "output" or "output a b"
			// raises the standard wrong-args error with usage "output message".
			if (argv.length != 2)
			{
				throw new TclNumArgsException(interp, 1, argv, "message");
			}
			String message = argv[1].toString();
			if (message.length() > 0)
			{
				LogiscopePlugin.output(message);
			}
			// The command always returns 1, even when an empty message is skipped.
			interp.setResult(1);
		}
	}

	public String execCmd(String cmd)
	{
		try
		{
			// On failure the error is printed and "" is returned, so callers cannot tell a failed
			// command from an empty result.
			eval(cmd);
			return getResult().toString();
		}
		catch (Exception e)
		{
			LogiscopePlugin.output(e.toString());
		}
		return "";
	}

	public boolean getBoolean(String value)
	{
		// A string Tcl cannot read as a boolean yields true. For example, "maybe" returns true,
		// while "no" returns false.
		boolean result = true;
		try
		{
			result = TclBoolean.get(this, TclString.newInstance(value));
		}
		catch (TclException e)
		{}
		return result;
	}

	public int getInt(String value)
	{
		// A string that is not a Tcl integer yields 0, the same as a real "0".
		int result = 0;
		try
		{
			result = TclInteger.get(this, TclString.newInstance(value));
		}
		catch (TclException e)
		{}
		return result;
	}

	public String[] getStringList(String value)
	{
		// A literal "{}" short-circuits to an empty array. A list that Tcl cannot parse, such as
		// "{a", also ends at the empty array below.
		if (value.equals("{}"))
		{
			return new String[0];
		}
		TclObject to = TclString.newInstance(value);
		try
		{
			int len = TclList.getLength(this, to);
			String[] result = new String[len];
			for (int i = 0; i < len; i++)
			{
				result[i] = TclList.index(this, to, i).toString();
			}
			return result;
		}
		catch (TclException e)
		{}
		return new String[0];
	}

}
