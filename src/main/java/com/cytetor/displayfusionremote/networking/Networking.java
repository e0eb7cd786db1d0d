package com.cytetor.displayfusionremote.networking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import com.cytetor.displayfusionremote.common.utils.BFLog;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.util.Collections;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Various networking utilities needed for the app
 */
public final class Networking {
    /**
     * Determine if the device is connected to Wifi.
     *
     * @param application the application context.
     * @return true for a connection, false if there isn't.
     */
    public static boolean isConnectedToWifi(final Context application) {
        final ConnectivityManager manager = (ConnectivityManager) application
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (wifi != null && wifi.isConnected());
    } // End isConnectedToWifi()

    /**
     * Determine if the device is connected to a network.
     *
     * @param application the application context.
     * @return true if connected.
     */
    public static boolean isConnectedToNetwork(final Context application) {
        final ConnectivityManager manager = (ConnectivityManager) application
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = manager.getActiveNetworkInfo();
        return (info != null && info.isConnectedOrConnecting());
    } // End isConnectedToNetwork()

    /**
     * Get the device network mask.
     *
     * @param application the application context.
     * @return the device network mask.
     */
    public static int getMask(final Context application) {
        try {
            for (final NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (final InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                    if (interfaceAddress.getBroadcast() != null
                            && !InetAddressUtils.isIPv6Address(interfaceAddress.getBroadcast().getHostAddress())) {
                        final int prefix = interfaceAddress.getNetworkPrefixLength();
                        return (0xffffffff << (32 - prefix));
                    } // End if
                } // End for
            } // End for
            throw new Exception("Could not find broadcast address");
        } catch (final Exception ex) {
            BFLog.write("Networking", "getBroadCastIP", ex);
            return 0;
        } // End Try
    } // End getMask()

    /**
     * Get the devices broadcast address.
     *
     * @return The device broadcast address, Null if error.
     */
    public static InetAddress getBroadCastIP() {
        try {
            for (final NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (final InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                    if (interfaceAddress.getBroadcast() != null
                            && !InetAddressUtils.isIPv6Address(interfaceAddress.getBroadcast().getHostAddress())) {
                        return interfaceAddress.getBroadcast();
                    } // End if
                } // End for
            } // End For
            throw new Exception("Could not find broadcast address");
        } catch (final Exception ex) {
            BFLog.write("Networking", "getBroadCastIP", ex);
            return null;
        } // End Try
    } // End getBroadCastIP()

    /**
     * Get the devices IP address.
     *
     * @return The device IP address, Null if error.
     */
    public static InetAddress getIP() {
        try {

            for (final NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (final InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {

                    if (interfaceAddress.getBroadcast() != null
                            && !InetAddressUtils.isIPv6Address(interfaceAddress.getBroadcast().getHostAddress())) {
                        return interfaceAddress.getAddress();
                    } // End if
                } // End for
            } // End For
            throw new Exception("Could not find IP");
        } catch (final Exception ex) {
            BFLog.write("Networking", "getIP", ex);
            return null;
        } // End Try
    } // End getIP()

    /**
     * @param ip Address as a long replacement for the InetAddress
     * @return Address as a byte array
     */
    public static byte[] convertIpToByteArray(final long ip) {
        final byte[] bytes = new byte[4];
        bytes[0] = (byte) (ip & 0xff);
        bytes[1] = (byte) ((ip & 0xff00) >> 8);
        bytes[2] = (byte) ((ip & 0xff0000) >> 16);
        bytes[3] = (byte) (((ip & 0xff000000) >> 24));
        return bytes;
    } // End convertIpToByteArray()

    /**
     * Translate host name to the name and ip address.
     *
     * @param hostName the host name or ip address text string.
     * @return The hostname string, Empty String if non accessible.
     */
    public static String getAddress(final String hostName) {
        final AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(final Void... params) {
                try {
                    final InetAddress address = InetAddress.getByName(hostName);

                    if (address.getHostName() == null) {
                        return address.getHostAddress();
                    } // End if
                    return address.getHostName();
                } catch (final Exception ex) {
                    BFLog.write("Networking", "getAddress", ex);
                    return "";
                } // End Try
            } // End doInBackground()
        };
        try {
            String address = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                address = task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null).get();
            } else {
                address = task.execute((Void) null).get();
            } // End if

            if (address == null) {
                // An error has occurred
                throw new Exception("Address is NULL");
            } // End If
            return address;
        } catch (final Exception ex) {
            BFLog.write("Networking", "getAddress", ex);
            return "";
        } // End Try
    } // End getAddress()

    /**
     * Determine if the given address is on the same subnet as the current device.
     *
     * @param address to check against
     * @param context the application context
     * @return True if they are on the same subnet, false if not.
     */
    public static boolean isAddressOnSameSubnet(final String address, final Context context) {
        final AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(final Void... params) {
                try {
                    final int ip = ByteBuffer.wrap(getIP().getAddress()).getInt();
                    final int destIP = ByteBuffer.wrap(InetAddress.getByName(address).getAddress()).getInt();
                    final int netMask = getMask(context);
                    if ((ip & netMask) == (destIP & netMask)) {
                        // On the same subnet
                        return true;
                    } // End if
                } catch (final Exception ex) {
                    BFLog.write("Networking", "isAddressOnSameSubnet", ex);
                } // End Try
                return false;
            } // End doInBackground()
        };
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
            }
            return task.execute().get();
        } catch (final Exception ex) {
            BFLog.write("Networking", "getAddress", ex);
        } // End Try

        return false;
    } // End isAddressOnSameSubnet()

} // End Networking{}
