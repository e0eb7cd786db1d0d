/*
 * Plain JUnit tests of how DisplayFusionModel sorts and compares, with no Android runtime. In
 * sorting, a PC counts as paired when it has a non-empty code. Equality depends on address and
 * port only.
 */
package com.cytetor.displayfusionremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cytetor.displayfusionremote.common.datamodels.DisplayFusionModel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DisplayFusionModelTest {

    private static DisplayFusionModel model(String address, String name, String code) {
        // Port "21452" counts as the default, so isCustomPort is false for these models.
        DisplayFusionModel model = new DisplayFusionModel(address, "21452");
        model.setName(name);
        model.setCode(code);
        return model;
    }

    @Test
    public void pairedPcsComeFirstByNameAndUnpairedOnesKeepTheirOrder() {
        // a and b have codes, so they sort first by name: A before B; x and c have empty codes and
        // stay in their input order, x then c.
        DisplayFusionModel b = model("b", "B", "1"), a = model("a", "A", "2"), x = model("x", "X", ""), c = model("c", "C", "");
        List<DisplayFusionModel> list = new ArrayList<>(Arrays.asList(x, b, c, a));
        Collections.sort(list);
        assertEquals(Arrays.asList(a, b, x, c), list);
        // Any model sorts after null.
        assertEquals(1, a.compareTo(null));
    }

    @Test
    public void pcsAreTheSameByAddressAndPortAlone() {
        // Equal even though name and code differ, and a leading "/" on the address is ignored.
        assertTrue(model("host", "One", "1").equals(model("/host", "Two", "")));
        // Same host, different port: not the same PC.
        assertFalse(model("host", "One", "1").equals(new DisplayFusionModel("host", "9000")));
        assertFalse(model("host", "One", "1").equals("host"));
        assertFalse(model("host", "One", "1").isCustomPort());
        assertTrue(new DisplayFusionModel("host", "9000").isCustomPort());
    }
}
