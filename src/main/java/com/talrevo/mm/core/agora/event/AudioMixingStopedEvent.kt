/*
 * Declares a marker class with no fields, so only its type matters.
 */
package com.talrevo.mm.core.agora.event

/**
 * A plain class, not a data class, so instances compare by identity.
 */
class AudioMixingStopedEvent()
