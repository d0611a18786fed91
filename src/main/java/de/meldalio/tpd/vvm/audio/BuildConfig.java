package de.meldalio.tpd.vvm.audio;

public final class BuildConfig {
}
