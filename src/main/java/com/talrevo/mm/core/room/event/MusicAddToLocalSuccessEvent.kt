/*
 * Event with no payload, posted after a music row is saved locally.
 */
package com.talrevo.mm.core.room.event

class MusicAddToLocalSuccessEvent
