package task

/** The scripts' base under the name the two-actor scenes import. */
typealias ActionEvent = script.ActionEvent
