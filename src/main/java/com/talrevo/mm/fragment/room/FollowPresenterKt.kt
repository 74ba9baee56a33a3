package com.talrevo.mm.fragment.room

private const val TAG = "FollowPresenter"
