/*
 * Bound Android service holding upload-reporting state: a pending flag, an enable flag, a repeat
 * interval in milliseconds, and a static DataUpModel shared with UploadBinder. onBind and onUnbind
 * track whether a client is bound. startTimer schedules a ReportTask at the current interval.
 * applyConfig updates recEnable and the interval from a JSON reply whose code is "0", and
 * onDestroy cancels the timer.
 */
package com.gs.android.dc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.gs.android.dc.domain.model.DataUpModel;
import com.gs.android.dc.utils.ExceptionLogger;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class DcUpService extends Service {

  /**
   * Defaults to 120000 ms; applyConfig may change it, but a timer already scheduled keeps the
   * period it started with.
   */
  int interval = 2 * 60 * 1000;
  Timer timer;
  TimerTask timerTask;
  private UploadBinder binder = new UploadBinder(this);
  boolean bound = false;
  boolean reportPending = true;
  boolean recEnable = true;
  /**
   * Static, so the model outlives any one service instance and is read by every binder.
   */
  static DataUpModel uploadModel;

  public DcUpService() {
  }

  @Override
  public IBinder onBind(Intent intent) {
    ExceptionLogger.log("onBind");
    bound = true;
    return binder;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    ExceptionLogger.log("onCreate");
  }

  @Override
  public void onDestroy() {
    ExceptionLogger.log("onDestroy");
    if (timer != null)
      timer.cancel();
    bound = false;
    super.onDestroy();
  }

  @Override
  public boolean onUnbind(Intent intent) {
    ExceptionLogger.log("onUnbind");
    bound = false;
    return super.onUnbind(intent);
  }

  /**
   * The first run comes one interval after scheduling, then one every interval; errors are only
   * logged.
   */
  static void startTimer(DcUpService service) {
    try {

      service.timer = new Timer();
      service.timerTask = new ReportTask(service);
      service.timer.schedule(service.timerTask, service.interval, service.interval);

    } catch (Throwable e) {
      ExceptionLogger.logException(e);
    }
  }

  /**
   * Applied only when code is "0". recEnable becomes false if absent. recRate is in seconds,
   * defaults to 120 and is raised to at least 60 s; e.g. recRate 30 gives 30000 ms, then 60000.
   * Parse errors are logged and the fields are left unchanged.
   */
  static void applyConfig(DcUpService service, String data) {
    try {
      if (!TextUtils.isEmpty(data)) {
        ExceptionLogger.log(data);
        JSONObject jsonObject = new JSONObject(data);
        String code = jsonObject.optString("code", "-1");
        if ("0".equals(code)) {
          service.recEnable = jsonObject.optBoolean("recEnable");
          service.interval = jsonObject.optInt("recRate", 120) * 1000;
          if (service.interval < 60000) {
            service.interval = 60 * 1000;
          }
        }
      }
    } catch (Exception e) {
      ExceptionLogger.logException(e);
    }
  }
}
