/*
 * Listener that receives each DisplayFusionModel reported as found, plus a boolean flag.
 */
package com.cytetor.displayfusionremote.events;

import com.cytetor.displayfusionremote.common.datamodels.DisplayFusionModel;

public interface DisplayFusionFoundEvent {
    void DisplayFusionFound(DisplayFusionModel displayFusion, boolean isManuallyEntered);
}
