/*
 * Worker-thread body for a non-default year: calls the web service's named Attendance method with
 * the Parms XML, stores the reply in the activity's responseXml and posts message 0 to its
 * messageHandler.
 */
package com.JallaVex.StudentVUE;

class FetchAttendanceForYearTask implements Runnable {

     FetchAttendanceForYearTask(YearSelectListener listener, String parmsXml) {
          this.listener = listener;
          this.requestXml = parmsXml;
     }

     @Override
     public void run() {
          listener.picker.activity.responseXml = listener.picker.activity.wsConnection.callNamedMethod(listener.picker.schoolCode, listener.picker.studentGuid, requestXml, "Attendance");
          listener.picker.activity.messageHandler.sendEmptyMessage(0);
     }

     final YearSelectListener listener;
     final String requestXml;
}
