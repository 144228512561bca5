package app.log

typealias ErrorLog = logging.ErrorLogger
