package appin.apptweather.forecast.network;

/**
 * Listener for network results; every method receives the TaskType, so one implementation can tell
 * several requests apart.
 */
public interface RequestCallback {
    void onSuccess(TaskType taskType, String response);

    void onFailure(TaskType taskType, int errorCode, String error);

    void onError(TaskType taskType, int errorCode, String error);

    void onProgress(TaskType taskType, long uploaded, int percent);
}
