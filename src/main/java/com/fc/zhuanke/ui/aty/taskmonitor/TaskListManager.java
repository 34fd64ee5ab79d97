/*
 * Reports progress statuses of app tasks to appTaskIng, through one ReportQueue per app id and
 * task type, keyed "rt_" + appId + "_" + taskType. addEvent routes each ReportData to its key's
 * queue and creates the queue on first use. Each queue sends one report at a time and starts the
 * next when the previous one finishes. A preference under the same key holds the statuses already
 * reported as a digit string, plus a "c" while a status 3 is pending, and statuses found in it are
 * not sent again. reset enables reporting; removeTask disables it, cancels the key's queue and
 * clears that record.
 */
package com.fc.zhuanke.ui.aty.taskmonitor;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fc.zhuanke.config.LoginState;

import app.network.HttpClient2;
import app.network.request.ApiResponse;
import app.network.request.RequestTask;
import app.network.callback.HttpCallback;
import d.a.a.log.Logger;
import app.util.SpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TaskListManager {

    /**
     * Keyed by getPrefKey, so all statuses of one app and task type share a queue.
     */
    private HashMap<String, ReportQueue> queues;
    private boolean working;

    public static TaskListManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private TaskListManager() {
        Logger.logErrorWithTag("AppTaskReport", "init reportUtil");
        this.queues = new HashMap<>();
    }

    public void addEvent(ReportData reportData) {
        // Reports are dropped until reset() is called, and again after removeTask() until
        // reset() is called once more.
        if (!working) {
            Logger.logErrorWithTag("AppTaskReport", "isWork is false,not report data,the task maybe has give up");
            return;
        }
        ReportQueue queue = queues.get(reportData.getPrefKey());
        if (queue != null) {
            Logger.logErrorWithTag("AppTaskReport", "reportTask exist");
            queue.enqueue(reportData);
        } else {
            Logger.logErrorWithTag("AppTaskReport", "create a new reportTask");
            queue = new ReportQueue();
            queues.put(reportData.getPrefKey(), queue);
            queue.enqueue(reportData);
        }
    }

    /**
     * working is a single flag, so this stops addEvent for every task, not just this one, until
     * reset. The cancelled queue neither retries, nor records a result, nor sends its next entry.
     * The cleared preference uses the same key that getPrefKey builds.
     */
    public void removeTask(String appId, int taskType) {
        Logger.logErrorWithTag("AppTaskReport", "give up task appId:" + appId);
        working = false;

        ReportQueue reportQueue = queues.remove("rt_" + appId + "_" + taskType);
        if (reportQueue != null) {
            reportQueue.cancel();
        }

        SpHelper.getDefault().putString("rt_" + appId + "_" + taskType, "");
    }

    public void reset() {
        Logger.logErrorWithTag("AppTaskReport", "flag isWork : true");
        this.working = true;
    }

    /**
     * Statuses seen by the queue: 3 backfills 1 and 2 when nothing is recorded, and 4 is never
     * recorded and may be sent as 34.
     */
    public static class ReportData {

        public String appId;
        int taskType;
        int taskStatus;

        public ReportData(String appId, int taskType, int taskStatus) {
            this.appId = appId;
            this.taskType = taskType;
            this.taskStatus = taskStatus;
        }

        /**
         * Includes the status, unlike getPrefKey; used only for the duplicate check inside one
         * queue.
         */
        String getKey() {
            return appId + "_" + taskType + "_" + taskStatus;
        }

        String getPrefKey() {
            return "rt_" + appId + "_" + taskType;
        }

        @NonNull
        @Override
        public String toString() {
            return "{" +
                    "appId:" + appId +
                    ",taskType:" + taskType +
                    ",taskStatus:" + taskStatus +
                    '}';
        }
    }

    private static final class SingletonHolder {

        private static final TaskListManager
                INSTANCE = new TaskListManager();
    }

    class ReportQueue {
        private List<ReportData> reports = new ArrayList<>();
        private boolean active = true;
        /**
         * Example with an empty record and status 3: enqueue(1) and enqueue(2) run first, the
         * record becomes "c", and 3 is queued after them, giving the order 1, 2, 3. With the
         * record "12" a 3 is simply queued and the record becomes "12c".
         */
        private void enqueue(ReportData reportData) {
            Logger.logErrorWithTag("AppTaskReport", "need report data:" + reportData.toString());
            // Status 4 skips the record check and is never recorded, so only the in-queue check
            // below stops a repeat of it.
            if (reportData.taskStatus != 4) {
                String sentStatuses = SpHelper.getDefault().getString(reportData.getPrefKey(), "");
                Logger.logErrorWithTag("AppTaskReport", "this data last states:" + sentStatuses);
                if (!TextUtils.isEmpty(sentStatuses)) {
                    // Matching is by substring, e.g. a record of "12" drops a new 1 or 2.
                    if (sentStatuses.contains(String.valueOf(reportData.taskStatus))) {
                        Logger.logErrorWithTag("AppTaskReport", "already report");
                        return;
                    }
                }
                if (reportData.taskStatus == 3) {// nothing recorded yet: report statuses 1 and 2 first
                    if (TextUtils.isEmpty(sentStatuses)) {
                        Logger.logErrorWithTag("AppTaskReport", "status is 3, report 1,2 again");
                        enqueue(new ReportData(reportData.appId, reportData.taskType, 1));
                        enqueue(new ReportData(reportData.appId, reportData.taskType, 2));
                    }
                    Logger.logErrorWithTag("AppTaskReport", "status is 3, flag c");
                    sentStatuses += "c";
                    SpHelper.getDefault().putString(reportData.getPrefKey(), sentStatuses);
                }
            }
            for (ReportData queued : reports) {
                if (queued.getKey().equals(reportData.getKey())) {
                    Logger.logErrorWithTag("AppTaskReport", "report data is duplicate,ignore it");
                    return;
                }
            }
            reports.add(reportData);
            // Only an entry added to an empty queue starts sending; later ones wait for the one
            // before to finish.
            if (reports.size() <= 1) {
                processNext();
            }
        }

        private void sendReport(final ReportData data) {
            // A "c" means a 3 was queued but has not yet succeeded; the 4 is then sent as 34, e.g.
            // with the record "12c".
            if (data.taskStatus == 4) {
                String sentStatuses = SpHelper.getDefault().getString(data.getPrefKey(), "");
                Logger.logErrorWithTag("AppTaskReport", "this data last states:" + sentStatuses);
                if (!TextUtils.isEmpty(sentStatuses) && sentStatuses.contains("c")) {
                    Logger.logErrorWithTag("AppTaskReport", "status is 4, has c,change to 34");
                    data.taskStatus = 34;
                }
            }
            Map<String, String> params = new HashMap<>();
            params.put("status", String.valueOf(data.taskStatus));
            params.put("appId", data.appId);
            // Task type 6 is sent as type 5; every other type is sent unchanged.
            params.put("type", (data.taskType == 6 ? 5 : data.taskType) + "");
            HttpClient2.post(LoginState.apiBaseUrl + "appTaskIng", params, new HttpCallback() {
                @Override
                public void onFailure(ApiResponse apiResponse, RequestTask requestTask) {
                    // Only result code 10000 is retried, by re-executing the same request while
                    // its retry count is below 2 and the queue is active. Other failures and
                    // exhausted retries drop the report without recording it, so the status can be
                    // queued again later.
                    if (apiResponse.getResultCode() == 10000) {
                        if (requestTask.getRetryCount() < 2) {
                            if (active){
                                HttpClient2.execute(requestTask);
                            }
                        } else {
                            onReportFinished(data, false);
                        }
                    } else {
                        onReportFinished(data, false);
                    }
                }

                @Override
                public void onSuccess(JSONObject response) {
                    // After success the status is appended; a success of 3 (or of 34, which
                    // carries it) first removes the "c" set for 3, e.g. "12c" plus 3 gives "123".
                    if (data.taskStatus != 4 && active) {
                        String sentStatuses = SpHelper.getDefault().getString(data.getPrefKey(), "");
                        if ((data.taskStatus == 3 || data.taskStatus == 34) && !TextUtils.isEmpty(sentStatuses) && sentStatuses.contains("c")) {
                            sentStatuses = sentStatuses.replace("c", "");
                        }
                        sentStatuses += data.taskStatus;
                        Logger.logErrorWithTag("AppTaskReport", "report ok: " + data.getPrefKey() + ",now states is :" + sentStatuses);
                        SpHelper.getDefault().putString(data.getPrefKey(), sentStatuses);
                    }
                    onReportFinished(data, true);
                }
            });
        }

        /**
         * Sends the head entry, which stays in the list until its request finishes.
         */
        void processNext() {
            if (!active) {
                Logger.logErrorWithTag("AppTaskReport", "task has give up ,stop report");
                return;
            }
            Logger.logErrorWithTag("AppTaskReport", "need report data size:" + reports.size());
            if (reports.size() > 0) {
                sendReport(reports.get(0));
            }
        }

        void cancel() {
            this.active = false;
        }

        void onReportFinished(ReportData reportData, boolean success) {
            // ReportData does not override equals, so this removes exactly the finished object.
            this.reports.remove(reportData);
            processNext();
        }
    }
}
