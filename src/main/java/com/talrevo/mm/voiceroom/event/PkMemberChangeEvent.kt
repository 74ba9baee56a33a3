package com.talrevo.mm.voiceroom.event

/**
 * PK成员有变动的消息
 */
class PkMemberChangeEvent
