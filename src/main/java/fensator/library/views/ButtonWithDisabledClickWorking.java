/*
 * A button that still notices touches while disabled: each touch-down on a disabled button calls
 * an optional listener, and the normal button handling then runs as usual.
 */
package fensator.library.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

public class ButtonWithDisabledClickWorking extends AppCompatButton {

	private IOnClickWhenDisabledListner mListener;
	
	public ButtonWithDisabledClickWorking(final Context context,final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		final int action = event.getAction();

		// Only ACTION_DOWN is checked, so one press calls the listener once; with no listener set,
		// nothing extra happens.
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!this.isEnabled()) {
				if(mListener != null) {
					mListener.onClickWhenDisabled();
				}
			}
		}
		return super.onTouchEvent(event);
	}

	public void setOnClickWhenDisabledListener(IOnClickWhenDisabledListner listener) {
		mListener = listener;
	}
	
	public interface IOnClickWhenDisabledListner {
		void onClickWhenDisabled();
	}
}
