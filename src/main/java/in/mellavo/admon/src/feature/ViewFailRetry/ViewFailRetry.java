/*
 * Holds two retry switches and two retry counts, one of each for the it and rv prefixes; the
 * switches are filled from a Flutter method call, and the counts are set and read by callers.
 */
package in.mellavo.admon.src.feature.ViewFailRetry;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.MethodCall;

import java.util.Objects;

public class ViewFailRetry {
    private boolean viewFailItRetrySwitch = false;
    private boolean viewFailRvRetrySwitch = false;
    private int itRetryCount = 0;
    private int rvRetryCount = 0;

    public int getItRetryCount() {
        return itRetryCount;
    }

    public int getRvRetryCount() {
        return rvRetryCount;
    }

    public boolean getViewFailItRetrySwitch() {
        return viewFailItRetrySwitch;
    }

    public boolean getViewFailRvRetrySwitch() {
        return viewFailRvRetrySwitch;
    }

    public void setItRetryCount(int itRetryCount) {
        this.itRetryCount = itRetryCount;
    }

    public void setRvRetryCount(int rvRetryCount) {
        this.rvRetryCount = rvRetryCount;
    }

    public void setViewFailItRetrySwitch(boolean viewFailItRetrySwitch) {
        this.viewFailItRetrySwitch = viewFailItRetrySwitch;
    }

    public void setViewFailRetryParameters(@NonNull MethodCall call) {
        // Only the exact string "1" turns a switch on; a missing argument, "0", or a non-string
        // value such as the integer 1 compares unequal and turns it off. The counts are left
        // unchanged.
        this.setViewFailItRetrySwitch(Objects.equals(call.argument("itRetrySwitch"), "1"));
        this.setViewFailRvRetrySwitch(Objects.equals(call.argument("rvRetrySwitch"), "1"));
    }

    public void setViewFailRvRetrySwitch(boolean viewFailRvRetrySwitch) {
        this.viewFailRvRetrySwitch = viewFailRvRetrySwitch;
    }
}
