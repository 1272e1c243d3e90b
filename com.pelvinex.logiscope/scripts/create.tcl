# create <selected element> <tool>: sets the project of the run on $eclog::LogProject, adds its
# source files and the Ant properties the builder/<tool>_<language>_build.xml files use.
# Nothing is set for an element that is no project of a language the installation holds.
proc create {element tool} {
    set project [eclog::getProject $element]
    if {$project == ""} {
        return 0
    }
    set lang [eclog::getLanguage $project]
    if {$lang == "unknown"} {
        return 0
    }
    set run $eclog::LogProject
    $run setProject $project
    set store [$run getValueStore]

    # the files of the project's language, linked ones only when the option is on
    set paths {}
    set files [eclog::getSourceFiles $project $lang [$store getBooleanValue linked]]
    for {set i 0} {$i < [$files size]} {incr i} {
        set file [java::cast org.eclipse.core.resources.IFile [$files get $i]]
        $run addFile $file
        lappend paths [[$file getLocation] toString]
    }

    # the active rules with their states: the rules of the chosen rule sets
    $store {setTclValue java.lang.String java.lang.String} current_rulesets [$store getStringValue current_rulesets]
    set rules {}
    foreach rule [$store getStringValue current_rules] {
        lappend rules $rule:[$store getIntValue rule_state:$rule]
    }

    $run addProperty logiscope.home [eclog::getInstallDirectory]
    $run addProperty logiscope.language $lang
    $run addProperty logiscope.results [[[eclog::getResultsFolder $project $store] getLocation] toString]
    $run addProperty logiscope.files [join $paths :]
    $run addProperty logiscope.rules $rules
    $run addProperty logiscope.frame [$store getBooleanValue frame]
    foreach key {dialect definc definition ignore defmac} {
        $run addProperty logiscope.$key [$store getStringValue $key]
    }
    return 1
}
