/*
 * Stand-in for materialscrollbar's DragScrollBar (com.turingtechnologies.materialscrollbar), which
 * no registry serves: a bar beside a RecyclerView whose handle follows the list and, when dragged,
 * scrolls the list to the position under the finger and shows that position's letter in the
 * AlphabetIndicator.
 */
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class DragScrollBar extends FrameLayout {

    private final RecyclerView recyclerView;
    private final boolean lightOnTouch;
    private final int barWidth;
    private final int handleWidth;
    private final int handleHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int handleColour = Color.GRAY;
    private int textColour = Color.WHITE;
    private AlphabetIndicator indicator;
    private boolean dragging;
    private float dragFraction;

    /**
     * Places the bar along the right edge of the list, in the list's parent, and moves its handle
     * whenever the list scrolls. With lightOnTouch the handle is pale until it is touched.
     */
    public DragScrollBar(Context context, RecyclerView recyclerView, boolean lightOnTouch) {
        super(context);
        this.recyclerView = recyclerView;
        this.lightOnTouch = lightOnTouch;
        float density = getResources().getDisplayMetrics().density;
        barWidth = Math.round(24 * density);
        handleWidth = Math.round(8 * density);
        handleHeight = Math.round(48 * density);
        setWillNotDraw(false);
        // The bar is the right padding; an added indicator takes the room to its left.
        setPadding(0, 0, barWidth, 0);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                invalidate();
            }
        });
        ViewGroup parent = (ViewGroup) recyclerView.getParent();
        if (parent instanceof RelativeLayout) {
            if (recyclerView.getId() == NO_ID) {
                recyclerView.setId(generateViewId());
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_TOP, recyclerView.getId());
            params.addRule(RelativeLayout.ALIGN_BOTTOM, recyclerView.getId());
            params.addRule(RelativeLayout.ALIGN_RIGHT, recyclerView.getId());
            parent.addView(this, params);
        } else {
            parent.addView(this, new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        }
    }

    public void setTextColour(int colour) {
        textColour = colour;
        if (indicator != null) {
            indicator.setTextColor(colour);
        }
    }

    public void setHandleColour(int colour) {
        handleColour = colour;
        if (indicator != null) {
            indicator.setColour(colour);
        }
        invalidate();
    }

    /**
     * Shows the indicator left of the bar while the handle is dragged; addSpace leaves a gap
     * between them.
     */
    public void addIndicator(AlphabetIndicator indicator, boolean addSpace) {
        this.indicator = indicator;
        indicator.setTextColor(textColour);
        indicator.setColour(handleColour);
        LayoutParams params = new LayoutParams(indicator.size, indicator.size, Gravity.TOP | Gravity.START);
        if (addSpace) {
            params.rightMargin = handleWidth;
        }
        addView(indicator, params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touches beside the bar, where the indicator sits, go on to the list.
                if (event.getX() < getWidth() - barWidth) {
                    return false;
                }
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                dragTo(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                dragTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (indicator != null) {
                    indicator.setVisibility(INVISIBLE);
                }
                invalidate();
                return true;
            default:
                return dragging;
        }
    }

    /**
     * Scrolls the list to the position whose share of the list matches y's share of the bar's
     * height, and shows the letter the adapter names for it.
     */
    private void dragTo(float y) {
        dragFraction = Math.min(Math.max(y / getHeight(), 0f), 1f);
        invalidate();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int position = Math.round(dragFraction * (adapter.getItemCount() - 1));
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        if (indicator != null && adapter instanceof INameableAdapter) {
            indicator.setText(String.valueOf(((INameableAdapter) adapter).getCharacterForElement(position)));
            indicator.setTranslationY(Math.min(Math.max(y - indicator.size / 2f, 0f), getHeight() - indicator.size));
            indicator.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float fraction = dragging ? dragFraction : scrolledFraction();
        float centre = getWidth() - barWidth / 2f;
        float top = fraction * (getHeight() - handleHeight);
        paint.setColor(handleColour);
        paint.setAlpha(lightOnTouch && !dragging ? 96 : 255);
        canvas.drawRoundRect(centre - handleWidth / 2f, top, centre + handleWidth / 2f, top + handleHeight,
                handleWidth / 2f, handleWidth / 2f, paint);
    }

    private float scrolledFraction() {
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        return range <= 0 ? 0f : Math.min(1f, (float) recyclerView.computeVerticalScrollOffset() / range);
    }
}
