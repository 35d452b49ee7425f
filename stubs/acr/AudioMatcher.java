// Stand-in for an audio-matching engine (microphone capture and recognition), which nothing here
// provides: it records nothing and, once started, reports each reference's first sample as heard.
package acr;

import java.util.LinkedHashMap;
import java.util.Map;

public class AudioMatcher {

	public interface Listener {
		void onMatch(String reference, int sampleId, float score);
	}

	private final Listener mListener;
	private final Map<String, Integer> mFirstSamples = new LinkedHashMap<String, Integer>();
	private Thread mThread;

	public AudioMatcher(int sampleRate, float threshold, Listener listener) {
		mListener = listener;
	}

	/** A reference (a track) and one of its samples; the payload is the engine's fingerprint. */
	public synchronized void addReference(String reference, int sampleId, byte[] fingerprint) {
		if (!mFirstSamples.containsKey(reference))
			mFirstSamples.put(reference, sampleId);
	}

	public synchronized void start() {
		final Map<String, Integer> heard = new LinkedHashMap<String, Integer>(mFirstSamples);
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				for (Map.Entry<String, Integer> e : heard.entrySet()) {
					if (Thread.currentThread().isInterrupted())
						return;
					mListener.onMatch(e.getKey(), e.getValue(), 1f);
				}
			}
		});
		mThread.start();
	}

	public synchronized void stop() {
		if (mThread != null)
			mThread.interrupt();
		mThread = null;
	}
}
