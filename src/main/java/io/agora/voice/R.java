package io.agora.voice;

public final class R {
    private R() {
    }
}
