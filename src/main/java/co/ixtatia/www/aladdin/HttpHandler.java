/*
 * makeServiceCall and makeServiceCall1 are shorthands for postForm with fixed field names, so all
 * three share one path: encode the pairs, write them as the request body, then read the reply. No
 * state is kept between calls, so one instance can be reused or a new one made per request.
 */
package co.ixtatia.www.aladdin;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Posts form-encoded fields to a url and returns the whole reply as one string, or null when the
 * request or the read fails.
 */
public class HttpHandler {

    /**
     * Posts only the userid field.
     */
    public String makeServiceCall(String reqUrl, String userid) {
        return postForm(reqUrl, "userid", userid);
    }

    /**
     * Posts userid and then mpass.
     */
    public String makeServiceCall1(String reqUrl, String userid, String mpass) {
        return postForm(reqUrl, "userid", userid, "mpass", mpass);
    }

    /**
     * Fields come as name, value pairs.
     */
    public String postForm(String reqUrl, String... fields) {
        StringBuilder sb = new StringBuilder();
        try {
            URLConnection conn = new URL(reqUrl).openConnection();
            // Enabling output makes the HTTP connection send a POST.
            conn.setDoOutput(true);
            String data = "";
            // i steps by two over the name, value pairs. For example, ("userid","a
            // b","mpass","x&y") becomes userid=a+b&mpass=x%26y. An odd count makes fields[i + 1]
            // out of bounds, and a null value makes encode throw; both land in the catch and
            // return null.
            for (int i = 0; i < fields.length; i += 2) {
                data += (i == 0 ? "" : "&") + URLEncoder.encode(fields[i], "UTF-8") + "="
                        + URLEncoder.encode(fields[i + 1], "UTF-8");
            }
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();

            InputStream in = new BufferedInputStream(conn.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            // readLine drops line ends, so a reply of "0" followed by a newline still compares
            // equal to "0", and a multi-line reply is joined without separators.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            in.close();
        } catch (Exception e) {
            return null;
        }
        return sb.toString();
    }
}
