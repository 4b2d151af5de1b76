package ru.com.talsatra.online.igri.app;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * Fetches the news feed from the load_data URL. A failed fetch throws, so that get() reports it
 * as an ExecutionException.
 */
public class GetData extends AsyncTask<Void, Void, String> {

    private final String url;

    public GetData(Context context) {
        url = context.getString(R.string.load_data);
    }

    @Override
    protected String doInBackground(Void... params) {
        try (InputStream in = new URL(url).openStream()) {
            Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return s.hasNext() ? s.next() : "";
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
