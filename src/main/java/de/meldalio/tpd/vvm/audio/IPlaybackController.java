/*
 * Marker interface for playback controllers, with a shared empty DUMMY instance.
 */
package de.meldalio.tpd.vvm.audio;

public interface IPlaybackController 
{
	public static final IPlaybackController DUMMY = new IPlaybackController() {};
}
