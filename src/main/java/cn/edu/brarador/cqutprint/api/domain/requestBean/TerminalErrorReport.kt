package cn.edu.brarador.cqutprint.api.domain.requestBean

/**
 * A terminal fault report (POST upload/terminal/errorinfo): the terminal picked in TerminalActivity
 * (with the school it was picked from) and the fault chosen at one of its positions.
 */
class TerminalErrorReport {
    var school_id = 0
    var machine_id = 0
    var fault_position_id = 0
    var fault_id = 0
}
