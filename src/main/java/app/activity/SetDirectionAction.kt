package app.activity

typealias SetDirectionAction = app.grandpa.Turn
