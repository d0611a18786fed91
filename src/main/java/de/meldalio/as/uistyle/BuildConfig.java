package de.meldalio.as.uistyle;

public final class BuildConfig {
}
