/*
 * Event carrying speaker info entries in a SparseArrayCompat keyed by int.
 */
package com.talrevo.mm.core.agora.event

import android.support.v4.util.SparseArrayCompat

import com.talrevo.mm.bean.RoomAudioSpeakerInfo

class AudioVolumeIndicationEvent(var speakers: SparseArrayCompat<RoomAudioSpeakerInfo>)
