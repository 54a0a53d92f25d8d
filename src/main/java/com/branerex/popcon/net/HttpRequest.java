/*
 * Sends form-encoded POST requests and reads values out of JSON responses. A caller sets the URL
 * with setUrl, which also clears earlier parameters, adds key/value pairs with addParam, then
 * calls post. post blocks until the whole body has been read into response. Errors are not thrown:
 * post stores a string such as "IOException : message" in response, and parseValue returns "Fail"
 * or "Exception : ..." as its result, so callers have to check for these strings.
 */
package com.branerex.popcon.net;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {

    private InputStream responseStream = null;
    private String url;
    private List<NameValuePair> params;
    private URL connectionUrl;
    private String response;
    private JSONArray jsonArray;
    private JSONObject jsonObject;

    public String getResponse(){
        return this.response;
    }

    public String getValue(String data, String key, int position){
        return parseValue(data, key, position);
    }

    public HttpRequest(){
        params = new ArrayList<NameValuePair>();
    }

    /**
     * Clearing params here means pairs added for an earlier URL are not sent to the new one.
     */
    public void setUrl(Context context, String newUrl){
        this.url = newUrl;
        params.clear();
    }

    public void addParam(String key, String value){
        params.add(new BasicNameValuePair(key, value));
    }

    /**
     * Reads key from the object at position in a JSON array; for data [{"id":"7"}], key id and
     * position 0 it returns 7. An empty array gives Fail, while malformed JSON, a position out of
     * range or a missing key give "Exception : " followed by the message.
     */
    public String parseValue(String data, String key, int position) {
        String resultValue = "Fail";
        try {
            jsonArray = new JSONArray(data);
            if(jsonArray.length() > 0){
                jsonObject = jsonArray.getJSONObject(position);
                resultValue = jsonObject.getString(key);
            }
            return resultValue;
        } catch (JSONException e) {
            e.printStackTrace();
            return "Exception : " + e.getMessage();
        }
    }

    private String readStream(InputStream is){
        if(is == null){
            return "";
        }

        // "\\A" makes the whole stream a single token
        Scanner s = new Scanner(is).useDelimiter("\\A");
        // An empty stream has no token, so the result is an empty string.
        if( s.hasNext() ){
            return s.next();
        } else {
            return "";
        }
    }
    public void post(){
        try{

            connectionUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) connectionUrl.openConnection();
            // Both timeouts are in milliseconds: 100 seconds to read and 250 seconds to connect.
            conn.setReadTimeout(100000);
            conn.setConnectTimeout(250000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // Uri.Builder percent-encodes each name and value and joins them as a=1&b=2, which
            // becomes the form body written below.
            Uri.Builder builder = new Uri.Builder();

            for (NameValuePair param : params) {
                builder.appendQueryParameter(param.getName(), param.getValue());
            }

            String query = builder.build().getEncodedQuery();

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();

            conn.connect();

            // Reading the input stream waits for the response; an HTTP error status makes
            // getInputStream throw an IOException, which is recorded below.
            responseStream = conn.getInputStream();
            response = readStream(responseStream);
            responseStream.close();
            conn.disconnect();
        } catch(MalformedURLException e){
            e.printStackTrace();
            response = "MalformedURLException : " + e.getMessage();
        } catch(ProtocolException e){
            e.printStackTrace();
            response = "ProtocolException : " + e.getMessage();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            response = "UnknownHostException : " + e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            response = "IOException : " + e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            response = "Exception : " + e.getMessage();
        }
    }

}
