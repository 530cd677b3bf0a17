/*
 * A touch listener that repeats a click while the finger is held down. ACTION_DOWN marks the view
 * pressed and schedules a runnable after the initial interval. The runnable reschedules itself
 * every normal interval and clicks on the view that received the down. ACTION_UP or ACTION_CANCEL
 * stops the repeats. Only ACTION_UP fires one final click, and both then notify the optional
 * OnUpdateListener. For example, with 400 and 100 ms intervals, a 650 ms hold clicks at 400, 500
 * and 600 ms and once more on release, four clicks in all.
 */
package fensator.library.views;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class RepeatListener implements View.OnTouchListener {
        /**
         * The no-argument Handler binds to the looper of the constructing thread, so this listener
         * must be created on a thread that has one, normally the main thread.
         */
        protected Handler mHandler = new Handler();
        protected long mInitialInterval;
        protected final long mNormalInterval;
        protected final View.OnClickListener mClickListener;
        protected boolean mIsClicking = false;
        protected OnUpdateListener mOnUpdateListener = null;

        /**
         * Removing pending copies before re-posting keeps exactly one repeat scheduled. Re-posting
         * before the click keeps the cadence even if the click takes time.
         */
        protected Runnable mHandlerRunnable = new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacks(mHandlerRunnable);
                mHandler.postDelayed(this, mNormalInterval);
                mClickListener.onClick(downView);
            }
        };
        /**
         * Set on ACTION_DOWN and cleared on release. The runnable clicks with this view.
         */
        protected View downView = null;

        /**
         * @param initialInterval
         *            The interval after first click event
         * @param normalInterval
         *            The interval after second and subsequent click events
         * @param clickListener
         *            The OnClickListener, that will be called periodically
         */
        public RepeatListener(long initialInterval, long normalInterval,
                              View.OnClickListener clickListener) {
            if (clickListener == null)
                throw new IllegalArgumentException("Null runnable");
            // Zero is accepted and means the repeat is posted with no delay.
            if (initialInterval < 0 || normalInterval < 0)
                throw new IllegalArgumentException("Negative interval");

            mInitialInterval = initialInterval;
            mNormalInterval = normalInterval;
            mClickListener = clickListener;
        }

        public boolean isClicking() {
            return mIsClicking;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.setPressed(true);
                    mIsClicking = true;
                    // Clears any chain left from an earlier down, so two overlapping chains never
                    // run at once.
                    mHandler.removeCallbacks(mHandlerRunnable);
                    mHandler.postDelayed(mHandlerRunnable, mInitialInterval);
                    downView = view;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.setPressed(false);
                    mIsClicking = false;
                    mHandler.removeCallbacks(mHandlerRunnable);
                    // One more click fires on release, but not on cancel, after any repeats
                    // already fired.
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP)
                        mClickListener.onClick(view);

                    // Runs on both release and cancel, after the final click when there is one.
                    if (mOnUpdateListener != null)
                        mOnUpdateListener.onUpdated();

                    downView = null;
                    break;
            }

            // Every event is consumed, including ACTION_MOVE, which the switch ignores.
            return true;
        }

        public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
            mOnUpdateListener = onUpdateListener;
        }

        public interface OnUpdateListener {
            void onUpdated();
        }
    }
