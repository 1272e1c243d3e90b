# Default values of the settings (ValueStore). Names are tool:language:key, e.g. rule:c:relaxation
# or rule:java:rule_name:java_sysout. current_rules are the rules of the current_rulesets value set
# through setValue (the rule sets chosen on the page, not yet stored), else of the default ones.
namespace eval properties {
    variable values
    variable data
}

# Loads a language's rule data from the installation (all and unknown hold no rules).
proc properties::initEnv {lang} {
    variable data
    if {[info exists data($lang:loaded)]} {
        return
    }
    set data($lang:loaded) 1
    set data($lang:rulesets) {}
    set data($lang:default) {}
    set data($lang:dialects) {}
    foreach entry [eclog::readRules $lang] {
        set value [lindex $entry 2]
        switch -- [lindex $entry 0] {
            dialect {
                lappend data($lang:dialects) [lindex $entry 2]
                set data($lang:dialect_gui:[lindex $entry 1]) $value
                set data($lang:dialect_opt:$value) [lindex $entry 1]
                if {![info exists data($lang:dialect)]} {
                    set data($lang:dialect) [lindex $entry 1]
                }
            }
            ruleset {
                lappend data($lang:rulesets) [lindex $entry 1]
                set data($lang:ruleset:[lindex $entry 1]) $value
            }
            default {
                set data($lang:default) [lindex $entry 1]
            }
            rule {
                set data($lang:rule_state:[lindex $entry 1]) [lindex $entry 2]
                set data($lang:rule_name:[lindex $entry 1]) [lindex $entry 3]
                set data($lang:rule_description:[lindex $entry 1]) [lindex $entry 4]
            }
        }
    }
}

proc properties::setValue {name value} {
    variable values
    set values([lindex $name 0]) $value
}

proc properties::computeValue {name} {
    variable values
    variable data
    if {![regexp {^([^:]*):([^:]*):(.*)$} $name all tool lang key]} {
        return {}
    }
    initEnv $lang
    switch -glob -- $key {
        specific - frame - linked {
            return 0
        }
        relaxation {
            return 1
        }
        directory {
            return Logiscope
        }
        rulesets - dialects - dialect {
            if {[info exists data($lang:$key)]} {
                return $data($lang:$key)
            }
        }
        current_rulesets {
            return $data($lang:default)
        }
        current_rules {
            set rulesets $data($lang:default)
            if {[info exists values($tool:$lang:current_rulesets)]} {
                set rulesets $values($tool:$lang:current_rulesets)
            }
            set rules {}
            foreach ruleset $rulesets {
                if {[info exists data($lang:ruleset:$ruleset)]} {
                    foreach rule $data($lang:ruleset:$ruleset) {
                        if {[lsearch -exact $rules $rule] < 0} {
                            lappend rules $rule
                        }
                    }
                }
            }
            return $rules
        }
        dialect_gui:* - dialect_opt:* {
            # a value it does not know, such as a dialect file picked with Browse, maps to itself
            if {[info exists data($lang:$key)]} {
                return $data($lang:$key)
            }
            return [string range $key [expr {[string first : $key] + 1}] end]
        }
        rule_*:* {
            if {[info exists data($lang:$key)]} {
                return $data($lang:$key)
            }
        }
    }
    return {}
}
