/*
 * Touch listener that adds up how far the finger travels between press and release and, on
 * release, consumes the event when travel on either axis exceeds 20 pixels, so a drag is not also
 * handled as a click.
 */
package com.xd.sdk.ui;

import android.view.MotionEvent;
import android.view.View;

public class MoveDisClickTouchListener implements View.OnTouchListener{

    float downX;
    float downY;
    long currentTime;
    float moveX;
    float moveY;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //返回true表示消耗了点击事件，不再向下传输
        boolean result = false;
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN://按下事件，记录按下时的坐标
                downX = event.getX();
                downY = event.getY();
                moveX = 0;
                moveY = 0;
                break;
            case MotionEvent.ACTION_MOVE://移动事件
                // Distance is added from the previous move point, not from the press point, so
                // back-and-forth motion still adds up; x moves of +15 then -10 give 25, which
                // counts as a drag.
                moveX += Math.abs(event.getX() - downX);
                moveY += Math.abs(event.getY() - downY);
                downX = event.getX();
                downY = event.getY();
                result = false;
                break;
            case MotionEvent.ACTION_UP://提起事件，计算位移的距离，若满足一定距离判定为拖动事件
                result = moveX > 20 || moveY > 20;
                break;
        }
        return result;
    }

}
