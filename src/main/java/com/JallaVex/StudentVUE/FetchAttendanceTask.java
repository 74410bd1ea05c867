/*
 * Worker-thread body for the default year: repeats the activity's initial getAttendance call,
 * stores the reply in responseXml and posts message 0 so messageHandler rebuilds the list.
 */
package com.JallaVex.StudentVUE;

class FetchAttendanceTask implements Runnable {

     FetchAttendanceTask(YearSelectListener listener) {
          this.listener = listener;
     }

     @Override
     public void run() {
          listener.picker.activity.responseXml = listener.picker.activity.wsConnection.getAttendance(listener.picker.activity.extras.getInt("ChildId"), listener.picker.schoolCode, listener.picker.studentGuid);
          listener.picker.activity.messageHandler.sendEmptyMessage(0);
     }

     final YearSelectListener listener;
}
