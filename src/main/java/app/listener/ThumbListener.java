/*
 * Callbacks from a RangeSeekBarView that give the thumb's index and its value, when tracking
 * starts or stops and as the range updates or changes.
 */
package app.listener;

import obdelor.info.videotomp3cuter.RangeSeekBarView;

public interface ThumbListener {

    void onStartTracking(RangeSeekBarView view, int thumbIndex, float value);

    void onStopTracking(RangeSeekBarView view, int thumbIndex, float value);

    void onRangeUpdate(RangeSeekBarView view, int thumbIndex, float value);

    void onRangeChanged(RangeSeekBarView view, int thumbIndex, float value);
}
