package com.garvatix.resultados.webservices;

import android.content.Context;

import com.garvatix.resultados.util.ConfigConstants;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One web-service call. Execute(0) sends a GET; Execute(2) a POST whose body is the params as one
 * JSON object of strings, encoded in the charset its Content-Type header names. The status code is
 * kept as the server sent it (591 included) and the body of every answer, an error's too, is read
 * line by line with a "\n" after each line. Until an answer arrives the code is 0 and the
 * response null.
 */
public class RestClient {

    private String url;
    private Map<String, String> headers = new LinkedHashMap<String, String>();
    private Map<String, String> params = new LinkedHashMap<String, String>();
    private int responseCode = 0;
    private String response;

    public RestClient(String url) {
        this.url = url;
    }

    public void AddHeader(String name, String value) {
        headers.put(name, value);
    }

    public void AddParam(String name, String value) {
        params.put(name, value);
    }

    public void Execute(int method, Context context) throws Exception {
        HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
        conexion.setConnectTimeout(ConfigConstants.PETITION_TIMEOUT);
        conexion.setReadTimeout(ConfigConstants.PETITION_TIMEOUT);
        String charset = "UTF-8";
        for (Map.Entry<String, String> header : headers.entrySet()) {
            conexion.setRequestProperty(header.getKey(), header.getValue());
            if (header.getKey().equalsIgnoreCase("Content-Type") && header.getValue().contains("charset=")) {
                charset = header.getValue().substring(header.getValue().indexOf("charset=") + 8);
            }
        }
        if (method == 2) {
            conexion.setRequestMethod("POST");
            conexion.setDoOutput(true);
            OutputStream out = conexion.getOutputStream();
            out.write(new JSONObject(params).toString().getBytes(charset));
            out.close();
        }
        int codigo = conexion.getResponseCode();
        InputStream is = codigo >= 400 ? conexion.getErrorStream() : conexion.getInputStream();
        StringBuilder sb = new StringBuilder();
        if (is != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
        }
        conexion.disconnect();
        response = sb.toString();
        responseCode = codigo;
    }

    public String getResponse() {
        return response;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
