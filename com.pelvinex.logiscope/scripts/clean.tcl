# clean <tool> <language>: removes the project's violation markers and its results folder.
proc clean {tool lang} {
    set run $eclog::LogProject
    set project [$run getProject]
    set count [[$project findMarkers $eclog::VIOLATION 1 2] length]
    $project deleteMarkers $eclog::VIOLATION 1 2
    set folder [eclog::getResultsFolder $project [$run getValueStore]]
    file delete -force [[$folder getLocation] toString]
    $project refreshLocal 2 [java::null]
    return "Removed $count violation(s) and the results folder [[$folder getFullPath] toString]"
}
