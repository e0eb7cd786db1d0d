/*
 * Holds, in one lazily created instance, the lists of display fusions, groups and functions
 * received from the phone, and passes each change to a single listener. Each add method replaces
 * its whole list and then fires the matching callback. updateDisplayFusion copies fields onto a
 * stored equal model. setupCallbacks must run before data arrives, because the callbacks are not
 * checked for null and any exception is only logged.
 */
package com.cytetor.displayfusionremote.wear.handheld;

import android.content.Context;

import com.cytetor.displayfusionremote.common.datamodels.DisplayFusionModel;
import com.cytetor.displayfusionremote.common.datamodels.FunctionModel;
import com.cytetor.displayfusionremote.common.utils.BFLog;

import java.util.ArrayList;
import java.util.List;

public class HandheldData {
  private OnDataReceivedListener dataReceived;
  private final List<FunctionModel> functions = new ArrayList<>();
  private final List<DisplayFusionModel> displayFusions = new ArrayList<>();
  private final List<String> groups = new ArrayList<>();
  private static HandheldData instance;

  private HandheldData() { }

  public static HandheldData getInstance() {
    if (instance == null) {
      instance = new HandheldData();
    }

    return instance;
  }

  public void setupCallbacks(Context ctx) {
    // The context must implement OnDataReceivedListener, or the cast throws ClassCastException.
    dataReceived = (OnDataReceivedListener) ctx;
  }

  public void addDisplayFusions(List<DisplayFusionModel> models) {
    try {
      // The list is cleared before addAll, so each call replaces the list rather than appending.
      // If the listener is still null, the new list is already stored before the exception is
      // logged.
      displayFusions.clear();
      displayFusions.addAll(models);
      dataReceived.onDisplayFusionAdded();
    }
    catch (Exception ex) {
      BFLog.write("HandheldData", "addDisplayFusions", ex);
    }
  }

  public void updateDisplayFusion(DisplayFusionModel model) {
    try {
      // Matching uses DisplayFusionModel.equals. For a null model, as sent after the connect
      // replay, contains fails unless a null was stored, and the listener receives null.
      if (displayFusions.contains(model)) {
        DisplayFusionModel storedModel = displayFusions.get(displayFusions.indexOf(model));
        storedModel.setAddress(model.getAddress());
        storedModel.setCode(model.getCode());
        storedModel.setName(model.getName());
        storedModel.setPort(model.getPort());
        storedModel.setVersion(model.getVersion());

        dataReceived.onDisplayFusionUpdated(storedModel);
      } else {
        dataReceived.onDisplayFusionUpdated(model);
      }

    }
    catch (Exception ex) {
      BFLog.write("HandheldData", "updateDisplayFusion", ex);
    }
  }

  public void addGroups(List<String> groups) {
    try {
      this.groups.clear();
      this.groups.addAll(groups);
      dataReceived.onGroupAdded();
    }
    catch (Exception ex) {
      BFLog.write("HandheldData", "addGroups", ex);
    }
  }

  public void addFunctions(List<FunctionModel> functions) {
    try {
      this.functions.clear();
      this.functions.addAll(functions);
      dataReceived.onFunctionAdded();
    }
    catch (Exception ex) {
      BFLog.write("HandheldData", "addFunctions", ex);
    }
  }

  public List<FunctionModel> getFunctions() {
    // Returns the live list, not a copy, so the next addFunctions call changes what callers
    // already hold.
    return functions;
  }

  public List<DisplayFusionModel> getDisplayFusions() {
    return displayFusions;
  }

  public List<String> getGroups() {
    return groups;
  }

  public interface OnDataReceivedListener {
    void onDisplayFusionAdded();
    void onGroupAdded();
    void onFunctionAdded();
    void onDisplayFusionUpdated(DisplayFusionModel model);
  }
}
