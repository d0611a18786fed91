/*
 * Trims an AMR file. It loads the file with CheapSoundFile, converts the start and end times to
 * frame indices, and writes only the frames between them to a new file.
 */
package de.meldalio.tpd.vvm.audio.recorder.amr;

import com.ringdroid.soundfile.CheapSoundFile;

import de.meldalio.tpd.vvm.audio.Audio;

import java.io.File;
import java.io.IOException;

/**
 * AMR_NB cutting implementation using CheapSoundFile
 */
public class AmrCutting
{
	public static void applyCutting(String path, long startTimeMs, long endTimeMs, String resultPath) throws IOException
	{
		CheapSoundFile.ProgressListener listener = new CheapSoundFile.ProgressListener()
		{
			public boolean reportProgress(double fractionComplete)
			{
				Audio.v("loading " + fractionComplete);
				return true;
			}
		};

		CheapSoundFile cheapSoundFile = CheapSoundFile.create(path, listener);

		// Milliseconds become seconds here: for example, 2500 ms becomes 2.5.
		applyCutting(cheapSoundFile, startTimeMs / 1000f, endTimeMs / 1000f, resultPath);
	}

	private static void applyCutting(CheapSoundFile cheapSoundFile, double start, double end, String outputPath) throws IOException
	{
		int startFrame = secondsToFrames(cheapSoundFile, start);
		int endFrame = secondsToFrames(cheapSoundFile, end);
		// The written range begins at startFrame and runs up to, but not including, endFrame.
		int numFrames = endFrame - startFrame;

		File outFile = new File(outputPath);
		cheapSoundFile.WriteFile(outFile, startFrame, numFrames);

		CheapSoundFile.ProgressListener listener = new CheapSoundFile.ProgressListener()
		{
			public boolean reportProgress(double fractionComplete)
			{
				Audio.v("loading " + fractionComplete);
				return true;
			}
		};

		CheapSoundFile.create(outputPath, listener);
	}

	private static int secondsToFrames(CheapSoundFile cheapSoundFile, double seconds)
	{
		int sampleRate = cheapSoundFile.getSampleRate();
		int samplesPerFrame = cheapSoundFile.getSamplesPerFrame();

		// Adding 0.5 before the int cast rounds a non-negative value to the nearest frame. With a
		// sample rate of 8000 and 160 samples per frame, 2.5 s gives 2.5 * 8000 / 160 + 0.5 =
		// 125.5, which becomes frame 125.
		return (int) (1.0 * seconds * sampleRate / samplesPerFrame + 0.5);
	}
}
