package com.pelneno.mobilereload.mycelcom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelneno.mobilereload.celcomtopup.R;
import com.pelneno.mobilereload.mycelcom.data.AgencyObject;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The agency grid adapters. */
public class AgencyAdapterTest extends StubbedAppCase {

    /** Each adapter gives a cell per agency with its icon; the named cells carry name and colour. */
    @Test
    public void adaptersShowEachAgency() {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<AgencyObject> agencies = new ArrayList<>(Arrays.asList(
                new AgencyObject(R.drawable.rm10celcom, screen.getString(R.string.celcomcompany)),
                new AgencyObject(R.drawable.logo_bgc, screen.getString(R.string.digicompany))));
        GridView grid = new GridView(screen);

        MobileReloadGridviewAdapter named = new MobileReloadGridviewAdapter(screen, R.layout.agency_item, agencies);
        MRGridviewAdapter icons = new MRGridviewAdapter(screen, R.layout.mr_agency_item, agencies);
        assertEquals(2, named.getCount());
        assertEquals(2, icons.getCount());
        for (int i = 0; i < 2; i++) {
            View cell = named.getView(i, null, grid);
            ImageView img = cell.findViewById(R.id.picture);
            assertEquals(agencies.get(i).getIcon(), shadowOf(img.getDrawable()).getCreatedFromResId());
            assertEquals(agencies.get(i).getName(), ((TextView) cell.findViewById(R.id.text)).getText().toString());
            assertEquals(i == 0 ? 0xffffffff : 0xfffff450, ((ColorDrawable) img.getBackground()).getColor());

            img = icons.getView(i, null, grid).findViewById(R.id.grid_item_image);
            assertEquals(agencies.get(i).getIcon(), shadowOf(img.getDrawable()).getCreatedFromResId());
        }
    }
}
