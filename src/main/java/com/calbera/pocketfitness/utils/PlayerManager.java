/*
 * Fetches a player by id and keeps the last successfully parsed PlayerModel in a static field
 * shared by all callers. The outcome is reported through an optional LoadCallback.
 */
package com.calbera.pocketfitness.utils;

import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.responsehandler.JsonResponseHandler;
import com.calbera.pocketfitness.model.PlayerModel;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerManager {

    private static PlayerModel player;

    private PlayerManager() {

    }

    /**
     * Null until a load succeeds, and a failed load keeps whatever player was stored before.
     */
    public static PlayerModel getPlayer() {
        return player;
    }

    public interface LoadCallback {
        public void onFailure();
        public void onSuccess();
    }
    public static void loadPlayer(final String playerId, final LoadCallback callback) {
        ApiClient.getInstance().fetchPlayerModel(playerId, new JsonResponseHandler() {
            @Override
            public void onFailure(int statusCode, Throwable error) {
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // The JSON is turned back into a string for the PlayerModel constructor. A
                    // JSONException from it is reported as a failure and leaves player unchanged.
                    player = new PlayerModel(result.toString());
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        });
    }

}
