/*
 * Opens the hospital detail page with a Hospital passed under the "hospitalItem" extra and checks
 * that the name, distance and opening hours are shown from it. No server is started, so everything
 * on screen comes from the extra alone.
 */
package ideal.pet.community;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import ideal.pet.R;
import ideal.pet.community.model.Hospital;
import ideal.pet.community.ui.OfficialHospitalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A hospital of the app's own list, opened from the hospital search with its "hospitalItem". */
@RunWith(RobolectricTestRunner.class)
public class OfficialHospitalTest {

    @Test
    public void theHospitalsOwnDetailsShow() throws Exception {
        Hospital hospital = new Hospital();
        hospital.id = "1";
        hospital.name = "West Lake Pet Hospital";
        hospital.address = "1 Lake Road, Hangzhou";
        hospital.phone = "0571-80000001";
        hospital.business = "09:00-21:00";
        // A distance of 1.5 is shown with two decimals and a unit, as "1.50km" below.
        hospital.distance = 1.5;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfficialHospitalActivity.class).putExtra("hospitalItem", hospital);
        OfficialHospitalActivity activity = Robolectric.buildActivity(OfficialHospitalActivity.class, intent).setup().visible().get();
        assertEquals("West Lake Pet Hospital", ((TextView) activity.findViewById(R.id.hospital_detail_name_tv)).getText().toString());
        assertEquals("1.50km", ((TextView) activity.findViewById(R.id.hospital_detail_distance_tv)).getText().toString());
        assertEquals("09:00-21:00", ((TextView) activity.findViewById(R.id.hospital_detail_business_tv)).getText().toString());
    }
}
