# Run once when Tcl loads (LogiscopePlugin.initTcl), after eclog.tcl.
if {[llength [eclog::getLanguageCodes]] == 0} {
    output "No rule data under [eclog::getInstallDirectory]/rules"
} else {
    output "Logiscope rule checker: [eclog::getInstallDirectory] ([eclog::getLanguages])"
}
