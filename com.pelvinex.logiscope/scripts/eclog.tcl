# Loaded by every LogiscopeInterp: the helpers the other scripts share. Java sets
# eclog::LogProject to the LogiscopeProject of the run, when there is one.
package require java

namespace eval eclog {
    variable LogProject
    variable VIOLATION com.pelvinex.logiscope.violation
}

proc eclog::getInstallDirectory {} {
    return [java::call com.pelvinex.logiscope.utilities.LogiscopeUtils getInstallDirectory]
}

# The installation's rule data of a language (c cpp java ada): a list of lists, one per line,
# split at "|". Languages it does not hold give an empty list.
proc eclog::readRules {lang} {
    set file [file join [getInstallDirectory] rules $lang.rules]
    if {![file readable $file]} {
        return {}
    }
    set result {}
    set chan [open $file r]
    foreach line [split [read $chan] \n] {
        if {[regexp {^[a-z]+\|} $line]} {
            lappend result [split $line |]
        }
    }
    close $chan
    return $result
}

# The language codes the installation holds, one rules/<code>.rules file each.
proc eclog::getLanguageCodes {} {
    set codes {}
    foreach file [lsort [glob -nocomplain [file join [getInstallDirectory] rules *.rules]]] {
        lappend codes [file rootname [file tail $file]]
    }
    return $codes
}

# The languages' names, as the installation's rule data gives them, e.g. C C++ Java Ada.
proc eclog::getLanguages {} {
    set languages {}
    foreach code [getLanguageCodes] {
        foreach entry [readRules $code] {
            if {[lindex $entry 0] == "language"} {
                lappend languages [lindex $entry 1]
            }
        }
    }
    return $languages
}

# The open project that an element is, or an empty string.
proc eclog::getProject {element} {
    if {![java::instanceof $element org.eclipse.core.resources.IProject]} {
        return {}
    }
    set project [java::cast org.eclipse.core.resources.IProject $element]
    if {![$project isOpen]} {
        return {}
    }
    return $project
}

# The files of a container, recursively, in a java.util.List (a Tcl list would not keep the
# Java objects alive); linked ones only when linked is true.
proc eclog::getFiles {container {linked 1} {files {}}} {
    if {$files == ""} {
        set files [java::new java.util.ArrayList]
    }
    set members [$container members]
    for {set i 0} {$i < [$members length]} {incr i} {
        set member [$members get $i]
        if {!$linked && [$member isLinked]} {
            continue
        }
        if {[$member getType] == [java::field org.eclipse.core.resources.IResource FILE]} {
            $files add $member
        } else {
            getFiles [java::cast org.eclipse.core.resources.IContainer $member] $linked $files
        }
    }
    return $files
}

# The source file extensions of a language, from the installation's data.
proc eclog::getExtensions {lang} {
    foreach entry [readRules $lang] {
        if {[lindex $entry 0] == "extensions"} {
            return [lindex $entry 1]
        }
    }
    return {}
}

# The source files (IFile) of a project in a language, in a java.util.List.
proc eclog::getSourceFiles {project lang {linked 1}} {
    set extensions [getExtensions $lang]
    set files [getFiles $project $linked]
    for {set i [expr {[$files size] - 1}]} {$i >= 0} {incr i -1} {
        set file [java::cast org.eclipse.core.resources.IFile [$files get $i]]
        if {[lsearch -exact $extensions [$file getFileExtension]] < 0} {
            $files {remove int} $i
        }
    }
    return $files
}

# The language of a project (c, cpp, java, ada), the one most of its source files are in;
# unknown for a closed project or one without source files.
proc eclog::getLanguage {project} {
    set project [java::cast org.eclipse.core.resources.IProject $project]
    set result unknown
    if {![$project isAccessible]} {
        return $result
    }
    set files [getFiles $project]
    set most 0
    foreach lang [getLanguageCodes] {
        set extensions [getExtensions $lang]
        set count 0
        for {set i 0} {$i < [$files size]} {incr i} {
            set file [java::cast org.eclipse.core.resources.IFile [$files get $i]]
            if {[lsearch -exact $extensions [$file getFileExtension]] >= 0} {
                incr count
            }
        }
        if {$count > $most} {
            set most $count
            set result $lang
        }
    }
    return $result
}

# A store of the rule checker settings of a project, project specific or workspace ones.
proc eclog::getValueStore {project lang} {
    set store [java::new com.pelvinex.logiscope.utilities.ValueStore 2]
    $store setProject $project
    $store setLanguage [java::call com.pelvinex.logiscope.utilities.LogiscopeUtils getIntLanguage $lang]
    $store setUseSpecific 1
    return $store
}

# The folder of a project where the checker writes its results (the analysis directory setting).
proc eclog::getResultsFolder {project store} {
    return [$project getFolder [$store getStringValue directory]]
}
