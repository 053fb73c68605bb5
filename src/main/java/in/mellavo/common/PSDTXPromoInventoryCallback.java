/*
 * Receives the result of an app package inventory request. On success it hands the response's
 * package list to XPromoIgniteHandler.setAvailablePackages. On error it records an inventory_fail
 * action with the error message. Progress, scheduled and start events are ignored.
 */
package in.mellavo.common;

import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback;
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse;
import com.welsavel.ignite.cl.aidl.client.models.Progress;
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo;
import com.welsavel.ignite.cl.aidl.client.models.error.Error;

import in.mellavo.pspn.XPromoIgniteHandler;

import org.jetbrains.annotations.NotNull;

class PSDTXPromoInventoryCallback implements IResponseCallback<AppsPackagesResponse, Error, Progress> {

  @Override
  public void onError(@NotNull Error error) {
    String errorMsg = error.getMessage();
    // A null message is replaced by an empty string, so the tracking call always receives non-null
    // text.
    if(errorMsg == null)
      errorMsg = "";
    XPromoIgniteHandler.trackStiActions("inventory_fail", "", "", errorMsg, "");
  }

  @Override
  public void onProgress(@NotNull Progress progress) {
  }

  @Override
  public void onScheduled(@NotNull TaskInfo taskInfo) {
  }

  @Override
  public void onStart(@NotNull TaskInfo taskInfo) {
  }

  @Override
  public void onSuccess(@NotNull AppsPackagesResponse response) {
    XPromoIgniteHandler.setAvailablePackages(response.getPackages());
  }
}
