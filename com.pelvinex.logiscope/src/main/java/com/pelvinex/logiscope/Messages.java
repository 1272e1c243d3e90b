/*
 * Holds the plug-in's translatable user-interface strings as static fields filled from the
 * com.pelvinex.logiscope.messages bundle when the class is first loaded. NLS.initializeMessages
 * matches each public static String field to the bundle key of the same name, so renaming a field
 * means renaming its key too. Callers read the fields directly or pass them to Messages.bind,
 * which puts its arguments into the numbered placeholders.
 */
package com.pelvinex.logiscope;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
  private static final String BUNDLE_NAME = "com.pelvinex.logiscope.messages"; //$NON-NLS-1$

  /**
   * Private because only the static fields are used.
   */
  private Messages() {
    // Do not instantiate
  }
  
  /**
   * JustifyAndRelax and RelaxationOfViolation are bound with one argument, the rule mnemonic;
   * ResolutionDescription with three: mnemonic, rule name and rule description.
   */
  public static String JustifyAndRelax;
  public static String RelaxationOfViolation;
  public static String RelaxationExplanation;
  public static String ResolutionDescription;
  /**
   * ConsoleTitle names the message console that LogiscopePlugin.output creates on its first
   * non-empty message.
   */
  public static String ConsoleTitle;
  public static String CheckAction;
  public static String RemoveAction;
  
  public static String GeneralLogiscopeSettings;
  public static String LogiscopeInstallationDirectory;
  public static String RuleCheckerSettingsLink;
  public static String RuleCheckerSettings;
  public static String NeedConfiguration;
  public static String NotConfigured;
  public static String AllowRelaxation;
  public static String UseHtmlFrame;
  public static String AddLinkedFiles;
  public static String LanguageSpecificSettings;
  public static String RuleCheckerConfigureLink;
  public static String AnalysisLabel;
  public static String RuleSetLabel;
  public static String RulesLabel;
  public static String UseProjectSpecificSettings;
  public static String WorkspaceSettingsLink;
  
  public static String LogiscopeDirectoryExplanation;
  public static String LogiscopeDirectoryLabel;
  
  public static String CDialectLabel;
  public static String DefinitionAndIncludesLabel;
  public static String DefinitionFileLabel;
  public static String IgnoreFileLabel;
  
  public static String CppDialectLabel;
  public static String CppDialectBrowse;
  public static String MacroDefinitionLabel;
  public static String FileSelectorBrowse;
  public static String NotFoundLink;
  
  public static String RuleIgnoreLabel;
  public static String RuleWarningLabel;
  public static String RuleErrorLabel;
  
  // Rule set management
  public static String ChooseRuleSetLabel;
  public static String AddRuleSetButton;
  public static String RemoveRuleSetButton;
  
  public static String LogiscopeAntBuildLabel;
  public static String LogiscopeAntBuildingLabel;
  
  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

}
