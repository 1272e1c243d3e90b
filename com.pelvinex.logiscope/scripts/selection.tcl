# The procs named by Messages.CheckAction and Messages.RemoveAction: called with the first
# selected element and the tool name, they answer whether the project action is enabled.
namespace eval selection {}

# A rule check needs an open project whose language the installation holds.
proc selection::canCheck {element tool} {
    set project [eclog::getProject $element]
    return [expr {$project != "" && [eclog::getLanguage $project] != "unknown"}]
}

# A remove needs results: violation markers or the results folder.
proc selection::canRemove {element tool} {
    set project [eclog::getProject $element]
    if {$project == ""} {
        return 0
    }
    if {[[$project findMarkers $eclog::VIOLATION 1 2] length] > 0} {
        return 1
    }
    set lang [eclog::getLanguage $project]
    if {$lang == "unknown"} {
        return 0
    }
    return [[eclog::getResultsFolder $project [eclog::getValueStore $project $lang]] exists]
}
