package com.talrevo.mm.voiceroom.widget;

public enum PkMemberState {
    STATE_EMPTY,    //没有人
    STATE_NOT_SELECTED, //有人，但是没有选中
    STATE_SELECTED, //有人，并且选中
    STATE_SELECTED_BY_OTHER_GROUP,  //选中了对家
}
