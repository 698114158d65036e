/*
 * Scrolls a NestedScrollView so a focused input stays clear of another view. Subclasses supply the
 * scroll view through setScrollView and attach the two listener classes. The focus listener
 * scrolls when a newly focused view reaches into a given conflicting view. The layout listener
 * scrolls when an observed view's top moves up, and undoes the accumulated scrolling when it moves
 * back down. scrollDelta is the state both listeners share; it sums every scroll made here so the
 * total can be reversed in one step.
 */
package org.telratia.concordance;

import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

public abstract class AutoScrollActivity extends ToolbarActivity {

    private NestedScrollView scrollView;
    /**
     * Running sum of requested scroll distances; positive means content was scrolled down. It
     * returns to zero after a full reversal.
     */
    private int scrollDelta;

    public void setScrollView(NestedScrollView scrollView){
        this.scrollView = scrollView;
    }

    public int getScrollDelta() {
        return scrollDelta;
    }

    private void updateScrollDelta(int delta){
        scrollDelta +=delta;
    }

    /**
     * setScrollView must have been called before any listener fires, because scrollView is
     * dereferenced here.
     */
    private void scroll(final int deltaY){
        // Runs on the UI thread 100 ms later, after the focus or layout callback that requested it
        // has returned.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A false result means no cooperating parent, so the whole distance goes to the
                // scroll view itself.
                boolean isParentFound = scrollView.startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                if (!isParentFound) {
                    Log.w(getLogTag(), "Nested scrolling parent not found - scrolling the child view directly");
                    scrollView.stopNestedScroll();

                    Log.i(getLogTag(), "Scrolling : " + deltaY);
                    scrollView.scrollBy(0, deltaY);
                } else {
                    int consumedY = deltaY;

                    int[] consumed = new int[2];
                    // The parent is offered the distance first, and its share comes back in
                    // consumed[1]. For example, with deltaY 120 and 50 taken by the parent, the
                    // scroll view moves 70.
                    boolean parentConsumed = scrollView.dispatchNestedPreScroll(0, consumedY, consumed, null);
                    if (parentConsumed) {
                        Log.i(getLogTag(), "Parent consumed " + consumed[1]);
                        consumedY = consumedY - consumed[1];
                        Log.i(getLogTag(), "Remaining to be consumed : " + consumedY);
                    }

                    if (consumedY != 0) {
                        Log.i(getLogTag(), "Scrolling : " + consumedY*-1);
                        scrollView.scrollBy(0, consumedY);
                    }

                    int[] offsetInWindow = new int[2];
                    // scrollView has scrolled the remainder, so it is reported as consumed y
                    // distance, with zero unconsumed.
                    scrollView.dispatchNestedScroll(0, consumedY, 0, 0, offsetInWindow);
                    Log.i(getLogTag(), "offset = " + offsetInWindow[0] + " " + offsetInWindow[1]);

                    // Closes the nested scroll opened at the start of this branch.
                    scrollView.stopNestedScroll();
                }
            }
        }, 100L);
    }

    /**
     * The tag used by every log line in this class and its listeners.
     */
    public abstract String getLogTag();

    /**
     * Scrolls by how far a newly focused view, padded by two of its own heights, extends past the
     * top of conflictingView.
     */
    protected class ViewScrollingFocusChangeListener implements View.OnFocusChangeListener {
        private View conflictingView;

        public ViewScrollingFocusChangeListener(View conflictingView){
            this.conflictingView = conflictingView;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus) {
                handleEditText(v);

                int[] conflictingViewLocationInScreen = new int[2];
                conflictingView.getLocationOnScreen(conflictingViewLocationInScreen);

                int[] currentViewLocationInScreen = new int[2];
                v.getLocationOnScreen(currentViewLocationInScreen);

                Log.i(getLogTag(), "Focus view height = " + v.getHeight());
                // Example: a view at y=800 with height 100 gives 1000. With the conflicting view
                // at y=950 the overlap is 50, so the view scrolls 50 and scrollDelta grows by 50.
                int paddedViewStartPosition = currentViewLocationInScreen[1] + (2*v.getHeight());
                int overlapDueToFocusChange = paddedViewStartPosition - conflictingViewLocationInScreen[1];

                Log.i(getLogTag(), "View overlap due to focus change is " + overlapDueToFocusChange);

                if (overlapDueToFocusChange > 0) {
                    scroll(overlapDueToFocusChange);
                    updateScrollDelta(overlapDueToFocusChange);
                }
            }
        }

        private void handleEditText(View v){
            if(v instanceof EditText) {
                EditText editText = (EditText) v;
                // Puts the cursor after any existing text.
                editText.setSelection(editText.getText().length());
                editText.setCursorVisible(true);
            }
        }
    }

    protected class ViewScrollingLayoutChangeListener implements View.OnLayoutChangeListener{

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Only vertical movement of the observed view's top triggers scrolling; horizontal or
            // size-only changes are ignored.
            if(oldTop != top) {
                Log.i(getLogTag(), "View moved by " + (top-oldTop) + " on layout change");
                // The top moved up. The focused view needs its height plus 2 px of room above the
                // new top.
                if(oldTop > top){
                    View currentFocus = getCurrentFocus();

                    if(currentFocus != null){
                        int[] focusViewLocationInScreen = new int[2];
                        currentFocus.getLocationOnScreen(focusViewLocationInScreen);

                        int keyboardCushion = currentFocus.getHeight() + 2;
                        Log.i(getLogTag(), "Focus view height = " + currentFocus.getHeight());

                        // Example: focus at y=900 with height 80 gives 982. With the new top at
                        // 700 the overlap is 282, which is scrolled and added to scrollDelta.
                        int paddedViewStartPosition = focusViewLocationInScreen[1] + keyboardCushion;
                        int overlapDueToLayoutChange = paddedViewStartPosition - top;

                        Log.i(getLogTag(), "View overlap due to layout change is " + overlapDueToLayoutChange);

                        if (overlapDueToLayoutChange > 0) {
                            scroll(overlapDueToLayoutChange);
                            updateScrollDelta(overlapDueToLayoutChange);
                        }
                    }
                }else{
                    // The top moved down. The whole accumulated scroll is reversed, bringing
                    // scrollDelta back to zero.
                    int delta = getScrollDelta();
                    if(delta != 0){
                        scroll(delta * -1);
                        updateScrollDelta(delta * -1);
                    }
                }
            }
        }
    }
}
