package com.talrevo.mm.voiceroom.widget;

/**
 * 麦位:房管
 */

public enum RoomManagerState {
    STATE_EMPTY,    //没有人
    STATE_NOT_SELECTED, //有人，但是没有选中
    STATE_SELECTED, //有人，并且选中
    STATE_IN_MANAGER_LIST   //已是管理
}
