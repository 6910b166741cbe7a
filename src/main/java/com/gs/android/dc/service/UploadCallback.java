package com.gs.android.dc.service;

import com.gs.android.dc.api.ResponseCallback;
import com.gs.android.dc.utils.ExceptionLogger;

/**
 * Receives the config answer (or its cached copy): applies it to the service, then starts the
 * heartbeat timer. With no config at all the timer starts on the service's defaults.
 */
class UploadCallback implements ResponseCallback {

  final DcUpService service;

  UploadCallback(DcUpService service) {
    this.service = service;
  }

  @Override
  public void onSuccess(String result) {
    // The config is applied before the timer starts, so the first schedule already uses its
    // interval.
    DcUpService.applyConfig(service, result);
    DcUpService.startTimer(service);
  }

  @Override
  public void onFailure(Throwable t) {
    ExceptionLogger.logException(t);
    // A failed config request still starts heartbeats, on the service's defaults.
    DcUpService.startTimer(service);
  }
}
