/*
 * Acts on control packets from the watch whose text ends in c0 bc. Byte 17 selects stop, start or
 * save, each driving WorkoutManager and DeviceManager. The command finishes after any such packet,
 * even a short one or one with an unknown code. Other packets are ignored.
 */
package com.cynerix.goup.ble.commandhandler;

import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.WorkoutManager;
import com.cynerix.goup.util.DLog;

public class WatchControlHandler extends CommandHandler
{
    public void handleData(byte[] data, String s)
    {
        if (s.matches(".* c0 bc "))
        {
            if (data.length >= 20)
            {
                // Codes other than 0, 1 and 2 fall through the switch with no action.
                switch (data[17])
                {
                    case 0x00: //停止
                    	 DLog.e("WatchControlHandler", "StopExerciseHandler>>>>>>>>>>>>>>>>>>>");
                         WorkoutManager.getInstance().stopExercise();
                         // Runs after stopExercise, so the wristband gets the end time read after
                         // the stop.
                         DeviceManager.getInstance().wristbandStopExerciseWithDate(WorkoutManager.getInstance().getEndTime());
                        break;
                    case 0x01: //开始
                    	DLog.e("WatchControlHandler", "StartExerciseHandler>>>>>>>>>>>>>>>>>>>");
                        // A start while the run mode is stopped resumes the workout: the wristband
                        // is sent the existing start time before restartExercise. A fresh start
                        // reads getStartTime only after startExercise and getActivityData.
                        if (WorkoutManager.getInstance().runMode == WorkoutManager.RunMode.RUN_MODE_STOP)
                        {
                        	DLog.e("WatchControlHandler", "restartExercise>>>>>>>>>>>>>>>>>>>");
                            DeviceManager.getInstance().wristbandStartExercise(WorkoutManager.getInstance().getStartTime());
                            WorkoutManager.getInstance().restartExercise();
                            DeviceManager.getInstance().getActivityData();
                        }
                        else
                        {
                            DLog.e("WatchControlHandler", "startExercise>>>>>>>>>>>>>>>>>>>");
                            WorkoutManager.getInstance().startExercise();
                            DeviceManager.getInstance().getActivityData();
                            DeviceManager.getInstance().wristbandStartExercise(WorkoutManager.getInstance().getStartTime());
                        }
                        break;
                    case 0x02: // 结束
                    	DLog.e("WatchControlHandler", "SaveExerciseHandler>>>>>>>>>>>>>>>>>>>");
                    	// Save is reported only when a listener is registered; otherwise the
                    	// packet is consumed with no effect.
                    	if (WorkoutManager.getInstance().listener != null)
                    		WorkoutManager.getInstance().listener.onSavedData(true);
                    	break;
                }
            }
            this.finished = true;
        }
    }
}
