/*
 * Finds DisplayFusion PCs on the local network and talks to them over HTTP, keeping one shared
 * list of known PCs. search reloads saved PCs, broadcasts a UDP probe and starts a worker thread.
 * The listening task pushes every received datagram onto connectionStack, and the worker pops
 * them, checks their leading bytes and hands matches to addToDisplayFusionAddresses. That method
 * asks the PC for its name and version, then adds or updates it on the main thread. getInfo,
 * requestCode, listFunctions and executeFunction each build a query, block on sendToDisplayFusion
 * and report failure through a CommError. The list is persisted as an index count plus one object
 * per index, and createInstance must run before getInstance returns anything but null.
 */
package com.cytetor.displayfusionremote.networking;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.cytetor.displayfusionremote.common.datamodels.DisplayFusionModel;
import com.cytetor.displayfusionremote.common.datamodels.FunctionModel;
import com.cytetor.displayfusionremote.common.utils.BFLog;
import com.cytetor.displayfusionremote.common.utils.ObjectUtils;
import com.cytetor.displayfusionremote.events.DisplayFusionFoundEvent;
import com.cytetor.displayfusionremote.wear.WearableConnection;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Stack;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class DisplayFusionCommunication {

    /**
     * Storage key for the number of saved PCs; each PC itself is stored under its index as a
     * string, "0", "1" and so on.
     */
    private static final String INDEX_COUNT = "index_count";
    private static DisplayFusionCommunication instance = null;
    //synchronized lists to prevent concurrent access from worker threads
    private final List<DisplayFusionModel> displayFusionConnections;
    /**
     * Filled by the listening task and drained by the worker thread; being a stack, the newest
     * packet comes out first.
     */
    private final Stack<DatagramPacket> connectionStack;
    /**
     * Replaced by each search and by the three-argument addToDisplayFusionAddresses; it is read
     * only when an added PC is reported.
     */
    private DisplayFusionFoundEvent foundEvent = null;
    private static final Object singletonLock = new Object();
    /**
     * Read and written from different threads; the worker sets it when it starts and clears it
     * when its loop ends by an exception, so a later search can start a new worker.
     */
    private volatile boolean isConnectionWorkerRunning = false;
    /**
     * Shared across listening tasks so that a new one can close the previous socket, which ends
     * that task's blocking receive with an exception.
     */
    private DatagramSocket socket = null;
    /**
     * The current listening task, cancelled when the next discovery begins.
     */
    private AsyncTask findDisplayFusionTask = null;
    private WearableConnection wearableConnection;

    private DisplayFusionCommunication(Context context) {
        displayFusionConnections = Collections.synchronizedList(new ArrayList<DisplayFusionModel>());
        connectionStack = new Stack<DatagramPacket>();
        wearableConnection = new WearableConnection(context);
    }

    @Override
    protected void finalize() throws Throwable {
        if (getWearableConnection() != null)
            getWearableConnection().disconnect();
        super.finalize();
    }

    /**
     * The outer test skips the lock once the instance exists; the inner test stops two threads
     * that both passed the first test from each creating one. Calls after the first ignore their
     * context.
     */
    public static void createInstance(Context context) {
        if (instance == null) {
            synchronized (singletonLock) {
                if (instance == null) {
                    instance = new DisplayFusionCommunication(context);
                }
            }
        }
    }

    public static DisplayFusionCommunication getInstance() {
        synchronized (singletonLock) {
            return instance;
        }
    }

    /**
     * Fills in the name and version on the passed model itself and returns that same object, or
     * returns null with the error set. It does not look for an "error" key, so an HTTP failure
     * body such as {"error":"404"} surfaces as a missing "name" field.
     */
    public DisplayFusionModel getInfo(DisplayFusionModel displayFusion, CommError error) {
        ArrayList<NameValuePair> nameValueQuery = new ArrayList<NameValuePair>();
        nameValueQuery.add(new BasicNameValuePair("mode", "getinfo"));

        JSONObject displayFusionInfo;
        try {
            displayFusionInfo = new JSONObject(sendToDisplayFusion(displayFusion, nameValueQuery, true));
        } catch (Exception ex) {
            BFLog.write("DisplayFusionCommunication", "getInfo", ex);
            error.setError(ex.getMessage());
            return null;
        }

        try {
            displayFusion.setName(displayFusionInfo.getString("name"));
            displayFusion.setVersion(displayFusionInfo.getString("version"));

            return displayFusion;
        } catch (Exception ex) {
            Log.d("getInfo", ex.getMessage());
            error.setError(ex.getMessage());
            return null;
        }
    }

    /**
     * A true result can still come with the error set to "popup" when the reply has popupAllowed
     * other than "1", so callers must check both. An "error" key in the reply becomes the error
     * message and gives false.
     */
    public boolean requestCode(DisplayFusionModel displayFusion, String version, CommError error) {
        ArrayList<NameValuePair> nameValueQuery = new ArrayList<NameValuePair>();
        nameValueQuery.add(new BasicNameValuePair("mode", "requestcode"));
        nameValueQuery.add(new BasicNameValuePair("version", version));
        try {
            JSONObject codeInfo = new JSONObject(sendToDisplayFusion(displayFusion, nameValueQuery, true));
            if (codeInfo.has("error")) {
                throw new Exception(codeInfo.getString("error"));
            }

            if (codeInfo.has("popupAllowed")) {
                if (!codeInfo.getString("popupAllowed").equals("1")) {
                    error.setError("popup");
                }
            }

            return true;
        } catch (Exception ex) {
            error.setError(ex.getMessage());
            return false;
        }
    }

    /**
     * Never returns null: any failure gives an empty map and sets the error. Group, name and keys
     * arrive Base64-encoded and are decoded as UTF-8, while the id is used as sent.
     */
    public LinkedHashMap<String, ArrayList<FunctionModel>> listFunctions(DisplayFusionModel displayFusion, String version, CommError error) {
        ArrayList<NameValuePair> nameValueQuery = new ArrayList<NameValuePair>();
        nameValueQuery.add(new BasicNameValuePair("mode", "listfunctions"));
        nameValueQuery.add(new BasicNameValuePair("code", displayFusion.getCode()));
        nameValueQuery.add(new BasicNameValuePair("version", version));

        JSONObject functionInfo;
        try {
            functionInfo = new JSONObject(sendToDisplayFusion(displayFusion, nameValueQuery, true));
            if (functionInfo.has("error")) {
                throw new Exception(functionInfo.getString("error"));
            }
        } catch (Exception e) {
            BFLog.write("DisplayFusionConnection", "listFunctions", e.getMessage());
            error.setError(e.getMessage());
            return new LinkedHashMap<String, ArrayList<FunctionModel>>();
        }

        try {
            // LinkedHashMap keeps groups in first-seen order; for example, functions in groups A,
            // B, A yield A holding the first and third, then B holding the second.
            LinkedHashMap<String, ArrayList<FunctionModel>> groupedFunctions = new LinkedHashMap<String, ArrayList<FunctionModel>>();
            JSONArray functionsArray = functionInfo.getJSONArray("functions");

            for (int i = 0; i < functionsArray.length(); i++) {
                JSONObject function = functionsArray.getJSONObject(i);
                FunctionModel functionModel = new FunctionModel(function.getString("id"),
                        new String(Base64.decode(function.getString("group"), Base64.DEFAULT), "UTF-8"),
                        new String(Base64.decode(function.getString("name"), Base64.DEFAULT), "UTF-8"),
                        new String(Base64.decode(function.getString("keys"), Base64.DEFAULT), "UTF-8"));
                if (!groupedFunctions.containsKey(functionModel.getGroup())) {
                    groupedFunctions.put(functionModel.getGroup(), new ArrayList<FunctionModel>());
                }
                groupedFunctions.get(functionModel.getGroup()).add(functionModel);
            }

            return groupedFunctions;
        } catch (Exception ex) {
            Log.d("listFunctions", ex.getMessage());
            error.setError(ex.getMessage());
            return new LinkedHashMap<String, ArrayList<FunctionModel>>();
        }
    }

    /**
     * Runs one function on the PC by id with the stored pairing code; it returns true only when
     * the reply parses as JSON with no "error" key.
     */
    public boolean executeFunction(DisplayFusionModel displayFusion, FunctionModel function, String version, CommError error) {
        ArrayList<NameValuePair> nameValueQuery = new ArrayList<NameValuePair>();
        nameValueQuery.add(new BasicNameValuePair("mode", "execute"));
        nameValueQuery.add(new BasicNameValuePair("code", displayFusion.getCode()));
        nameValueQuery.add(new BasicNameValuePair("id", function.getId()));
        nameValueQuery.add(new BasicNameValuePair("version", version));
        try {
            JSONObject codeInfo = new JSONObject(sendToDisplayFusion(displayFusion, nameValueQuery, true));
            if (codeInfo.has("error")) {
                throw new Exception(codeInfo.getString("error"));
            }

            return true;
        } catch (Exception ex) {
            error.setError(ex.getMessage());
            return false;
        }
    }

    /**
     * Returns a new list of the known PCs that Networking reports as outside the device's subnet;
     * search can take this list to keep them across its reload.
     */
    public List<DisplayFusionModel> getDisplayFusionsOnOtherSubnet(Context context) {
        List<DisplayFusionModel> connectionsOnOtherNetworks = new ArrayList<DisplayFusionModel>();

        for (DisplayFusionModel displayFusion : getDisplayFusionConnections()) {
            if (!Networking.isAddressOnSameSubnet(displayFusion.getAddress(), context)) {
                connectionsOnOtherNetworks.add(displayFusion);
            }
        }

        return connectionsOnOtherNetworks;
    }

    public void search(Context context, DisplayFusionFoundEvent listener, final List<DisplayFusionModel> connectionsOnOtherNetworks) {
        // load clears the list, so the connections on other networks are added after it, those
        // that it did not load
        load(context, listener);
        // contains uses the model's equals, so a passed PC already restored by load is neither
        // added nor reported twice.
        if (connectionsOnOtherNetworks != null) {
            for (DisplayFusionModel displayFusion : connectionsOnOtherNetworks) {
                if (!getDisplayFusionConnections().contains(displayFusion)) {
                    getDisplayFusionConnections().add(displayFusion);
                    if (listener != null) {
                        listener.DisplayFusionFound(displayFusion, false);
                    }
                }
            }
        }
        // Set before the broadcast starts, so every reply the worker confirms reaches this
        // listener.
        foundEvent = listener;
        findLocalDisplayFusions(context);
        // At most one worker is started here; if one is already running, it serves this search's
        // replies too.
        if (!isConnectionWorkerRunning) {
            Thread connectionWorker = new Thread(new Runnable() {
                public void run() {
                    try {
                        isConnectionWorkerRunning = true;
                        // A datagram counts as a DisplayFusion reply only if its data starts with
                        // exactly these six bytes.
                        byte[] clientCheck = new byte[]{1, 5, 9, 66, -119, -1};
                        DatagramPacket packet;
                        byte[] buffData;

                        while (true) {
                            try {
                                // Polls every 500 ms, since Stack has no way to block until an
                                // item arrives.
                                while (connectionStack.size() == 0) {
                                    Thread.sleep(500);
                                }
                            } catch (Exception ex) {
                                BFLog.write("DisplayFusionConnection", "connectionWorker", ex);
                            }
                            packet = connectionStack.pop();
                            // Skips datagrams whose source is this device's own address as
                            // reported by Networking.
                            if (Networking.getIP().equals(packet.getAddress())) {
                                BFLog.write("DisplayFusionConnection", "connectionWorker", "Data received from self. Continuing ...");
                                continue;
                            }
                            // getData returns the whole 256-byte receive buffer, so this copies
                            // its first six bytes. A buffer shorter than six bytes gives a shorter
                            // copy, and Arrays.equals then fails on length.
                            buffData = new byte[Math.min(clientCheck.length, packet.getData().length)];
                            System.arraycopy(packet.getData(), 0, buffData, 0, buffData.length);

                            if (!Arrays.equals(clientCheck, buffData)) {
                                BFLog.write("DisplayFusionConnection", "connectionWorker", "Incorrect data received. Continuing ...");
                                continue;
                            }


                            BFLog.write("DisplayFusionConnection", "connectionWorker", "Found DisplayFusion running on " + packet.getAddress());

                            // Names the PC by host name, falling back to the textual address when
                            // the name is null. The HTTP port is the same number the discovery
                            // socket binds.
                            final DisplayFusionModel model = new DisplayFusionModel(packet.getAddress().getHostName() == null ? packet.getAddress().getHostAddress() : packet.getAddress().getHostName(), "21452");

                            // Asks the PC here, so the UI thread does not wait for it; what the user
                            // sees is updated on the main UI thread
                            addToDisplayFusionAddresses(model, false);
                        }
                    } catch (Exception ex) {
                        BFLog.write("DisplayFusionCommunication", "connectionWorker", ex);
                    }
                    // Reached only when the loop throws; clearing the flag lets the next search
                    // start a new worker.
                    isConnectionWorkerRunning = false;
                }
            });
            connectionWorker.start();
        }
    }

    /**
     * Restarts discovery: it stops any earlier listening task, then starts one that binds the
     * discovery port, broadcasts a probe and queues every reply until cancelled.
     */
    public void findLocalDisplayFusions(Context context) {
        try {
            if (findDisplayFusionTask != null) {
                // cancel(false) does not interrupt the thread, so the old task stays blocked in
                // receive until the new task closes the shared socket.
                findDisplayFusionTask.cancel(false);
                long startTime = System.currentTimeMillis();
                // Waits up to five seconds for the old task to report cancellation before
                // replacing it.
                while (!findDisplayFusionTask.isCancelled() && System.currentTimeMillis() - startTime < 5000) {}
            }
            findDisplayFusionTask = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    byte[] broadcastData = new byte[]{1, 5, 9, 66, -120, -1};

                    try {
                        // Closing the previous socket frees the port for the bind below and breaks
                        // the old task out of receive.
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (Exception ex) {}

                    boolean shouldContinue = true;
                    // Up to five bind attempts, 100 ms apart, since the port may not be free right
                    // after the old socket closes. If all fail, send below throws on the closed or
                    // null socket and the failure is logged.
                    for (int i = 0; i < 5 && shouldContinue; i++) {
                        shouldContinue = false;
                        try {
                            socket = new DatagramSocket(21452);
                            socket.setBroadcast(true);
                            socket.setReuseAddress(true);
                        } catch (Exception ex) {
                            shouldContinue = true;
                            try {
                                Thread.sleep(100);
                            } catch (Exception ex2) {}
                        }
                    }

                    try {
                        // The probe goes to the broadcast address on the port this socket is bound
                        // to.
                        DatagramPacket responsePacket = new DatagramPacket(broadcastData, broadcastData.length, Networking.getBroadCastIP(), socket.getLocalPort());
                        BFLog.write("DisplayFusionConnection", "findLocalDisplayFusions", "Sending data to " + responsePacket.getAddress().getHostAddress());

                        socket.send(responsePacket);

                        while (!this.isCancelled()) {
                            BFLog.write("DisplayFusionConnection", "findLocalDisplayFusions", "Listening for data ...");
                            // A fresh buffer is made for each packet, because each packet keeps
                            // its array on the stack until the worker reads it.
                            byte[] buf = new byte[256];
                            DatagramPacket packet = new DatagramPacket(buf, buf.length);
                            socket.receive(packet);
                            connectionStack.push(packet);
                            // Checks again after receive, so a cancel that arrives during the wait
                            // stops the task before another receive.
                            if (isCancelled()) break;
                        }
                    } catch (Exception ex) {
                        BFLog.write("DisplayFusionConnection", "findLocalDisplayFusions", ex);
                    }
                    return null;
                }
            };

            // From Honeycomb on, plain execute runs tasks one at a time. The thread pool keeps
            // this never-ending listener from holding up the HTTP tasks, which would otherwise
            // queue behind it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                findDisplayFusionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object());
            else
                findDisplayFusionTask.execute();
        } catch (Exception ex) {
            BFLog.write("DisplayFusionConnection", "findLocalDisplayFusions", ex.getMessage());
        }
    }

    /**
     * With sync true, the calling thread blocks on get until the request ends, for up to about ten
     * seconds to connect plus ten to read. With sync false, it returns an empty string at once and
     * the reply is dropped. HTTP failures come back as JSON with an "error" key, and null is
     * returned only when running the task itself throws.
     */
    private String sendToDisplayFusion(final DisplayFusionModel displayFusion, final ArrayList<NameValuePair> nameValueQuery, boolean sync) {
        String returning = null;
        try {
            final AsyncTask commTask = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] o) {
                    // Builds "?name=value&" for each pair, URI-encoded; for example, mode=getinfo
                    // gives "?mode=getinfo&", and the URL below cuts off the trailing "&".
                    StringBuilder query = new StringBuilder("?");
                    for (NameValuePair pair : nameValueQuery) {
                        query.append(Uri.encode(pair.getName())).append("=").append(Uri.encode(pair.getValue())).append("&");
                    }

                    String returnResult;

                    // Length 1 means no pairs were given; the null result then makes toString
                    // below throw, and the outer catch returns null.
                    if (query.length() == 1)
                        returnResult = null;
                    else {

                        // Create a new HttpClient and GET request
                        HttpParams httpParams = new BasicHttpParams();
                        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
                        HttpConnectionParams.setSoTimeout(httpParams, 10000);
                        HttpClient httpclient = new DefaultHttpClient(httpParams);
                        HttpGet httpget = new HttpGet("http://" + displayFusion.getAddress() + ":" + displayFusion.getPort() + "/remotecontrol/" + query.substring(0, query.length() - 1));

                        // The query holds the pairing code, so only the endpoint is logged
                        BFLog.write("DisplayFusionConnection", "sendToDisplayFusion", "http://" + displayFusion.getAddress() + ":" + displayFusion.getPort() + "/remotecontrol/");

                        try {
                            HttpResponse response = httpclient.execute(httpget);
                            BFLog.write("DisplayFusionConnection", "connectToDisplayFusion", "Response status: " + response.getStatusLine().getStatusCode());
                            // A non-200 status becomes a JSON error body; for example, 404 gives
                            // {"error":"404"}, which the callers that check the "error" key raise
                            // as the message "404".
                            if (response.getStatusLine().getStatusCode() != 200) {
                                returnResult = "{\"error\":\"" + response.getStatusLine().getStatusCode() + "\"}";
                            } else {
                                ByteArrayOutputStream os = new ByteArrayOutputStream();
                                response.getEntity().writeTo(os);
                                BFLog.write("DisplayFusionConnection", "sendToDisplayFusion", "Response: " + os.toString());

                                returnResult = os.toString();
                            }
                        } catch (SocketTimeoutException ex) {
                            BFLog.write("DisplayFusionConnection", "sendToDisplayFusion", ex.getMessage());
                            returnResult = "{\"error\":\"timeout\"}";
                        } catch (Exception ex) {
                            BFLog.write("DisplayFusionConnection", "sendToDisplayFusion", ex.getMessage());
                            returnResult = "{\"error\":\"" + ex.getMessage() + "\"}";
                        }
                    }

                    return returnResult;
                }
            };
            returning = "";
            if (sync) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    returning = commTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object()).get().toString();
                else
                    returning = commTask.execute().get().toString();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    commTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object());
                else
                    commTask.execute();
            }
        } catch (Exception ex) {
            BFLog.write("DisplayFusionConnection", "sendToDisplayFusion", ex.getMessage());
            returning = null;
        }
        return returning;
    }

    /**
     * Replaces the shared listener first, so this listener also receives later reports from a
     * running search.
     */
    public boolean addToDisplayFusionAddresses(DisplayFusionModel displayFusion, DisplayFusionFoundEvent listener, boolean launchedFromTile) {
        this.foundEvent = listener;
        return addToDisplayFusionAddresses(displayFusion, launchedFromTile);
    }

    /**
     * Returns false at once if the PC does not answer getInfo. True means the PC answered and its
     * addition has run or been queued on the main thread, not that it is new.
     */
    public boolean addToDisplayFusionAddresses(DisplayFusionModel displayFusion, final boolean launchedFromTile){
        CommError commError = new CommError();
        final DisplayFusionModel createdDisplayFusion = getInfo(displayFusion, commError);
        if (commError.isError) {
            return false;
        } else {
            // getInfo waits for the PC, so the search calls this from its worker; the list and the
            // listener belong to the main UI thread, which runs the rest at once or next
            Runnable add = new Runnable() {
                @Override
                public void run() {
                    boolean alreadyConnected = false;
                    for (DisplayFusionModel connection : getDisplayFusionConnections()) {
                        // A PC equal to a known one updates that entry's name and version in place
                        // instead of being added again; the listener is told in either case.
                        if (connection.equals(createdDisplayFusion)) {
                            alreadyConnected = true;
                            connection.setVersion(createdDisplayFusion.getVersion());
                            connection.setName(createdDisplayFusion.getName());
                        }
                    }

                    if (!alreadyConnected) {
                        displayFusionConnections.add(createdDisplayFusion);
                    }

                    if (foundEvent != null)
                        foundEvent.DisplayFusionFound(createdDisplayFusion, launchedFromTile);
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                add.run();
            } else {
                new Handler(Looper.getMainLooper()).post(add);
            }

            return true;
        }
    }

    /**
     * Writes the count under INDEX_COUNT, then each PC under its index as a string, which is the
     * layout load reads back.
     */
    public void saveAll(Context context) {
        try {
            ObjectUtils.writeObject(context, INDEX_COUNT, getDisplayFusionConnections().size());
            for (int i = 0; i < getDisplayFusionConnections().size(); i++) {
                ObjectUtils.writeObject(context, i + "", getDisplayFusionConnections().get(i));
            }
        } catch (Exception ex) {
            BFLog.write("DisplayFusionCommunication", "Save", ex);
        }
    }

    /**
     * Clears the list first, so after a read failure it holds only the PCs read before the
     * failure. Each restored PC is reported to the listener with false.
     */
    public void load(Context context, DisplayFusionFoundEvent listener) {
        try {
            getDisplayFusionConnections().clear();
            int indexCount = (Integer) ObjectUtils.readObject(context, INDEX_COUNT);
            for (int i = 0; i < indexCount; i++) {
                DisplayFusionModel displayFusion = (DisplayFusionModel) ObjectUtils.readObject(context, i + "");
                getDisplayFusionConnections().add(displayFusion);
                if (listener != null) {
                    listener.DisplayFusionFound(displayFusion, false);
                }
            }
        } catch (Exception ex) {
            BFLog.write("DisplayFusionCommunication", "Load", ex);
        }
    }

    /**
     * Keeps only PCs with a non-empty pairing code and numbers them again from 0. The count is
     * written last, so entries left at higher indexes by an earlier save lie beyond it and load
     * skips them.
     */
    public void saveConnectedDisplayFusionsOnly(Context context) {
        try {
            ArrayList<DisplayFusionModel> validConnections = new ArrayList<DisplayFusionModel>();
            for (DisplayFusionModel displayFusion : getDisplayFusionConnections()) {
                if (displayFusion.getCode().length() != 0) {
                    validConnections.add(displayFusion);
                }
            }
            for (int i = 0; i < validConnections.size(); i++) {
                ObjectUtils.writeObject(context, i + "", validConnections.get(i));
            }
            ObjectUtils.writeObject(context, INDEX_COUNT, validConnections.size());
        } catch (Exception ex) {
            BFLog.write("DisplayFusionCommunication", "clearSaves", ex);
        }
    }

    /**
     * Returns the live list rather than a copy; search, load and addToDisplayFusionAddresses add
     * to it and clear it directly.
     */
    public List<DisplayFusionModel> getDisplayFusionConnections() {
        return displayFusionConnections;
    }

    public WearableConnection getWearableConnection() {
        return wearableConnection;
    }

}
