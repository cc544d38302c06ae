package de.obvolio.android.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class JSONParser {

    /**
     * Shared by every instance; a failed parse leaves it unchanged.
     */
    private static JSONObject jObj;
    private static final String encoding = "utf-8";

    // constructor
    public JSONParser() {
    }

    /**
     * Does a request and returns a JSON-Object
     *
     * @param url The URL to send the request to
     * @return null or the parsed JSON-Object
     */
    public JSONObject getJSONFromUrl(String url) {

        HttpURLConnection connection = null;
        // Every failure path logs and returns null; the finally block still closes the connection.
        try {
            InputStream is;
            try {
                connection =
                        (HttpURLConnection) new URL(url).openConnection();
                is = connection.getInputStream();
            } catch (Exception iStreamException) {
                Timber.e("failed to get inputstream from %s: %s", url, iStreamException.getMessage());
                return null;
            }

            String json;
            try {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(is, encoding), 8);
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine drops line terminators, so each line is re-ended with a newline before
                // parsing.
                while ((line = reader.readLine()) != null)
                    sb.append(line).append("\n");

                json = sb.toString();
            } catch (Exception e) {
                Timber.e("Error reading result %s", e.toString());
                return null;
            }

            // The body must be a single JSON object; a top-level array also fails here and yields
            // null.
            try {
                jObj = new JSONObject(json);
            } catch (JSONException e) {
                Timber.e("Error parsing data %s", e.toString());
                return null;
            }

            return jObj;
        } finally {
            // Null when building the URL or opening the connection threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Parses the String and returns a JSON-Object
     *
     * @param string A String containing data parsable to a JSON-Object
     * @return null or the parsed JSON-Object
     */
    public JSONObject getJSONFromText(String string) {

        try {
            jObj = new JSONObject(string);
        } catch (JSONException e) {
            Timber.e("Error parsing data %s", e.toString());
            return null;
        }

        return jObj;
    }
}
