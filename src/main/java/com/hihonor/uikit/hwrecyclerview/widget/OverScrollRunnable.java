/*
 * Plays a spring animation for an over-scroll and applies its value to the HwRecyclerView on every
 * animation frame. start builds the spring from the velocity and bounds, shifts its start time,
 * calls onOverScrollStart and runs the first frame. run reposts itself until the spring settles,
 * then calls onOverScrollEnd. stop only marks it settled, so the next run returns without calling
 * onOverScrollEnd.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

class OverScrollRunnable implements Runnable {
    public final HwRecyclerView recyclerView;
    private boolean settled;
    private int direction;

    private SpringScrollAnimation spring;

    OverScrollRunnable(HwRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.settled = true;
    }

    void stop() {
        settled = true;
    }

    boolean isSettled() {
        return settled;
    }

    public void start(int direction, float initialVelocity, int minValue, int maxValue, long startTime) {
        // With zero velocity there is nothing to animate, and no start or end callback fires.
        if (initialVelocity == 0) {
            settled = true;
            return;
        }

        spring = new SpringScrollAnimation(228.0F, 30.0F,
                minValue, maxValue, initialVelocity);
        spring.shiftStartTime(startTime);
        settled = false;
        this.direction = direction;

        recyclerView.onOverScrollStart();
        run();
    }

    @Override
    public void run() {
        if (settled || spring == null) {
            return;
        }
        // Read before the value, so the settling frame still applies its final value and then
        // ends.
        settled = spring.isSettled();

        float currentValue = spring.getCurrentValue();
        HwRecyclerView.applyOverScroll(recyclerView, direction, currentValue);
        recyclerView.invalidate();

        if (!settled) {
            recyclerView.onOverScrollRunning(currentValue);
            recyclerView.postOnAnimation(this);
        } else {
            recyclerView.onOverScrollEnd();
        }
    }
}
