package com.gs.android.dc.service;

import com.gs.android.dc.api.ApiManager;
import com.gs.android.dc.domain.model.DataUpModel;
import com.gs.android.dc.utils.ExceptionLogger;

import java.util.TimerTask;

/**
 * The timer's task: at each interval it sends a heartbeat with the service's model, while
 * reporting is on (bound) and the config allows it (recEnable). Each heartbeat counts in
 * client_count and carries a new report_time and client_request_uuid.
 */
class ReportTask extends TimerTask {

  final DcUpService service;

  ReportTask(DcUpService service) {
    this.service = service;
  }

  @Override
  public void run() {
    try {
      // The static model is read once, so the checks and the send all use the same object even if
      // it is replaced meanwhile.
      DataUpModel model = DcUpService.uploadModel;
      if (service.bound && service.recEnable && model != null) {
        model.clientCountIncrease();
        model.newReport_time();
        model.newRequest_uuid();
        // Sent in seconds, as submitModel does, so it follows an interval that applyConfig set.
        model.setInterval_time(service.interval / 1000);
        ApiManager.getInstance().sendHeartbeat(model);
      }
    } catch (Throwable t) {
      ExceptionLogger.logException(t);
    }
  }
}
