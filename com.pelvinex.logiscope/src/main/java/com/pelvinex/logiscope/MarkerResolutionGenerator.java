/*
 * Offers one quick fix for rule-violation markers: justifying and relaxing the violation by
 * inserting a relax comment above the offending line. getResolutions reads the marker's rule
 * mnemonic and language, fetches that language's ValueStore through getValueStore, and returns a
 * MarkerResolution only when the store's RELAX flag is true. The stores are static, so all
 * generator instances share one per language, each built on first request. When the user picks the
 * fix, run finds the open text editor, asks getJustification for the comment text through a
 * dialog, inserts it with the line's indentation and deletes the marker.
 */
package com.pelvinex.logiscope;

import com.pelvinex.logiscope.utilities.LogiscopeUtils;
import com.pelvinex.logiscope.utilities.ValueStore;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolution2;
import org.eclipse.ui.IMarkerResolutionGenerator;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.texteditor.AbstractMarkerAnnotationModel;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

public class MarkerResolutionGenerator implements IMarkerResolutionGenerator {

  /**
   * Static per-language caches, null until getValueStore first asks for that language and never
   * reset in this class.
   */
  static protected ValueStore cValueStore = null;
  static protected ValueStore cppValueStore = null;
  static protected ValueStore javaValueStore = null;
  static protected ValueStore adaValueStore = null;

  /**
   * Get the default value store for a specified language
   * @param language in which mode we are working
   */
  protected ValueStore getValueStore(int language) {
    ValueStore valueStore = null;

    // One store per known language; any other code gives null.
    switch (language) {
    case LogiscopeUtils.CPP:
      if (cppValueStore == null) {
        cppValueStore = new ValueStore(LogiscopeUtils.RULE);
        cppValueStore.setLanguage(LogiscopeUtils.CPP);
      }
      valueStore = cppValueStore;
      break;
    case LogiscopeUtils.C:
      if (cValueStore == null) {
        cValueStore = new ValueStore(LogiscopeUtils.RULE);
        cValueStore.setLanguage(LogiscopeUtils.C);
      }
      valueStore = cValueStore;
      break;
    case LogiscopeUtils.JAVA:
      if (javaValueStore == null) {
        javaValueStore = new ValueStore(LogiscopeUtils.RULE);
        javaValueStore.setLanguage(LogiscopeUtils.JAVA);
        // Only the Java store reads the CURRENT_RULESETS string list and writes the same list back
        // through setTclValue before it is cached.
        String[] currentRulesets =
          javaValueStore.getStringListValue(LogiscopeUtils.CURRENT_RULESETS);
        javaValueStore.setTclValue(LogiscopeUtils.CURRENT_RULESETS,
            currentRulesets);
      }
      valueStore = javaValueStore;
      break;
    case LogiscopeUtils.ADA:
      if (adaValueStore == null) {
        adaValueStore = new ValueStore(LogiscopeUtils.RULE);
        adaValueStore.setLanguage(LogiscopeUtils.ADA);
      }
      valueStore = adaValueStore;
      break;
    }
    return valueStore;
  }

  /**
   * Get resolutions for a coding rule
   */
  public IMarkerResolution[] getResolutions(IMarker marker) {
    ArrayList<IMarkerResolution> resolutions =
      new ArrayList<IMarkerResolution>();
    // A missing mnemonic or language attribute makes toString throw, and an unknown language gives
    // a null store so getBooleanValue throws; either way the catch leaves the list empty and no
    // fix is offered.
    try {
      String mnemo =
        marker.getAttribute(LogiscopeUtils.MNEMONIC).toString();
      ValueStore valueStore = 
        getValueStore(
            LogiscopeUtils.getIntLanguage(marker.getAttribute(LogiscopeUtils.LANGUAGE).toString())
        );
      if (valueStore.getBooleanValue(LogiscopeUtils.RELAX)) {
        // Rule violation can be relaxed only if the rule violation can be
        // justifed
        resolutions.add(new MarkerResolution(mnemo, valueStore));
      }
    } catch (Exception e) { /* nothing to do */ }
    return resolutions
    .toArray(new IMarkerResolution[0]);
  }

  /**
   * Resolution relaxing a rule violation with a justification comment.
   */
  class MarkerResolution implements IMarkerResolution2 {
    protected String mnemo;

    protected int language;

    protected ValueStore valueStore;

    /**
     * The language is copied from the store here, so getJustification picks the comment syntax of
     * the store's language rather than reading the marker again.
     */
    public MarkerResolution(String mn, ValueStore vS) {
      mnemo = mn;
      valueStore = vS;
      language = valueStore.getLanguage();
    }

    /**
     * Return the description of the resolution. For the moment, the only
     * possible resolution is relaxing a rule violation.
     */
    public String getDescription() {
      // The three values fill the placeholders of ResolutionDescription in order: mnemonic, rule
      // name and rule description, the last two looked up under keys built by appending the
      // mnemonic to a fixed prefix.
      String[] bind = new String[3];
      bind[0] = mnemo;
      bind[1] =
        valueStore.getDefaultStringValue(LogiscopeUtils.RULE_NAME+mnemo);
      bind[2] = 
        valueStore.getDefaultStringValue(LogiscopeUtils.RULE_DESCRIPTION+mnemo);
      return Messages.bind(Messages.ResolutionDescription, bind);
    }

