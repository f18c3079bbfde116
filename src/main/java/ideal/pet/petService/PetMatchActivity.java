package ideal.pet.petService;

import ideal.pet.BaseActivity;

/**
 * The list of pet match notices, opened from the home tab's category grid. The list itself lands
 * with the pet-service area (issue 11); until then the screen opens empty.
 */
public class PetMatchActivity extends BaseActivity {
}
