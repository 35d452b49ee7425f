/*
 * Runs a background thread that starts and ends ad listening windows by wall-clock time. Frames
 * wait in a pending list until their start time passes, then move to a started list and trigger
 * onAdsListeningShouldBegin. When their end time passes they trigger onAdsListeningShouldEnd and
 * are dropped. Each loop step polls unless paused, then sleeps on a step lock for the resolution
 * in milliseconds. Pausing blocks the thread on a pause lock until resumeScheduler wakes both
 * locks. startScheduler either starts the thread or resumes it.
 */
package com.fennelor.sync2ad;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdsScheduler extends Thread {

    private final static String TAG = "com.fennelor.sync2ad.AdsScheduler";
    
    /**
     * Frames whose start time has not yet been reached; a frame leaves this list once it is
     * started.
     */
    private List<AdsTimeFrame> mEvents;
    private List<AdsTimeFrame> mStartedEvents;
    
    /**
     * Step wait in milliseconds; it is set to 1 on start, resume and while paused, and reset to
     * the initial value after each poll.
     */
    private int mResolution, mInitialResolution;
    private boolean mPaused;
    private final Object mPauseLock;
    private final Object mStepLock;
    
    private AdsSchedulerListener mListener;
    
    protected AdsScheduler(int resolution, AdsSchedulerListener listener) {
    	mEvents = new ArrayList<AdsTimeFrame>();
    	mStartedEvents = new ArrayList<AdsTimeFrame>();
    	
    	mResolution = resolution;
    	mInitialResolution = resolution;
    	mListener = listener;
    	
        mPauseLock = new Object();
        mStepLock = new Object();
    }
    
    public void run() {
        mPaused  = false;
        
        AdsUtils.Log(Log.VERBOSE, TAG, "run");
        // The loop ends once the thread is interrupted, either through stopScheduler or after a
        // failed step wait.
        while(!isInterrupted()){
            synchronized (mPauseLock) {
                if (!mPaused) {
                	AdsUtils.Log(Log.VERBOSE, TAG, "unpaused");
                	pollTime();
                	mResolution = mInitialResolution;
                }
                // The wait sits in a loop, so the thread waits again until mPaused is false; an
                // interrupt while paused is only logged.
                while (mPaused) {
                	try {
	                	mResolution = 1;
	                	AdsUtils.Log(Log.VERBOSE, TAG, "wait resume lock");
	                    mPauseLock.wait();
                	}
                	catch(InterruptedException e)
                	{
                		AdsUtils.Log(Log.VERBOSE, TAG, e.getMessage());
                	}
                }
            }
            synchronized(mStepLock) {
                try {
                	AdsUtils.Log(Log.VERBOSE, TAG, "wait step lock");
                    // resumeScheduler's notifyAll can end this wait before the resolution elapses.
                    mStepLock.wait(mResolution);
                    AdsUtils.Log(Log.VERBOSE, TAG, "step unlock");
                }
                catch(Exception e)
                {
                	AdsUtils.Log(Log.ERROR, TAG, e.getMessage());
                	// Re-sets the interrupt flag after the wait fails, so the loop condition sees
                	// it.
                	interrupt();
                }
            }
        }
    }

    protected void startScheduler(){
    	synchronized (this) {
    		AdsUtils.Log(Log.DEBUG, TAG, "startScheduler !!!");
    		mResolution = 1;
	    	mPaused = false;
	    	
	    	// If the thread has never run, stale frames are removed and the started list emptied
	    	// before start; otherwise the call becomes a resume.
	    	if(!this.isAlive())
	    	{
	    		cleanPastEvents();
	        	mStartedEvents.clear();
	        	
	    		AdsUtils.Log(Log.DEBUG, TAG, "startScheduler : ready !!!");
	    		this.start();
	    	}
	    	else
	    	{	    	
	    		AdsUtils.Log(Log.DEBUG, TAG, "startScheduler : resume !!!");

	    		resumeScheduler();
	    	}
    	}
    }
    
    protected void resumeScheduler() {
        synchronized (mPauseLock) {        	
        	AdsUtils.Log(Log.DEBUG, TAG, "resumeScheduler !!!");
        	mResolution = 1;
        	// Drops frames that ended while paused, so they are never begun.
        	cleanPastEvents();
            mPaused = false;
            mPauseLock.notifyAll();
            synchronized(mStepLock) {
            	mStepLock.notifyAll();
            }
        }
    }

    /**
     * The thread finishes its current step wait and blocks on the pause lock at its next loop
     * pass.
     */
    protected void pauseScheduler() {
    	AdsUtils.Log(Log.DEBUG, TAG, "pauseScheduler !!!");

        synchronized (mPauseLock) {
        	AdsUtils.Log(Log.DEBUG, TAG, "pauseScheduler : ok !!!");
            mPaused = true;
        }
    }
    
    /**
     * Clearing the listener means no further callbacks reach it.
     */
    protected void stopScheduler(){
		if(!this.isInterrupted()) {
			this.interrupt();
			mListener = null;
		}
    }
    
    private void cleanPastEvents()
    {
        Date current = new Date();
        for(int i=mEvents.size()-1 ; i >= 0; i--) {
            AdsTimeFrame f = mEvents.get(i);
            if(f.utcEndTime.before(current)) {
            	AdsUtils.Log(Log.DEBUG, TAG, "remove date "+f.utcEndTime);
            	mEvents.remove(i);
            }
        }
    }
    
    /**
     * Ends expired started frames before beginning newly due ones. For example, a frame running
     * 10:00 to 10:05 begins at the first poll after 10:00 and ends at the first poll after 10:05.
     */
    private void pollTime()
    {
        AdsTimeFrame f;
        Date current = new Date();
        
        AdsUtils.Log(Log.VERBOSE, TAG, "polltime : " + current.toString());
        
        for(int i=0 ; i < mStartedEvents.size() ; i++) {
            f = mStartedEvents.get(i);
            if(f.utcEndTime.before(current)) {
            	mStartedEvents.remove(i);
            	i--;
            	AdsUtils.Log(Log.DEBUG, TAG, "destroy date "+f.utcEndTime);
                
            	mListener.onAdsListeningShouldEnd(f.parentTrack);
            }
        }
        
        for(int i=mEvents.size()-1 ; i >= 0; i--) {
        	f = mEvents.get(i);
        	if(f.utcStartTime.before(current)) {
        		if(mStartedEvents.contains(f) == false) {
        		    mStartedEvents.add(f);

                    mListener.onAdsListeningShouldBegin(f.parentTrack);
        		    AdsUtils.Log(Log.DEBUG, TAG, "now listening for track "+f.parentTrack+" from "+f.utcStartTime.toString()+" until "+f.utcEndTime.toString());
        		}
        		mEvents.remove(i);
        		AdsUtils.Log(Log.DEBUG, TAG, "start date "+f.utcStartTime);
        	}
        }

        mListener.onSchedulerStep();
    }
    
    /**
     * Removing the frame from the started list lets it be begun again; contains is checked so the
     * pending list never holds a frame twice.
     */
    protected void addEvent(AdsTimeFrame evt) {
    	if(mStartedEvents.contains(evt))
    		mStartedEvents.remove(evt);
        if(mEvents.contains(evt) == false) {
            mEvents.add(evt);
            AdsUtils.Log(Log.VERBOSE, TAG, "timeframe added !!!");
        }
    }
    
    protected void clearEventsForTrackId(String trackId) {
    	for(int i = mEvents.size()-1; i >= 0 ; i--) {
    		AdsTimeFrame frame = mEvents.get(i);
    		if(frame.parentTrack != null &&
    				frame.parentTrack.trackId.equals(trackId))
    			mEvents.remove(i);
    	}
    	for(int i = mStartedEvents.size()-1; i >= 0 ; i--) {
    		AdsTimeFrame frame = mStartedEvents.get(i);
    		if(frame.parentTrack != null &&
    				frame.parentTrack.trackId.equals(trackId))
    			mStartedEvents.remove(i);
    	}
    }

    /**
     * Returns a new list with started frames first, then pending ones.
     */
    protected ArrayList<AdsTimeFrame> getAllEvents() {
    	ArrayList<AdsTimeFrame> ret = new ArrayList<AdsTimeFrame>();
    	ret.addAll(mStartedEvents);
    	ret.addAll(mEvents);
    	return ret;
    }
}
