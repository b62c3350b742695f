/*
 * Turns the "data" part of server JSON answers into app state: config values go into the stored
 * user data, and a feed array becomes a list of Feed objects.
 */
package sellezo.com.sellezo.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import sellezo.com.sellezo.model.Feed;

/**
 * Reads the "data" of the server's answers.
 */
public class DataUtil {

    /**
     * Keeps the config values the app names in the user data, as text.
     */
    public static void readConfig(JsonObject response, Context context) {
        JsonObject data = response.getAsJsonObject("data");
        // Keys that are missing or JSON null are skipped, which leaves any value stored earlier in
        // place.
        for (String key : new String[]{Utils.minDeposit, Utils.alertTopupBalance}) {
            if (data.has(key) && !data.get(key).isJsonNull()) {
                Utils.saveUserData(context, key, data.get(key).getAsString());
            }
        }
    }

    public static List<Feed> readFeeds(JsonObject response) {
        List<Feed> feeds = new ArrayList<>();
        JsonArray data = response.getAsJsonArray("data");
        Gson gson = new Gson();
        // Gson maps each array element onto Feed by field name, and an empty array gives an empty
        // list.
        for (int i = 0; i < data.size(); i++) {
            feeds.add(gson.fromJson(data.get(i), Feed.class));
        }
        return feeds;
    }
}
