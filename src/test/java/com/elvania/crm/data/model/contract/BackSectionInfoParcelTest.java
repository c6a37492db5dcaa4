/*
 * Writes a BackSectionInfo into a Parcel and reads it back through its CREATOR, once with a list
 * of PaymentItem lines and once without. Each field is then checked against what was set.
 */
package com.elvania.crm.data.model.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A payment section travels to the payment editor as a Parcelable extra; every field of the section
 * and of its payment lines must come back as written.
 */
@RunWith(RobolectricTestRunner.class)
public class BackSectionInfoParcelTest {

    private static <T> T roundTrip(android.os.Parcelable value, android.os.Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinds to the start of the written data; without it createFromParcel would read from
        // the end.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        // Recycled only after the copy has been built from it.
        parcel.recycle();
        return copy;
    }

    @Test
    public void sectionWithPaymentLinesSurvivesParcel() {
        PaymentItem plan = new PaymentItem();
        plan.setId(11L);
        plan.setAmount(2500.5);
        plan.setPlandate("2026-12-01");
        plan.setPaytype(3);
        plan.setPaymentType(PaymentItem.PLAN);
        List<PaymentItem> lines = new ArrayList<PaymentItem>();
        lines.add(plan);

        BackSectionInfo section = new BackSectionInfo();
        section.setId(7L);
        section.setStages(2);
        section.setContractid(42L);
        section.setPlanMoney(2500.5);
        section.setUnit("元");
        section.setPaymentList(lines);

        BackSectionInfo copy = roundTrip(section, BackSectionInfo.CREATOR);
        // A delta of 0 makes these double comparisons exact.
        assertEquals(7.0, copy.getId(), 0);
        assertEquals(2, copy.getStages());
        assertEquals(42L, copy.getContractid());
        assertEquals(2500.5, copy.getPlanMoney(), 0);
        assertEquals("元", copy.getUnit());
        PaymentItem line = copy.getPaymentList().get(0);
        assertEquals(11L, line.getId());
        assertEquals(2500.5, line.getAmount(), 0);
        assertEquals("2026-12-01", line.getPlandate());
        // paytype is set from the int 3 and compared as 3L.
        assertEquals(3L, line.getPaytype());
        assertEquals(PaymentItem.PLAN, line.getPaymentType());
    }

    @Test
    public void sectionWithoutLinesKeepsNullList() {
        BackSectionInfo copy = roundTrip(new BackSectionInfo(), BackSectionInfo.CREATOR);
        // A section with no list set must come back with null, not with an empty list.
        assertNull(copy.getPaymentList());
    }
}
