/*
 * Keeps the ad server host in static state shared by all callers: DEFAULT_HOST holds a base domain
 * and bestHost holds the name or address that requests use. getHost and getDefaultHost read this
 * state and fall back to a built-in domain, and setDefaultHost overwrites both values.
 * chooseBestHost starts a task on Executor that resolves "ads." plus the base domain. The task
 * pings each address with the system ping command and stores the fastest address in bestHost.
 * getAllDns first loads the base domain from shared preferences under "server_name" when
 * DEFAULT_HOST is empty or equal to the built-in domain.
 */
package com.evromex.sdk.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.evromex.sdk.utils.D;
import com.evromex.sdk.utils.Executor;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AdServerChooser {

    private static final String ADEFAULT_HOST = "adecosystems.tech";
    private static final String DEFAULT_ROUTE = "/ad/1.0/ad.json?";
    /**
     * Null until setDefaultHost runs or getAllDns finds a stored "server_name".
     */
    private static String DEFAULT_HOST;
    /**
     * Either "ads." plus DEFAULT_HOST or, after a ping run, a bare IP address.
     */
    private static String bestHost;

    /**
     * Matches the summary figures of ping output, for example "= 12.3/12.3/12.3/0.0 ms".
     */
    private static final Pattern pingPattern = Pattern.compile("=\\s.*/.*/.*/.*ms");


    /**
     * A stored non-empty "server_name" replaces DEFAULT_HOST. If DEFAULT_HOST is still null after
     * that, it throws NullPointerException. An unresolvable host yields an empty array, so the
     * ping loop does nothing.
     */
    private static InetAddress[] getAllDns(Context context){
        if(TextUtils.isEmpty(DEFAULT_HOST) || ADEFAULT_HOST.equals(DEFAULT_HOST)) {
            SharedPreferences setting = context.getSharedPreferences("com.evromex.sdk.mediation.Ads.GlobalSettings", Context.MODE_PRIVATE);
            String server = setting.getString("server_name", null);
            if (!TextUtils.isEmpty(server)) {
                DEFAULT_HOST = server;
            }
            if (DEFAULT_HOST != null) {
                bestHost = "ads." + DEFAULT_HOST;
            }
            else {
                Log.e("route", "server is null");
                throw new NullPointerException("server is null");
            }
        }
        final String host = "ads." + DEFAULT_HOST;
        InetAddress[] listAddr;
        try {
            listAddr = InetAddress.getAllByName(host);
        }catch (UnknownHostException e){
            D.printStackTrace("host", e);
            listAddr = new InetAddress[0];
        }
        return listAddr;
    }

    public static String getDefaultHost(){
        // Both null and "" fall back to the built-in domain.
        return TextUtils.isEmpty(DEFAULT_HOST) ? ADEFAULT_HOST : DEFAULT_HOST;
    }

    /**
     * bestHost is filled lazily from DEFAULT_HOST. If both are null, "ads." plus the built-in
     * domain is returned and an error is logged.
     */
    public static String getHost(){
        if(bestHost == null && DEFAULT_HOST != null) {
            bestHost = "ads." + DEFAULT_HOST;
        }
        String host = bestHost != null ? bestHost : "ads." + ADEFAULT_HOST;

        if(bestHost == null){
            Log.e("route", "server is null");
        }
        return host;
    }

    public static String getRoute(){
        return DEFAULT_ROUTE;
    }

    /**
     * Also resets bestHost, discarding any address that an earlier ping run chose.
     */
    public static void setDefaultHost(String hostname){
        DEFAULT_HOST = hostname;
        bestHost = "ads." + DEFAULT_HOST;
    }

    // Returns the round-trip time in ms, or 30001 when the ping failed or could not be parsed
    private static int pingHost(String ipAddress) throws Exception {
        int result = 30001;
        // Sends one echo request and waits up to 30 seconds for the reply.
        Process proc = Runtime.getRuntime().exec("ping -c 1 -W 30 " + ipAddress);
        InputStream std = proc.getInputStream();
        int index;
        StringBuilder builder = new StringBuilder();
        byte b[] = new byte[10024];
        while ((index = std.read(b)) != -1) {
            byte[] store = Arrays.copyOf(b, index);
            builder.append(new String(store, "UTF-8"));
        }
        std.close();
        // Output is read to the end before waitFor. A non-zero exit status leaves the result at
        // 30001.
        int status = proc.waitFor();
        if (status == 0) {
            String out = builder.toString();
            if (out.length() != 0) {
                D.d("ping", out);
                Matcher m = pingPattern.matcher(out);
                if (m.find()) {
                    out = m.group(0);
                    D.d("ping", out);
                    // Strips everything up to "=" and from the first "/", leaving the first
                    // figure. " 12.3/12.3/12.3/0.0 ms" becomes " 12.3", which parses to 12.3 and
                    // is truncated to 12.
                    out = out.replaceAll(".*=", "");
                    out = out.replaceAll("/.*", "");
                    D.d("ping", out);
                    result = (int) Float.parseFloat(out);
                    D.d("ping", "result from " + ipAddress + " = " + result);
                }
            }
        }
        return result;
    }

    public static void chooseBestHost(final Context context){

        // The task is skipped only when DEFAULT_HOST is a custom domain and bestHost is non-empty
        // and differs from it.
        if(TextUtils.isEmpty(DEFAULT_HOST) || ADEFAULT_HOST.equals(DEFAULT_HOST)
                || DEFAULT_HOST.equals(bestHost) || TextUtils.isEmpty(bestHost)) {


            Executor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    InetAddress[] listAddr = getAllDns(context);
                    // The starting limit is 30000, so a failed ping (30001) never wins. If no
                    // address beats it, bestHost keeps the value set in getAllDns.
                    long bestPing = 30000;
                    long ping;
                    for (InetAddress i : listAddr) {
                        try {
                            ping = pingHost(i.getHostAddress());
                            if (ping < bestPing) {
                                bestPing = ping;
                                bestHost = i.getHostAddress();
                            }
                        } catch (Throwable e) {
                            D.printStackTrace("ping", e);
                        }
                    }

                    D.d("ping", "Best result is " + bestHost + " with ping " + bestPing + " ms");
                }
            });

        }
    }

}
