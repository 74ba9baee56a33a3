package com.talrevo.mm.voiceroom.bgmusiccomponent

import com.talrevo.mm.activity.UmengBaseActivity

/**
 *音乐搜索界面
 */
class VoiceRoomMusicSearchActivity : UmengBaseActivity() {
}
