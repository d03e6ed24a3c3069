/*
 * Posts the content's fields to the create_posters endpoint and turns the data array of the reply
 * into a list of poster URLs. The listener is called on the main thread with that list or with an
 * error text.
 */
package com.zenbefen.android.factory.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareStyle12Utils {
    public interface GetPosterListener {
        void onSuccess(ArrayList<String> posterList);

        void onError(String error);
    }

    /** Asks the server for the posters of the bundle's content, as the single-poster page asks. */
    public void getPosterImgUrlFromNet(Context context, Bundle bundle, final GetPosterListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("title", bundle.getString("title"));
        // An empty or absent share_img_url_for_poster falls back to pic_url; a value that is still
        // null is left out of the form by post.
        params.put("index_pic", TextUtils.isEmpty(bundle.getString("share_img_url_for_poster")) ? bundle.getString("pic_url") : bundle.getString("share_img_url_for_poster"));
        params.put("content_url", bundle.getString("content_url"));
        params.put("id", bundle.getString("data_id"));
        params.put("publish_time", bundle.getString("share_publish_time"));
        params.put("content_type", bundle.getString("poster_type"));
        // Needs ConfigureUtils.api_map set, which BaseSimpleActivity.onCreate does when it is
        // null.
        String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "publish/create_posters");
        DataRequestUtil.getInstance(context).post(url, result -> {
            try {
                // Expects {"data": ["url", ...]}; a missing array or a non-JSON body goes to
                // onError with the exception text.
                JSONArray data = new JSONObject(result).getJSONArray("data");
                ArrayList<String> posterList = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    // Keeps the server's order.
                    posterList.add(data.getString(i));
                }
                listener.onSuccess(posterList);
            } catch (JSONException e) {
                listener.onError(e.toString());
            }
        }, listener::onError, params);
    }
}
