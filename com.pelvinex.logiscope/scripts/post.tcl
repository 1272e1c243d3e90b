# post <tool> <language>: after a good build, replaces the project's violation markers with one per
# violation the checker wrote to <results folder>/violations.txt ("<file>|<line>|<mnemonic>").
proc post {tool lang} {
    set run $eclog::LogProject
    set project [$run getProject]
    set store [$run getValueStore]
    set results [[[eclog::getResultsFolder $project $store] getLocation] toString]
    $project deleteMarkers $eclog::VIOLATION 1 2
    set count 0
    set chan [open [file join $results violations.txt] r]
    foreach line [split [read $chan] \n] {
        set fields [split $line |]
        if {[llength $fields] != 3} {
            continue
        }
        set file [$run {getFile java.lang.String} [lindex $fields 0]]
        if {[java::isnull $file]} {
            continue
        }
        set mnemonic [lindex $fields 2]
        set marker [$file createMarker $eclog::VIOLATION]
        $marker {setAttribute java.lang.String java.lang.Object} MNEMONIC $mnemonic
        $marker {setAttribute java.lang.String java.lang.Object} LANGUAGE $lang
        $marker {setAttribute java.lang.String int} [java::field org.eclipse.core.resources.IMarker LINE_NUMBER] [lindex $fields 1]
        $marker {setAttribute java.lang.String java.lang.Object} [java::field org.eclipse.core.resources.IMarker MESSAGE] \
            [$store getDefaultStringValue rule_name:$mnemonic]
        # the rule's state, 1 warning or 2 error, is the marker's severity
        $marker {setAttribute java.lang.String int} [java::field org.eclipse.core.resources.IMarker SEVERITY] \
            [$store getIntValue rule_state:$mnemonic]
        incr count
    }
    close $chan
    $project refreshLocal 2 [java::null]
    return "Rule check of [$project getName]: $count violation(s)"
}
