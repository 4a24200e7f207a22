/*
 * On-screen frame-rate readout kept in 41-slot ring buffers of frame timestamps and frame-to-frame
 * deltas. postFrameTick stamps the uptime and sends it to a FpsHandler bound to this view.
 * recordFrame stores each time and its delta, and once the buffers have wrapped it refreshes the
 * text with the average fps and the worst delta. medianFrameDelta gives a median over the same
 * deltas, guarded by the frameDeltas lock shared with recordFrame.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garvinex.swords.SwApplication;

import java.util.Arrays;

import unnamed.Logger;
import unnamed.StringUtil;

public final class SwFPSView extends TextView {
	private static Logger log = new Logger(SwFPSView.class);
	
	private Handler frameHandler;
	private long[] frameTimes;
	private int[] frameDeltas;
	private int[] sortedDeltas;
	private int frameCount;
	
	public SwFPSView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public SwFPSView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public SwFPSView(Context context) {
		super(context);
		initView();
	}
	
	
	private void initView() {
		// The odd length gives the median a single middle element, which medianFrameDelta asserts.
		frameTimes = new long[41];
		frameDeltas = new int[41];
		sortedDeltas = new int[41];
		frameCount = 0;
		frameHandler = new FpsHandler(this);
		
		SwApplication.initEditMode(this);		
		
		setText("- fps");
	}
	
	public void postFrameTick() {
		final long millis = SystemClock.uptimeMillis();
		// The 64-bit time is split into two ints, the high word from the shift and the low word
		// from the truncating cast; the receiver has to recombine them.
		Message.obtain(frameHandler, 0, (int) (millis >> 32), (int) millis).sendToTarget();
	}
	
	final void recordFrame(final long millis) {
		int deltaMillis;
		if (frameCount > 0) {
			// Slot of the previous frame. For example, frameCount 41 gives slot 40, and frameCount
			// 42 gives slot 0.
			final int lastIndex = (frameCount - 1) % frameTimes.length;
			deltaMillis = (int)(millis - frameTimes[lastIndex]);
		} else {
			deltaMillis = 0;	// don't count boot time
		}
		
		// cyclic buffers
		synchronized (frameDeltas) {
			final int frameIndex = frameCount % frameTimes.length;
			
			frameTimes[frameIndex] = millis;
			frameDeltas[frameIndex] = deltaMillis;
			++frameCount;
		}

		// True from the 42nd frame on, when the first frame's zero delta in slot 0 has been
		// overwritten by a real delta.
		if (frameCount > frameTimes.length) {			
			refreshFpsText();
		}
	}
	
	/**
	 * @return median recent frame time, or -1 if unknown
	 */
	public int medianFrameDelta() {
		int medianDt = -1;
		if (frameCount > frameTimes.length) {
			synchronized (frameDeltas) {
				System.arraycopy(frameDeltas, 0, sortedDeltas, 0, frameDeltas.length);
			}
			// A copy is sorted so that frameDeltas keeps its ring order.
			Arrays.sort(sortedDeltas);
			
			// ignore identically 0 entries, or excessively long delays that could skew results
			if (sortedDeltas[0] > 0 && sortedDeltas[sortedDeltas.length - 1] <= 250) {

				log.assertTrue(frameTimes.length % 2 == 1, "medianDt expected odd length");
				
				// For 41 entries this is index 20.
				final int medianIndex = (sortedDeltas.length - 1) / 2;
				medianDt = sortedDeltas[medianIndex];
				
			} else {
				log.warn("medianDt min ", sortedDeltas[0], ", max ", sortedDeltas[sortedDeltas.length - 1]);
			}
			
		}
		return medianDt;
	}
	
	private void refreshFpsText() {
		// Nothing is computed while the view is not shown.
		if (isShown()) {
			int totalMillis = 0;
			int maxMillis = 0;
			for (final int i : frameDeltas) {
				totalMillis += i;
				maxMillis = Math.max(maxMillis, i);
			}
			// Example: 41 deltas summing to 697 ms give 1000 × 41 / 697 ≈ 58.8, shown as 59 fps.
			int fps = Math.round(1000f * frameDeltas.length / totalMillis);
			setText(StringUtil.format("%3d fps, %3d ms max", fps, maxMillis));
		}
	}
}
