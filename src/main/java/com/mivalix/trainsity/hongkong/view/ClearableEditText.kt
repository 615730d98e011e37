package com.mivalix.trainsity.hongkong.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * An edit text whose end drawable, set in its layout, clears the text when tapped.
 */
class ClearableEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val clearIcon = compoundDrawablesRelative[2]
        if (clearIcon != null && event.action == MotionEvent.ACTION_UP &&
            event.x >= width - paddingEnd - clearIcon.bounds.width()) {
            setText("")
            return true
        }
        return super.onTouchEvent(event)
    }
}
