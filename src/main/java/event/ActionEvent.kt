package event

/** A queued command, under the name the two-actor scenes give their callbacks' argument. */
typealias ActionEvent = action.Action
