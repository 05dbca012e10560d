/*
 * Builds a JSON request from the string params and posts it in the background. Request 101 also
 * carries due_date and section_ids and goes to the add-homework endpoint, while any other id goes
 * to the remark-status endpoint. The server's message and data.remark_id are kept in fields, so
 * onPostExecute can pass them and the status flag to the context cast to RemarksListener.
 */
package app.homework.remarks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import app.homework.core.util.net.ApiClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts a new homework (request 101) or a remark's status (request 114) and reports the answer to
 * the context's RemarksListener.
 */
public class RemarksPostTask extends AsyncTask<JSONObject, Void, Boolean> {

    public Context context;
    public HashMap<String, String> params;
    /**
     * The due time in milliseconds, sent only with request 101.
     */
    public long dueMillis;
    public int[] sectionIds;
    public int requestId;
    public String message = "";
    public int remarkId;

    public RemarksPostTask(Context context, long dueMillis, HashMap<String, String> params, int[] sectionIds, int requestId) {
        this.context = context;
        this.dueMillis = dueMillis;
        this.params = params;
        this.sectionIds = sectionIds;
        this.requestId = requestId;
    }

    public RemarksPostTask(Activity activity, HashMap<String, String> params, int requestId) {
        // Leaves sectionIds null and dueMillis 0, so this constructor suits requests other than
        // 101.
        this(activity, 0, params, null, requestId);
    }

    @Override
    public Boolean doInBackground(JSONObject... jobj) {
        try {
            JSONObject request = new JSONObject();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Every value goes in as a JSON string, including numeric ones.
                request.put(entry.getKey(), entry.getValue());
            }
            if (requestId == 101) {
                request.put("due_date", dueMillis);
                JSONArray sections = new JSONArray();
                for (int id : sectionIds) {
                    sections.put(id);
                }
                request.put("section_ids", sections);
            }
            String endpoint = requestId == 101 ? ApiEndpoints.ADD_HOMEWORK : ApiEndpoints.REMARK_STATUS;
            JSONObject response = new JSONObject(new ApiClient(endpoint).send(request.toString()));
            message = response.optString("message");
            JSONObject data = response.optJSONObject("data");
            // This is 0 when the reply has no data object or no remark_id.
            remarkId = data == null ? 0 : data.optInt("remark_id");
            // A missing status reads as false. An exception also gives false, and message stays
            // empty if the send or parse fails.
            return response.optBoolean("status");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onPostExecute(Boolean ok) {
        // Throws ClassCastException if the context does not implement RemarksListener.
        RemarksListener listener = (RemarksListener) context;
        if (ok) {
            listener.onSuccess(message, requestId, remarkId);
        } else {
            listener.onError();
        }
    }
}
