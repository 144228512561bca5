package common

typealias AppContext = app.AppContext
