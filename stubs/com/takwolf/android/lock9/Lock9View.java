package com.takwolf.android.lock9;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the lock9view library's Lock9View, which is not served: a 3 by 3 grid of nodes,
 * numbered 1 to 9 row by row, drawn with a finger. Lifting the finger reports the nodes crossed,
 * in order, as a string.
 */
public class Lock9View extends View {

    public interface CallBack {
        void onFinish(String password);
    }

    private final StringBuilder password = new StringBuilder();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CallBack callBack;

    public Lock9View(Context context, AttributeSet attrs) {
        // The attributes go only to View. This stub reads none of the library's node image or
        // colour attributes and draws plain white circles.
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    private float nodeX(int node) {
        return getWidth() * ((node - 1) % 3 * 2 + 1) / 6f;
    }

    private float nodeY(int node) {
        return getHeight() * ((node - 1) / 3 * 2 + 1) / 6f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 12f;
        for (int node = 1; node <= 9; node++) {
            paint.setStyle(password.indexOf(String.valueOf(node)) >= 0 ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(nodeX(node), nodeY(node), radius, paint);
        }
        for (int i = 1; i < password.length(); i++) {
            int from = password.charAt(i - 1) - '0';
            int to = password.charAt(i) - '0';
            canvas.drawLine(nodeX(from), nodeY(from), nodeX(to), nodeY(to), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                password.setLength(0);
                // fall through: the first touch may already be on a node
            case MotionEvent.ACTION_MOVE:
                int column = (int) (event.getX() * 3 / getWidth());
                int row = (int) (event.getY() * 3 / getHeight());
                if (column < 0 || column > 2 || row < 0 || row > 2) {
                    break;
                }
                int node = row * 3 + column + 1;
                // A node is crossed inside a third of its cell around its centre, and only once.
                boolean near = Math.abs(event.getX() - nodeX(node)) < getWidth() / 9f
                        && Math.abs(event.getY() - nodeY(node)) < getHeight() / 9f;
                if (near && password.indexOf(String.valueOf(node)) < 0) {
                    password.append(node);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (password.length() > 0 && callBack != null) {
                    callBack.onFinish(password.toString());
                }
                password.setLength(0);
                break;
        }
        invalidate();
        return true;
    }
}