    /**
     * Return the image associated to the resolution
     */
    public Image getImage() {
      String iconPath = LogiscopePlugin.getResourcePath("icons/Relax.ico"); //$NON-NLS-1$
      // The image is built from the icon file once and kept in the plug-in's registry, which
      // disposes it.
      ImageRegistry registry = LogiscopePlugin.getDefault().getImageRegistry();
      Image image = registry.get(iconPath);
      if (image == null) {
        image = new Image(PlatformUI.getWorkbench().getDisplay(),
            new Path(iconPath).toString());
        registry.put(iconPath, image);
      }
      return image;
    }

    /**
     * Return the label of the resolution.
     */
    public String getLabel() {
      return Messages.bind(Messages.JustifyAndRelax, mnemo);
    }

    /**
     * Get the justification given by the user
     */
    protected String getJustification() {
      String justification = "";
      String relaxationSeparator = "";
      String closeRelaxationSeparator = "";
      InputDialog relaxationDialog = new InputDialog(null, 
        Messages.bind(Messages.RelaxationOfViolation,mnemo),
        Messages.RelaxationExplanation, "", null);
      // A dialog closed without OK (Cancel, Escape) gives the empty result, so run inserts
      // nothing.
      if (relaxationDialog.open() != InputDialog.OK) {
        // Operation cancelled
        return justification;
      }
      switch (language) {
      case LogiscopeUtils.CPP:
      case LogiscopeUtils.JAVA:
        relaxationSeparator= "//";
        closeRelaxationSeparator = "";
        break;
      case LogiscopeUtils.C:
        relaxationSeparator = "/*";
        closeRelaxationSeparator = "*/";
        break;
      case LogiscopeUtils.ADA:
        relaxationSeparator = "--";
        closeRelaxationSeparator = "";
        break;
      }
      return 
        relaxationSeparator + " >RELAX" + "<" + mnemo + "> " + 
        relaxationDialog.getValue() + " " + closeRelaxationSeparator + "\n";
    }

    /**
     * This function is called when the marker resolution is activated by
     * user
     */
    public void run(IMarker marker) {
      // Each null along the workbench, window, page and editor chain ends the fix without a
      // message; it only acts when the marker's file is open in a text editor.
      IWorkbench workbench = PlatformUI.getWorkbench();
      if (workbench == null) {
        return;
      }
      IWorkbenchWindow currentWindow = workbench.getActiveWorkbenchWindow();
      if (currentWindow == null) {
        return;
      }
      IWorkbenchPage currentPage = currentWindow.getActivePage();
      if (currentPage == null) {
        return;
      }
      IEditorPart editor =
        ResourceUtil.findEditor(currentPage, (IFile)marker.getResource());
      if (editor == null) {
        return;
      }
      if (!(editor instanceof ITextEditor)) {
        return;
      }
      try {
        ITextEditor textEditor = (ITextEditor) editor;
        IDocument document = textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput());
        IDocumentProvider provider = textEditor.getDocumentProvider();
        IAnnotationModel model = provider.getAnnotationModel(textEditor.getEditorInput());
        // The marker's current position comes from the annotation model, which follows edits made
        // since the marker was created; a model of another type gives no position, so the fix
        // stops.
        if (!(model instanceof AbstractMarkerAnnotationModel)) {
          return;
        }
        AbstractMarkerAnnotationModel markerModel = (AbstractMarkerAnnotationModel) model;
        Position position = markerModel.getMarkerPosition(marker);
        int currentLine = document.getLineOfOffset(position.offset);
        int begin = document.getLineOffset(currentLine);

        // getLineLength counts the line delimiter, so lineContent is the whole violating line
        // including its newline.
        String lineContent = document.get(begin, document.getLineLength(document.getLineOfOffset(begin)));
        // keep the indentation of the violating line
        String prefix = "";
        byte[] rawcontents = lineContent.getBytes();
        // The scan stops at the first byte that is neither space nor tab; a line made only of
        // spaces and tabs gives all of them as the prefix.
        for(int index = 0; index < rawcontents.length; index++) {
          if (rawcontents[index] == ' ') {
            prefix += ' ';
            continue;
          }
          if (rawcontents[index] == '\t') {
            prefix += '\t';
            continue;
          }
          break;
        }
        String justification = getJustification();
        if (justification.length() > 0) {
          justification = prefix + justification;
          // Inserting at the line start with length zero pushes the violating line down, so the
          // comment lands directly above it; the selection then spans the new comment plus the
          // original line. An empty justification, as after Cancel, leaves document and marker
          // untouched.
          document.replace(begin, 0, justification);
          textEditor.selectAndReveal(begin, justification.length()
              + lineContent.length());
          marker.delete();
        }
      } catch (Exception e) {
        // Failures from document access, replacement or marker deletion go to the plug-in console
        // instead of being thrown.
        LogiscopePlugin.output(e.toString());
      }
    }
  }

}
