package ideal.pet.community.ui;

import ideal.pet.discovery.ui.HospitalDetailActivity;

/**
 * A hospital of the app's own list (no map search id), shown from its "hospitalItem" extra like
 * any other hospital.
 */
public class OfficialHospitalActivity extends HospitalDetailActivity {
}
