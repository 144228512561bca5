package app.task

typealias Task = app.script.ActionEvent
