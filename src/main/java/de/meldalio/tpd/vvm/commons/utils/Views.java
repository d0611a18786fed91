package de.meldalio.tpd.vvm.commons.utils;

/**
 * Final and memberless, so it cannot be subclassed and holds no state.
 */
public final class Views
{
}
