package place

typealias Location = location.Location
