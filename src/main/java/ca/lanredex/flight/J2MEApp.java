/*
 * Runs the MIDlet lifecycle on its own game thread. The first startApp builds the shared Engine
 * objects (resources, scene, game, buffer) and starts run. run installs the canvas, then loops
 * with a 10 ms sleep: it drains queued signals, ticks the game with a pause-adjusted elapsed time,
 * repaints when frames are pending and feeds queued animation requests. pauseApp and later
 * startApp calls only set flags and queue signals (2 to pause, 4 to resume), which the game thread
 * consumes under Engine.lock. destroyApp sets mIsDestroyed, which ends the loop.
 */
package ca.lanredex.flight;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.BlockReader;
import unnamed.Engine;
import unnamed.StreamReader;
import unnamed.Scene;
import unnamed.ResourceManager;
import unnamed.ByteBuffer;
import unnamed.MainScreen;
import unnamed.GameCanvas;
import unnamed.MainGame;
import unnamed.SpriteCanvas;

public class J2MEApp extends MIDlet implements Runnable {

    /**
     * Moment the current pause began, or 0 when none is recorded; only the pause signal sets it
     * and resume clears it.
     */
    public long mExecutingThreadStopTime;
    public boolean mPendingPause;
    public boolean mIsStarting;
    public boolean mPendingResume;
    public Thread mThread;
    /**
     * Base for the elapsed time given to Engine.tick; resume moves it forward by the paused span
     * so paused time is not counted.
     */
    public long mExecutingThreadStartTime;
    public boolean mIsPaused;
    public int mState = 0;
    public boolean mPausePending;
    /**
     * Pending signals, oldest at index 0, capacity 8; run decodes each long with the id in the
     * high 32 bits and the parameter in the low 32 bits.
     */
    public long[] mSignalsQueue = new long[8];
    /**
     * Number of live entries at the front of mSignalsQueue; slots past it may hold stale values
     * and are ignored.
     */
    public int mSignalCount;
    /**
     * Cleared by the pause signal and set again on resume; ticking, repainting and animation
     * handling run only while it is true.
     */
    public volatile boolean mIsRunning = true;
    public int mSignalSource = -1;
    /**
     * Set by destroyApp; volatile because the game thread polls it in its loop condition.
     */
    public volatile boolean mIsDestroyed;

    public J2MEApp() {
        // Stays true until run has shown the canvas; meanwhile pauseApp does nothing.
        mIsStarting = true;

        // Publishes this instance through Engine's shared fields before any lifecycle call.
        Engine.midlet = this;
        Engine.app = this;
    }

    /*override*/ public final void startApp()
    {
        startGameLoop();
    }

    /**
     * Only a call with no thread yet, made while still starting, builds the Engine objects and
     * starts the game thread; later calls, such as the platform calling startApp again after a
     * pause, just queue a resume signal when a pause is pending or in force.
     */
    public final void startGameLoop()
    {
        if(mThread == null && mIsStarting)
        {
            mExecutingThreadStartTime = System.currentTimeMillis();
            mThread = new Thread(this);
            // Created before the thread starts because run reads Engine.resources for the current
            // screen and the pending animation list.
            Engine.resources = new ResourceManager();
            Engine.resources.app = this;

            // screen width, height and color depth
            int[] screenInfo = new int[3];
            screenInfo[0] = 176;
            screenInfo[1] = 220;
            screenInfo[2] = 24;

            Engine.scene = null;
            // The visible scene is a SpriteCanvas from the screen info, given a separate offscreen
            // Scene (mode 1) before it is published to Engine.scene.
            Scene scene = new SpriteCanvas(screenInfo);
            scene.offscreen = new Scene(screenInfo, 1);
            Engine.scene = scene;
            if(Engine.scene != null) {}

            Engine.game = new MainGame();
            // An existing shared buffer is kept rather than replaced.
            if(Engine.buffer == null)
            {
                Engine.buffer = new ByteBuffer();
            }
            // Started last so run sees every Engine field set above.
            mThread.start();
        }
        else if(mPausePending || mIsPaused)
        {
            // request the resume of the application
            Engine.queueSignal(-1, 4, this);
        }
    }

