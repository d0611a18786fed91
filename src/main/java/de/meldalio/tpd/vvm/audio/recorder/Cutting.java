/*
 * Holds a cut range as a start position (inclusive) and an end position (exclusive). Its fields
 * are public, so callers set them directly.
 */
package de.meldalio.tpd.vvm.audio.recorder;

public class Cutting
{
	public int start;
	public int end;

	public Cutting()
	{
		start = 0;
		end = 0;
	}

	public boolean isProgressInCut(long pos)
	{
		// With start 1000 and end 5000, position 4999 is inside and 5000 is not; the reset range
		// 0..0 contains no position.
		return start <= pos && pos < end;
	}

	public int getEnd()
	{
		return end;
	}

	public int getStart()
	{
		return start;
	}

	public void reset()
	{
		start = 0;
		end = 0;
	}

	@Override
	public String toString()
	{
		return "Cutting{" +
				"start=" + start +
				", end=" + end +
				'}';
	}
}
