/*
 * Links the phone to the wearable over the Wearable Data API. The constructor builds and connects
 * a client, and onConnected registers this object for data changes and announces that the app is
 * running. Incoming items can select a DisplayFusion (its functions are fetched and cached, and
 * their group names are sent back), select a group (that group's functions are sent), execute a
 * function, or request the connected list. Each send method serializes an object to bytes and
 * replaces the item at a fixed path, doing nothing while disconnected. The cached function map and
 * the version string are shared across these calls.
 */
package com.cytetor.displayfusionremote.wear;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.cytetor.displayfusionremote.common.constants.Constants;
import com.cytetor.displayfusionremote.common.datamodels.DisplayFusionModel;
import com.cytetor.displayfusionremote.common.datamodels.FunctionModel;
import com.cytetor.displayfusionremote.common.datamodels.WearableComDataModel;
import com.cytetor.displayfusionremote.common.utils.BFLog;
import com.cytetor.displayfusionremote.common.utils.ObjectUtils;
import com.cytetor.displayfusionremote.networking.CommError;
import com.cytetor.displayfusionremote.networking.DisplayFusionCommunication;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class WearableConnection implements DataApi.DataListener, GoogleApiClient.ConnectionCallbacks {

    private GoogleApiClient client = null;
    /**
     * Maps group names to functions from the last listFunctions call; kept between events so group
     * requests can reuse it.
     */
    private LinkedHashMap<String, ArrayList<FunctionModel>> functions = null;
    /**
     * The app's version name, passed to every listFunctions and executeFunction call; stays empty
     * if the package lookup fails.
     */
    private String version = "";

    public WearableConnection(Context context) {
        client = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .build();

        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (Exception ex) {
            BFLog.write("FindDFActivity", "onClick", ex);
        }

        // Connects last; onConnected adds the data listener once the connection is up, so no
        // events arrive before then.
        client.connect();
    }

    public void disconnect() {
        // Skipped when not connected; the listener is removed before the client is disconnected.
        if (client != null && client.isConnected()) {
            Wearable.DataApi.removeListener(client, this);
            client.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Wearable.DataApi.addListener(client, this);
        // Runs on every successful connection, including reconnects.
        informWearableAppIsRunning();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

        @Override
        public void onDataChanged(DataEventBuffer dataEvents) {
            for (DataEvent dataEvent : dataEvents) {
                if (dataEvent.getType() != DataEvent.TYPE_DELETED) {
                    // The try sits inside the loop, so a failing event is logged and the next one
                    // is still handled. The path checks are separate ifs on substrings of the URI,
                    // so one URI can match more than one.
                    try {
                        if (dataEvent.getDataItem().getUri().toString().contains(Constants.PATH_SELECT_DISPLAYFUSION)) {
                            DisplayFusionModel displayFusion = (DisplayFusionModel) ObjectUtils.getObjectFromByteArray(dataEvent.getDataItem().getData());
                            CommError commError = new CommError();
                            // Replaces the cache on every DisplayFusion selection; the CommError
                            // out-parameter is turned into an exception so the outer catch logs
                            // it.
                            functions = DisplayFusionCommunication.getInstance().listFunctions(displayFusion, version, commError);
                            if (commError.isError) {
                                throw new Exception(commError.getError());
                            }

                            // Group names keep the map's insertion order, since the field's type
                            // is LinkedHashMap.
                            sendGroupsToWearable(new ArrayList<>(functions.keySet()));
                        }
                        if (dataEvent.getDataItem().getUri().toString().contains(Constants.PATH_SELECT_GROUP)) {
                            WearableComDataModel wearableComDataModel = (WearableComDataModel) ObjectUtils.getObjectFromByteArray(dataEvent.getDataItem().getData());

                            // Fetched from the request's own DisplayFusion only when nothing is
                            // cached; otherwise the map from the last selection is used.
                            if (functions == null) {
                                CommError commError = new CommError();
                                functions = DisplayFusionCommunication.getInstance().listFunctions(wearableComDataModel.getDisplayFusion(), version, commError);

                                if (commError.isError) {
                                    throw new Exception(commError.getError());
                                }
                            }

                            if (functions.containsKey(wearableComDataModel.getGroup())) {
                                sendFunctionsToWearable(functions.get(wearableComDataModel.getGroup()));
                            } else {
                                // An unknown group is logged by the outer catch, and nothing is
                                // sent.
                                throw new Exception("Group does not exist");
                            }
                        }
                        if (dataEvent.getDataItem().getUri().toString().contains(Constants.PATH_EXECUTE_FUNCTION)) {
                            // Has its own try, so an execution failure is logged under a separate
                            // label and the request-list check below still runs.
                            try {
                                WearableComDataModel wearableComDataModel = (WearableComDataModel) ObjectUtils.getObjectFromByteArray(dataEvent.getDataItem().getData());

                                CommError commError = new CommError();
                                DisplayFusionCommunication.getInstance().executeFunction(wearableComDataModel.getDisplayFusion(), wearableComDataModel.getFunction(), version, commError);

                                if (commError.isError) {
                                    throw new Exception(commError.getError());
                                }
                            } catch (Exception ex) {
                                BFLog.write("WearableConnection", "onMessageReceived-function", ex);
                            }
                        }
                        if (dataEvent.getDataItem().getUri().toString().contains(Constants.PATH_REQUEST_DISPLAYFUSION)) {
                            sendConnectedDisplayFusionsToWearable();
                        }
                    } catch (Exception ex) {
                        BFLog.write("WearableConnection", "onDataChanged", ex);
                    }
                }
            }
        }

        /**
         * Sends nothing when disconnected, or when serialization returns null or throws.
         */
        public void sendGroupsToWearable(ArrayList<String> groups) {
            if (client != null && client.isConnected()) {

                byte[] data;

                try {
                    data = ObjectUtils.getByteArrayFromObject(groups);

                    if (data == null) {
                        return;
                    }
                } catch (Exception ex) {
                    BFLog.write("WearableConnection", "sendGroupsToWearable", ex);
                    return;
                }

                PutDataRequest putdatarequest = PutDataRequest.create(Constants.PATH_ADD_GROUP);
                putdatarequest.setData(data);
                // Any earlier item at the same URI is deleted before the new one is put; neither
                // pending result is awaited.
                Wearable.DataApi.deleteDataItems(client, putdatarequest.getUri());
                Wearable.DataApi.putDataItem(client, putdatarequest);
            }
        }

        public void sendConnectedDisplayFusionsToWearable() {
            if (client != null && client.isConnected()) {

                byte[] data;

                // Only entries with a non-empty code are sent, matching the check in
                // FindDFActivity.DisplayFusionFound.
                ArrayList<DisplayFusionModel> displayFusions = new ArrayList<>();
                for (DisplayFusionModel displayFusion : DisplayFusionCommunication.getInstance().getDisplayFusionConnections()) {
                    if (displayFusion.getCode().length() > 0) {
                        displayFusions.add(displayFusion);
                    }
                }

                try {
                    data = ObjectUtils.getByteArrayFromObject(displayFusions);

                    if (data == null) {
                        return;
                    }
                } catch (Exception ex) {
                    BFLog.write("WearableConnection", "sendGroupsToWearable", ex);
                    return;
                }

                PutDataRequest putdatarequest = PutDataRequest.create(Constants.PATH_ADD_DISPLAYFUSION);
                putdatarequest.setData(data);
                Wearable.DataApi.deleteDataItems(client, putdatarequest.getUri());
                Wearable.DataApi.putDataItem(client, putdatarequest);
            }
        }

        /**
         * Sends one model to the update path, unlike the whole list sent to the add path above.
         */
        public void sendSingleDisplayFusionToWearable(DisplayFusionModel displayFusion) {
            if (client != null && client.isConnected()) {

                byte[] data;

                try {
                    data = ObjectUtils.getByteArrayFromObject(displayFusion);

                    if (data == null) {
                        return;
                    }
                } catch (Exception ex) {
                    BFLog.write("WearableConnection", "sendGroupsToWearable", ex);
                    return;
                }

                PutDataRequest putdatarequest = PutDataRequest.create(Constants.PATH_UPDATE_DISPLAYFUSION);
                putdatarequest.setData(data);
                Wearable.DataApi.deleteDataItems(client, putdatarequest.getUri());
                Wearable.DataApi.putDataItem(client, putdatarequest);
            }
        }

        /**
         * The parameter shadows the cached map field, and only the list passed in is sent.
         */
        public void sendFunctionsToWearable(ArrayList<FunctionModel> functions) {
            if (client != null && client.isConnected()) {

                byte[] data;

                try {
                    data = ObjectUtils.getByteArrayFromObject(functions);

                    if (data == null) {
                        return;
                    }
                } catch (Exception ex) {
                    BFLog.write("WearableConnection", "sendGroupsToWearable", ex);
                    return;
                }

                PutDataRequest putdatarequest = PutDataRequest.create(Constants.PATH_ADD_FUNCTION);
                putdatarequest.setData(data);
                Wearable.DataApi.deleteDataItems(client, putdatarequest.getUri());
                Wearable.DataApi.putDataItem(client, putdatarequest);
            }
        }

        /**
         * Puts an item with no data, so only its presence at the path matters;
         * NotificationListener acts on items under this same path.
         */
        public void informWearableAppIsRunning() {
            if (client != null && client.isConnected()) {
                PutDataRequest putdatarequest = PutDataRequest.create(Constants.PATH_REMOTE_RUNNING);
                Wearable.DataApi.deleteDataItems(client, putdatarequest.getUri());
                Wearable.DataApi.putDataItem(client, putdatarequest);
            }
        }
    }