    // this function request the pause of the application
    /*override*/ public final void pauseApp()
    {
        // Ignored while already paused, still starting or destroyed; the real pause happens on the
        // game thread when signal 2 is consumed, and mPausePending marks the gap in between.
        if(!mIsPaused && !mIsStarting && !mIsDestroyed)
        {
            mPausePending = true;
            Engine.queueSignal(-1, 2, this);
        }
    }

    /*override*/ public final void destroyApp(boolean unconditional)
    {
        // Guarded so shutdown runs once even if destroyApp is called again; the flag also makes
        // the game loop exit at its next check.
        if (!mIsDestroyed)
        {
            mIsDestroyed = true;
            Engine.game.shutdown();
        }
    }

    // Game thread run method
    /*override*/ public final void run()
    {
        // The canvas is created and shown on the game thread; only after that is mIsStarting
        // cleared, so pause requests before then are ignored.
        Engine.canvas = new GameCanvas();
        Engine.repaintEnabled = true;

        Display.getDisplay(this).setCurrent(Engine.canvas);

        // set the init state done
        mIsStarting = false;

        // loop while application is not destroyed
        while(!mIsDestroyed)
        {
            try
            {
                // An interrupt only shortens the wait.
                Thread.sleep(10L);
            }
            catch(Exception e){}

            // pump signals
            synchronized(Engine.lock)
            {
                // Drains every queued signal in one pass under Engine.lock unless
                // Engine.skipSignals is set; the flag is reset after the pass, so it suppresses
                // draining for one iteration only.
                while(mSignalCount > 0 && !Engine.skipSignals)
                {
                    // signal consume/pop
                    int signalParam;
                    int signalID;

                    long[] queue = mSignalsQueue;

                    // The pop locks the queue array itself, separately from Engine.lock.
                    synchronized(queue)
                    {
                        long signal = queue[0];
                        // Example: 0x0000000200000005 gives id 2 and param 5; the int cast keeps
                        // the low 32 bits, the shift the high 32.
                        signalParam = (int)(signal & 0xffffffffL);
                        signalID = (int)(signal >> 32);

                        // The head is removed by shifting every slot down one; with a single entry
                        // nothing is shifted and only the count drops.
                        if(mSignalCount > 1)
                        {
                            for(int i = 0; i < queue.length - 1; i++)
                            {
                                queue[i] = queue[i+1];
                            }
                        }
                        --mSignalCount;
                    }
                    // Ids 0 and 1 forward surface changes to Engine with the canvas, 2 pauses, 4
                    // resumes, and any other id is dropped.
                    switch(signalID)
                    {
                    case 0:
                        Engine.signalSurfaceDestroyed(signalParam, Engine.canvas);
                        continue;
                    case 1:
                        Engine.signalSurfaceCreated(signalParam, Engine.canvas);
                        continue;
                    case 2:
                    {
                        mPausePending = false;
                        mIsPaused = true;
                        // Stops ticking, repainting and animation processing until a resume
                        // signal.
                        mIsRunning = false;

                        // Keeps the first stop time if one is already recorded, so a repeated
                        // pause signal does not shorten the frozen span.
                        if(mExecutingThreadStopTime == 0L)
                        {
                            mExecutingThreadStopTime = System.currentTimeMillis();
                        }
                        MainScreen currentScreen = Engine.resources.listener;
                        Engine.invalidate(currentScreen);
                        // Locks the current screen and sets its phase to 2; resume reverses both.
                        Engine.setLocked(true, currentScreen);
                        currentScreen.phase = 2;
                        mPendingPause = true;
                        continue;
                    }
                    case 4:
                        mPendingResume = false;
                        // A resume with no pause in force is consumed without effect. Example of
                        // the time shift: start 1000, paused at 5000, resumed at 8000 gives start
                        // 4000, so at 9000 the elapsed time is 5000, the 4000 ms before the pause
                        // plus 1000 after.
                        if(mIsPaused)
                        {
                            // handle resume time
                            if(mExecutingThreadStopTime != 0L)
                            {
                                // skip the time elapsed while paused
                                mExecutingThreadStartTime += System.currentTimeMillis() - mExecutingThreadStopTime;
                                // reset pause time
                                mExecutingThreadStopTime = 0L;
                            }
                            else
                            {
                                // reset start time
                                mExecutingThreadStartTime = System.currentTimeMillis();
                            }
                            Engine.invalidate(Engine.resources.listener);

                            MainScreen currentScreen = Engine.resources.listener;
                            Engine.invalidate(currentScreen);
                            // Unlocks the screen and returns it to phase 0.
                            Engine.setLocked(false, currentScreen);
                            currentScreen.phase = 0;

                            // wait a millisecond
                            try
                            {
                                Thread.sleep(1L);
                            }
                            catch(InterruptedException ex)
                            {
                            }
                            // Ticking restarts only after the screen has been unlocked.
                            mIsPaused = false;
                            mIsRunning = true;
                        }
                        continue;
                    default:
                        continue;
                    }
                }
                Engine.skipSignals = false;
            }

            // make the update
            if (mIsRunning)
            {
                // Ticks under Engine.lock so signal handling and animation processing cannot
                // interleave with the game update.
                synchronized(Engine.lock)
                {
                    GameCanvas tickCanvas = Engine.canvas;

                    // call game tick
                    long elapsedTime;
                    // A recorded stop time freezes the clock at the pause moment; otherwise the
                    // time since the adjusted start is used.
                    if(mExecutingThreadStopTime != 0L)
                    {
                        // thread is paused, use pause time
                        elapsedTime = mExecutingThreadStopTime - mExecutingThreadStartTime;
                    }
                    else
                    {
                        // thread is running, use current time
                        elapsedTime = System.currentTimeMillis() - mExecutingThreadStartTime;
                    }
                    Engine.tick(elapsedTime, tickCanvas);
                }

                // exit thread here if app is being destroyed
                if(mIsDestroyed)
                {
                    // If destruction began during the tick, the thread ends before repainting.
                    return;
                }

                if(Engine.repaintEnabled)
                {
                    // Repaints only when the scene reports pending frames; serviceRepaints makes
                    // the paint happen before the loop goes on.
                    if(Engine.scene.pendingFrames > 0)
                    {
                        Engine.canvas.repaint();
                        Engine.canvas.serviceRepaints();
                    }
                }

                // handle animation requests
                synchronized (Engine.lock)
                {
                    Vector requests = Engine.resources.pending;

                    // Requests run in order from the head; one that has not reached eof stays
                    // first and holds back the rest until a later iteration.
                    while(!requests.isEmpty())
                    {
                        // first request
                        StreamReader request = (StreamReader)requests.elementAt(0);
                        StreamReader owner = request.owner;

                        // if needed, instanciate data block wrapper
                        if(owner.reader == null)
                        {
                            // Created once per owner and reused by each of its requests.
                            owner.reader = new BlockReader(owner.buffer, 1);
                        }

                        // The request index selects where its data block starts in the owner's
                        // offset table.
                        int offset = owner.offsets[request.index];
                        BlockReader reader = owner.reader;

                        // read and play animation data block
                        Engine.loadAnimation(offset, reader);
                        Engine.playAnimation(reader, request);

                        // break if animation is still in progress
                        if(!request.eof)
                        {
                            break;
                        }
                        // remove animation from the vector
                        request.queued = false;
                        // Only finished requests are marked unqueued and removed.
                        requests.removeElement(request);
                    }
                }
            }
        }
    }
}
