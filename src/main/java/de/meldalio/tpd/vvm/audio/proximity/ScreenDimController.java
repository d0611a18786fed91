/*
 * Dims the screen only while three conditions hold at once: the phone is near the ear, the player
 * reports PLAYING, and audio goes to the internal speaker. Otto bus events set the two guard
 * inputs and the proximity sensor sets the third. An AndGate combines the three and reports each
 * change to a ScreenDimmer. Nothing reacts to events or the sensor until register() is called.
 */
package de.meldalio.tpd.vvm.audio.proximity;

import android.content.Context;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import de.meldalio.tpd.vvm.audio.engine.AudioPlayerService;
import de.meldalio.tpd.vvm.audio.output.AudioOutputManager;
import de.meldalio.tpd.vvm.commons.gates.AndGate;
import de.meldalio.tpd.vvm.commons.gates.SettableInput;

public class ScreenDimController
{
	private final ProximitySensorInput proximitySensorInput;
	private Bus bus;
	private SettableInput screenDimPlayingGuard;
	private SettableInput screenDimInternalOutputGuard;

	public ScreenDimController(Context context, Bus audioBus)
	{
		bus = audioBus;
		screenDimPlayingGuard = new SettableInput();
		screenDimInternalOutputGuard = new SettableInput();

		proximitySensorInput = new ProximitySensorInput(context);

		AndGate screenDimDialogOut = new AndGate(
				proximitySensorInput.getCloseProximityInput(),
				screenDimPlayingGuard,
				screenDimInternalOutputGuard
		);

		screenDimDialogOut.addObserver(new ScreenDimmer(context));
	}

	public void register()
	{
		bus.register(this);
		proximitySensorInput.register();
	}

	public void unregister()
	{
		// Removing the sensor listener first also clears the proximity input, so the AND of the
		// three inputs is false before bus events stop arriving.
		proximitySensorInput.unregister();
		bus.unregister(this);
	}

	@Subscribe
	public void onPlayerState(AudioPlayerService.State state)
	{
		screenDimPlayingGuard.setActive(state == AudioPlayerService.State.PLAYING);
	}

	@Subscribe
	public void onAudioOutput(AudioOutputManager.AudioOutput state)
	{
		screenDimInternalOutputGuard.setActive(state == AudioOutputManager.AudioOutput.SPEAKER_INTERNAL);
	}
}
