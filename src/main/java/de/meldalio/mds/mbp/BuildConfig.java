package de.meldalio.mds.mbp;

public final class BuildConfig {
}
