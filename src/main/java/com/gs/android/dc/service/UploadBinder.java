/*
 * Binder that DcUpService hands to clients, letting them set the service's bound flag, read or
 * submit the shared DataUpModel, and reset reporting. submitModel sends one config request per
 * pending cycle. resetReporting marks a new cycle and cancels any running timer.
 */
package com.gs.android.dc.service;

import android.os.Binder;

import com.gs.android.dc.api.ApiManager;
import com.gs.android.dc.domain.model.DataUpModel;
import com.gs.android.dc.utils.ExceptionLogger;

public class UploadBinder extends Binder {

  final DcUpService service;

  public UploadBinder(DcUpService service){
    this.service = service;
  }

  public void startReporting(){
    ExceptionLogger.log("start");
    service.bound = true;
  }

  public void stopReporting(){
    ExceptionLogger.log("stop");
    service.bound = false;
  }

  public DataUpModel getModel(){
    return DcUpService.uploadModel;
  }

  public void resetReporting(){
    service.reportPending = true;
    // The timer is cancelled but kept; a cancelled java.util.Timer rejects new tasks, which is why
    // startTimer builds a fresh Timer.
    if (service.timer != null && service.timerTask != null){
      service.timerTask.cancel();
      service.timerTask = null;
      service.timer.cancel();
    }
  }

  /**
   * The model is stored even when no request is sent. When one is sent, it is stamped with a new
   * time and id, and the interval is sent in seconds, e.g. 120000 ms becomes 120. reportPending is
   * cleared before the call, so further submits send nothing until resetReporting.
   */
  public void submitModel(DataUpModel model){
    try
    {
      DcUpService.uploadModel = model;
      if (service.reportPending && DcUpService.uploadModel != null){
        DcUpService.uploadModel.newReport_time();
        DcUpService.uploadModel.newRequest_uuid();
        DcUpService.uploadModel.setInterval_time(service.interval / 1000);
        service.reportPending = false;
        ApiManager.getInstance().requestConfig(service, DcUpService.uploadModel, new UploadCallback(service));
      }
    }
    catch (Exception e)
    {
      ExceptionLogger.logException(e);
    }
    ExceptionLogger.log("transData");
  }

}
