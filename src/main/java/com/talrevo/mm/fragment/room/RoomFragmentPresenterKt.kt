package com.talrevo.mm.fragment.room

var KEY = "roomAll_cache"
var requestParam = "/room/index"
